/*
 * Shows a finished 100-question test for read-only review. onCreate takes the question text,
 * option lists, correct answers and the saved answer sheet from the launching Intent and splits
 * each into arrays indexed by question number. setQuestion then paints one question: the saved
 * choice is green when right and red when wrong, and the number of the correct option is shown.
 * The Next button advances the shared q; for free accounts it shows an ad prompt on every tenth
 * tap and an upgrade prompt from question 30 on. The inner CheckLogin task holds JDBC helpers that
 * score the answer arrays, insert the results into per-registration tables and return to the menu.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own rewarded-video listener, so the callbacks below receive the events of
 * mRewardedVideoAd registered in onCreate.
 */
public class frmtestsolutions extends AppCompatActivity implements RewardedVideoAdListener {
    String test_id,full_name,secondfold,ans,c_ans,reg_no;
     /**
      * The capacity of 105 only matters until onCreate replaces these three arrays with split
      * results; question k is read at index k, so each split must give at least k+1 parts.
      */
     String[] arr_secondfold=new String[105];
    String[] arr_ans=new String[105];
    String[] arr_c_ans=new String[105];
    TextView opt6;
    RadioGroup rg;
    RadioButton opt1,opt2,opt3,opt4;
    TextView txtq;
    String fee_status="";
    TextView test_time;
    boolean test_mode=true;
    String ad_string="";
    /**
     * Answer text recorded per question at indices 1–100; onCreate sets every entry to the empty
     * string, which the jump dialog and SubmitTest treat as unanswered.
     */
    CharSequence[] given_ans =new CharSequence[105];
    String saved_ans="";
    String saved_sheet="";
    Connection con;
    String[] arr_saved_sheet=new String[105];
    /**
     * Countdown value in minutes:seconds form, read and rewritten by TimeDisplayTimerTask on each
     * tick.
     */
    String txt_time="120:00";
    long NOTIFY_INTERVAL = 0;
    String result_msg="";
    /**
     * Highest question number reached through Next; the jump dialog refuses any number above it.
     */
    int max_que_reached=1;
    private RewardedVideoAd mRewardedVideoAd;
    boolean videoWatched = false;
    /**
     * Checked radio-button view id per question, with -1 meaning nothing was checked.
     */
    int[] given_ans_id = new int[105];
    /**
     * Current 1-based question number; onCreate also uses it as a loop counter before setting it
     * back to 1.
     */
    int q=0;
    /**
     * Counts Next taps; on a free account every tenth tap opens the unlock ad dialog.
     */
    int click_times=0;
    String int_ad="";
    Timer mTimer=null;

