/*
 * Registers a new account from four form fields. The button listener checks the fields in a fixed
 * order and shows the first rule that fails. Only when every check passes does it start a fresh
 * CheckLogin, whose doInBackground looks the email id up in reg_data and, if no row is found,
 * calls Register to insert the row and create the account's two tables. Results travel back
 * through fields (email_exists, isSuccess, z and the activity's new_reg_no) that onPostExecute
 * reads on the main thread to pick one of three dialogs. Each database step opens its own
 * connection through connectionclass and keeps it in the shared con field.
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

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class frmregister extends AppCompatActivity {
    /**
     * ip, db, un and pass are passed to connectionclass by both database methods. new_reg_no is
     * written by Register on the background thread and read by onPostExecute.
     */
    String ip,db,un,pass,s_full_name,s_email_id,s_pass,s_cpass,new_reg_no;
    EditText full_name,email_id,reg_pass,reg_cpass;
    Button cmdregister;
    CheckLogin ck;
    ProgressDialog progressDialog;
    Connection con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmregister);
        setTitle("Register");
        ip="db.example";
        db="elnovio";
        un="DB_USER";
        pass="DB_PASSWORD";

        full_name=(EditText)findViewById(R.id.txtfullname);
        email_id=(EditText)findViewById(R.id.txtemailid);
        reg_pass=(EditText)findViewById(R.id.txtregpass);
        reg_cpass=(EditText)findViewById(R.id.txtregcpass);
        cmdregister=(Button)findViewById(R.id.cmdregister);
        // This first instance is only used for its ShowAlert dialogs and is never executed.
        ck=new CheckLogin();

        cmdregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_full_name=full_name.getText().toString();
                s_email_id=email_id.getText().toString();
                s_pass=reg_pass.getText().toString();
                s_cpass=reg_cpass.getText().toString();
                // Checks run from top to bottom and stop at the first failure, so with a blank
                // name and a bad email id only the full-name message shows. Emptiness is tested on
                // the trimmed text, but the later checks use the untrimmed values.
                if(s_full_name.trim().equals(""))
                {
                    ck.ShowAlert("Full name must be entered","Oops!");
                }
                else if(s_email_id.trim().equals(""))
                {
                    ck.ShowAlert("Email Id must be entered","Oops!");
                }
                else if(s_pass.trim().equals(""))
                {
                    ck.ShowAlert("Password must be entered","Oops!");
                }
                else if(s_cpass.trim().equals(""))
                {
                    ck.ShowAlert("Re-enter password must be entered","Oops!");
                }
                else if(!s_email_id.contains("@"))
                {
                    ck.ShowAlert("Invalid Email Id entered.","Oops!");
                }
                else if(s_pass.length()!=8)
                {
                    ck.ShowAlert("Password length must only 8 characters.","Oops!");
                }
                else if(s_pass.contains(" "))
                {
                    ck.ShowAlert("Password must not contain space characters.","Oops!");
                }
                else if(!(s_pass.equals(s_cpass)))
                {
                    ck.ShowAlert("Both passwords don't match.","Oops!");
                }
                else
                {
                    // An AsyncTask instance can run only once, so each accepted click needs a new
                    // one.
                    ck=new CheckLogin();
                    ck.execute();
                }
            }
        });
    }

    /**
     * Runs the duplicate check and the registration off the main thread. z holds the text shown
     * when isSuccess stays false.
     */
    public class CheckLogin extends AsyncTask<String,String,String>
    {
        String z="";
        Boolean isSuccess=false;
        boolean email_exists=false;

        /**
         * Shows a message box that cannot be cancelled; its OKAY button only closes it. It is
         * called on the main thread, both from the click listener and from onPostExecute.
         */
        void ShowAlert(String msg,String title)
        {
            AlertDialog.Builder al=new AlertDialog.Builder(frmregister.this);
            al.setMessage(msg);
            al.setTitle(title);
            al.setCancelable(false);
            al.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            al.create().show();
        }

        /**
         * Returns fieldname from the first row where wherefield equals wherevalue. It returns
         * "error" when there is no connection, no matching row or any exception, so callers cannot
         * tell a missing row from a failed query. Only wherevalue is passed as a bound parameter.
         */
        private String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue){
            String returnval="error";
            try
            {
                con = connectionclass(un, pass, db, ip);
                if (con == null)
                {
                    z = "Check Your Internet Access!";
                }
                else
                {
                    String query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=?";
                    Log.e("querystring:","Querystring:"+query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, wherevalue);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next())
                    {
                        // Reading by column name works because the select lists exactly that one
                        // column.
                        returnval=rs.getString(fieldname);
                    }
                    con.close();
                }
            }
            catch (Exception ex)
            {
                Log.e("doingbackground","BACKGROUNDERROR:"+ex.toString());
                returnval="error";
            }
            return returnval;
        }

        // makes the reg_data row and the account's own two tables
        private void Register()
        {
            try
            {
                // Without a connection only z is set and isSuccess stays false, so onPostExecute
                // shows "Check Your Internet Access!".
                con = connectionclass(un, pass, db, ip);
                if (con == null)
                {
                    z = "Check Your Internet Access!";
                    return;
                }
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery("select max(reg_no) FROM reg_data");
                // max over an empty table yields one row holding NULL, so last_reg_no is null and
                // numbering starts at 10000000001.
                String last_reg_no = rs.next() ? rs.getString(1) : null;
                if (last_reg_no == null)
                {
                    new_reg_no = "10000000001";
                }
                else
                {
                    // BigDecimal adds one without int's range limit, and toPlainString keeps plain
                    // digits: "10000000001" becomes "10000000002".
                    new_reg_no = new BigDecimal(last_reg_no).add(BigDecimal.ONE).toPlainString();
                }
                // A new account starts with fee_status "unpaid" and migrated "N".
                PreparedStatement ps = con.prepareStatement("insert into reg_data(reg_no,email_id,pw,full_name,fee_status,migrated) values (?,?,?,?,?,?)");
                ps.setString(1, new_reg_no);
                ps.setString(2, s_email_id);
                ps.setString(3, s_pass);
                ps.setString(4, s_full_name);
                ps.setString(5, "unpaid");
                ps.setString(6, "N");
                ps.executeUpdate();
                // Each account gets tables named from its number: for 10000000001 they are
                // reg_10000000001_ctest for test results and reg_10000000001_savedanswersheet for
                // saved answer sheets. quoteIdentifier brackets both names.
                stmt.executeUpdate("create table " + quoteIdentifier("reg_" + new_reg_no + "_ctest") + " (test_id nvarchar(50), test_date nvarchar(20), q_attempted int, q_total int, q_ans_correct int, q_mark_obtained int, q_total_marks int, q_result_status nvarchar(20), q_remarks nvarchar(200), test_status nvarchar(10))");
                stmt.executeUpdate("create table " + quoteIdentifier("reg_" + new_reg_no + "_savedanswersheet") + " (test_id nvarchar(50), test_saved_answer_sheet nvarchar(max))");
                // isSuccess turns true only after the insert and both creates have run. An
                // exception in any of them goes to the catch, even when the row was already
                // inserted.
                isSuccess = true;
                con.close();
            }
            catch (Exception ex)
            {
                isSuccess = false;
                z = "Registration failed. Please try after some time.";
                Log.e("doingbackground","BACKGROUNDERROR:"+ex.toString());
            }
        }

        /**
         * Wraps a name in square brackets and doubles any "]" inside it, so "a]b" becomes
         * "[a]]b]".
         */
        private String quoteIdentifier(String name)
        {
            return "[" + name.replace("]", "]]") + "]";
        }

        @Override
        protected void onPreExecute() {
            // The spinner covers the screen until onPostExecute dismisses it, and
            // setCancelable(false) stops the back key from closing it.
            progressDialog=new ProgressDialog(frmregister.this);
            progressDialog.setMessage("Registering..Please Wait...");
            progressDialog.setTitle("Requesting...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Any value other than "error" means a row with this email id exists. A failed lookup
            // also returns "error", so Register then runs and sets its own message if it cannot
            // connect either.
            if (!GetInfoFromTable("reg_data","reg_no","email_id",s_email_id).equals("error"))
            {
                email_exists = true;
                return "";
            }
            Register();
            return "";
        }

        @Override
        protected void onPostExecute(String r) {
            // The branch order matters: a duplicate email id is reported even though isSuccess is
            // false, and the success dialog appears only after Register has completed.
            progressDialog.dismiss();
            if (email_exists)
            {
                ShowAlert("This Email Id is already registered.","Oops!");
            }
            else if (!isSuccess)
            {
                ShowAlert(z,"Oops!");
            }
            else
            {
                AlertDialog.Builder al=new AlertDialog.Builder(frmregister.this);
                al.setTitle("Registered!");
                al.setMessage("Your registration number is " + new_reg_no + ". Login with your Email Id and password.");
                al.setCancelable(false);
                al.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK is the only way to close this dialog, and it finishes the activity.
                        frmregister.this.finish();
                    }
                });
                al.create().show();
            }
        }

        @SuppressLint("NewApi")
        public Connection connectionclass(String user, String password, String database, String server)
        {
            // permitAll lifts StrictMode's checks, including network use, for the calling thread;
            // the callers here run in doInBackground.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            try
            {
                // Loading the driver class registers it with DriverManager before getConnection is
                // called.
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                String ConnectionURL = "jdbc:jtds:sqlserver://" + server + "/" + database + ";user=" + user + ";password=" + password + ";";
                connection = DriverManager.getConnection(ConnectionURL);
            }
            catch (SQLException se)
            {
                Log.e("error here 1 : ", "SQLERROR:" + se.toString());
            }
            catch (ClassNotFoundException e)
            {
                Log.e("error here 2 : ", "SQLERROR:2:" + e.toString());
            }
            catch (Exception e)
            {
                Log.e("error here 3 : ", "SQLERROR:3:" + e.toString());
            }
            return connection;
        }
    }
}
