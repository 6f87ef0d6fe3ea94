/*
 * Tests loginscreen. Its send-mail button must deliver one message with a fixed recipient, sender,
 * subject and body to the stub mail server, and its other two buttons must open loginmain and
 * frmregister.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.junit.Test;

import stubs.Stubs;

public class LoginScreenTest extends AppTestBase {

    @Test
    public void sendMailLoginAndRegister() throws Exception {
        // Emptying every mailbox first means the wait for one message counts only this test's
        // mail.
        Stubs.mail().purgeEmailFromAllMailboxes();
        loginscreen screen = start(loginscreen.class);
        click(screen, R.id.cmdsendmail);
        // The send runs in an AsyncTask, so this waits up to 20 seconds for it.
        assertTrue(Stubs.mail().waitForIncomingEmail(20000, 1));
        MimeMessage mail = Stubs.mail().getReceivedMessages()[0];
        assertEquals("recipient@mail.example", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("sender@mail.example", mail.getFrom()[0].toString());
        assertEquals("trial msg", mail.getSubject());
        assertEquals("this is anroid msg", GreenMailUtil.getBody(mail).trim());

        click(screen, R.id.btnlogin);
        assertEquals(loginmain.class.getName(), nextStarted(screen).getComponent().getClassName());
        click(screen, R.id.cmdregister);
        assertEquals(frmregister.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
