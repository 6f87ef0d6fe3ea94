/*
 * Runs the main menu screen shown after login. It greets the student and reads their fee status to
 * decide the fee_paid flag passed to later screens. It also wires buttons for starting a test,
 * viewing results or solutions, sending feedback, changing the password, upgrade info and exit.
 * Data comes straight from a SQL Server database over JDBC through the jTDS driver, and each
 * lookup opens its own connection. Two inner AsyncTasks share the activity's test_id array and
 * test_count: onPreExecute zeroes the count, the background step fills the array from index 1, and
 * onPostExecute reads it on the UI thread. result_mode must be set before ShowSolutions runs,
 * because its onPostExecute turns that flag into the mode extra.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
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
import java.util.Arrays;

public class frmmenu extends ActionBarActivity {
/**
 * Shared by the list loaders and lookups; each loader overwrites it with a freshly opened
 * connection rather than reusing the previous one.
 */
Connection con;
    CheckLogin cl;
/**
 * Connection settings assigned in onCreate and read by insertFeedback; the inner tasks keep and
 * reassign their own copies.
 */
String ip,db,un,pass;
    String fee_status,reg_no;
  String txtnewpass,txtpass,txtcpass;

    String testdata = "";
    String full_name,rno;
    EditText txtpw;
    /**
     * Set by the results and solutions buttons just before ShowSolutions starts; its onPostExecute
     * sends "result" when true and "solutions" when false.
     */
    boolean result_mode = false;
    Button cmdchangepw,cmdsolutions,cmdresults;
    Button cmdSubmitFeedback;
    Button cmdfull,cmdexit;
    /**
     * Ids of the student's attempted tests, stored from index 1 up to test_count, so slot 0 stays
     * unused; loaders double the array when it fills up.
     */
    String[] test_id = new String[100];
    /**
     * Number of valid entries in test_id; each task's onPreExecute zeroes it before the background
     * load counts rows into it.
     */
    int test_count = 0;
    /**
     * Text passed between a task's steps and on to the next screen: either a numbered list of
     * attempted tests or a single test's result summary.
     */
    String prev_test_info = "";
    /**
     * Sent as the fee_paid extra; becomes "yes" only when the fee status read in onCreate equals
     * "paid", ignoring case.
     */
    String paid_fee = "no";
    int choice = 0;
    String s_test_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frmmenu);
// Used here for its table lookup; constructing it also runs the connectivity check, which toasts
// and moves the task to the back when offline.
cl= new CheckLogin(frmmenu.this);
        ip="db.exam-portal.example";
        db="elnovio";
        un="db_user";
        pass="YOUR_DB_PASSWORD";
        // reg_no must arrive as an extra: it is dereferenced right below and again when building
        // table names, so a missing value throws NullPointerException.
        Intent i = getIntent();
        full_name=i.getStringExtra("full_name");
       rno=i.getStringExtra("reg_no");
       reg_no=rno;
        // Blocking database query on the UI thread. It yields "error" when offline, when no row
        // matches or when the query fails, and "error" never equals "paid", so paid_fee stays
        // "no".
        fee_status=cl.GetInfoFromTable("reg_data", "fee_Status", "reg_no", reg_no.toString(), false);
