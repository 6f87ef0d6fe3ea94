/*
 * Shows the details of one test and whether the registrant may start it. onCreate reads the test
 * table name and registration number from the launching intent. It then makes six lookups through
 * the inner helper's GetInfoFromTable: the status comes from the registrant's own table, and the
 * rest come from the tests table. Each lookup opens its own SQL Server connection through
 * connectionclass, on the UI thread. A completed status disables the start button and shows an
 * alert, and the collected values are joined into the description text.
 */
package com.elnovio.ELNOVIOOnlineTest.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.elnovio.ELNOVIOOnlineTest.R;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class frmtestform extends ActionBarActivity {
    /**
     * onCreate calls this helper's query methods directly rather than running it as a task.
     */
    CheckLogin chk = new CheckLogin();
    String test_status = "",test_table="",rno="",cache_test_desc="",test_name="",test_desc="",test_time="",test_ques="",publish_date="",test_marks="";
    /**
     * Reassigned by every lookup, so it only ever holds the most recent connection.
     */
    Connection con;
    /**
     * Connection settings that every helper query reads; they must be set before the first lookup
     * in onCreate.
     */
    String un, pass, db, ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate and before any lookup, because GetInfoFromTable returns
        // "error" while un or pass is blank.
        ip = "db-server.example";
        db = "elnovio";
        un = "dbuser";
        pass = "PASSWORD_PLACEHOLDER";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmtestform);
        // This local TextView shadows the String field of the same name.
        TextView test_desc = (TextView) findViewById(R.id.txttest_desc);
        Button start_test = (Button) findViewById(R.id.cmdstarttest);
        TextView txttable = (TextView) findViewById(R.id.txttablename);
        Intent dlg = getIntent();
        txttable.setText(dlg.getStringExtra("test_table"));
        // If the extra is absent, test_table is null and the toString calls below throw; the catch
        // at the end then only logs, leaving the description unset.
        test_table = dlg.getStringExtra("test_table");
        rno = dlg.getStringExtra("regno");
        try {
            // The status table name is built from the registration number, so regno "15" gives
            // "reg_15_ctest", searched by test_id equal to the test table name.
            test_status = chk.GetInfoFromTable("reg_" + rno + "_ctest", "test_status", "test_id", test_table.toString(), false);
            // An empty stored status counts as available; a failed lookup yields "error" instead
            // and is shown as such.
            if (test_status.isEmpty()) {
                test_status = "AVAILABLE";
                Log.e("teststatus:", "reached_");
            }
            // Lowercasing lets a stored "COM" or "Com" match the completed check below.
            test_status = test_status.toLowerCase();
            // Each of these lookups opens a separate connection, and any one that fails shows
            // "error" in its slot.
            test_name = chk.GetInfoFromTable("tests", "test_desc", "exam_table", test_table.toString(), false);
            test_time = chk.GetInfoFromTable("tests", "test_time", "exam_table", test_table.toString(), false);
            test_ques = chk.GetInfoFromTable("tests", "no_of_quest", "exam_table", test_table.toString(), false);
            publish_date = chk.GetInfoFromTable("tests", "publish_date", "exam_table", test_table.toString(), false);
            test_marks = chk.GetInfoFromTable("tests", "total_marks", "exam_table", test_table.toString(), false);
            if (test_status.equals("com")) {
                start_test.setEnabled(false);
                ShowAlert("The test you have selected is already completed.");
            }
            cache_test_desc = "TEST NAME:" + test_name.toString() + "\nTEST TIME:\n" + test_time.toString() + "\nTEST QUESTIONS:" + test_ques.toString() + "\nPUBLISH DATE:" + publish_date.toString() + "TEST STATUS:" + test_status.toString();
            test_desc.setText(cache_test_desc);
        } catch (Exception e) {
            Log.e("test error:", e.toString());
        }


    }

    /**
     * Shows a modal message whose OK button only dismisses it.
     */
    void ShowAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("NewApi")
    public Connection connectionclass(String user, String password, String database, String server) {
        // Allowing everything in the thread policy stops Android from rejecting network access on
        // the main thread, where onCreate runs these queries.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            connection = DriverManager.getConnection("jdbc:jtds:sqlserver://" + server + "/" + database + ";user=" + user + ";password=" + password + ";");

        } catch (SQLException se) {
            Log.e("error here 1 : ", "SQLERROR:" + se.toString());
        } catch (ClassNotFoundException e) {
            Log.e("error here 2 : ", "SQLERROR:2:" + e.toString());
        } catch (Exception e) {
            Log.e("error here 3 : ", "SQLERROR:3:" + e.toString());
        }
        return connection;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loginmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without taking any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * z keeps the last status message and isSuccess keeps the last outcome; the activity's
     * onCreate calls the query helpers, and the task callbacks do almost nothing.
     */
    public class CheckLogin extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        /**
         * Runs a fixed check query first, and runs qry only when that check returns a row. The
         * result of qry is discarded, and the connection is closed only on that success path.
         */
        private void ExecuteQuery(String qry) {

            if (un.trim().equals("") || pass.trim().equals(""))
                z = "Please enter Username and Password";
            else {
                try {
                    con = connectionclass(un, pass, db, ip);
                    if (con == null) {
                        z = "Check Your Internet Access!";
                    } else {
                        String query = "select Email_id from reg_data where pw like 'PW_PLACEHOLDER'";

                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);
                        if (rs.next()) {
                            z = "Login successful";
                            // This read's value is unused; the next line reads the column again
                            // for the log.
                            rs.getString("Email_id");
                            Log.e("record:", "ubhore:" + rs.getString("Email_id").toString());
                            query = qry;
                            stmt = con.createStatement();
                            stmt.executeQuery(query);
                            isSuccess = true;
                            con.close();
                        } else {
                            z = "Invalid Credentials!";
                            isSuccess = false;
                        }
                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                }
            }
        }

        /**
         * Returns the named column of the first matching row as text. It returns "error" for blank
         * credentials, a null connection, no row, or any exception. With NumValueIncluded set, a
         * value that isn't a valid number throws NumberFormatException, which the catch turns into
         * "error".
         */
        private String GetInfoFromTable(String table, String fieldname, String wherefield, String wherevalue, boolean NumValueIncluded) {

            String returnval = "error";
            if (un.trim().equals("") || pass.trim().equals(""))
                z = "Please enter Username and Password";
            else {
                try {
                    con = connectionclass(un, pass, db, ip);
                    if (con == null) {
                        z = "Check Your Internet Access!";
                    } else {
                        // the compared value is bound as a parameter, as a string or as a number
                        String query = "select " + quoteIdentifier(fieldname) + " FROM " + quoteIdentifier(table) + " where " + quoteIdentifier(wherefield) + "=?";
                        PreparedStatement stmt = con.prepareStatement(query);
                        if (!NumValueIncluded) {
                            stmt.setString(1, wherevalue);
                        } else {
                            // Trimming lets " 42 " parse to 42; the numeric binding compares
                            // against a number column rather than text.
                            stmt.setBigDecimal(1, new BigDecimal(wherevalue.trim()));
                        }

                        Log.e("querystring:", "Querystring:" + query);
                        ResultSet rs = stmt.executeQuery();
                        if (rs.next()) {
                            z = "Login successful";

                            // The column is read by its plain, unquoted name, which must match the
                            // label in the result.
                            returnval = rs.getString(fieldname);
                            isSuccess = true;
                            con.close();
                        } else {
                            z = "Invalid Credentials!";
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
            return returnval;
        }

        /**
         * Wraps a name in brackets and doubles any closing bracket, so "tests" becomes "[tests]"
         * and "a]b" becomes "[a]]b]".
         */
        private String quoteIdentifier(String name) {
            return "[" + name.replace("]", "]]") + "]";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            // Only logs, and only when the last query on this instance succeeded.
            if (isSuccess) {
                Log.e("lognin:", "SAFAD");
            }

        }


        @Override
        protected String doInBackground(String... params) {
            // The task has no background work and always hands an empty string to onPostExecute.
            return "";
        }
    }
}
