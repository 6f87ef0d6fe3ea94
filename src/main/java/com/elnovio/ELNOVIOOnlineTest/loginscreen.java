/*
 * Login screen with three buttons: login opens loginmain, register opens frmregister, and the mail
 * button starts a SendMail with fixed values. The activity also holds database settings and
 * connectionclass, which opens a SQL Server connection through the jTDS JDBC driver. The inner
 * CheckLogin task reaches them through its helpers ExecuteQuery and GetInfoFromTable, which share
 * the z status text and the isSuccess flag. In the shown code, CheckLogin's doInBackground returns
 * an empty string without calling either helper. The login button opens loginmain directly.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class loginscreen extends ActionBarActivity {
  
    /**
     * Set in onCreate and read by CheckLogin through the outer instance, so the helpers depend on
     * onCreate having run.
     */
    String ip, db, un, pass;
    /**
     * Shared by both helpers; each call replaces it with a new connection.
     */
    Connection con;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginscreen);
        setTitle("Login to Online System");
        final Button login = (Button) findViewById(R.id.btnlogin);
        final Button mailcmd = (Button) findViewById(R.id.cmdsendmail);
        final Button registercmd = (Button) findViewById(R.id.cmdregister);
        ip = "db.exam.example";
        db = "elnovio";
        un = "DB_USER_PLACEHOLDER";
        pass = "DB_PASSWORD_PLACEHOLDER";


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                        // If startActivity throws, the error is only logged and the user stays on
                        // this screen.
                        Intent dlg=new Intent(getApplicationContext(),loginmain.class );
                        startActivity(dlg);


                }catch(Exception e){
                    Log.e("CHECKLOGINERROR:", "error:"+e.toString());
                }


            }
        });


        registercmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent dlg=new Intent(getApplicationContext(),frmregister.class );
                    startActivity(dlg);
                }catch(Exception e){
                    Log.e("registercmd:","registercmd"+e.toString());
                }

            }
        });


        mailcmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating SendMail object
                SendMail sm = new SendMail("recipient@mail.example", "trial msg", "this is anroid msg");

                //Executing sendmail to send email
                sm.execute();
            }
        });





    }



/**
 * Returns null after logging if the driver class is missing, the connection fails, or anything
 * else throws, so callers must test for null. The parameter order is user, password, database,
 * server; callers pass un, pass, db, ip in that order.
 */
@SuppressLint("NewApi")
public Connection connectionclass(String user, String password, String database, String server)
{
    // permitAll lifts thread-policy checks, so the network connection can be opened on whatever
    // thread calls this, including the main thread.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    Connection connection = null;
    String ConnectionURL = null;
    try {
        // Loading the jTDS class registers its driver so DriverManager can resolve the jdbc:jtds
        // URL.
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        ConnectionURL = "jdbc:jtds:sqlserver://"+ server +"/"+ database +";user="+ user +";password="+ password  +";";
        connection = DriverManager.getConnection(ConnectionURL);
    }
    catch (SQLException se) {

        Log.e("error here 1 : ", "SQLERROR:"+se.toString());
    }
    catch (ClassNotFoundException e) {
        Log.e("error here 2 : ",  "SQLERROR:2:"+e.toString());
    }
    catch (Exception e) {
        Log.e("error here 3 : ",  "SQLERROR:3:"+e.toString());
    }
    return connection;
}


    /**
     * Inner task, so it can use the activity's connection settings and its con field.
     */
    public class CheckLogin extends AsyncTask<String,String,String>
    {
        /**
         * z holds the latest status message and isSuccess the latest outcome; both helpers
         * overwrite them.
         */
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onPostExecute(String r)
        {
            // Only a success is logged; a failure leaves no trace here.
            if(isSuccess)
            {
               Log.e("lognin:","SAFAD");
            }
        }

        @Override
        protected String doInBackground(String... params){
           return "";
        }
        /**
         * Runs qry only after a fixed lookup on reg_data returns at least one row. It sets z to
         * one of four messages: empty settings, no connection, success or invalid credentials.
         * isSuccess is set to true only on the success path.
         */
        private void ExecuteQuery(String qry)
        {
            // This checks the stored settings from onCreate, not anything typed by the user.
            if(un.trim().equals("")|| pass.trim().equals(""))
                z = "Please enter Username and Password";
            else
            {
                try
                {
                    con = connectionclass(un, pass, db, ip);        // Connect to database
                    if (con == null)
                    {
                        z = "Check Your Internet Access!";
                    }
                    else
                    {
                        String query = "select Email_id from reg_data where pw like 'PASSWORD_PLACEHOLDER'";
                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);
                        if(rs.next())
                        {
                            z = "Login successful";
                            rs.getString("Email_id");
                            Log.e("record:","ubhore:"+ rs.getString("Email_id").toString());
                            // the given query only runs after the check query found a record
                            Statement stmt2 = con.createStatement();
                            // The ResultSet of qry is not read; only the absence of an exception
                            // matters before isSuccess becomes true.
                            stmt2.executeQuery(qry);
                            isSuccess=true;
                            con.close();
                        }
                        else
                        {
                            z = "Invalid Credentials!";
                            isSuccess = false;
                        }
                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:"+ex.toString());
                }
            }
        }

        /**
         * Returns the column fieldname from the first row where wherefield equals wherevalue, or
         * "error" otherwise. For example, ("reg_data","Email_id","id","42",true) runs "select
         * Email_id FROM reg_data where id=?" with 42 bound as a number.
         */
        private String GetInfoFromTable(String table, String fieldname, String wherefield, String wherevalue,boolean NumValueIncluded)
        {
            String returnval ="error";
            if(un.trim().equals("")|| pass.trim().equals(""))
                z = "Please enter Username and Password";
            else
            {
                try
                {
                    con = connectionclass(un, pass, db, ip);        // Connect to database
                    if (con == null)
                    {
                        z = "Check Your Internet Access!";
                    }
                    else
                    {
                        // the compared value is bound as a parameter
                        String query = "select " +  fieldname + " FROM "+ table + " where " + wherefield + "=?";

                        Log.e("querystring:","Querystring:"+ query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        if(NumValueIncluded==false)
                        {
                            stmt.setString(1, wherevalue);
                        }else
                        {
                            // The value is trimmed first. A non-numeric value throws
                            // NumberFormatException, which the catch below turns into "error".
                            stmt.setBigDecimal(1, new BigDecimal(wherevalue.trim()));
                        }
                        ResultSet rs = stmt.executeQuery();

                        if(rs.next())
                        {
                            z = "Login successful";
                            // getString looks the column up by label, so fieldname must match the
                            // returned column name.
                            returnval = rs.getString(fieldname);
                            isSuccess = true;
                            con.close();
                        }
                        else
                        {
                            // The "Login successful" and "Invalid Credentials!" texts are set here
                            // even though this is a generic lookup.
                            z = "Invalid Credentials!";
                            isSuccess = false;
                            returnval ="error";
                        }




                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:"+ex.toString());
                    returnval ="error";
                }
            }


            return returnval;
        }
    }


}
