/*
 * Runs a startup screen. When the device is online, it reads a version number, a maintenance flag,
 * an announcement flag and the announcement text from a remote SQL Server table, shows the
 * matching dialogs, and then wires the buttons to the registration and login screens. All lookups
 * go through the inner CheckLogin helper. Its GetInfoFromTable is called directly from onCreate,
 * and each call opens a fresh JDBC connection into the shared con field. Every lookup returns the
 * string "error" on any failure, so onCreate treats a non-numeric version as an unreachable
 * server.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class frmfirstscreen extends AppCompatActivity {
    Button cmdRegister, cmdLogin;
    CheckLogin cl;
    /**
     * Shared with CheckLogin and overwritten by each connectionclass call; only GetInfoFromTable's
     * found-row path closes it.
     */
    Connection con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmfirstscreen);
        ConnectivityManager connec = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // Offline devices skip every remote check and land in the else branch, which closes the
        // activity.
        if (Globals.isConnected(connec)) {
            // Compared as text against the server value, so only an exact match such as "12"
            // counts as current.
            String cur_ver="12";
            cl=new CheckLogin(this);
            // The four lookups are separate round trips. Because NumValueIncluded is true, the key
            // "1" is bound as a BigDecimal, and a missing row yields "error".
            String site_ver=cl.GetInfoFromTable("v_info","v_no","no","1",true);
            String flag=cl.GetInfoFromTable("v_info","flag","no","1",true);
            String a_flag=cl.GetInfoFromTable("v_info","announce_flag","no","1",true);
            String announce=cl.GetInfoFromTable("v_info","announce","no","1",true);
            // A failed lookup returns "error", which never equals "Y", so no announcement is shown
            // in that case; the empty OK handler just lets the button dismiss the dialog.
            if (a_flag.toString().equals("Y")){
                AlertDialog.Builder ab=new AlertDialog.Builder(this);
                ab.setMessage(announce.toString());
                ab.setTitle("Announcement!");
                ab.setCancelable(false);
                ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ab.create().show();
            }
            // Non-cancelable, so the only way out is OK, which ends the process through
            // System.exit.
            if (flag.toString().equals("Y")){
                AlertDialog.Builder ab=new AlertDialog.Builder(this);
                ab.setMessage("The App is under maintenance. Please try after some time. Sorry for Inconvenience caused.");
                ab.setTitle("Under Maintenance!");
                ab.setCancelable(false);
                ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                        finish();
                    }
                });
                ab.create().show();
            }

            // a non-numeric version means the server could not be reached
            try{
                // Used only as a check. If the version lookup failed, "error" throws
                // NumberFormatException here, and the connection-error dialog is shown instead.
                Integer.parseInt(site_ver);
            }
            catch (Exception e2){
                AlertDialog.Builder abb=new AlertDialog.Builder(this);
                abb.setMessage("Temporary: Couldn't connect to the remote server. It may be due to the back up process is going at the backend side. It may be temporary in nature. Sorry for inconvenience caused.  Kindly try after some time.");
                abb.setTitle("Error");
                abb.setCancelable(false);
                abb.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.exit(0);
                        finish();
                    }
                });
                abb.create().show();
                // Returning here skips setTitle and the button listeners, leaving the buttons
                // inert behind the dialog.
                return;
            }
            // Text comparison. For example, site "13" against "12" shows the update dialog, and so
            // would "012", which parses but is not equal.
            if (!site_ver.toString().equals(cur_ver)){
                AlertDialog.Builder ab=new AlertDialog.Builder(this);
                ab.setMessage("New update is available. Please update from the playstore.");
                ab.setTitle("Update Available!");
                ab.setCancelable(false);
                ab.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        try {
                            // The market: scheme opens the store app. If no activity handles it,
                            // ActivityNotFoundException triggers the https fallback in a browser.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        System.exit(0);
                        finish();

                    }
                });
                ab.create().show();
            }

            setTitle("Welcome to ELNOVIO PRACTICE SETS On Mobile!");

            cmdRegister=(Button)findViewById(R.id.cmdRegister);
            cmdLogin=(Button)findViewById(R.id.cmdLogin);
            cmdRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(frmfirstscreen.this,frmregister.class);
                    startActivity(i);
                }
            });
            cmdLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar.getInstance();
                    Intent i = new Intent(frmfirstscreen.this, loginmain.class);
                    startActivity(i);
                }
            });
        } else {
            // finishAffinity also closes the activities below this one in the same task, not just
            // this screen.
            Toast.makeText(frmfirstscreen.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
            finish();
            finishAffinity();
        }
    }
    /**
     * Of its members, only the constructor, connectionclass, GetInfoFromTable and ExecuteQuery do
     * any work; the AsyncTask callbacks have empty bodies.
     */
    public class CheckLogin extends AsyncTask<String,String,String> {
        /**
         * Status text that ExecuteQuery sets when credentials are blank or no connection could be
         * made.
         */
        String z = "";
        Boolean isSuccess = false;
        Context cs;
        String secondfold;
        String enteredpass = "";
        String ip = "db.practicesets.example";
        String db = "elnovio";
        String un = "app_user";
        String pass = "YOUR_DB_PASSWORD";
        boolean pass_correct = false;
        boolean invalid_email = false;
        ProgressDialog progressDialog;
        String v_table,v_fieldname,v_wherefield,v_wherevalue;
        boolean v_numvalueincluded;
        String c_ans;
        String qno;
        String ans;
        /**
         * Does no work and returns an empty string.
         */
        @Override
        protected String doInBackground(String... params) {


            return "";
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected void onProgressUpdate(String... values) {
        }


        /**
         * Builds the helper even when offline. In that case it only shows a toast and sends the
         * task to the back, so the caller still receives a usable object.
         */
        CheckLogin(Context context) //constructor
        {
            cs = context;
            ConnectivityManager connec = (ConnectivityManager)frmfirstscreen.this.getSystemService(CONNECTIVITY_SERVICE);
            if(Globals.isConnected(connec)) {

            } else {
                Toast.makeText(frmfirstscreen.this,"YOU ARE NOT CONNECTED TO INTERNET." , Toast.LENGTH_LONG).show();
                frmfirstscreen.this.moveTaskToBack(true);
            }
        }



        /**
         * Relaxes the thread policy to permitAll, which lets the blocking JDBC connect run on
         * whatever thread calls this. The jTDS driver is loaded by name, and every failure is
         * logged and turned into a null return.
         */
        @SuppressLint("NewApi")
        public Connection connectionclass(String user, String password, String database, String server) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                String ConnectionURL = "jdbc:jtds:sqlserver://" + server + "/" + database+";user="+user+";password="+password+";";
                connection = DriverManager.getConnection(ConnectionURL);

            } catch (SQLException se) {
                Log.e("error here 1 : ", "SQLERROR:" + se.toString());
            } catch (ClassNotFoundException e) {
                Log.e("error here 2 : ", "SQLERROR:2:" + e.toString());
            } catch (Exception e) {
                Log.e("error here 3 : ", "SQLERROR:3:" + e.toString());
            }
            return connection;
        }
        /**
         * Reads one column of the first matching row. For example, ("v_info","flag","no","1",true)
         * runs select flag FROM v_info where no=? with 1 bound as a number. The result is the
         * column value, or "error" when the device is offline, the connection is null, no row
         * matches, or anything throws.
         */
        public String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue,boolean NumValueIncluded){

            // The connection settings are reset on every call, so changes made to these fields
            // elsewhere do not carry into a lookup.
            ip = "db.practicesets.example";
            db = "elnovio";
            un = "app_user";
            pass = "YOUR_DB_PASSWORD";
            String query = "";

            String returnval="error";

            ConnectivityManager connec = (ConnectivityManager)frmfirstscreen.this.getSystemService(CONNECTIVITY_SERVICE);
            if(Globals.isConnected(connec)) {
                Log.e("nowshowing","showed");
                // The empty branch keeps returnval at "error" when the username or password is
                // blank.
                if(un.trim().equals("") || pass.trim().equals(""))

                {


                }
                else
                {
                    try
                    {
                        con = connectionclass(un, pass, db, ip);
                        // A null connection from connectionclass skips the query and keeps the
                        // default "error".
                        if(con!=null){
                            String WhereClause=" where "+wherefield+"=?";
                            query="select "+fieldname+" FROM "+table+WhereClause;
                            Log.e("querystring:","Querystring:"+query);
                            PreparedStatement stmt = con.prepareStatement(query);
                            // When NumValueIncluded is true, the where value must be numeric text;
                            // something like "abc" makes new BigDecimal throw, which the catch
                            // turns into "error".
                            if (!NumValueIncluded){
                                stmt.setString(1, wherevalue);
                            }
                            else{
                                stmt.setBigDecimal(1, new BigDecimal(wherevalue));
                            }
                            ResultSet rs = stmt.executeQuery();
                            if (rs.next())
                            {
                                Log.e("nowdismissing:","dismissed");
                                // The column is read by the same name that was selected. The
                                // connection is closed only on this path.
                                returnval=rs.getString(fieldname);
                                con.close();
                            }
                            else
                            {
                                returnval="error";

                            }

                        }




                    }

                    catch (Exception ex)
                    {
                        Log.e("doingbackground","BACKGROUNDERROR:"+ex.toString());
                        returnval="error";
                    }
                }
            } else {
                // When offline, the method shows a toast, moves the task to the back and returns
                // "error", which the caller's parseInt check treats as a failed lookup.
                Toast.makeText(frmfirstscreen.this,"YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED." , Toast.LENGTH_LONG).show();
                moveTaskToBack(true);
                returnval="error";

            }
            return returnval;
        }

        /**
         * Runs the given SQL as-is through a plain Statement and ignores its result. z records
         * blank-credential or no-connection cases, and any exception sets isSuccess to false and
         * is logged.
         */
        private void ExecuteQuery(String qry){
            ip = "db.practicesets.example";
            db = "elnovio";
            un = "app_user";
            pass = "YOUR_DB_PASSWORD";

            if(un.trim().equals("") || pass.trim().equals(""))
            {
                z = "Please enter Username and Password";
            }
            else
            {
                try
                {
                    // Each call opens a new connection into the shared con field, replacing
                    // whatever it held before.
                    con = connectionclass(un, pass, db, ip);
                    if(con==null)
                    {
                        z = "Check Your Internet Access!";
                    }
                    else
                    {

                        Statement stmt = con.createStatement();
                        stmt.executeQuery(qry);
                    }
                }

                catch (Exception ex)
                {
                    isSuccess = false;
                    Log.e("doingbackground","BACKGROUNDERROR:"+ex.toString());
                }
            }
        }

    }
}
