/*
 * Lets a user change the password stored in the pw column of the reg_data SQL Server table for the
 * reg_no passed in the intent. The click handler checks the three fields in turn, then reads the
 * stored password through the helper instance ck on the calling thread and compares it with the
 * typed one. Only on a match does it execute a CheckLogin task, which shows a spinner, runs the
 * UPDATE in the background and stores the outcome in result_change for onPostExecute to act on.
 * Every database call opens its own jTDS connection through connectionclass.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class frmchangepassword extends AppCompatActivity {
    String ip,db,un,pass,s_cur_pass,old_pass,s_new_pass,s_newpass,reg_no,full_name;
    EditText cur_pass,new_pass,c_newpass;
    Button changepass;
    /**
     * Used for its alert and lookup methods; the task that runs the update is a separate instance.
     */
    CheckLogin ck;
    /**
     * Written by doInBackground and read by onPostExecute of the running task; AsyncTask runs
     * these in that order, so the read sees the write.
     */
    boolean result_change=false;
    ProgressDialog progressDialog;
    /**
     * Reassigned by every query, since each helper opens a fresh connection.
     */
    Connection con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmchangepassword);
        setTitle("Change Password");
        ip="db.example";
        db="elnovio";
        un="DB_USER";
        pass="DB_PASSWORD";
        reg_no=getIntent().getStringExtra("reg_no");
        full_name=getIntent().getStringExtra("full_name");
        cur_pass=(EditText)findViewById(R.id.txtcurrpass);
        new_pass=(EditText)findViewById(R.id.txtpass);
        c_newpass=(EditText)findViewById(R.id.txtcpass);
        changepass=(Button)findViewById(R.id.cmdchange);
        ck=new CheckLogin();
        s_cur_pass=cur_pass.getText().toString();
        s_new_pass=new_pass.getText().toString();
        s_newpass=c_newpass.getText().toString();
        changepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_cur_pass=cur_pass.getText().toString();
                s_new_pass=new_pass.getText().toString();
                s_newpass=c_newpass.getText().toString();
                // Emptiness is judged on trimmed text, so a field of only spaces counts as empty;
                // the checks run in this order and only the first failure is shown.
                if(s_cur_pass.toString().trim().equals(""))
                {
                    ck.ShowAlert("Current password must be entered","Oops!");
                }
                else if(s_new_pass.toString().trim().equals(""))
                {
                    ck.ShowAlert("New password must be entered","Oops!");
                }
                else if(s_newpass.toString().trim().equals(""))
                {
                    ck.ShowAlert("Re-enter password must be entered","Oops!");
                }
                else if(s_new_pass.toString().length()!=8)
                {
                    ck.ShowAlert("Password length must only 8 characters.","Oops!");
                }
                else if(s_new_pass.toString().contains(" "))
                {
                    ck.ShowAlert("Password must not contain space characters.","Oops!");
                }
                else if(!(s_new_pass.toString().equals(s_newpass.toString())))
                {
                    ck.ShowAlert("Both passwords don't match.","Oops!");
                }
                else
                {
                    // Runs on the UI thread; the lookup returns the stored pw for this reg_no, or
                    // the string error on any failure or missing row, and the comparison is exact
                    // and case-sensitive.
                    old_pass=ck.GetInfoFromTable("reg_data","pw","reg_no",reg_no.toString(),false);
                    if(old_pass.toString().equals(s_cur_pass.toString()))
                    {
                        // A new instance is needed because an AsyncTask can be executed only once.
                        new CheckLogin().execute();
                    }
                    else
                    {
                        ck.ShowAlert("Invalid current password entered.","Oops!");
                    }
                }
            }
        });
    }
    /**
     * Background task that runs the password UPDATE and also holds the alert, lookup and
     * connection helpers the click handler calls directly. z keeps a status message and isSuccess
     * the outcome of the last query, both per instance.
     */
    public class CheckLogin extends AsyncTask<String,String,String>
    {
        String z="";
        Boolean isSuccess=false;
        /**
         * Builds a modal dialog that closes only through its OKAY button, which just dismisses it.
         */
        void ShowAlert(String msg,String title)
        {
            AlertDialog.Builder al=new AlertDialog.Builder(frmchangepassword.this);
            al.setMessage(msg.toString());
            al.setTitle(title.toString());
            al.setCancelable(false);
            al.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            al.create().show();
        }
        // values are bound in order to the '?' placeholders of qry
        private void ExecuteQuery(String qry, String... values){
            // un and pass are the database login set in onCreate; if either is blank no connection
            // is tried, only z is set and isSuccess keeps its earlier value.
            if(un.trim().equals("")||pass.trim().equals(""))
            {
                z = "Please enter Username and Password";
            }
            else
            {
                try
                {
                    PreparedStatement stmt;
                    con = connectionclass(un, pass, db, ip);
                    if (con == null)
                    {
                        z = "Check Your Internet Access!";
                    }
                    else
                    {

                        stmt = con.prepareStatement(qry);
                        for (int idx = 0; idx < values.length; idx++)
                        {
                            // JDBC placeholders count from 1, so values[0] fills the first ?.
                            stmt.setString(idx + 1, values[idx]);
                        }
                        // Success means at least one row changed; a reg_no with no row updates
                        // zero rows and counts as failure.
                        isSuccess = stmt.executeUpdate() > 0;
                        con.close();

                    }
                }
                catch (Exception ex)
                {
                    // Any exception from connecting, preparing or updating reports failure instead
                    // of propagating.
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:"+ex.toString());
                }
            }
        }
        /**
         * Returns the fieldname column of the first row where wherefield matches wherevalue, or
         * the string error on any failure or when no row matches. Table and column names go into
         * the query text because placeholders can bind only values; wherevalue is bound when
         * NumValueIncluded is false and written into the text when it is true.
         */
        private String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue,boolean NumValueIncluded){
            String returnval="error";
            if(un.trim().equals("")||pass.trim().equals(""))
            {
                z = "Please enter Username and Password";
            }
            else
            {
                try
                {
                    PreparedStatement stmt;
                    con = connectionclass(un, pass, db, ip);
                    if (con == null)
                    {
                        z = "Check Your Internet Access!";
                    }
                    else
                    {
                        ResultSet rs;
                        String query;
                        if(!NumValueIncluded)
                        {
                            query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=?";
                        }
                        else
                        {
                            query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=" + wherevalue;
                        }

                        Log.e("querystring:",
                                "Querystring:"+query);
                        stmt = con.prepareStatement(query);
                        if(!NumValueIncluded)
                        {
                            stmt.setString(1, wherevalue);
                        }
                        rs = stmt.executeQuery();
                        // Only the first matching row is read, and its column is fetched by the
                        // name in fieldname.
                        if (rs.next())
                        {
                            z = "Login successful";
                            returnval=rs.getString(fieldname);
                            isSuccess = true;
                            con.close();
                        }
                        else
                        {
                            z = "Invalid Credentials!";
                            returnval="error";
                            isSuccess = false;
                        }
                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:"+ex.toString());
                    returnval="error";
                }
            }
            return returnval;
        }
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog=new ProgressDialog(frmchangepassword.this);
            progressDialog.setMessage("Changing Password..Please Wait...");
            progressDialog.setTitle("Requesting...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String r) {
            progressDialog.dismiss();
            // On failure the screen stays open so the user can try again.
            if (!result_change)
            {
                ShowAlert("Password could not be changed. Kindly try after some time.","Oops!");
                return;
            }
            Toast.makeText(getApplicationContext(),"Password has been changed succesfully.",Toast.LENGTH_LONG).show();
            frmchangepassword.this.finish();
        }
        @Override
        protected String doInBackground(String... params) {
            // Binds the new password first and reg_no second, matching the order of the
            // placeholders.
            ExecuteQuery("UPDATE reg_data set pw=? WHERE reg_no=?", s_new_pass.toString(), reg_no.toString());
            result_change=isSuccess;
            return "";
        }

        @SuppressLint("NewApi")
        public Connection connectionclass(String user, String password, String database, String server)
        {
            // Lifts StrictMode limits on the calling thread so the lookup the click handler runs
            // on the UI thread can open a network connection.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            String ConnectionURL = null;
            try
            {
                // Loads the jTDS driver class so DriverManager can find it for jdbc:jtds URLs.
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                // The URL names server and database, then passes the login as semicolon-separated
                // properties.
                ConnectionURL = "jdbc:jtds:sqlserver://" + server + "/" + database+ ";user=" + user + ";password=" + password + ";";
                connection = DriverManager.getConnection(ConnectionURL);
            }
            catch (SQLException se)
            {
                Log.e("error here 1 : ", "SQLERROR:"+se.toString());
            }
            catch (ClassNotFoundException e)
            {
                Log.e("error here 2 : ", "SQLERROR:2:"+e.toString());
            }
            catch (Exception e)
            {
                Log.e("error here 3 : ", "SQLERROR:3:"+e.toString());
            }
            // Null after any failure; both query helpers check for null and then set z to the
            // internet message.
            return connection;
        }
    }
}
