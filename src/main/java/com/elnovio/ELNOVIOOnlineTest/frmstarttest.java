/*
 * Shows the details of one online test for a registered user, then either opens the exam screen
 * with the question paper or shows the score of an earlier attempt. onCreate reads the
 * registration number, full name and test id from the launching intent and posts a first
 * CheckLogin background task to the main thread. The shared spinmode flag tells that task, its
 * progress message and its onPostExecute whether they are loading test details or the question
 * paper. The first run fills the activity's fields and clears spinmode, so a later button press
 * loads the paper instead. Every database lookup opens its own SQL Server connection through the
 * jTDS driver, and a failed lookup yields the text "error" in place of a value.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state is held in plain fields that the background task writes and the UI thread reads
 * after the task finishes.
 */
public class frmstarttest extends AppCompatActivity {
    /**
     * test_done holds "Y" once the user's per-registration table marks the test as completed, and
     * "N" otherwise; whole_test_info is the text block built by GetTestInfo.
     */
    String test_id = "", test_name, no_of_quest, test_time, test_upload_date, reg_no, whole_test_info = "", test_done_date, full_name = "", ip, db, un, pass, test_done = "N";
    TextView txttestinfo;
    Button cmdstarttest;
    Connection con;
    String vEmail, vPw;
    /**
     * While true, a CheckLogin run fetches test details; onPostExecute sets it to false, so every
     * later run fetches the question paper instead.
     */
    boolean spinmode = false;
    Timer mTimer = null;
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread, where an AsyncTask may be started.
     */
    public Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        reg_no = getIntent().getStringExtra("reg_no").toString();
        // Set before any task is created, so the first CheckLogin run loads test details rather
        // than the exam paper.
        spinmode = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmstarttest);
        setTitle("Test Details");
        full_name = getIntent().getStringExtra("full_name");
        cmdstarttest = (Button) findViewById(R.id.cmdstarttest);

        //SET SERVER DETAILS
        ip = "dbserver.example";
        db = "elnovio";
        un = "YOUR_DB_USER";
        pass = "YOUR_DB_PASSWORD";


        // The test id names both a row in the tests table and, in GetExamPaper, the table that
        // holds the questions.
        test_id = getIntent().getStringExtra("TEST_ID").toString();
        txttestinfo = (TextView) findViewById(R.id.txttestinfo);
        txttestinfo.setText("Working...");
        // mTimer is still null on a fresh activity, so this branch creates the timer.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // The first scheduled run is 4000 ms away, while the direct call below posts a load that
        // cancels mTimer as soon as the UI thread handles it; if that happens before the delay
        // ends, the scheduled copy never fires.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 4000, 5000);
        // Calling run directly posts the first details load right away instead of waiting for the
        // timer.
        new TimeDisplayTimerTask().run();

        // This runs before the posted task starts, so the text stays empty until onPostExecute
        // writes the details.
        txttestinfo.setText("");
        cmdstarttest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A test not yet completed starts a second task; spinmode is false by then, so
                // that task fetches the question paper.
                if (test_done.toString().equals("N")) {
                    CheckLogin cc = new CheckLogin(frmstarttest.this);
                    cc.execute();
                } else {
                    CheckLogin ck = new CheckLogin(frmstarttest.this);
                    //Showing Total marks
                    AlertDialog.Builder al = new AlertDialog.Builder(frmstarttest.this);
                    al.setTitle("TEST SCORE:");
                    // These two lookups run on the UI thread and block it until each returns; a
                    // failed lookup shows "error" in the dialog. test_done_date is set whenever
                    // test_done is "Y", which is the only case that reaches this branch.
                    al.setMessage("You can't conduct this test again.\n\n\nTotal marks:100\n\n\nYOU HAVE ATTEMPTED:"+ck.GetInfoFromTable("reg_" + reg_no.toString() + "_ctest","q_attempted",
                            "test_id", test_id.toString(),false)+"\n\nYOU HAVE SECURED:"+ck.GetInfoFromTable("reg_" + reg_no.toString() + "_ctest","q_mark_obtained",
                            "test_id", test_id.toString(),false)+" Marks out of 100 Marks." +"\n\nYOU HAVE CONDUCTED THE TEST ON:"+test_done_date.toString()+ "\n\nYou can't attempt this test again.");
                    al.setCancelable(true);
                    al.create().show();

                }
            }
        });


    }


    /**
     * Posts one CheckLogin run to the UI thread and cancels mTimer, so at most one load is
     * expected from the timer path.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // post to the main thread
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    CheckLogin ck = new CheckLogin(frmstarttest.this);
                    ck.execute();
                    mTimer.cancel();
                }
            });
        }
    }


    /**
     * One task class serves both loads; instances are also made only to call GetInfoFromTable
     * synchronously without execute().
     */
    public class CheckLogin extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String enteredpass = "", v_table, v_fieldname, v_wherefield, v_wherevalue;
        /**
         * These shadow the activity's own connection fields and are reassigned before each lookup.
         */
        String ip = "dbserver.example", db = "elnovio", un = "YOUR_DB_USER", pass = "YOUR_DB_PASSWORD";
        boolean pass_correct = false, invalid_email = false;
        /**
         * Each instance creates its own dialog; only instances that are executed show and dismiss
         * it.
         */
        final ProgressDialog progressDialog = new ProgressDialog(frmstarttest.this);
        boolean v_numvalueincluded;
        Context cs;

        /**
         * Per-instance results of GetExamPaper; secondfold stays null unless the question query is
         * reached, which onPostExecute uses to detect failure.
         */
        String qno, secondfold, ans, c_ans;

        CheckLogin(Context cs) {
            this.cs = cs;

            //CHECK FOR NETWORK CONNECTIVITY
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Globals.isConnected decides the check; when it reports no connection, a toast is
            // shown and the task is moved to the back, but construction still completes and the
            // caller may still execute it.
            boolean connected = Globals.isConnected(connectivityManager);
            if (!connected) {
                Toast.makeText(frmstarttest.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
                frmstarttest.this.moveTaskToBack(true);
            }


        }

        public CheckLogin(String EnterendPass) {
            this.enteredpass = EnterendPass;
        }

        public CheckLogin(String table, String fieldname, String wherefield, String wherevalue, boolean NumValueIncluded) {
            this.v_table = table;
            this.v_fieldname = fieldname;
            this.v_wherefield = wherefield;
            this.v_wherevalue = wherevalue;
            this.v_numvalueincluded = NumValueIncluded;
            Log.e("v_wherefield", v_wherefield);
        }

        /**
         * Runs on the UI thread after doInBackground; it reads the shared fields rather than the
         * returned string, which is always empty.
         */
        protected void onPostExecute(String s) {

            if (spinmode) {
                // The note is appended only for a completed test, and the button is relabelled so
                // the next press shows the score dialog.
                if (test_done.toString().equals("Y")) {
                    whole_test_info = whole_test_info.toString() + "\n" + "NOTE: YOU HAVE ALREADY ATTEMPTED THIS TEST ON:" + test_done_date.toString() + "\n";
                    //SET BUTTON TEXT TO VIEW SCORE
                    cmdstarttest.setText("VIEW SCORE");
                }

                txttestinfo.setText(whole_test_info.toString());
                // Cleared here so the next execute fetches the question paper.
                spinmode = false;
            } else if (secondfold == null) {
                //THE QUESTION PAPER COULD NOT BE READ
                Toast.makeText(frmstarttest.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG).show();
            } else {

                //MOVING TO THE NEXT SCREEN... i.e. FRMEXAMSCREEN  PASSING THE QUESTION PAPER
                Intent i = new Intent(frmstarttest.this, frmexamscreen.class);
                i.putExtra("test", test_id.toString());

                //GET THE TEST TIME
                CheckLogin ck=new CheckLogin(frmstarttest.this);
                // This local test_time shadows the activity field; both lookups run synchronously
                // on the UI thread through a fresh instance.
                String test_time=ck.GetInfoFromTable("tests","test_time","exam_Table",test_id.toString(),false);

                //GET THE FEE_STATUS

                String fee_status=ck.GetInfoFromTable("reg_data","fee_Status","reg_no", reg_no.toString(),false);


                // The four strings are concatenated column values from GetExamPaper, passed
                // unchanged to the exam screen.
                i.putExtra("QS", secondfold.toString());
                i.putExtra("ANS", ans.toString());
                i.putExtra("C_ANS", c_ans.toString());
                i.putExtra("reg_no", reg_no.toString());
                i.putExtra("full_name", full_name.toString());
                i.putExtra("test_time", test_time.toString());
                i.putExtra("fee_status", fee_status.toString());
                // Finishing first removes this screen from the back stack, so Back from the exam
                // does not return here.
                frmstarttest.this.finish();
                startActivity(i);
            }

            // Reached on every branch, so the spinner closes whether the load succeeded or not.
            progressDialog.dismiss();

        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The message follows the same spinmode flag that doInBackground uses to choose its
            // work.
            if (spinmode) {
                progressDialog.setMessage("Getting Test Details... Please wait...");
            } else {
                progressDialog.setMessage("Loading Exam.. Please wait...");
            }

            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Log.e("shouldbe", "shown");
        }


        @SuppressLint("NewApi")
        public Connection connectionclass(String user, String password, String database, String server) {
            // Permitting all thread operations lets this connect even when called on the UI
            // thread, as the synchronous lookups do.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            String ConnectionURL = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                ConnectionURL = "jdbc:jtds:sqlserver://" + server + "/" + database + ";"
                        + "user=" + user + ";"
                        + "password=" + password + ";";
                connection = DriverManager.getConnection(ConnectionURL);
            } catch (SQLException se) {
                Log.e("error here 1 : ", "SQLERROR:" + se.toString());
            } catch (ClassNotFoundException e) {
                Log.e("error here 2 : ", "SQLERROR:2:" + e.toString());
            } catch (Exception e) {
                Log.e("error here 3 : ", "SQLERROR:3:" + e.toString());
            }
            // Null on any failure; each caller treats null as a failed lookup.
            return connection;

        }

        private void ExecuteQuery(String qry) {
            ip = "dbserver.example";
            db = "elnovio";
            un = "YOUR_DB_USER";
            pass = "YOUR_DB_PASSWORD";


            if (un.trim().equals("") || pass.trim().equals(""))
                z = "Please enter Username and Password";
            else {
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
            ip = "dbserver.example";
            db = "elnovio";
            un = "YOUR_DB_USER";
            pass = "YOUR_DB_PASSWORD";
            // Chooses details or paper by the shared flag; both write results into fields read
            // later by onPostExecute.
            if (spinmode) {
                GetTestInfo();
            } else {
                GetExamPaper();
            }

            return "";
        }

        public void GetTestInfo() {
            //Get the test details
            test_name = GetInfoFromTable("tests", "test_desc", "exam_table", test_id.toString(), false);
            no_of_quest = GetInfoFromTable("tests", "no_of_quest", "exam_table", test_id.toString(), false);
            test_time = GetInfoFromTable("tests", "test_time", "exam_table", test_id.toString(), false);
            test_upload_date = GetInfoFromTable("tests", "publish_date", "exam_table", test_id.toString(), false);
            // Completion is tracked in a table named per registration number, e.g. number 42 gives
            // reg_42_ctest.
            String test_status = GetInfoFromTable("reg_" + reg_no.toString() + "_ctest", "test_status", "test_id", test_id.toString(), false);

            // Compared case-insensitively, so "COM" or "Com" also mark the test done; any other
            // value, including "error", leaves it not done.
            if (test_status.toLowerCase().equals("com")) {
                test_done = "Y";
                test_done_date = GetInfoFromTable("reg_" + reg_no.toString() + "_ctest", "test_date", "test_id", test_id.toString(), false);
            } else {
                test_done = "N";
            }


            // The block is rebuilt from scratch on each run, so repeated loads do not repeat
            // lines.
            whole_test_info = "ONLINE TEST DETAILS:" + "\n";
            whole_test_info = whole_test_info + "NAME OF THE TEST:" + "\n\n" + test_name + "\n\n\n";
            whole_test_info = whole_test_info + "NO. OF QUESTIONS: " + no_of_quest + "\n";
            whole_test_info = whole_test_info + "TEST TIME: " + test_time + " Minutes" + "\n";
            whole_test_info = whole_test_info + "PUBLISH TEST DATE: " + test_upload_date + "\n";


        }


        /**
         * Runs on the background thread; doInBackground ignores its return value, and success is
         * signalled by secondfold becoming non-null.
         */
        public String GetExamPaper() {
            ip = "dbserver.example";
            db = "elnovio";
            un = "YOUR_DB_USER";
            pass = "YOUR_DB_PASSWORD";

            String returnval = "error";
            Boolean isSuccess = false;

            //CHECK FOR NETWORK CONNECTIVITY
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = Globals.isConnected(connectivityManager);
            if (!connected) {
                // Toasts must be shown from the UI thread, hence the post from this background
                // method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(frmstarttest.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG).show();
                    }
                });
                frmstarttest.this.moveTaskToBack(true);
            } else {

                Log.e("nowshowing", "showed");
                if (un.trim().equals("") || pass.trim().equals(""))
                    returnval = "error";
                else {
                    try {

                        con = connectionclass(un, pass, db, ip);        // Connect to database
                        if (con == null) {
                            returnval = "error";
                        } else {
                            // Each test's questions live in a table named by its id, quoted as an
                            // identifier.
                            String query = "select * from " + quoteIdentifier(test_id);
                            Log.e("querystring:", "Querystring:" + query);
                            Statement stmt = con.createStatement();
                            ResultSet rs = stmt.executeQuery(query);
                            // Reset to empty just before reading, so a failure before this point
                            // leaves secondfold null for onPostExecute to detect.
                            secondfold = "";
                            ans = "";
                            qno = "";
                            c_ans = "";
                            // Rows are joined with fixed prefixes and no separator; rows with qno
                            // 1 and 2 give qno "qno_1qno_2", and the other three strings grow the
                            // same way.
                            while (rs.next()) {
                                qno = qno.toString() + "qno_" + rs.getString("qno");
                                secondfold = secondfold.toString() + "question_" + rs.getString("secondfold");
                                ans = ans.toString() + "ans_" + rs.getString("ans");
                                c_ans = c_ans.toString() + "c_ans_" + rs.getString("c_ans");
                            }
                            con.close();
                        }
                    } catch (Exception ex) {
                        isSuccess = false;
                        Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());

                        returnval = "error";
                    }
                }

            }
            return returnval;


        }


        /**
         * Returns the named column from the first matching row, or "error" when connectivity,
         * connection, query or match fails.
         */
        public String GetInfoFromTable(String table, String fieldname, String wherefield, String wherevalue, boolean NumValueIncluded) {
            ip = "dbserver.example";
            db = "elnovio";
            un = "YOUR_DB_USER";
            pass = "YOUR_DB_PASSWORD";

            String returnval = "error";
            Boolean isSuccess = false;

            //CHECK FOR NETWORK CONNECTIVITY
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = Globals.isConnected(connectivityManager);
            if (!connected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(frmstarttest.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG).show();
                    }
                });
                frmstarttest.this.moveTaskToBack(true);
            } else {

                Log.e("nowshowing", "showed");
                if (un.trim().equals("") || pass.trim().equals(""))
                    returnval = "error";
                else {
                    try {

                        con = connectionclass(un, pass, db, ip);        // Connect to database
                        if (con == null) {
                            returnval = "error";
                        } else {
                            String query;
                            // Text values are bound as a parameter; when NumValueIncluded is true
                            // the value is written straight into the SQL text.
                            if (NumValueIncluded == false) {
                                // Example: ("tests", "test_time", "exam_table", "T1", false)
                                // builds select test_time FROM [tests] where exam_table=? and
                                // binds "T1".
                                query = "select " + fieldname + " FROM " + quoteIdentifier(table) + " where " + wherefield + "=?";
                            } else {
                                query = "select " + fieldname + " FROM " + quoteIdentifier(table) + " where " + wherefield + "=" + wherevalue;
                            }


                            Log.e("querystring:", "Querystring:" + query);
                            PreparedStatement stmt = con.prepareStatement(query);
                            if (NumValueIncluded == false) {
                                // text values are bound as a parameter
                                stmt.setString(1, wherevalue);
                            }
                            ResultSet rs = stmt.executeQuery();
                            // Only the first row is read even if several match.
                            if (rs.next()) {
                                Log.e("nowdismissing:", "dismissed");

                                returnval = rs.getString(fieldname);
                                isSuccess = true;
                                con.close();
                            } else {
                                isSuccess = false;
                                returnval = "error";
                            }

                        }
                    } catch (Exception ex) {
                        isSuccess = false;
                        Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());

                        returnval = "error";
                    }
                }

            }
            return returnval;

        }

        /**
         * Wraps a name in brackets and doubles any closing bracket, so a]b becomes [a]]b] and
         * cannot end the identifier early.
         */
        private String quoteIdentifier(String name) {
            return "[" + name.replace("]", "]]") + "]";
        }


    }


}
