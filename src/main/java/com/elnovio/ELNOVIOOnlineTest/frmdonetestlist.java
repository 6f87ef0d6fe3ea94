/*
 * Lets the user pick one previously taken test by number, fetches that test's record from a SQL
 * Server database over JDBC, and shows it in a dialog. onCreate reads the summary text, the test
 * id list and the count from the launching intent and displays the summary. The button handler
 * validates the typed number and then starts the single CheckLogin task. Its doInBackground calls
 * GetInfoFromTable once per field, each call opening its own connection through connectionclass,
 * and rebuilds prev_test_info from the results. onPostExecute shows that text and, in solutions
 * mode, opens frmtempform with the chosen test id, reg_no and full_name.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The click handler, the background task and the result dialog all read and write the fields
 * below, chiefly choice, s_test_id and prev_test_info.
 */
public class frmdonetestlist extends AppCompatActivity {
    Connection con;
    /**
     * prev_test_info starts as the summary passed in by the caller and is replaced in
     * doInBackground by the chosen test's result text; mode picks the title and the dialog button.
     */
    String prev_test_info, mode = "";
    Button cmdproceed;
    String reg_no;
    /**
     * Created once in onCreate; an AsyncTask instance can be executed only once, so a second
     * execute on cl throws IllegalStateException.
     */
    CheckLogin cl;
    EditText choice_no;
    /**
     * The number typed by the user; doInBackground uses it directly as the index into arr_test_id.
     */
    int choice=0;
    int test_count=0;
    TextView txtinfo;
    String paid_fee="no";
    /**
     * s_test_id is set by doInBackground to the chosen test id and later passed on to frmtempform.
     */
    String s_test_id="",full_name="";
    /**
     * Replaced in onCreate by the prev_test_list extra, so its length is whatever the caller sent.
     */
    String[] arr_test_id=new String[20];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmdonetestlist);
        cl = new CheckLogin(this);
        prev_test_info = getIntent().getStringExtra("prev_test");
        reg_no = getIntent().getStringExtra("reg_no");
        mode=getIntent().getStringExtra("mode");
        // Any other mode keeps the default title; onPostExecute treats every mode except solutions
        // as a plain result view.
        switch(mode.toString()){
            case "result":
                setTitle("View Test Results:");
                break;
            case "solutions":
                setTitle("View Test Solutions:");
                break;
        }
        cmdproceed=(Button)findViewById(R.id.cmdproceed);
        full_name=getIntent().getStringExtra("full_name");
        arr_test_id=getIntent().getStringArrayExtra("prev_test_list");
        // The count arrives as a String extra and must hold a decimal integer, otherwise
        // Integer.valueOf throws and onCreate fails.
        test_count=Integer.valueOf(getIntent().getStringExtra("test_count"));
        txtinfo=(TextView)findViewById(R.id.txtinfo);
        txtinfo.setMovementMethod(new ScrollingMovementMethod());
        txtinfo.setText(prev_test_info.toString());
        Log.e("arr_length",String.valueOf(arr_test_id.length));
       choice_no=(EditText)findViewById(R.id.txttestchoice);
        cmdproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choice_no.getText().toString().equals("")) {
                    Toast.makeText(frmdonetestlist.this, "Please enter the choice no.",Toast.LENGTH_LONG).show();
                } else {
                    try{
                        // Non-numeric text such as "abc" throws NumberFormatException, so the
                        // handler shows a toast and returns before any range check.
                        choice=Integer.valueOf(choice_no.getText().toString());
                    }catch(Exception err){
                        Toast.makeText(frmdonetestlist.this, "Invalid choice entered.",Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (choice_no.getText().toString().trim().equals("")) {
                        Toast.makeText(frmdonetestlist.this, "Invalid choice entered.", Toast.LENGTH_LONG).show();
                    }else {
                        // Rejects 0 and anything above test_count; with test_count 5, entering 6
                        // is refused while 3 starts the task.
                        if (choice == 0) {
                            Toast.makeText(frmdonetestlist.this, "Invalid choice entered.", Toast.LENGTH_LONG).show();
                        } else if (choice > test_count) {
                            Toast.makeText(frmdonetestlist.this, "Invalid choice entered.", Toast.LENGTH_LONG).show();
                        } else{
                            cl.execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Background task that checks connectivity when constructed and then loads one test's record;
     * its connection settings are reassigned at the start of each database method.
     */
    public class CheckLogin extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        String enteredpass="";
        String ip = "db-server.example"; // server host
        String db = "elnovio";//databaseName
        String un ="db_user";
        String pass = "YOUR_DB_PASSWORD";
        boolean pass_correct=false;
        boolean invalid_email=false;
        Context cs;
        String v_table;
        String v_wherefield;
        String v_wherevalue;
        String v_fieldname;
        boolean v_numvalueincluded;
        String qno;
        String secondfold;
        String c_ans;
        String ans;
        /**
         * Checks mobile data first and falls back to Wi-Fi; only when neither reports CONNECTED
         * does it warn and move the task to the back. It runs from onCreate, so the check happens
         * when the screen opens, not when the task executes.
         */
        CheckLogin(Context cs){
            this.cs=cs;
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED)
            {
                netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED){
                    Toast.makeText(frmdonetestlist.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
                    moveTaskToBack(true);
                }
            }
        }
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
         * thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(String s) {
            // This runs on the UI thread after doInBackground returns, so prev_test_info already
            // holds the rebuilt result text here.
            progressDialog.dismiss();
            AlertDialog.Builder ad=new AlertDialog.Builder(frmdonetestlist.this);
            ad.setTitle("Test Result");
            ad.setMessage(prev_test_info.toString());
            // Not cancelable, so the only way out is the button, and both button variants finish
            // this activity.
            ad.setCancelable(false);
            if(mode.toString().equals("solutions")){
                ad.setPositiveButton("View Solutions", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the test id chosen in doInBackground; reg_no and full_name are
                        // the values this screen received.
                        Intent i=new Intent(frmdonetestlist.this,frmtempform.class);
                        i.putExtra("test_id",s_test_id.toString());
                        i.putExtra("reg_no",reg_no.toString());
                        i.putExtra("full_name",full_name.toString());
                        dialog.dismiss();
                        finish();
                        startActivity(i);
                    }
                });
                ad.create().show();
            }else{
                ad.setPositiveButton("OKAY",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        ad.create().show();
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPreExecute() {
            // Resets the shared test_count field that the click handler compares choices against.
            test_count=0;
            progressDialog=new ProgressDialog(frmdonetestlist.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Working... Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Log.e("shouldbe","shown");
        }
        /**
         * Each call checks connectivity again and opens a fresh connection into the shared con
         * field; that connection is closed only when a row is found.
         */
        public String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue,boolean NumValueIncluded)  {
            // reads one field of the first matching row; "error" on any failure
            ip = "db-server.example"; // server host
            db = "elnovio";//databaseName
            un ="db_user";
            pass = "YOUR_DB_PASSWORD";
            String returnval="error";
            Boolean success=false;
            boolean nw=true;
            // This runs on the background thread, so the toast is posted through runOnUiThread; a
            // failed check returns error without touching the database.
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED)
            {
                netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(frmdonetestlist.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG).show();
                        }
                    });
                    moveTaskToBack(true);
                    returnval="error";
                    nw=false;
                }
            }
            if(nw){
                Log.e("nowshowing","showed");
                if (!un.trim().equals("") && !pass.trim().equals("")) { // only with database credentials set
                    try {
                        con = connectionclass(un, pass, db, ip);        // Connect to database
                        if (con != null) {
                            String query="";
                            // text values are bound as a parameter, numeric values are inlined
                            if(NumValueIncluded==false)
                                query = "select "+fieldname+" FROM "+table+" where "+wherefield+"=?";
                            else
                                query = "select "+fieldname+" FROM "+table+" where "+wherefield+"="+wherevalue+"";
                            Log.e("querystring:","Querystring:"+query);
                            PreparedStatement stmt = con.prepareStatement(query);
                            if(NumValueIncluded==false)
                                stmt.setString(1, wherevalue);
                            ResultSet rs = stmt.executeQuery();
                            if(rs.next()){ // if query has any records
                                Log.e("nowdismissing:","dismissed");
                                // Reads the column by its label, which is the same fieldname used
                                // in the select list; only the first row is used.
                                returnval=rs.getString(fieldname);
                                success=true;
                                con.close();
                            }else{
                                success = false;
                                returnval="error";
                            }
                        }
                    } catch (Exception ex) {
                        success = false;
                        Log.e("doingbackground", "BACKGROUNDERROR:"+ex.toString());
                        returnval="error";
                    }
                }
            }
            return returnval;
        }

        @SuppressLint("NewApi")
        public Connection connectionclass(String user, String password, String database, String server) {

            // permitAll lifts the thread policy, so the JDBC network calls are allowed on
            // whichever thread calls this.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            String ConnectionURL = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                // The jTDS SQL Server URL carries host, database, user and password in one string.
                ConnectionURL ="jdbc:jtds:sqlserver://" + server + "/" + database + ";user=" + user+ ";password=" + password + ";";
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
            // Null when the driver can't load or the connection fails; each of the three exception
            // kinds is only logged.
            return connection;
        }

        /**
         * Runs a query through a plain Statement and reports problems through z and isSuccess
         * instead of a return value.
         */
        private void ExecuteQuery(String qry) {
            ip = "db-server.example"; // server host
            db = "elnovio";//databaseName
            un ="db_user";
            pass = "YOUR_DB_PASSWORD";
            if (un.trim().equals("")||pass.trim().equals("")) { // if the database credentials are blank
                z="Please enter Username and Password";
            } else {
                try {
                    con = connectionclass(un, pass, db, ip);        // Connect to database
                    if (con == null) {
                        z = "Check Your Internet Access!"; // no connection could be made
                    } else {
                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(qry);   // executer query which is passed in param
                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:"+ex.toString());
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            ip = "db-server.example"; // server host
            db = "elnovio";//databaseName
            un ="db_user";
            pass = "YOUR_DB_PASSWORD";
            // Every lookup is keyed on arr_test_id[choice], so choice 1 reads the entry at index
            // 1; the per-user fields come from a table named after reg_no, e.g. reg_no 12 gives
            // reg_12_ctest.
            String q_attempted=GetInfoFromTable("reg_" + reg_no + "_ctest", "q_attempted", "test_id",arr_test_id[choice].toString(),false);
            String q_total=GetInfoFromTable("reg_" + reg_no + "_ctest", "q_total", "test_id",arr_test_id[choice].toString(),false);
            String q_marks=GetInfoFromTable("reg_" + reg_no + "_ctest", "q_mark_obtained", "test_id",arr_test_id[choice].toString(),false);
            // The test name comes from the tests table, matched on exam_table rather than test_id.
            String q_name=GetInfoFromTable("tests", "test_desc", "exam_table",arr_test_id[choice].toString(),false);
            s_test_id=arr_test_id[choice].toString(); //test for which message will be displayed.
            String rslt="";
            try {
                // Marks of 49 give FAIL and 50 give PASS; if the lookup returned error or any
                // other non-integer, valueOf throws and rslt stays empty.
                if(Integer.valueOf(q_marks)<50){
                    rslt="YOUR RESULT STATUS: FAIL";
                }
                if(Integer.valueOf(q_marks)>=50){
                    rslt="YOUR RESULT STATUS: PASS";
                }
            } catch (NumberFormatException e) {
                // the marks could not be read: no result status
            }
            // cl is this same task instance, so this is one more lookup like those above.
            String conducted_date=cl.GetInfoFromTable("reg_" + reg_no + "_ctest", "test_date", "test_id",arr_test_id[choice].toString(),false);
            // The summary passed in by the caller is discarded and rebuilt here; a failed lookup
            // shows up as the word error in its line.
            prev_test_info="";
            prev_test_info+="\n\nTEST NAME: "+q_name.toString();
            prev_test_info+="\n\nTEST CONDUCTED ON "+conducted_date.toString();
            prev_test_info+="\n\nYOU HAVE SECURED "+q_marks.toString()+" MARKS";
            prev_test_info+="\n\nYOU HAVE ATTEMPTED "+q_attempted.toString()+" Questions";
            prev_test_info+="\n\nTOTAL QUESTIONS:"+q_total.toString();
            prev_test_info+="\n\n"+rslt.toString();
            prev_test_info=prev_test_info+"\n\n\nALL THE BEST FOR YOUR UPCOMING ELNOVIO EXAMS!!!";
            // onPostExecute ignores this return value and reads prev_test_info and s_test_id
            // instead.
            return "";
        }
    }

}
