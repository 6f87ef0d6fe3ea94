/*
 * Loads one exam's questions and answers, plus the student's saved answer sheet, from a SQL Server
 * database, then hands them to frmtestsolutions and closes. onCreate reads test_id, reg_no and
 * full_name from the launching intent and fetches fee_status synchronously on the UI thread. It
 * then starts the inner CheckLogin task through a runnable posted to the main thread. The task
 * shows a blocking spinner and runs GetExamPaper in the background to fill the shared fields
 * secondfold, ans, c_ans and saved_sheet. onPostExecute packs those fields into the next intent.
 * GetExamPaper and GetInfoFromTable each open their own connection through connectionclass, which
 * returns null instead of throwing.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

public class frmtempform extends AppCompatActivity {
    Connection con;
    ProgressDialog progressDialog;
    /**
     * Stays empty unless GetExamPaper finds a saved row for this test; it is forwarded as the
     * saved_sheet extra either way.
     */
    String saved_sheet="";
    Timer mTimer = null;
    /**
     * Built while the activity is being created, so it posts to the main thread, where the
     * CheckLogin task has to be executed.
     */
    public Handler mHandler = new Handler();
    String test_id;
    String reg_no;
    String full_name;
    /**
     * Holds the fee_status column for reg_no, or "error" when GetInfoFromTable cannot read it;
     * either value is forwarded unchanged.
     */
    String fee_status="";
    /**
     * Created only so onCreate can call GetInfoFromTable on it; this instance is never executed as
     * a task.
     */
    CheckLogin cl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmtempform);
        this.setTitle("Processing...");
        TextView txt= (TextView)findViewById(R.id.textView14);
        // These extras are required: reg_no.toString() below and the toString() calls in
        // onPostExecute throw if test_id, reg_no or full_name is missing.
        test_id= getIntent().getStringExtra("test_id");
        reg_no= getIntent().getStringExtra("reg_no");
        cl= new CheckLogin(frmtempform.this);
        // Runs a network query on the UI thread, which is allowed because connectionclass relaxes
        // StrictMode first; the reg_no value is bound as a string parameter because the last
        // argument is false.
        fee_status=cl.GetInfoFromTable("reg_data","fee_status","reg_no",reg_no.toString(),false);
        full_name= getIntent().getStringExtra("full_name");
        txt.setText("Processing...");
        // On a new activity instance mTimer is still null, so this branch creates the timer.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // The first scheduled run comes 4000 ms after this call and then every 5000 ms, but the
        // direct run below posts at once and its runnable cancels mTimer, so a scheduled run
        // happens only if that posted runnable has not run within 4000 ms.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 4000, 5000);
        new TimeDisplayTimerTask().run();
        txt.setText("Working...");
    }
    /**
     * Each run only posts work to the main thread: a fresh CheckLogin is executed there and mTimer
     * is cancelled.
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the Context constructor, which repeats the connectivity check before
                    // the task starts.
                    CheckLogin ck= new CheckLogin(frmtempform.this);
                    ck.execute();

                    // Cancelling stops any later scheduled runs, so normally only one task reaches
                    // the database.
                    mTimer.cancel();

                }
            });
        }
    }
    /**
     * Serves two roles: executed as a task it loads the exam paper, and used as a plain object it
     * offers the synchronous GetInfoFromTable. Connection settings are reassigned at the start of
     * each query method, so they hold the same values whichever constructor built the object.
     */
    public class CheckLogin extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String enteredpass = "";
        String v_wherefield;
        String ip = "db.example";
        String db = "elnovio";
        String un = "db_user";
        String pass = "YOUR_DB_PASSWORD";
        /**
         * Filled by GetExamPaper, one string per column across all rows; secondfold stays null
         * until the exam table query has run, and onPostExecute uses that as its success test.
         */
        String qno,secondfold,ans,c_ans;

        boolean pass_correct = false;
        boolean invalid_email=false;
        String v_table;
        String v_fieldname;
        String v_wherevalue;
        boolean v_numvalueincluded;
        Context cs;

        /**
         * When no network is reported this only toasts and sends the task to the back;
         * construction still completes and the caller carries on.
         */
        CheckLogin(Context cs) {

            this.cs = cs;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if (Globals.isConnected(connectivityManager)) {
                //we are connected to a network
                connected = true;

            }
            if (!connected) {
                Toast.makeText(frmtempform.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG)
                        .show();
                moveTaskToBack(true);
            }
        }

        public CheckLogin( String EnterendPass) {

            this.enteredpass = EnterendPass;

        }

        public CheckLogin( String table, String fieldname, String wherefield, String wherevalue, boolean NumValueIncluded) {

            this.v_table = table;
            this.v_fieldname = fieldname;
            this.v_wherefield = wherefield;
            this.v_wherevalue = wherevalue;
            this.v_numvalueincluded = NumValueIncluded;
            Log.e("v_wherefield", v_wherefield);

        }



        @Override
        protected void onPostExecute(String r) {
            progressDialog.dismiss();
            // doInBackground always returns an empty string, so r is ignored and secondfold
            // decides the outcome. If only the saved-sheet lookup failed, secondfold is already
            // filled and this path proceeds with saved_sheet still empty.
            if (secondfold == null) {
                // the exam paper could not be read
                Toast.makeText(frmtempform.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Intent i= new Intent(frmtempform.this, frmtestsolutions.class);
            // Both "test" and "test_id" carry the same id; ans and c_ans are non-null here because
            // GetExamPaper assigns them together with secondfold.
            i.putExtra("test",test_id.toString());
            i.putExtra("test_id",test_id.toString());
            i.putExtra("QS",secondfold.toString());
            i.putExtra("ANS",ans.toString());
            i.putExtra("C_ANS",c_ans.toString());
            i.putExtra("reg_no", reg_no.toString());
            i.putExtra("full_name", full_name.toString());
            i.putExtra("saved_sheet", saved_sheet.toString());
            i.putExtra("fee_status", fee_status.toString());
            finish();
            startActivity(i);

        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPreExecute() {

            // A non-cancelable spinner that blocks the screen until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(frmtempform.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Opening Solutions... Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Log.e("shouldbe", "shown");
        }

        @SuppressLint("NewApi")

        public Connection connectionclass(String user, String password, String database, String server)
        {
            // Permits all operations on the calling thread; this lets GetInfoFromTable query from
            // onCreate on the UI thread without a NetworkOnMainThreadException.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            String ConnectionURL = null;

            try
            {

                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                ConnectionURL = "jdbc:jtds:" + "sqlserver" + "://" + server + "/" + database + ";user=" + user+ ";password=" + password + ";";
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

            return connection;
        }

        private void ExecuteQuery(String qry) {
            ip = "db.example";
            db = "elnovio";
            un = "db_user";
            pass = "YOUR_DB_PASSWORD";


            if (un.trim().equals("") || pass.trim().equals("")) {
                z = "Please enter Username and Password";


            } else {
                try {

                    con = connectionclass(un, pass, db, ip);        // Connect to database
                    if (con == null) {
                        z = "Check Your Internet Access!";
                    } else {
                        Statement stmt = con.createStatement();

                        stmt.executeQuery(qry);


                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            ip = "db.example";
            db = "elnovio";
            un = "db_user";
            pass = "YOUR_DB_PASSWORD";
            GetExamPaper();

            return "";

        }
        public String GetExamPaper()
        {
            ip = "db.example";
            db = "elnovio";
            un = "db_user";
            pass = "YOUR_DB_PASSWORD";
            Boolean blnValidUser=false;


            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if (Globals.isConnected(connectivityManager)) {
                //we are connected to a network
                connected = true;

            }
            if (!connected) {
                // This runs on the background thread, so the toast is posted to the UI thread;
                // returning "error" leaves secondfold null, which onPostExecute treats as failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(frmtempform.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG)
                                .show();
                    }
                });
                moveTaskToBack(true);
                return "error";
            }
            else
            {
                Log.e("nowshowing","showed");
            }

            if (!un.trim().equals("") && !pass.trim().equals(""))
            {
                try
                {

                    con = connectionclass(un, pass, db, ip);        // Connect to database
                    if (con != null)
                    {
                        // The test id names the exam table itself, so it is bracket-quoted; a
                        // parameter cannot stand for a table name.
                        String query = "select * from "+ quoteIdentifier(test_id);
                        Log.e("querystring:","Querystring:"+query);
                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);

                        // Reset before the loop so each call builds fresh strings; an empty table
                        // leaves them empty but non-null, and onPostExecute still proceeds.
                        secondfold = "";
                        ans="";
                        qno="";
                        c_ans="";
                        while (rs.next())
                        {
                            // Each row appends its value behind a marker; for two rows with ans A
                            // then C, ans becomes "ans_Aans_C". Row order is whatever the server
                            // returns, since the query has no ORDER BY.
                            qno = qno.toString() + "qno_"+ rs.getString("qno");
                            secondfold = secondfold.toString() + "question_" + rs.getString("secondfold");
                            ans = ans.toString() + "ans_" +  rs.getString("ans");
                            c_ans = c_ans.toString() + "c_ans_" + rs.getString("c_ans");

                        }
                        // The per-student table name is built from reg_no; for example, reg_no 42
                        // gives [reg_42_savedanswersheet]. Only the first matching row is read.
                        query = "Select * from "+quoteIdentifier("reg_"+reg_no.toString()+"_savedanswersheet")+" where test_id=?";
                        PreparedStatement stmt1 = con.prepareStatement(query);
                        stmt1.setString(1, test_id.toString());
                        ResultSet rs1= stmt1.executeQuery();
                        // If no row matches, getString throws, the catch returns "error" and
                        // saved_sheet keeps its earlier value.
                        rs1.next();
                        saved_sheet=rs1.getString("test_saved_answer_sheet");

                        con.close();

                    }
                }
                catch (Exception ex)
                {
                    blnValidUser = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                    return "error";

                }
            }
            return "";

        }
        /**
         * Makes a SQL Server bracket-delimited identifier by doubling each closing bracket, so a]b
         * becomes [a]]b] and the bracket stays part of the name.
         */
        private String quoteIdentifier(String name)
        {
            return "[" + name.replace("]", "]]") + "]";
        }
        /**
         * Returns the named column from the first matching row, or "error" when offline, when the
         * connection is null, when no row matches or on any exception. With NumValueIncluded false
         * the value is bound as a string parameter; with true it is pasted into the SQL unquoted
         * and so must be a numeric literal. The table and column names go into the text as given.
         */
        public String GetInfoFromTable( String table, String fieldname, String wherefield, String wherevalue, boolean NumValueIncluded)
        {
            ip = "db.example";
            db = "elnovio";
            un = "db_user";
            pass = "YOUR_DB_PASSWORD";
            String returnval="error";
            Boolean blnValidUser=false;


            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if (Globals.isConnected(connectivityManager)) {
                //we are connected to a network
                connected = true;

            }
            if (!connected) {
                // The toast is shown directly, which works because onCreate calls this method on
                // the UI thread.
                Toast.makeText(frmtempform.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG)
                        .show();
                moveTaskToBack(true);
                return "error";
            }
            else
            {
                Log.e("nowshowing","showed");
            }

            if (!un.trim().equals("") && !pass.trim().equals(""))
            {
                try
                {
                    con = connectionclass(un, pass, db, ip);        // Connect to database
                    if (con != null)
                    {
                        String query;
                        if (!NumValueIncluded)
                            query = "select "+fieldname+" FROM "+table+" where "+wherefield+"=?";
                        else
                            query = "select "+fieldname+" FROM "+table+" where "+wherefield+"="+wherevalue+"";


                        Log.e("querystring:","Querystring:"+query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        if (!NumValueIncluded)
                            stmt.setString(1, wherevalue);
                        ResultSet rs = stmt.executeQuery();

                        if (rs.next())
                        {
                            Log.e("nowdismissing:","dismissed");
                            // Reads the column by the name passed in, so fieldname must be a plain
                            // column name rather than an expression.
                            returnval= rs.getString(fieldname);
                            blnValidUser=true;
                            con.close();
                        }
                        else
                        {
                            blnValidUser= false;
                            return "error";
                        }
                    }
                }
                catch (Exception ex)
                {
                    blnValidUser = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                    return "error";

                }
            }
            return returnval;

        }

    }

}
