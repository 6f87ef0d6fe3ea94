/*
 * Sends one plain-text email over authenticated SMTP off the main thread: the constructor stores
 * recipient, subject and body, and execute() runs doInBackground, which builds a session from the
 * fixed host, port and account and hands a single message to Transport. Nothing is reported back:
 * the result is always null, and a failure only reaches the log.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMail extends AsyncTask<Void, Void, Void> {
    private String host = "smtp.mail.example";
    private String port = "587";
    private String email = "sender@mail.example";
    private String password = "YOUR_MAIL_PASSWORD";
    private String recipient, subject, message;

    public SendMail(String recipient, String subject, String message) {
        this.recipient = recipient;
        this.subject = subject;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        // The session asks this Authenticator for the account and password when it needs them,
        // because mail.smtp.auth is "true".
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(email, password);
            }
        });
        try {
            MimeMessage mm = new MimeMessage(session);
            mm.setFrom(new InternetAddress(email));
            mm.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
            mm.setSubject(subject);
            mm.setText(message);
            Transport.send(mm);
        } catch (MessagingException e) {
            // A failed send ends here, so the code that started the task cannot tell it apart from
            // a sent one.
            Log.e("SendMail", "SENDMAIL ERROR:" + e.toString());
        }
        return null;
    }
}