if (fee_status.toString().toLowerCase().equals("paid")) {
    AlertDialog.Builder ad = new AlertDialog.Builder(frmmenu.this);
    ad.setTitle("Greeting!");
    ad.setCancelable(true);
    ad.setMessage("Congrats! You are using PAID/FULL  version of this App.");
    ad.show().create();
    paid_fee = "yes";
}
		TextView welcome = (TextView) findViewById(R.id.lblwelcome);
		Button starttest = (Button) findViewById(R.id.cmdstarttest);
		cmdsolutions = (Button) findViewById(R.id.cmdsolutions);
        cmdfull = (Button) findViewById(R.id.cmdfull);
       cmdresults = (Button) findViewById(R.id.cmdresults);
        cmdSubmitFeedback = (Button) findViewById(R.id.cmdfeedback);
        cmdchangepw = (Button) findViewById(R.id.cmdchangepassword);
     txtpw = new EditText(frmmenu.this);
        cmdexit = (Button) findViewById(R.id.cmdexit);


        // Shows pricing and payment instructions, with a button that opens the store listing of
        // the full version.
        cmdfull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(frmmenu.this);
                ad.setTitle("About Full Version");
                ad.setCancelable(true);
                ad.setMessage("In full version, you can avail any online test TOTALLY ADs-FREE.\n\n" +
                        "You can avail the full version(1000 online test questions) at just Rs. 200/-(Discounted Limited Period Offer) by making an NEFT/RTGS.\n\n" +
                        "The necessary payment and bank details are:\n\n" +
                        "Account Name: RAMESH K SHARMA\n" +
                        "Account No: 000000000000000\n"+
                        "IFSC CODE:BKID0003313\n"+
                        "Address: JUNAGADH\n\n"+
                        "NOTE: If you make NEFT, you need to pay only Rs. 200/-, or if your purchase this APP directly from PlayStore, you need to pay Rs. 200/-(Discounted Limited Period Offer). " +
                        "FOR ANY QUERY: You may call: +910000000000\n OR TAP UPGRADE TO PRO to download complete version."
                );
             ad.setPositiveButton("UPGRADE TO PRO", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     // The market: scheme opens the store app directly; when no installed app
                     // handles it, the catch opens the same listing as a web page instead.
                     try {
                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ELNOVIO.ELNOVIOProOnlineTest")));
                     } catch (ActivityNotFoundException anfe) {
                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ELNOVIO.ELNOVIOProOnlineTest")));
                     }
                 }
             });
             ad.show().create();

            }
        });
        cmdexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(frmmenu.this);
                ab.setMessage("Are you sure you wish to exit from the ELNOVIO ONLINE EXAM SYSTEM APP.?");
                ab.setTitle("Quit?");
                ab.setCancelable(true);
                ab.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // finish closes this screen, and finishAffinity also closes every activity
                        // below it in the task with the same affinity, so the whole app leaves the
                        // screen.
                        frmmenu.this.finish();//close current activity.
                        frmmenu.this.finishAffinity();
                    }
                });
                ab.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    dialog.dismiss();
                    }
                });
                AlertDialog alert=ab.create();
                alert.show();
            }
        });
        cmdchangepw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// The password screen receives both the registration number and the name; full_name.toString()
// throws if the name extra was missing.
Intent i = new Intent(frmmenu.this,frmchangepassword.class);
                i.putExtra("reg_no",reg_no.toString());
                i.putExtra("full_name",full_name.toString());
                startActivity(i);
            }
        });
        cmdSubmitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder fb = new AlertDialog.Builder(frmmenu.this);
                fb.setTitle("Feedback:");
                fb.setMessage("Please write your feedback.");
                // Built on each click so every feedback dialog starts with a fresh, empty input
                // field.
                final EditText txtfb = new EditText(frmmenu.this);

                fb.setView(txtfb);
                fb.setCancelable(true);
                fb.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
CheckLogin cl = new CheckLogin(frmmenu.this);
                        String fb = txtfb.getText().toString();
                        // The insert runs synchronously on the UI thread, which the StrictMode
                        // policy applied in connectionclass permits; empty feedback text is still
                        // submitted as an empty string.
                        if (insertFeedback(reg_no.toString(), fb)) {
                            Toast.makeText(frmmenu.this,"Your feedback has been submitted.",Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(frmmenu.this,"Your feedback could not be submitted.",Toast.LENGTH_LONG).show();
                        }
                    }
                });
                fb.create().show();
            }
        });

		welcome.setText("Welcome, Dear " + full_name);
        cmdsolutions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Set before execute because onPostExecute, which runs later on the UI thread,
                // reads it to choose the "solutions" mode.
                result_mode = false;
                // A new task is built on every click because an AsyncTask instance can be executed
                // only once.
                ShowSolutions ss = new ShowSolutions(frmmenu.this);
                ss.execute();
            }

		});
        cmdresults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Selects the "result" mode for the list screen that ShowSolutions opens when it
                // finishes.
                result_mode = true;
                    ShowSolutions ss = new ShowSolutions(frmmenu.this);
                    ss.execute();
                }

        });
	starttest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the registration number under the key regno, while the other screens
				// started here receive it as reg_no.
				Intent i = new Intent(getApplicationContext(),
						frmtestlist.class);

				Log.e("test data obtained:","test data"+testdata);
				i.putExtra("regno", rno);
                i.putExtra("full_name", full_name.toString());
				i.putExtra("fee_paid", paid_fee.toString());
                startActivity(i);

			}

		});
	}
