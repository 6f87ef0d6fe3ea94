/*
 * Shows the tests listed in the TESTS table as a numbered list, lets the user type one number, and
 * opens frmstarttest with the matching exam table name. onCreate fills the list synchronously by
 * calling GetList on a CheckLogin instance that is never executed as a task. connectionclass
 * relaxes StrictMode so that this query can run on the UI thread. GetList writes the shared
 * testlist array and max_count, which the Proceed handler later reads to check the choice and pick
 * the table. A blank, non-numeric or out-of-range entry shows an alert and leaves the screen open.
 */
package com.elnovio.ELNOVIOOnlineTest;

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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnovio.ELNOVIOOnlineTest.util.frmtestform;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class frmtestlist extends ActionBarActivity {

    Connection con;
    public int captcha_text;
    String ip;
    String db;
    String un;
    String pass;
    public TextView fullname;
    /**
     * Holds exam table names by their displayed number: slot 1 takes the first row and slot 0 is
     * never written, so at most 24 tests fit.
     */
    String[] testlist =new String[25];
    /**
     * Number of tests listed; it stays 0 if the list could not be loaded, which makes every choice
     * invalid.
     */
    int max_count=0;
    /**
     * Read from the "regno" extra and passed on under the key "reg_no".
     */
    String rno;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmtestlist);
        // These settings are read by connectionclass calls in GetList, so they must be set before
        // GetTestList runs.
        ip="db.example";
        db = "elnovio";
        un = "db_user";
        pass = "YOUR_DB_PASSWORD";
        TextView view=  (TextView) findViewById(R.id.txttestlist);
        final TextView choice=(TextView)findViewById(R.id.txtchoice);
        Button proceed = (Button) findViewById(R.id.cmdProceed);
        // Runs the database query on the UI thread; the click listener relies on testlist and
        // max_count being filled by the time Proceed is pressed.
        GetTestList();
        rno= getIntent().getStringExtra("regno");
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // IsIncomplete shows its own alert for a blank entry, so nothing more is done in
                // that case.
                if (!IsIncomplete()) {
                    String ch=choice.getText().toString();
                    int chi;
                    try {
                        chi = Integer.valueOf(ch);
                    } catch (NumberFormatException e) {
                        chi = 0; // not a number: an invalid choice
                    }
                    // Rejects anything outside 1 to max_count, including the 0 from an unparsable
                    // entry; with three tests, an entry of 4 shows "Invalid choice, please enter
                    // no. 1 to 3".
                    if (chi<1 || chi>max_count)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(frmtestlist.this);
                        builder.setMessage("Invalid choice, please enter no. 1 to "+String.valueOf(max_count).toString());
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        // Create the AlertDialog object and show it
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        Intent i= new Intent(getApplicationContext(), frmstarttest.class);
                        i.putExtra("reg_no",rno);
                        i.putExtra("full_name",getIntent().getStringExtra("full_name"));
                        // chi lies between 1 and max_count here, so it indexes a slot that GetList
                        // filled.
                        i.putExtra("TEST_ID", testlist[chi].toString());
                        finish();
                        startActivity(i);
                    }


                }
            }
        });
    }
    public void GetTestList()
    {
        // The task is never executed; GetList runs synchronously on the calling thread.
        CheckLogin chklogin= new CheckLogin();
        chklogin.GetList();
    }
    /**
     * Returns true and shows an alert when the choice field is empty or whitespace only; otherwise
     * returns false without any dialog.
     */
    public boolean IsIncomplete() {
        TextView view=  (TextView) findViewById(R.id.txttestlist);
        TextView choice=(TextView)findViewById(R.id.txtchoice);
        Button button=(Button)findViewById(R.id.cmdProceed);
        Boolean blnincomplete=false;
        if (choice.getText().toString().trim().isEmpty()) {
            blnincomplete = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please enter the choice:");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Create the AlertDialog object and show it
            AlertDialog alert = builder.create();
            alert.show();

        }
        return blnincomplete;
    }
    void ShowAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Permits all StrictMode operations on the calling thread, loads the jTDS driver and builds a
     * URL carrying the user and password; on any failure it logs and returns null, and callers
     * check for that.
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
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loginmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used here only as a holder for GetList; doInBackground does nothing, and onPostExecute only
     * logs when isSuccess is set.
     */
    public class CheckLogin extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r)
        {
            if(isSuccess)
            {
                Log.e("lognin:","SAFAD");

            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            return "";

        }
        private void ExecuteQuery(String qry) {
            if (un.trim().equals("")|| pass.trim().equals(""))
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
                        String query = "select Email_id from reg_data where pw like 'YOUR_PASSWORD'";
                        Statement stmt = con.createStatement();
                        ResultSet rs = stmt.executeQuery(query);
                        if(rs.next())
                        {
                            z = "Login successful";
                            rs.getString("Email_id");
                            Log.e("record:","ubhore:"+rs.getString("Email_id").toString());
                            query=qry;
                            stmt = con.createStatement();
                            rs = stmt.executeQuery(query);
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
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                }
            }


        }
        /**
         * Queries TESTS for rows with one fixed token_name, appends a line "\nN. test_desc" per
         * row to the on-screen list and stores each exam_table in testlist[N]. For example, three
         * rows with descriptions A, B and C give the text "\n1. A\n2. B\n3. C", cnt ends at 4 and
         * max_count is 3.
         */
        public void GetList()
        {
            TextView txtlist=  (TextView) findViewById(R.id.txttestlist);
            TextView view= (TextView) findViewById(R.id.txtchoice);
            ResultSet rs;
            int cnt=1;
            String testlst="";
            try
            {
                // If the connection is null nothing is read, cnt stays 1 and max_count ends at 0.
                con = connectionclass(un, pass, db, ip);        // Connect to database
                if (con != null)
                {
                    String query = "select * FROM TESTS  where token_name='eucalyptus'";
                    Log.e("GETLIST frmtestlist:", "GET LIST CALLED");
                    Statement stmt = con.createStatement();
                    rs = stmt.executeQuery(query);
                    // The first row is read without checking next(), so an empty result makes
                    // getString throw; the catch logs it, the list stays blank and max_count
                    // becomes 0.
                    rs.next();
                    testlst=testlst+"\n"+String.valueOf(cnt).toString()+". "+rs.getString("test_desc");
                    testlist[cnt]=rs.getString("exam_table");
                    cnt=cnt+1;
                    while(rs.next())
                    {
                        testlst=testlst+"\n"+String.valueOf(cnt).toString()+". "+rs.getString("test_desc");
                        // A 25th row adds its line to the text before this write throws for index
                        // 25; the catch logs it and max_count ends at 24.
                        testlist[cnt]=rs.getString("exam_table");
                        cnt=cnt+1;
                    }
                    con.close();


                }

            }
            catch (Exception ex)
            {
                Log.e("TEST LOAD ERROR","TEST LIST LOAD ERROR"+ex.toString());
            }
            Log.e("OBTAINED DATA:","OBTAINED:"+testlst);
            // Set even after an error, so the list shows whatever lines were built before it.
            txtlist.setText(testlst);
            // cnt is one past the last filled entry
            max_count=cnt-1;

        }
        private String GetInfoFromTable( String table, String fieldname, String wherefield, String wherevalue, boolean NumValueIncluded)
        {
            String returnval="error";
            if (un.trim().equals("")|| pass.trim().equals(""))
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
                        String query;
                        if (!NumValueIncluded)
                            query = "select "+fieldname+" FROM "+table+" where "+wherefield+"=?";
                        else
                            query = "select "+fieldname+" FROM "+table+" where "+wherefield+"="+wherevalue;


                        Log.e("querystring:","Querystring:"+query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        if (!NumValueIncluded)
                            stmt.setString(1, wherevalue);
                        ResultSet rs = stmt.executeQuery();
                        if (rs.next())
                        {
                            z = "Login successful";
                            returnval= rs.getString(fieldname);
                            isSuccess=true;
                            con.close();
                        }
                        else
                        {
                            z = "Invalid Credentials!";
                            isSuccess = false;
                            return "error";
                        }
                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                    return "error";

                }
            }
            return returnval;

        }
    }
}