    /**
     * Looks the views up again on each call, then finds the saved option and the correct option by
     * matching text against the ;-separated option list.
     */
    public void setQuestion(int question) {
        rg = (RadioGroup) findViewById(R.id.rgrp);
        txtq = (TextView) findViewById(R.id.txtq);
        opt1 = (RadioButton) findViewById(R.id.opt1);
        opt2 = (RadioButton) findViewById(R.id.opt2);
        opt3 = (RadioButton) findViewById(R.id.opt3);
        opt4 = (RadioButton) findViewById(R.id.opt4);
        opt6=(TextView) findViewById(R.id.opt6);

        q=question;
        txtq.setText(arr_secondfold[q].toString());
        // The saved sheet is zero-based while questions are 1-based, so question q reads entry
        // q-1; entries have the form q=answer, as SubmitTest writes them, and the next line strips
        // the prefix.
        saved_ans=arr_saved_sheet[q-1];
        saved_ans = saved_ans.toString().replace(String.valueOf(q)+"=","");

        // Both loops read up to index 4, so each option list must split into at least five parts
        // unless a match comes earlier.
        String[] ans_opt = arr_ans[q].split(";");
        int opt_saved_ans = -1,correct_ans=-1;
        for(int j=0;j<5;j++)
        {
            // $$$ is the unanswered marker written by SubmitTest, so for such questions
            // opt_saved_ans stays -1 and no option is checked.
            if (!saved_ans.toString().equals("$$$")) {
                if (ans_opt[j].toString().equals(saved_ans.toString())) {
                    opt_saved_ans = j;
                    break;
                }
            }
        }
        // correct_ans is 1-based for display: with options a;b;c;d;e and correct answer c it
        // becomes 3. It stays -1 when no option matches, which shows as CORRECT ANS:-1.
        for(int j=0;j<5;j++) {
            if (ans_opt[j].toString().equals(arr_c_ans[q].toString())) {
                correct_ans = j + 1;
                break;
            }
        }
        // Each option goes back to the blue and yellow style first, so colours from the previously
        // shown question do not carry over.
        opt1.setText("1." + ans_opt[0].toString());
        opt1.setBackgroundColor(Color.BLUE);
        opt1.setTextColor(Color.YELLOW);

        opt2.setText("2." + ans_opt[1].toString());
        opt2.setBackgroundColor(Color.BLUE);
        opt2.setTextColor(Color.YELLOW);

        opt3.setText("3." + ans_opt[2].toString());
        opt3.setBackgroundColor(Color.BLUE);
        opt3.setTextColor(Color.YELLOW);

        opt4.setText("4." + ans_opt[3].toString());
        opt4.setBackgroundColor(Color.BLUE);
        opt4.setTextColor(Color.YELLOW);

        opt6.setText("CORRECT ANS:"+String.valueOf(correct_ans));
        // Disabling the options makes the screen read-only; the setChecked calls below still mark
        // the saved choice on the disabled buttons.
        opt1.setEnabled(false);
        opt2.setEnabled(false);
        opt3.setEnabled(false);
        opt4.setEnabled(false);
        // Clearing first removes the check left by the previous question, so an unanswered
        // question shows nothing selected.
        rg.clearCheck();
        int given_id=given_ans_id[q];
        // The saved choice is painted green and then repainted red when its 0-based index differs
        // from correct_ans-1. For example, saved b (index 1) against correct c (3) gives 1 != 2,
        // so it turns red.
        if(opt_saved_ans>=0) {
            switch (opt_saved_ans) {
                case 0:
                    opt1.setChecked(true);
                    opt1.setBackgroundColor(Color.GREEN);
                    opt1.setTextColor(Color.BLACK);
                    if(opt_saved_ans!=correct_ans-1){opt1.setBackgroundColor(Color.RED);}
                    break;
                case 1:
                    opt2.setChecked(true);
                    opt2.setBackgroundColor(Color.GREEN);
                    opt2.setTextColor(Color.BLACK);
                    if(opt_saved_ans!=correct_ans-1){opt2.setBackgroundColor(Color.RED);}
                    break;
                case 2:
                    opt3.setChecked(true);
                    opt3.setBackgroundColor(Color.GREEN);
                    opt3.setTextColor(Color.BLACK);
                    if(opt_saved_ans!=correct_ans-1){opt3.setBackgroundColor(Color.RED);}
                    break;
                case 3:
                    opt4.setChecked(true);
                    opt4.setBackgroundColor(Color.GREEN);
                    opt4.setTextColor(Color.BLACK);
                    if(opt_saved_ans!=correct_ans-1){opt4.setBackgroundColor(Color.RED);}
                    break;
            }
        }
    }
    Button cmdsavenext;
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmtestsolutions);

        cmdsavenext=(Button) findViewById(R.id.cmdsave);
        setTitle("Solutions: App By. Arjun K. Mehta");
        // fee_status drives the free-account checks in the Next handler; any value other than paid
        // turns on the ad prompts and the question-30 limit.
        full_name=getIntent().getStringExtra("full_name");
        reg_no=getIntent().getStringExtra("reg_no");
        fee_status=getIntent().getStringExtra("fee_status");
        // test_mode is always true, so the ad unit ids are always taken from these strings before
        // MobileAds is initialised further down.
        if(test_mode)
        {
            ad_string="YOUR_REWARDED_AD_UNIT_ID";
            int_ad="YOUR_INTERSTITIAL_AD_UNIT_ID";
            Log.i("TEST_MODE","yupp");
        }
        saved_sheet=getIntent().getStringExtra("saved_sheet");
        test_id=getIntent().getStringExtra("test");

        test_time=(TextView)findViewById(R.id.txttime);
        test_time.setText("120:00");
        test_time.setVisibility(View.INVISIBLE);

        Button qpallet=(Button) findViewById(R.id.cmdqpallet) ;
        Button cmdclear=(Button) findViewById(R.id.cmdclear) ;
        cmdsavenext.setText("Next");
        // Clear stays disabled, so the recorded answers cannot be changed on this screen.
        cmdclear.setEnabled(false);

        Button cmdsubmittest=(Button) findViewById(R.id.cmdsubmittest);
        cmdsubmittest.setText("Close");
        // These loops reuse the field q as their counter; it is set back to 1 just before the
        // first setQuestion call.
        for(q=1;q<=100;q++)
        {
            given_ans_id[q]=-1;
        }
        for(q=1;q<=100;q++)
        {
            given_ans[q]="";
        }
        cmdsubmittest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Close asks for confirmation first. Accepting opens the menu with reg_no and
                // full_name and finishes this activity; Cancel only dismisses the dialog.
                AlertDialog.Builder al=new AlertDialog.Builder(frmtestsolutions.this);
                al.setMessage("Close this test solutions window?");
                al.setCancelable(true);
                al.setPositiveButton("Close", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i=new Intent(frmtestsolutions.this,frmmenu.class);
                        i.putExtra("reg_no",reg_no.toString());
                        i.putExtra("full_name",full_name.toString());
                        startActivity(i);
                        finish();
                    }
                });
                al.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                al.show();
            }
        });
        cmdclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                rg = (RadioGroup) findViewById(R.id.rgrp);
                rg.clearCheck();
                txt_time="2:29";
            }
        });

        qpallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String unAQues="";
                String AQues="";
                for(int i=1;i<max_que_reached;i++)
                {
                    if(given_ans[i].toString().equals(""))
                    {
                        unAQues=unAQues.toString()+","+String.valueOf(i);
                    }
                    else
                    {
                        AQues=AQues.toString()+","+String.valueOf(i);
                    }
                }
                String unAnsweredHeader="UNANSWERED QUESTIONS TILL NOW: ";
                if(unAQues.toString().equals("")){ unAQues=unAQues.toString()+"<No Questions were left unanswered till now.>"+"\n\n\n";}
                else{unAQues=unAnsweredHeader+unAQues;}
                String answeredHeader="";
                AQues=answeredHeader+AQues;
                if(AQues.toString().equals(""))
                {AQues=answeredHeader.toString()+"<No Questions were answered.>"+"\n\n\n";}
                if(AQues.toString().equals("")){answeredHeader=answeredHeader.toString()+"<You have not attempted any question yet.>"+"\n\n\n";}
                AlertDialog.Builder al=new AlertDialog.Builder(frmtestsolutions.this);
                al.setMessage("ENTER THE QUESTION NO:");
                final EditText qno=new EditText(frmtestsolutions.this);
                qno.setInputType(InputType.TYPE_CLASS_NUMBER);
                al.setView(qno);
                al.setCancelable(true);
                // VIEW checks the typed number: empty text and 0 each give a toast, and numbers
                // above max_que_reached are refused. With max_que_reached at 12, entering 13 is
                // rejected and 12 is shown.
                al.setPositiveButton("VIEW", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(qno.getText().toString().trim().equals("")){
                            Toast.makeText(frmtestsolutions.this,"No question no. entered.",Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            int qsno=Integer.valueOf(qno.getText().toString());
                            if(qsno==0){
                                Toast.makeText(frmtestsolutions.this,"INVALID QUESTION NUMBER!!",Toast.LENGTH_LONG).show();
                            }
                            else if(qsno>max_que_reached) {
                                Toast.makeText(frmtestsolutions.this, "Entered question no. not visited yet/ not reached.", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                setQuestion(Integer.valueOf(qno.getText().toString()));
                            }
                        }
                    }
                });
                AlertDialog alert=al.create();
                alert.show();
            }
        });
        cmdsavenext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                click_times++;
                rg = (RadioGroup) findViewById(R.id.rgrp);
                // Records whichever option is checked for the current q before moving on. The
                // stored text includes the n. prefix that setQuestion adds, e.g. 2.b; with nothing
                // checked the entry resets to empty and -1.
                int sel_opt = rg.getCheckedRadioButtonId();

                if(sel_opt!=-1) {
                    RadioButton choice = (RadioButton) findViewById(sel_opt);
                    given_ans_id[q]=sel_opt;
                    given_ans[q]=choice.getText();
                    Log.e("GIVENANSIS:",given_ans[q].toString());
                }
                else
                {
                    given_ans_id[q]=-1;
                    given_ans[q]="";
                }
                // After question 100, q is set to 0 so the increment below wraps it to 1.
                if(q==100)
                {
                    q=0;
                }
                CheckLogin cl=new CheckLogin(frmtestsolutions.this);
                // Only non-paid accounts reach the unlock dialog, compared here without regard to
                // case, and only on tap counts 10, 20, 30 and so on.
                if(!(fee_status.toString().toLowerCase().equals("paid"))) {
                    if (click_times % 10 == 0) {
                        boolean connected = false;
                        ConnectivityManager connectivityManager
                                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (Globals.isConnected(connectivityManager)) {
                            //we are connected to a network
                            connected = true;
                        } else
                            connected = false;
                        // When a free account is offline the activity finishes and the handler
                        // returns before q advances.
                        if (connected == false) {
                            Toast.makeText(frmtestsolutions.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        final InterstitialAd mInterstitialAd = new InterstitialAd(frmtestsolutions.this);
                        mInterstitialAd.setAdUnitId(int_ad.toString());
                        final AdRequest adRequest = new AdRequest.Builder().build();
                        AlertDialog.Builder al = new AlertDialog.Builder(frmtestsolutions.this);
                        al.setMessage("Now Unlock next 10 questions solution by clicking the unlock button.");
                        al.setCancelable(false);
                        // UNLOCK shows the preloaded rewarded video when it is loaded; otherwise
                        // it requests an interstitial and shows it once onAdLoaded fires.
                        al.setPositiveButton("UNLOCK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                }
                                //last conditon when even video is not playble
                                else {
                                    mInterstitialAd.loadAd(adRequest);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            if (mInterstitialAd.isLoaded()) {
                                                mInterstitialAd.show();
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {

                                        }
                                    });
                                }
                            }
                        });
                        al.create().show();
                    }
                }
                q=q+1;


                // This check compares fee_status exactly, without lowercasing. For non-paid users
                // every Next that lands on question 30 or later opens the upgrade dialog.
                if(!(fee_status.toString().equals("paid")) && q>=30)
                {
                    AlertDialog.Builder ab=new AlertDialog.Builder(frmtestsolutions.this);
                    ab.setTitle("Upgrade to Pro");
                    ab.setMessage("You've reached upto 30 Questions or more. Explore and try next more Questions? Then download our Pro version with unlimited access at Just Rs. 200/-(Discounted Limited Period Offer). Features of Pro version are:\n\n* No advertisements at All. \n\n * Full access to 1000 questions of all two subjects of ELNOVIO.\n\n * Real time experience of ELNOVIO exam.\n\n * The MOST IMPORTANT QUESTIONS WITH THEIR SOLUTIONS that may be asked in ELNOVIO exam.\n\n * INSTANT Exam result.\n\n * 1000 test questions in just Rs. 200/-(Discounted Limited Period Offer) is very affordable.\nUPGRADE TO PRO to have complete subject test solutions.");
                    ab.setCancelable(false);
                    ab.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store app through the market URI and falls back to the web
                            // store URL when no activity handles that scheme, then finishes and
                            // returns to the menu.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ELNOVIO.ELNOVIOProOnlineTest")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.ELNOVIO.ELNOVIOProOnlineTest")));
                            }
                            finish();

                            cmdsavenext.setEnabled(false);
                            Intent i=new Intent(frmtestsolutions.this,frmmenu.class);
                            i.putExtra("reg_no",reg_no.toString());
                            i.putExtra("full_name",full_name.toString());
                            startActivity(i);
                        }
                    });
                    ab.create().show();
                }
                // max_que_reached only ever grows, so stepping back through the jump dialog never
                // lowers the limit.
                if(q>max_que_reached){
                    max_que_reached=q;
                }
                setQuestion(q);
            }
        });

        // Ads are initialised only after all listeners are wired, and a rewarded video is
        // requested at once so it may be loaded by the tenth Next tap.
        MobileAds.initialize(this, ad_string.toString());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        Intent i = getIntent();
        secondfold = i.getStringExtra("QS");
        ans=i.getStringExtra("ANS");
        c_ans=i.getStringExtra("C_ANS");
        // A leading marker leaves an empty first element, so when the text starts with question_
        // that empty piece is index 0 and question k is index k. The ans_ and c_ans_ strings split
        // the same way.
        arr_secondfold =secondfold.split("question_");
        arr_ans =ans.split("ans_");
        arr_c_ans =c_ans.split("c_ans_");
        // The saved sheet splits on ; into zero-based entries, which setQuestion reads at q-1.
        arr_saved_sheet=saved_sheet.split(";");
        q=1;
        setQuestion(q);
        // Reading index 100 requires the question text to split into at least 101 parts.
        Log.e("QUESSS",arr_secondfold[100].toString());
    }
    /**
     * Requests the next rewarded video with the unit id chosen in onCreate; exceptions are only
     * logged, and callers check isLoaded before showing.
     */
    private void loadRewardedVideoAd() {
        try {
            mRewardedVideoAd.loadAd(ad_string.toString(), new AdRequest.Builder().build());
        }
        catch(Exception ex)
        {
            Log.e("aderror",ex.toString());
        }
    }
    /**
     * Called when the user earns the reward; marks the viewing as complete for
     * onRewardedVideoAdClosed.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        videoWatched = true;
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
    /**
     * The callbacks arrive in the order started (flag false), rewarded (flag true), closed. A
     * video closed before the reward therefore still has videoWatched false here and gets the
     * watch-again prompt.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if(!videoWatched) {
            final InterstitialAd mInterstitialAd = new InterstitialAd(frmtestsolutions.this);
            mInterstitialAd.setAdUnitId(int_ad.toString());
            final AdRequest adRequest = new AdRequest.Builder().build();
            AlertDialog.Builder al = new AlertDialog.Builder(this);
            al.setMessage("Watch the full video and get next questions solutions will be shown.\n\n OR \n\n Purchase Full version and get 1000 questions online and all test facilities without any ad at just Rs. 200/-(Discounted Limited Period Offer)");
            al.setCancelable(false);
            al.setPositiveButton("WATCH", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // WATCH repeats the UNLOCK fallback: the rewarded video if it is loaded,
                    // otherwise an interstitial shown once it loads.
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                    //last conditon when even video is not playble
                    else {
                        mInterstitialAd.loadAd(adRequest);
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }

                            @Override
                            public void onAdClosed() {

                            }
                        });
                    }
                }
            });
            AlertDialog alert = al.create();
            alert.show();
        }
        // The flag is set after the check, and a new video is requested for the next prompt.
        videoWatched=true;
        loadRewardedVideoAd();
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
    @Override
    public void onRewardedVideoAdLoaded() {
    }
    @Override
    public void onRewardedVideoAdOpened() {
    }
    /**
     * Resets the flag when playback begins, so only a later onRewarded marks this viewing as
     * complete.
     */
    @Override
    public void onRewardedVideoStarted() {
        videoWatched=false;
    }
    /**
     * Countdown tick for txt_time. run executes on the Timer thread, so it posts to mHandler,
     * which changes txt_time and the label on the UI thread.
     */
    class TimeDisplayTimerTask extends TimerTask {
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // count down the remaining time and display it
                    String[] time = txt_time.split(":");
                    int mins = Integer.valueOf(time[0]);
                    int sec = Integer.valueOf(time[1]);
                    // At 0:00 the time-up dialog appears and the timer is cancelled.
                    if (mins == 0 && sec == 0) {
                        CheckLogin cl=new CheckLogin(frmtestsolutions.this);
                        cl.StopTest();
                        mTimer.cancel();
                    }
                    if (sec == 0) {
                        sec = 60;
                        mins = mins - 1;
                    }
                    sec = sec - 1;
                    if (String.valueOf(sec).toString().length() == 1) {
                        txt_time = String.valueOf(mins) + ":0" + String.valueOf(sec);
                    } else {
                        txt_time = String.valueOf(mins) + ":" + String.valueOf(sec);
                    }
                    test_time.setText("Time Remaining: " + txt_time.toString());
                }
            });
        }

    }
    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper and
     * the runnables posted to it run on the UI thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Task holding the connectivity checks and JDBC helpers. When executed, it shows a spinner,
     * runs SubmitTest in the background and then returns to the menu; StopTest and the helper
     * methods can also be called directly.
     */
    public class CheckLogin extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        String enteredpass="";
        String qno,secondfold,ans,c_ans;
        String v_fieldname,v_table,v_wherefield,v_wherevalue;
        boolean v_numvalueincluded;
        /**
         * Server, database and login used for each connection; every helper below assigns the same
         * values again before use.
         */
        String ip="sqlserver.example";
        String db="elnovio";
        String un="DB_USER";
        String pass="DB_PASSWORD";
        boolean pass_correct=false;
        boolean invalid_email=false;
        /**
         * Shown by onPreExecute and dismissed by onPostExecute.
         */
        final ProgressDialog progressDialog=new ProgressDialog(frmtestsolutions.this);
        Context cs;
        /**
         * Constructing the task already checks connectivity. When offline it shows a toast,
         * finishes the activity and moves the task to the back, even if the task is never
         * executed.
         */
        CheckLogin(Context cs)
        {
            this.cs=cs;
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if(Globals.isConnected(connectivityManager)) {
                //we are connected to a network
                connected = true;
            }
            else
                connected = false;

            if(connected==false) {
                Toast.makeText(frmtestsolutions.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();

                frmtestsolutions.this.finish();
                frmtestsolutions.this.moveTaskToBack(true);
            }
        }
        /**
         * Time-up dialog that cannot be cancelled. DONE calls SubmitTest directly on the UI thread
         * rather than through execute, so no spinner and no result dialog follow.
         */
        public void StopTest()
        {
            AlertDialog.Builder al=new AlertDialog.Builder(frmtestsolutions.this);
            al.setTitle("TIME UP!");
            al.setCancelable(false);
            al.setMessage("Sorry, Your time is over. Your answers has been saved. Tap to view your result");
            al.setPositiveButton("DONE!",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SubmitTest();
                }
            });
            test_time.setText("Time Remaining: "+"TIME OVER!");
            al.create().show();
        }
        @Override
        protected void onPostExecute(String s)
        {
            progressDialog.dismiss();
            AlertDialog.Builder al=new AlertDialog.Builder(frmtestsolutions.this);
            al.setMessage(result_msg.toString());
            al.setCancelable(true);
            AlertDialog as=al.create();
            as.show();
            Intent i = new Intent(getApplicationContext(), frmmenu.class);
            i.putExtra("reg_no",reg_no.toString());
            i.putExtra("full_name",full_name.toString());
            startActivity(i);
            frmtestsolutions.this.finish();
        }
        /**
         * Returns the named column of the first matching row. It returns error when offline, when
         * no row matches, or on any exception, and a null connection also leaves error; offline
         * also finishes the activity.
         */
        public String GetInfoFromTable(String table,String fieldname,String wherefield,String wherevalue,boolean NumValueIncluded)
        {
            ip="sqlserver.example";
            db="elnovio";
            un="DB_USER";
            pass="DB_PASSWORD";
            boolean isSuccess=false;
            String returnval="error";

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if(Globals.isConnected(connectivityManager)) {
                //we are connected to a network
                connected = true;
            }
            else
                connected = false;
            if(connected==false)
            {
                Toast.makeText(frmtestsolutions.this,"YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.",Toast.LENGTH_LONG).show();
                frmtestsolutions.this.finish();
                frmtestsolutions.this.moveTaskToBack(true);
                returnval="error";
            }
            else {
                Log.e("nowshowing", "showed");
                if (!un.trim().equals("") && !pass.trim().equals("")) {
                    try {
                        con = connectionclass(un, pass, db, ip);
                        if (con != null) {
                            String query = "";
                            // Text values are quoted with their quotes doubled, so O'Neil becomes
                            // 'O''Neil'; numeric values go into the query unquoted.
                            if (!NumValueIncluded) {
                                query = "select " + fieldname + " FROM " + table + " where " + wherefield + "='" + wherevalue.replace("'", "''") + "'";
                            } else {
                                query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=" + wherevalue + "";
                            }
                            Log.e("querystring:", "Querystring:" + query);
                            Statement stmt = con.createStatement();
                            ResultSet rs = stmt.executeQuery(query);
                            // Only the first row is read; any further matches are ignored.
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
                        returnval = "error";
                        Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                    }
                }
            }
            return returnval;
        }
        @Override
        protected void onProgressUpdate(String... values)
        {
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Submitting Test... Please wait..");
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Log.e("shouldbe","shown");
        }

        @SuppressLint("NewApi")
        public Connection connectionclass(String user, String password, String database, String server) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Connection connection = null;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                connection = DriverManager.getConnection("jdbc:jtds:sqlserver://" + server + "/" + database + ";user=" + user + ";password=" + password + ";");
            } catch (SQLException se) {
                Log.e("error here 1 : ", "SQLERROR:"+se.toString());

            } catch (ClassNotFoundException e) {
                Log.e("error here 2 : ", "SQLERROR:2:"+e.toString());
            } catch (Exception e) {
                Log.e("error here 3 : ", "SQLERROR:3:"+e.toString());
            }
            return connection;
        }
        /**
         * Runs one insert or update. A null connection sets z and clears isSuccess, and any
         * exception also clears isSuccess; SubmitTest reads the flag after both inserts.
         */
        private void ExecuteQuery(String qry)
        {
            ip="sqlserver.example";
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
                        isSuccess = false;
                    }
                    else
                    {
                        Statement stmt = con.createStatement();
                        stmt.executeUpdate(qry);
                        con.close();
                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                }
            }

        }
        @Override
        protected String doInBackground(String... params)
        {
            ip = "sqlserver.example";
            db = "elnovio";
            un = "DB_USER";
            pass = "DB_PASSWORD";
            String ConnectionResult = "";

            SubmitTest();
            return ConnectionResult;
        }
        /**
         * Scores all 100 answers, builds the answer sheet, writes a score row and a sheet row to
         * tables named after reg_no, then sets result_msg.
         */
        public void SubmitTest()
        {
            int correct_ans=0;
            int incorrect_ans=0;
            int unanswered=0;
            String AnsSheet="";
            int attempted=0;
            // Set to true first, so only a failure in either ExecuteQuery call below switches the
            // message to the error text.
            isSuccess=true;
            for(int k=1;k<=100;k++)
            {
                // Sheet entries use the k=answer; form that setQuestion parses, with $$$ for
                // blanks: answering 1 with b and skipping 2 gives 1=b;2=$$$;.
                if(!(given_ans[k].toString().equals(""))){attempted++;AnsSheet=AnsSheet+String.valueOf(k)+"="+given_ans[k]+";";} else{AnsSheet=AnsSheet+String.valueOf(k)+"=$$$;";unanswered++;}
                // A blank answer never equals a non-empty correct answer, so it counts as
                // incorrect; the marks equal the correct count out of 100.
                if(given_ans[k].toString().equals(arr_c_ans[k].toString())){correct_ans++;}else{incorrect_ans++;}
            }
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy");
            // The date is stored as day/month/year text taken from the device clock.
            String strDate =  mdformat.format(calendar.getTime());
            String safeTestId=test_id.toString().replace("'","''");
            // Score row: test_id has its quotes doubled, the attempted count and correct count go
            // in as numbers, and the totals are fixed at 100.
            String query="INSERT INTO "+quoteIdentifier("reg_"+reg_no.toString()+"_ctest")+"(test_id,test_date,q_attempted,q_total,q_ans_correct,q_mark_obtained,q_total_marks,q_result_status,q_remarks,test_status) VALUES  ('"+safeTestId+"','"+strDate.toString()+"',"+String.valueOf(attempted)+",'100',"+String.valueOf(correct_ans)+",'"+String.valueOf(correct_ans)+"','100','ASSSSED','','COM')";
            ExecuteQuery(query);
            // Quotes inside the answer text are doubled, so the whole sheet stays one SQL string
            // literal.
            AnsSheet=AnsSheet.replace("'","''");
            query="INSERT INTO "+quoteIdentifier("reg_"+reg_no.toString()+"_savedanswersheet")+" (test_id,test_saved_answer_sheet) VALUES ('"+safeTestId+"','"+AnsSheet.toString()+"')";
            ExecuteQuery(query);
            Log.e("savedanssheet",AnsSheet.toString());
            result_msg="YOUR TEST HAS BEEN SUBMITTED.\n YOUR TEST RESULT IS:"+"\n\nYOU HAVE SECURED "+String.valueOf(correct_ans)+" Marks/100 Marks"+"\n\nYOU HAVE ATTEMPTED:"+String.valueOf(attempted)+"\n\nYOU HAVE UNANSWERED:"+String.valueOf(unanswered)+"\n\nTHANK YOU FOR TAKING THE TEST!";
            // On failure z holds the connection message, or stays empty when only an exception
            // occurred.
            if(!isSuccess){result_msg="YOUR TEST COULD NOT BE SUBMITTED. "+z;}
        }
        /**
         * Bracket-quotes a SQL Server identifier and doubles any closing bracket, so a]b becomes
         * [a]]b].
         */
        private String quoteIdentifier(String name)
        {
            return "[" + name.replace("]", "]]") + "]";
        }
    }
}