/**
 * Fills test_id synchronously on the calling thread from the student's own attempt table. Rows are
 * appended after the current test_count, so the caller must zero test_count first to get a fresh
 * list. Errors are logged and leave whatever was read so far.
 */
public void GetListB()
{
	try
	{
        String ip="db.exam-portal.example";
        String db="elnovio";
        String un="db_user";
        String pass="YOUR_DB_PASSWORD";
		con =connectionclass(un, pass, db, ip);
		if (con != null)
		{
			// Every attempt row is returned, but only its test_id column is kept.
			String qry = "select * FROM "+ctestTable();
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(qry);

				// test ids are stored starting at index 1
				while (rs.next())
				{
					test_count++;
					// The array grows before the write. With the initial length 100, the 100th row
					// sets test_count to 100, the array is copied to length 200, and test_id[100]
					// is then in range.
					if (test_count == test_id.length) test_id = Arrays.copyOf(test_id, test_count * 2);
					test_id[test_count] = rs.getString("test_id");
				}


con.close();
		}
	}
	catch (Exception ex)
	{
		Log.e("TEST LOAD ERROR", "TEST LIST LOAD ERROR"+ex.toString());
	}
}
	/**
	 * Builds the bracket-quoted name of the per-student attempt table. Any ] in the registration
	 * number is doubled, as bracket quoting requires, so "A]1" gives [reg_A]]1_ctest].
	 */
	private String ctestTable()
	{
		return "[reg_" + reg_no.toString().replace("]", "]]") + "_ctest]";
	}

	/**
	 * Inserts one feedback row with both values bound as parameters. It returns true only after
	 * executeUpdate completes; a null connection or any exception returns false. It reads the
	 * connection fields set in onCreate, so it is only usable after onCreate.
	 */
	private boolean insertFeedback(String regNo, String feedback)
	{
		try
		{
			Connection c = connectionclass(un, pass, db, ip);
			if (c != null)
			{
				PreparedStatement ps = c.prepareStatement("insert into tb_feedback(reg_no,feedback) values (?,?)");
				ps.setString(1, regNo);
				ps.setString(2, feedback);
				ps.executeUpdate();
				c.close();
				return true;
			}
		}
		catch (Exception ex)
		{
			Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
		}
		return false;
	}

	@SuppressLint("NewApi")
	public Connection connectionclass(String user, String password,
			String database, String server)
	{
		// permitAll lifts StrictMode's network-on-main-thread check for the current thread, which
		// lets the UI-thread callers reach the database.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Connection connection = null;
		try
		{
			// Loading the class registers the driver with DriverManager before getConnection looks
			// it up by URL.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			connection = DriverManager.getConnection("jdbc:jtds:sqlserver://"
					+ server + "/" + database + ";user=" + user + ";password="
					+ password + ";");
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


	/**
	 * The settings item is consumed without doing anything; every other item falls through to the
	 * default handling.
	 */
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
     * Loads the attempted tests in the background and hands them to the done-test list screen, or
     * shows a notice when there are none. It keeps its own copies of the connection settings.
     */
    public class ShowSolutions extends AsyncTask<String,String,String>
    {
        String z = "", ans, c_ans, qno, secondfold;
        Boolean isSuccess = false;

        boolean v_numvalueincluded;
        String v_table, v_fieldname, v_wherefield, v_wherevalue;
        String enteredpass = "";
        String ip = "db.exam-portal.example";
        String db = "elnovio";
        String un = "db_user";
        String pass = "YOUR_DB_PASSWORD";

        boolean pass_correct = false;
        boolean invalid_email = false;
        Context cs;
        ProgressDialog progressDialog;

/**
 * The connectivity check runs when the task is constructed on the UI thread. When offline it
 * toasts and moves the task to the back, but the constructor still returns and the caller still
 * calls execute.
 */
ShowSolutions(Context cs)
{
    this.cs=cs;
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean connected = false;
    if (Globals.isConnected(connectivityManager)) {
        connected = true;
    }
    if (!connected) {
        Toast.makeText(frmmenu.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
        frmmenu.this.moveTaskToBack(true);

    }
}

    public void GetListB()
    {
    }

    /**
     * Runs on the UI thread after doInBackground, so test_count and prev_test_info already hold
     * what the background step built.
     */
    protected void onPostExecute(String r)
    {
        progressDialog.dismiss();
        if(test_count==0)
        {
            prev_test_info = "No onlne test has been conducted by you till now.";
            AlertDialog.Builder ad = new AlertDialog.Builder(frmmenu.this);
            ad.setTitle("Test Result");
           ad.setMessage(prev_test_info.toString());
             ad.create().show();
        }else
        {
            Intent i = new Intent(frmmenu.this, frmdonetestlist.class);
            // The whole array is sent, with slot 0 unused; the count goes separately as a string
            // so the receiver knows how many slots, from index 1, are valid.
            i.putExtra("prev_test_list",test_id);
            i.putExtra("reg_no",reg_no.toString());
            i.putExtra("full_name",full_name.toString());
            i.putExtra("prev_test",prev_test_info.toString());
            i.putExtra("fee_paid", paid_fee.toString());
            i.putExtra("test_count", String.valueOf(test_count));
if(result_mode){
    i.putExtra("mode","result");
}else
{
    i.putExtra("mode","solutions");
}
            startActivity(i);
            progressDialog.dismiss();
        }


    }
    protected void onProgressUpdate(String... values)
    {

    }
    /**
     * Zeroes test_count so repeated clicks start a new count instead of appending; the spinner
     * cannot be cancelled by the user.
     */
    protected void onPreExecute()
    {
        test_count=0;
        progressDialog = new ProgressDialog(frmmenu.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Processing Performed Test Solutions...This may take few seconds...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        Log.e("shouldbe","shown");
    }





    /**
     * Returns one column from the first row where wherefield matches, or "error" when offline,
     * when no row matches or on any exception. With NumValueIncluded false, the value is bound as
     * a string parameter; with true, it is written into the SQL text as given. Table and column
     * names are always concatenated into the text.
     */
    public String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue,boolean NumValueIncluded)
    {
        ip="db.exam-portal.example";
        db="elnovio";
        un="db_user";
        pass="YOUR_DB_PASSWORD";

        String returnval="error";
        Boolean resultt = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (Globals.isConnected(connectivityManager)) {
            connected = true;
        }
        if(!connected){
            // This version is called from doInBackground, off the UI thread, so the toast is
            // posted to the UI thread instead of shown directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(frmmenu.this,"YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.",Toast.LENGTH_LONG).show();
                }
            });

            frmmenu.this.moveTaskToBack(true);
            returnval="error";
        }else
        {
            Log.e("nowshowing","showed");
            if (!un.trim().equals("") && !pass.trim().equals(""))
            {
                try
                {
                    // A null connection is retried once. If the retry also returns null,
                    // con.prepareStatement throws NullPointerException, which the catch turns into
                    // "error".
                    con = connectionclass(un, pass, db, ip);
                    if (con == null)
                    {
                        con = connectionclass(un, pass, db, ip);
                    }

                    String query="";
                    if (NumValueIncluded==false) {
                        query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=?";
                    }
                    else
                    {
                        query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=" + "" + wherevalue + "";
                    }
                    Log.e("querystring:","Querystring:"+query);
                    ResultSet rs;
                    if (NumValueIncluded==false) {
                        PreparedStatement pstmt = con.prepareStatement(query);
                        pstmt.setString(1, wherevalue);
                        rs = pstmt.executeQuery();
                    }
                    else
                    {
                        Statement stmt = con.createStatement();
                        rs = stmt.executeQuery(query);
                    }

                    if (rs.next())
                    {
                        Log.e("nowdismissing:","dismissed");
                        // Reads by column name, which matches the single selected column; a SQL
                        // NULL in that column comes back as a null String.
                        returnval=rs.getString(fieldname);
                        resultt=true;



                    }
                    else
                    {
                       resultt=false;
                        returnval="error";
                    }
                    con.close();

                }
                catch (Exception ex)
                {
                    resultt = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                    returnval="error";
                }
            }
        }
        return returnval;
    }


    @SuppressLint("NewApi")
    public Connection connectionclass(String user, String password, String database, String server)
    {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            connection = DriverManager.getConnection("jdbc:jtds:sqlserver://" + server + "/" + database + ";user=" + user+ ";password="+ password + ";");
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

    /**
     * Runs qry on a new connection through executeQuery and discards any result. Missing settings
     * or a null connection only set z, and exceptions are only logged.
     */
    private void ExecuteQuery(String qry)
    {
        ip="db.exam-portal.example";
        db="elnovio";
        un="db_user";
        pass="YOUR_DB_PASSWORD";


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

                    Statement stmt = con.createStatement();
                    stmt.executeQuery(qry);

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
     * Uses the same loading loop as GetListB and then builds prev_test_info as a numbered list
     * with one description query per test. For example, two tests give "1.  first\n2.  second\n"
     * after the heading. A failed lookup shows up as "error" in the list.
     */
    @Override
    protected String doInBackground(String... params)
    {

        ip="db.exam-portal.example";
        db="elnovio";
        un="db_user";
        pass="YOUR_DB_PASSWORD";

        try
        {
            con =connectionclass(un, pass, db, ip);
            if (con != null)
            {
                String qry = "select * FROM "+ctestTable();
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(qry);

                while (rs.next())
                {
                    test_count++;
                    if (test_count == test_id.length) test_id = Arrays.copyOf(test_id, test_count * 2);
                    test_id[test_count] = rs.getString("test_id");
                }


                con.close();
            }
        }
        catch (Exception ex)
        {
            Log.e("TEST LOAD ERROR", "TEST LIST LOAD ERROR"+ex.toString());
        }
        prev_test_info = "The following Tests have been attempted by you:\n\n";
        if(test_count!=0){
        // Counts from 1 through test_count inclusive, because the ids are stored starting at index
        // 1.
        for (int i=1;i<=test_count;i++){
           prev_test_info=prev_test_info + String.valueOf(i) + ".  " + GetInfoFromTable("tests", "test_desc", "exam_table", test_id[i].toString(), false) + "\n";
        }}
        return"";


    }



}



    /**
     * Loads the attempted tests in the background, then on the UI thread lists them and asks for a
     * serial number whose stored score it shows. onCreate also uses an instance of it directly for
     * its GetInfoFromTable lookup.
     */
    public class CheckLogin extends AsyncTask<String,String,String>
{
 String z = "", ans, c_ans, qno, secondfold;
 Boolean isSuccess = false;

    boolean v_numvalueincluded;
    String v_table, v_fieldname, v_wherefield, v_wherevalue;
    String enteredpass = "";
String ip = "db.exam-portal.example";
String db = "elnovio";
String un = "db_user";
        String pass = "YOUR_DB_PASSWORD";

    boolean pass_correct = false;
    boolean invalid_email = false;
    Context cs;
    ProgressDialog progressDialog;

/**
 * Same connectivity check as ShowSolutions, run when the task is constructed.
 */
CheckLogin(Context cs)
    {
        this.cs=cs;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (Globals.isConnected(connectivityManager)) {
            connected = true;
        }
        if (!connected) {
            Toast.makeText(frmmenu.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
            frmmenu.this.moveTaskToBack(true);

        }
    }

/**
 * All description and score lookups here run on the UI thread after the background load, and each
 * one opens its own connection.
 */
protected void onPostExecute(String r)
{
    prev_test_info = "The following Tests have been attempted by you:\n\nYou need to enter the serial number(left side) in the above text box to view solution:";
   // With no rows loaded, the list heading is replaced by a notice and no choice dialog is built.
   if(test_count==0)
   {
       prev_test_info = "No onlne test has been conducted by you till now.";
       AlertDialog.Builder ad = new AlertDialog.Builder(frmmenu.this);
       ad.setTitle("Test Result");
       ad.setMessage(prev_test_info.toString());
       ad.create().show();
   }else
   {
       for (int i=1;i<=test_count;i++){
           prev_test_info=prev_test_info + String.valueOf(i) + ".  " + GetInfoFromTable("tests", "test_desc", "exam_table", test_id[i].toString(), false) + "\n";
       }

       AlertDialog.Builder al = new AlertDialog.Builder(frmmenu.this);

       al.setTitle("Enter choice no:");
       al.setMessage(prev_test_info.toString()+"\nPlease Enter your choice:");
       final EditText choice_no = new EditText(frmmenu.this);
           // The numeric input type keeps entries to digits, so the parse below normally sees
           // digits or the substituted "0".
           choice_no.setInputType(InputType.TYPE_CLASS_NUMBER);

           choice_no.setText("");
       al.setView(choice_no);

       al.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
  @Override
           public void onClick(DialogInterface dialog, int which) {
               // Empty input becomes "0" so that Integer.valueOf does not throw; 0 is then
               // rejected as an invalid choice.
               if(choice_no.getText().toString().equals(""))
               {
choice_no.setText("0");
               }
               int choice = Integer.valueOf(choice_no.getText().toString());

               if (choice_no.getText().toString().trim().equals("")) {
                   Toast.makeText(frmmenu.this, "Invalid choice entered.", Toast.LENGTH_LONG).show();
               } else {
                   if (choice == 0) {
                       Toast.makeText(frmmenu.this, "Invalid choice entered.", Toast.LENGTH_LONG).show();
                   } else {
                       // Valid choices run from 1 to test_count and index test_id directly, since
                       // ids start at index 1; with three tests, 3 is accepted and 4 is rejected.
                       if (choice > test_count) {
                           Toast.makeText(frmmenu.this, "Invalid choice entered.", Toast.LENGTH_LONG).show();
                       } else {
                               // Four separate queries on the per-student table, plus one on
                               // tests, all keyed by the chosen test id.
                               String q_attempted = GetInfoFromTable(ctestTable(), "q_attempted", "test_id", test_id[choice].toString(), false);
                               String q_total = GetInfoFromTable(ctestTable(), "q_total", "test_id", test_id[choice].toString(), false);
                               String q_marks = GetInfoFromTable(ctestTable(), "q_mark_obtained", "test_id", test_id[choice].toString(), false);
                               String q_name = GetInfoFromTable("tests", "test_desc", "exam_table", test_id[choice].toString(), false);
                               String rslt = "";
                               // The pass mark is fixed at 50: 49 marks gives FAIL and 50 gives
                               // PASS. A non-numeric value such as "error" makes Integer.valueOf
                               // throw NumberFormatException.
                               if(Integer.valueOf(q_marks)<50)
                               {
                                   rslt = "YOUR RESULT STATUS: FAIL";
                               }

                               if(Integer.valueOf(q_marks)>=50)
                               {
                                   rslt = "YOUR RESULT STATUS: PASS";
                               }
                               String conducted_date = GetInfoFromTable(ctestTable(), "test_date", "test_id", test_id[choice].toString(), false);
                               // The list text is replaced by the summary of the chosen test
                               // before it is shown.
                               prev_test_info = "";
                               prev_test_info = prev_test_info + "\n\nTEST NAME: " + q_name.toString();
                               prev_test_info = prev_test_info + "\n\nTEST CONDUCTED ON " + conducted_date.toString();
                               prev_test_info = prev_test_info + "\n\nYOU HAVE SECURED " + q_marks.toString() + " MARKS";
                               prev_test_info = prev_test_info + "\n\nYOU HAVE ATTEMPTED " + q_attempted.toString() + " Questions";
                               prev_test_info = prev_test_info + "\n\nTOTAL QUESTIONS:" + q_total.toString();
                               prev_test_info = prev_test_info + "\n\n" + rslt.toString();
                               prev_test_info = prev_test_info+"\n\n\nALL THE BEST FOR YOUR UPCOMING ELNOVIO EXAMS!!!";
                               AlertDialog.Builder ad = new AlertDialog.Builder(frmmenu.this);
                               ad.setTitle("Test Result");
                               ad.setMessage(prev_test_info.toString());
                               ad.create().show();


                       }
                   }
               }
           }
       });
           al.setCancelable(true);
           AlertDialog alert = al.create();

       // The spinner stays up while the descriptions are fetched and is dismissed just before the
       // choice dialog appears.
       progressDialog.dismiss();
           alert.show();


}
}
protected void onProgressUpdate(String... values)
{

}
protected void onPreExecute()
{

    // Zeroes test_count before the background load; unlike in ShowSolutions, this spinner can be
    // cancelled by the user.
    test_count=0;
        progressDialog = new ProgressDialog(frmmenu.this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage("Looking for Previous Tests...");
    progressDialog.setCancelable(true);
    progressDialog.setIndeterminate(true);
   progressDialog.show();
    Log.e("shouldbe","shown");
    }
/**
 * Same loader as GetListB, run from doInBackground; rows are appended after the current
 * test_count, which onPreExecute has just zeroed.
 */
public void GetList()
{
	try
	{
		String ip = "db.exam-portal.example";
		String db = "elnovio";
		String un = "db_user";
		String pass = "YOUR_DB_PASSWORD";
		con =connectionclass(un, pass, db, ip);
		if (con != null)
		{
			String qry = "select * FROM "+ctestTable();
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(qry);

				while (rs.next())
				{
					test_count++;
					// Doubles the capacity when the count reaches the array length, before writing
					// that slot.
					if (test_count == test_id.length) test_id = Arrays.copyOf(test_id, test_count * 2);
					test_id[test_count] = rs.getString("test_id");
				}


con.close();
		}
	}
	catch (Exception ex)
	{
		Log.e("TEST LOAD ERROR", "TEST LIST LOAD ERROR"+ex.toString());
	}
}

/**
 * Same lookup as ShowSolutions.GetInfoFromTable, but it shows the offline toast directly, so it
 * runs on the UI thread, as in onCreate and onPostExecute. Here a null connection skips the query
 * and returns "error" with no retry.
 */
public String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue,boolean NumValueIncluded)
    {
        ip="db.exam-portal.example";
        db="elnovio";
        un="db_user";
        pass="YOUR_DB_PASSWORD";

        String returnval="error";
        Boolean resultt = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (Globals.isConnected(connectivityManager)) {
            connected = true;
        }
        if(!connected){
            Toast.makeText(frmmenu.this,"YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.",Toast.LENGTH_LONG).show();

            frmmenu.this.moveTaskToBack(true);
            returnval="error";
        }else
        {
            Log.e("nowshowing","showed");
            if (!un.trim().equals("") && !pass.trim().equals(""))
            {
                try
                {
                    con = connectionclass(un, pass, db, ip);
                    if (con != null)
                    {

                    String query="";
                    if (NumValueIncluded==false) {
                        query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=?";
                    }
                    else
                    {
                        query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=" + "" + wherevalue + "";
                    }
                    Log.e("querystring:","Querystring:"+query);
                    ResultSet rs;
                    if (NumValueIncluded==false) {
                        PreparedStatement pstmt = con.prepareStatement(query);
                        pstmt.setString(1, wherevalue);
                        rs = pstmt.executeQuery();
                    }
                    else
                    {
                        Statement stmt = con.createStatement();
                        rs = stmt.executeQuery(query);
                    }

                    if (rs.next())
                    {
                        Log.e("nowdismissing:","dismissed");
                        // Column read by name; a row exists here, so the value is returned unless
                        // the column holds NULL.
                        returnval=rs.getString(fieldname);
                        resultt=true;
	con.close();


                    }
                    else
                    {
                       resultt=false;
                        returnval="error";
                    }
                    }

                }
                catch (Exception ex)
                {
                    resultt = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                    returnval="error";
                }
            }
        }
        return returnval;
    }


    /**
     * Same connection helper as the activity's: it logs failures and returns null.
     */
    @SuppressLint("NewApi")
public Connection connectionclass(String user, String password, String database, String server)
{
StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
StrictMode.setThreadPolicy(policy);
Connection connection = null;
try
{
Class.forName("net.sourceforge.jtds.jdbc.Driver");
connection = DriverManager.getConnection("jdbc:jtds:sqlserver://" + server + "/" + database + ";user=" + user+ ";password="+ password + ";");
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

/**
 * Runs qry through executeQuery and discards any result; missing settings or a null connection
 * only set z.
 */
private void ExecuteQuery(String qry)
{
    ip="db.exam-portal.example";
    db="elnovio";
    un="db_user";
    pass="YOUR_DB_PASSWORD";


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

Statement stmt = con.createStatement();
stmt.executeQuery(qry);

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
 * Only loads the list of test ids; the descriptions are fetched later in onPostExecute on the UI
 * thread.
 */
@Override
protected String doInBackground(String... params) {
    ip = "db.exam-portal.example";
    db = "elnovio";
    un = "db_user";
    pass = "YOUR_DB_PASSWORD";

    GetList();

    return "";


}



}
}
