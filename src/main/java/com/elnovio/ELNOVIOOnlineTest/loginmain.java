/*
 * Login screen that checks a user's email and password against a reg_data table in a remote
 * database over a direct jTDS JDBC connection, then opens frmmenu with the user's registration
 * number and full name. On start it looks up whether this device's ANDROID_ID is already stored as
 * a fixed device and, if so, fills in the stored credentials and presses Login itself. The login
 * button copies the typed values into fields and runs a fresh CheckLogin task. Its background step
 * sets success_login, s_reg_no, full_name and device_regd, which onPostExecute then reads to bind
 * an unbound account to this device, refuse a different device, or report the result. Each
 * database access opens its own connection through connectionclass.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class loginmain extends ActionBarActivity {

    /**
     * Shared by ExecuteQuery and GetInfoFromTable; each of their calls replaces it with a new
     * connection from connectionclass.
     */
    Connection con;
    /**
     * Connection settings (server, database, user, password) read by the CheckLogin query helpers;
     * pw holds the password fetched for auto-login in onCreate.
     */
    String db,ip,un,pw,pass;
    public int captcha_text;
    /**
     * Created in onPreExecute and dismissed at the start of onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * s_login_id and s_pass are set on the UI thread just before a CheckLogin runs and are read by
     * its doInBackground; f_device holds the fixed_device_id read back from reg_data, and c_device
     * holds this device's ANDROID_ID.
     */
    String s_login_id,s_pass,f_device,c_device;
    /**
     * Starts true and is set false in onCreate when no reg_data row has this device's id; after a
     * correct password doInBackground overwrites it from the account's fixed_device_id, and
     * onPostExecute uses it to choose between binding the device and checking it.
     */
    boolean device_regd=true;
    /**
     * Assigned only in the '@' branch of doInBackground, so for any other login id it keeps its
     * previous value.
     */
    boolean success_login=false;
    /**
     * s_reg_no and full_name are filled by doInBackground and passed on to frmmenu as extras.
     */
    String s_reg_no,full_name,device_email_id,intent_paid;
    public TextView fullname;
    Button cmdcancel,cmdforgot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginmain);

        cmdcancel=(Button) findViewById(R.id.cmdcanc);
        cmdforgot=(Button) findViewById(R.id.cmdforgot);

        cmdcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows an informational dialog only; its button has no action, so dismissing it leaves
        // the screen unchanged.
        cmdforgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ad= new AlertDialog.Builder(loginmain.this);
                ad.setTitle("About forgot password");
                ad.setMessage("If you've forgot password, kindly mail to help@quizhost.example");
                ad.setCancelable(false);
                ad.setPositiveButton("GOT IT!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                ad.create().show();
            }
        });
        setTitle("Login to Online System");
        // ExecuteQuery assigns these same values again before each statement, but GetInfoFromTable
        // relies on them already being set here.
        ip="db.quizhost.example";
        db="elnovio";
        un="DB_USER";
        pass="DB_PASSWORD";

        final TextView loginid=(TextView) findViewById(R.id.txtloginid);
        final TextView pasw=(TextView) findViewById(R.id.txtloginpass);
        final TextView view=(TextView) findViewById(R.id.lblinstr);
        final Button login=(Button) findViewById(R.id.cmddologin);
        Button button=(Button)findViewById(R.id.cmdforgot);

        // ANDROID_ID identifies this device; it is matched against reg_data.fixed_device_id both
        // here and after login.
        c_device=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // The result of Globals.isConnected gates the attempt; when it is false, only a
                // toast is shown.
                boolean connected = Globals.isConnected(connectivityManager);

                if (connected==false)
                {
                    Toast.makeText(loginmain.this,"YOU ARE NOT CONNECTED TO INTERNET.",Toast.LENGTH_LONG).show();
                }
                else if (IsIncomplete()==false)
                {
                    TextView loginid=(TextView) findViewById(R.id.txtloginid);
                    final TextView pasw=(TextView) findViewById(R.id.txtloginpass);
                    s_login_id = loginid.getText().toString();
                    s_pass= pasw.getText().toString();
                    // A new task is created per click because an AsyncTask instance can be
                    // executed only once.
                    CheckLogin ck=new CheckLogin();
                    ck.execute();
                }
            }
        });
        // This instance is used only for its lookup helper and is never executed; the call runs on
        // the main thread, which connectionclass allows by relaxing the thread policy.
        CheckLogin ck=new CheckLogin();
        // A reg_data row whose fixed_device_id equals this device's ANDROID_ID means the device
        // was bound earlier; a miss or a failure comes back as the text "error".
        String email_id=ck.GetInfoFromTable("reg_data","email_id","fixed_device_id",c_device.toString(),false);
        if (email_id.toString().equals("error")==false) {
            pw = ck.GetInfoFromTable("reg_data", "pw", "fixed_device_id", c_device.toString(), false);
            loginid.setText(email_id.toString());
            pasw.setText(pw.toString());
            loginid.setEnabled(false);
            pasw.setEnabled(false);
            // Goes through the same click path as a manual login, so the connectivity and
            // blank-field checks still apply before CheckLogin runs.
            login.performClick();
        }
        else
        {
            // Tells onPostExecute that this device is not yet bound, unless doInBackground
            // overwrites the flag after a correct password.
            device_regd=false;

        }
    }
    /**
     * Builds a non-cancelable upgrade dialog with two buttons: the negative one opens a second
     * non-cancelable dialog with payment instructions, and the positive one opens the store
     * listing.
     */
    void ShowIntentPaid()
    {
        android.support.v7.app.AlertDialog.Builder dlg=new android.support.v7.app.AlertDialog.Builder(loginmain.this);
        dlg.setTitle("Upgrade to Pro");
        dlg.setMessage("As of Now, Only Pro version of this App is available. The features of the Pro version are:\n * Buy Pro version at Just Rs. 349/-(Get 15% Discount on payment through NEFT/RTGS/IMPS price will be only Rs. 300/-\n" +
                "* Tap on the Discount Offer Button below.)\n\n Features of Pro version are:\n* No ads at all. \n " +
                "* Full access to 1500 questions of all three subjects of ELNOVIO.\n * Real time experience of ELNOVIO exam.\n " +
                "* The MOST IMPORTANT QUESTIONS WITH THEIR SOLUTIONS that may be asked in ELNOVIO exam.\n " +
                "* INSTANT Exam result.\n * 1500 test questions in just Rs. 349/- is very affordable.\nUPGRADE TO PRO to have complete subject test series.");
        dlg.setCancelable(false);
        dlg.setNegativeButton("Discount Offer", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                android.support.v7.app.AlertDialog.Builder dlgs=new android.support.v7.app.AlertDialog.Builder(loginmain.this);
                dlgs.setTitle("Discount Offer");
                dlgs.setMessage("Now get 15% discount on google play price. Pay only Rs. 300/- if you make payment through NEFT/RTGS/IMPS. The necessary payment details are as under:\n\n" +
                        " * Account Name: Amit Sharma\n * Account Number: 000000000000000\n " +
                        "* IFSC CODE: XXXX0000000\n * Bank: Bank of India\n * City: Junagadh\n " +
                        "*  For More info contact: +910000000000\n\n * Please contact +910000000000 for necessary activation after making the payment through NEFT/RTGS/IMPS.\n" +
                        "\n * Get 1500 ELNOVIO all three subject Important questions at just Rs. 300/- with discount Offer. \n * At any stage, feel free to contact +910000000000.\n Thank you.");
                dlgs.setCancelable(false);
                dlgs.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which)
                    {

                    }
                });
                dlgs.create().show();
            }
        });
        dlg.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which)
            {
                // The market: scheme needs an installed store app; when none can handle it,
                // startActivity throws ActivityNotFoundException and the same listing is opened as
                // a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jaiib.JAIIBProOnlineTest")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jaiib.JAIIBProOnlineTest")));
                }
            }
        });
        dlg.create().show();
    }
    /**
     * Returns true and shows one alert for the first blank field, checking the login id before the
     * password; whitespace-only input counts as blank. Returns false with no dialog when both
     * fields have text.
     */
    public boolean IsIncomplete()
    {
        boolean value=false;
        TextView loginid=(TextView) findViewById(R.id.txtloginid);
        TextView pasw=(TextView) findViewById(R.id.txtloginpass);
        TextView view=(TextView) findViewById(R.id.lblinstr);
        if (loginid.getText().toString().trim().isEmpty())
        {
            value=true;
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("Please enter Email Id.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (pasw.getText().toString().trim().isEmpty())
        {
            value=true;
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("Please Enter Password in the Password field");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            value=false;
        }
        return value;
    }
    /**
     * Writes the message into the instruction label rather than a dialog; HideProgress clears the
     * same label.
     */
    void ShowProgress(String msg)
    {
        TextView instr=(TextView) findViewById(R.id.lblinstr);
        instr.setText(msg);
    }
    void HideProgress()
    {
        TextView instr=(TextView) findViewById(R.id.lblinstr);
        instr.setText("");
    }
    /**
     * A plain message dialog whose OK button only dismisses it.
     */
    void ShowAlert(String msg)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Logs in synchronously on the calling thread. An id containing '@' is looked up as email_id
     * and any other id as reg_no, and the stored pw must equal the typed password exactly. On a
     * match it marks the row migrated and opens frmmenu with reg_no and full_name; otherwise it
     * alerts and updates the label.
     */
    void DoLogin()
    {
        TextView loginid=(TextView) findViewById(R.id.txtloginid);
        TextView pasw=(TextView) findViewById(R.id.txtloginpass);
        TextView instr=(TextView) findViewById(R.id.lblinstr);
        ProgressDialog dlg=new ProgressDialog(loginmain.this);

        CheckLogin chk=new CheckLogin();
        if (loginid.getText().toString().contains("@")==true)
        {
            String pw = chk.GetInfoFromTable("reg_data", "pw", "email_id", loginid.getText().toString(),false);
            if (pw.equals(pasw.getText().toString())==true) {
                instr.setText("LOGIN SUCCESS");
                String regno = chk.GetInfoFromTable("reg_data", "reg_no", "email_id", loginid.getText().toString(),false);
                String full_name = chk.GetInfoFromTable("reg_data", "full_name", "email_id", loginid.getText().toString(),false);
                // In the email branch reg_no is fetched first, because the migrated update is
                // keyed by reg_no.
                chk.ExecuteQuery("update reg_data set migrated='Y' where reg_no=?", regno.toString());
                Intent dlgs = new Intent(getApplicationContext(), frmmenu.class);
                dlgs.putExtra("reg_no",regno);
                dlgs.putExtra("full_name", full_name);
                startActivity(dlgs);
            } else {
                ShowAlert("LOGIN FAILED: Either Reg. No/EMAIL ID or Password is incorrect.");
                instr.setText("LOGIN FAILED");
            }
        }
        else
        {
            String pw = chk.GetInfoFromTable("reg_data", "pw", "reg_no", loginid.getText().toString(),false);
            if (pw.equals(pasw.getText().toString())) {
                instr.setText("LOGIN SUCCESS");
                String full_name = chk.GetInfoFromTable("reg_data", "full_name", "reg_no", loginid.getText().toString(),false);
                // Here the typed id itself is the reg_no, so it is bound directly into the update.
                chk.ExecuteQuery("update reg_data set migrated='Y' where reg_no=?", loginid.getText().toString());
                Intent dlgs = new Intent(getApplicationContext(), frmmenu.class);
                dlgs.putExtra("reg_no",loginid.getText().toString());
                dlgs.putExtra("full_name", full_name);
                startActivity(dlgs);
            } else {
                ShowAlert("LOGIN FAILED: Either Reg. No/EMAIL ID or Password is incorrect.");
                instr.setText("LOGIN FAIL");
            }
        }
    }
    /**
     * AsyncTask that checks the credentials in doInBackground and acts on the result in
     * onPostExecute. It also holds the query helpers and the connection factory, which the
     * activity calls directly. Results pass between the two steps through the outer activity's
     * fields, not through the returned string.
     */
    public class CheckLogin extends AsyncTask<String, String, String>
    {
        String z = "";
        Boolean isSuccess=false;

        // Runs the statement with each parameter bound in order to its placeholder
        private void ExecuteQuery(String qry, String... params)
        {
            // Resets the outer connection settings before each statement, so the blank check below
            // sees these fixed values.
            ip="db.quizhost.example";
            db="elnovio";
            un="DB_USER";
            pass="DB_PASSWORD";

            if (un.trim().equals("") || pass.trim().equals(""))
            {
                z = "Please enter Username and Password";
            }
            else
            {
                try
                {
                    con = connectionclass(un, pass, db, ip);
                    if (con == null)
                    {
                        z = "Check Your Internet Access!";
                    }
                    else
                    {
                        PreparedStatement stmt = con.prepareStatement(qry);
                        for (int i = 0; i < params.length; i++)
                        {
                            stmt.setString(i + 1, params[i]);
                        }
                        // executeUpdate returns the affected row count; when no row matches the
                        // reg_no, the count is zero, the connection is still closed and the status
                        // is recorded as failed.
                        if(stmt.executeUpdate() > 0)
                        {
                            con.close();
                        }
                        else
                        {
                            z = "Invalid Credentials!";
                            isSuccess = false;
                            con.close();
                        }
                    }
                }
                catch (Exception ex)
                {
                    // On an exception the error is only logged; callers get no signal, since the
                    // method returns nothing.
                    isSuccess = false;
                    Log.e("doingbackground","BACKGROUNDERROR:"+ex.toString());
                }
            }
        }

        /**
         * Returns the first row's value of fieldname from table where wherefield matches
         * wherevalue. It returns the text "error" when the settings are blank, no connection is
         * made, no row matches, or an exception is thrown. With NumValueIncluded false, e.g.
         * ("reg_data","pw","email_id","x@y",false), it builds select pw FROM reg_data where
         * email_id=? and binds x@y to the placeholder.
         */
        private String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue,boolean NumValueIncluded)
        {

            String returnval = "error";
            if (un.trim().equals("") || pass.trim().equals(""))
            {
                z = "Please enter Username and Password";
            }
            else
            {
                try
                {
                    con = connectionclass(un, pass, db, ip);
                    if (con == null)
                    {
                        z = "Check Your Internet Access!";
                    }
                    else
                    {
                        String query="";
                        if (NumValueIncluded==false)
                        {
                            query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=?";
                        }
                        else
                        {
                            // With NumValueIncluded true the value goes into the SQL text
                            // unquoted, so it must already be a valid numeric literal; no
                            // parameter is bound below in that case.
                            query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=" + wherevalue;
                        }
                        Log.e("querystring:","Querystring:"+query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        if (NumValueIncluded==false)
                        {
                            stmt.setString(1, wherevalue);
                        }
                        ResultSet rs = stmt.executeQuery();
                        // Only the first matching row is read; any further rows are ignored.
                        if(rs.next())
                        {
                            z = "Login successful";
                            // Read by column name, so fieldname must be a plain column name; a SQL
                            // NULL in that column comes back as null rather than "error".
                            returnval=rs.getString(fieldname);
                            isSuccess=true;
                            con.close();
                        }
                        else
                        {
                            z = "Invalid Credentials!";
                            isSuccess = false;
                            returnval ="error";
                        }
                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                    Log.e("doingbackground","BACKGROUNDERROR:"+ex.toString());
                    returnval ="error";
                }
            }
            return returnval;
        }
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground and shows a non-cancelable spinner
            // stored in the outer progressDialog field.
            progressDialog=new ProgressDialog(loginmain.this);
            progressDialog.setMessage("Authenticating...");

            progressDialog.setTitle("Login Process...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String r)
        {
            progressDialog.dismiss();
            // Runs on the UI thread after doInBackground. A correct login on an unbound account
            // binds it to this device with four separate updates keyed by the reg_no found in the
            // background step. Otherwise the stored device id is compared with this one.
            if (device_regd==false && success_login==true)
            {
                //register device
                ExecuteQuery("update reg_data set fixed_device_id=? where reg_no=?", c_device, s_reg_no);
                ExecuteQuery("update reg_data set first_device_id=? where reg_no=?", c_device, s_reg_no);
                ExecuteQuery("update reg_data set device_id=? where reg_no=?", c_device, s_reg_no);
                // getDeviceName gives, e.g., Maker Phone 5 for manufacturer maker and model Phone
                // 5.
                ExecuteQuery("UPDATE reg_data SET device_name=? where reg_no=?", getDeviceName(), s_reg_no);

                TextView txtloginid=(TextView) findViewById(R.id.txtloginid);
                TextView txtpass=(TextView) findViewById(R.id.txtloginpass);

                // The fields are locked as they are on auto-login; execution continues past this
                // dialog into the success block below, so frmmenu is still opened.
                txtloginid.setEnabled(false);
                txtpass.setEnabled(false);

                AlertDialog.Builder ab=new AlertDialog.Builder(loginmain.this);
                ab.setTitle("Device Fixed!");
                ab.setMessage("Your login device has been registered. Next time, you will be auto logged in this app by clicking Login button.");
                ab.setCancelable(false);
                ab.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                ab.create().show();
            }
            else
            {
                // Re-reads the account's fixed_device_id and this device's ANDROID_ID and compares
                // them as strings.
                f_device=GetInfoFromTable("reg_data","fixed_device_id","reg_no",s_reg_no,false);
                c_device=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                if (f_device.toString().equals(c_device.toString())==false)
                {
                    AlertDialog.Builder ab=new AlertDialog.Builder(loginmain.this);
                    ab.setTitle("Invalid Device");
                    ab.setMessage("It has been noticed the mismatch between your account was registered, and current device upon which you are using this App. Please run the App over device you originally registered and activated. Invalid device combination. Unable to continue.");
                    ab.setCancelable(false);
                    ab.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    // The refusal is shown only when device_regd is true; returning here skips the
                    // success block, so frmmenu is not opened, and the dialog's OK button closes
                    // the activity.
                    if (device_regd==true) {
                        ab.create().show();
                        return;
                    }
                }
            }
            // Reached after binding a device, after a matching device, or on a mismatch while
            // device_regd is false; success_login alone then picks between opening frmmenu and
            // showing the failure alert.
            if (success_login==true)
            {
                Toast.makeText(loginmain.this,"LOGIN SUCCESSFUL!!",Toast.LENGTH_LONG).show();
                Intent dlgs = new Intent(getApplicationContext(), frmmenu.class);
                // Marks the account migrated before the menu starts; reg_no and full_name come
                // from doInBackground.
                ExecuteQuery("update reg_data set migrated='Y' where reg_no=?", s_reg_no.toString());
                dlgs.putExtra("reg_no",s_reg_no);
                dlgs.putExtra("full_name", full_name);
                startActivity(dlgs);

            }
            else
            {
                ShowAlert("LOGIN FAILED. INVALID Email ID / Password.");
            }
        }
        /**
         * Avoids repeating the maker. A model that already begins with the manufacturer string
         * (case-sensitive) is used alone: manufacturer maker with model maker X gives Maker X,
         * while model Phone 5 gives Maker Phone 5.
         */
        public String getDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        }


        /**
         * Upper-cases only the first character and keeps the rest. Null or empty input gives "",
         * and a string that already starts with an upper-case letter is returned as is.
         */
        private String capitalize(String s) {
            if (s == null || s.length() == 0) {
                return "";
            }
            char first = s.charAt(0);
            if (Character.isUpperCase(first)) {
                return s;
            } else {
                return Character.toUpperCase(first) + s.substring(1);
            }
        }
        @Override
        protected String doInBackground(String... params)
        {
            // Only login ids containing '@' are checked; for any other id no field changes, and
            // onPostExecute works from the flags left by earlier state. The returned empty string
            // is not used.
            if (s_login_id.toString().contains("@")==true)
            {
                String pw = GetInfoFromTable("reg_data", "pw", "email_id", s_login_id.toString(),false);
                if (pw.equals(s_pass.toString())==true) {
                    success_login=true;
                    // reg_no is needed before the device check, because fixed_device_id is looked
                    // up by reg_no.
                    s_reg_no = GetInfoFromTable("reg_data", "reg_no", "email_id", s_login_id.toString(),false);
                    full_name=GetInfoFromTable("reg_data", "full_name", "email_id", s_login_id.toString(),false);
                    // an account whose device is fixed is refused on any other device
                    f_device=GetInfoFromTable("reg_data","fixed_device_id","reg_no",s_reg_no,false);
                    // A missing row yields "error", which counts as bound here; only a NULL or
                    // empty column marks the account as not yet bound.
                    device_regd=f_device!=null && !f_device.isEmpty();
                    Log.e("DEVICENAME:",getDeviceName());

                } else {
                    success_login=false;
                }
            }
            return "";
        }
        /**
         * Opens a new jTDS connection to the given server and database, with the user and password
         * in the URL. If the driver cannot be loaded or the connection fails, it logs the error
         * and returns null, which callers treat as no network. It first sets a permit-all thread
         * policy on the calling thread, which lets the main-thread calls from onCreate and
         * onPostExecute reach the network.
         */
        @SuppressLint("NewApi")
        public Connection connectionclass(String user, String password, String database, String server)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            String ConnectionURL = null;
            try
            {
                // Loading the class registers the jTDS driver with DriverManager before
                // getConnection is called.
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                ConnectionURL = "jdbc:jtds:sqlserver://" + server + "/" + database + ";user=" + user+ ";password=" + password + ";";
                connection = DriverManager.getConnection(ConnectionURL);
            }
            catch (SQLException se)
            {
                Log.e("error here 1 : ", "SQLERROR:"+ se.toString());
            }
            catch (ClassNotFoundException e)
            {
                Log.e("error here 2 : ", "SQLERROR:2:"+ e.toString());
            }
            catch (Exception e)
            {
                Log.e("error here 3 : ", "SQLERROR:3:"+ e.toString());
            }
            return connection;
        }
    }
}
