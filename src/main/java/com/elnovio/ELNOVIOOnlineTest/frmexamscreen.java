/*
 * Runs a timed 100-question multiple-choice exam. Question texts, option lists and correct answers
 * arrive as three delimited intent extras, are split into arrays indexed from 1, and are shown one
 * at a time by setQuestion. The Save button stores the chosen option in given_ans and given_ans_id
 * before moving on, and the palette dialog jumps back to any question already reached. A
 * java.util.Timer drives a countdown whose ticks are posted to the UI thread through mHandler.
 * Unpaid users are interrupted every tenth save by an ad that pauses the countdown, and at
 * question 30 by an upgrade prompt. The back, submit, time-up and upgrade paths all run
 * CheckLogin, which scores the answers, writes them to SQL Server over JDBC and shows the result
 * before closing the activity.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements RewardedVideoAdListener so the rewarded-ad callbacks below can pause and restart the
 * countdown around ad playback.
 */
public class frmexamscreen extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Placeholders only: onCreate replaces these three arrays with the results of splitting the
     * QS, ANS and C_ANS extras, so their real lengths follow the input. Element 0 holds the text
     * before the first marker, and questions live at 1 to 100.
     */
    String[] arr_secondfold = new String[105];
    String[] arr_ans = new String[105];
    String[] arr_c_ans = new String[105];
    /**
     * Chosen option text per question, indexed 1 to 100 with slot 0 unused; empty means
     * unanswered. SubmitTest compares these texts with the correct answers and writes them to the
     * answer sheet.
     */
    CharSequence[] given_ans = new CharSequence[105];
    String secondfold, ans, c_ans;
    TextView txtq;
    RadioGroup rg;
    String reg_no, full_name, test_id;
    Connection con;
    private RewardedVideoAd mRewardedVideoAd;
    String ad_string = "";
    /**
     * While true, onCreate assigns both ad unit ids, the rewarded one and the interstitial one
     * used as fallback.
     */
    boolean test_mode = true;
    TextView test_time;
    /**
     * Countdown state in minutes:seconds form, read and rewritten on every tick; onCreate replaces
     * the default with the test_time extra plus ":00". fee_status decides whether ads and the
     * 30-question limit apply.
     */
    String txt_time = "120:00", fee_status = "";
    String int_ad = "";
    /**
     * Tick period in milliseconds, used by every countdown schedule in this class.
     */
    long NOTIFY_INTERVAL = 1000;
    CheckLogin cl;
    RadioButton opt1, opt2, opt3, opt4;
    String result_msg = "";
    /**
     * Highest question index the Save button has advanced to; the palette lists the questions
     * below it and allows a jump to it or any lower number.
     */
    int max_que_reached = 1;
    /**
     * Set false when a rewarded video starts and true when its reward is granted, so
     * onRewardedVideoAdClosed can tell an early close from a finished video.
     */
    boolean videoWatched = false;
    /**
     * Checked RadioButton id per question, -1 when none, so setQuestion can restore the selection
     * when a question is revisited.
     */
    int[] given_ans_id = new int[105];
    /**
     * Index of the question on screen; onCreate also borrows it as a loop counter before setting
     * it to 1.
     */
    int q = 0;
    /**
     * Save presses over the whole session; every tenth press triggers the unlock prompt for unpaid
     * users.
     */
    int click_times = 0;
    /**
     * Used by onCreate, the ad callbacks, the tick and CheckLogin. A cancelled java.util.Timer
     * cannot be scheduled again, so each resume after a pause creates a new one.
     */
    Timer mTimer = null;
    /**
     * Created with the activity on the UI thread, so Runnables the timer posts here can update
     * views.
     */
    public Handler mHandler = new Handler();

    /**
     * Shows question questionIndex and makes it current. The ANS entry for that index must split
     * on ";" into at least four parts, otherwise the option lookups go out of range; e.g.
     * "Red;Blue;Green;Pink" fills opt1 to opt4 in that order.
     */
    public void setQuestion(int questionIndex) {
        rg = (RadioGroup) findViewById(R.id.rgrp);
        txtq = (TextView) findViewById(R.id.txtq);
        opt1 = (RadioButton) findViewById(R.id.opt1);
        opt2 = (RadioButton) findViewById(R.id.opt2);
        opt3 = (RadioButton) findViewById(R.id.opt3);
        opt4 = (RadioButton) findViewById(R.id.opt4);
        q = questionIndex;
        txtq.setText(arr_secondfold[q].toString());
        String[] ans_opt = arr_ans[q].split(";");
        opt1.setText(ans_opt[0]);
        opt2.setText(ans_opt[1]);
        opt3.setText(ans_opt[2]);
        opt4.setText(ans_opt[3]);
        // The same group serves every question, so the previous check is cleared first and then
        // the saved id, if any, is restored.
        rg.clearCheck();
        if (given_ans_id[q] != -1) {
            rg.check(given_ans_id[q]);
        }
    }

    /**
     * Replaces normal back navigation with a confirmation. Only Yes leaves, by running a new
     * CheckLogin whose onPostExecute cancels the countdown and finishes the activity; the dialog
     * is not cancelable, so one button must be chosen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
        al.setTitle("Quit?");
        al.setMessage("You're on the exam screen, you are not recommended to navigate back way. If you navigate back, your test will be stopped  and submitted finally. Quit the test?");
        al.setCancelable(false);
        al.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CheckLogin ck = new CheckLogin(frmexamscreen.this);
                ck.execute();
            }
        });
        al.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        al.create().show();

    }

    /**
     * Reads the session extras, starts the countdown, wires the four buttons, starts loading a
     * rewarded ad and shows question 1. The question arrays are split only at the end, so nothing
     * here may display a question before that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmexamscreen);
        setTitle("App By: Developed By Alex Sample");
        full_name = getIntent().getStringExtra("full_name");
        reg_no = getIntent().getStringExtra("reg_no");
        test_id = getIntent().getStringExtra("test");
        ad_string = "REWARDED_AD_UNIT_ID";
        if (test_mode) {
            ad_string = "REWARDED_AD_UNIT_ID";
            int_ad = "INTERSTITIAL_AD_UNIT_ID";
            Log.i("TEST_MODE", "yupp");
        }
        fee_status = getIntent().getStringExtra("fee_status");
        test_time = (TextView) findViewById(R.id.txttime);
        // The extra holds minutes only; e.g. "120" becomes txt_time "120:00" two lines below, and
        // the first tick turns it into "119:59".
        txt_time = getIntent().getStringExtra("test_time").toString();
        test_time.setText(txt_time.toString());
        txt_time = test_time.getText().toString() + ":00";


        cl = new CheckLogin(this);
        // mTimer is still null when the activity is first created, so the else branch builds the
        // Timer.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // schedule task
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 2000, NOTIFY_INTERVAL);

        // Running one task directly posts an immediate tick, so the display switches from the raw
        // minutes to the first m:ss value without waiting for the 2-second delay.
        final TimeDisplayTimerTask TD = new TimeDisplayTimerTask();
        TD.run();
        Button cmdsavenext = (Button) findViewById(R.id.cmdsave);
        Button qpallet = (Button) findViewById(R.id.cmdqpallet);
        Button cmdclear = (Button) findViewById(R.id.cmdclear);
        Button cmdsubmittest = (Button) findViewById(R.id.cmdsubmittest);
        // Marks questions 1 to 100 as unanswered, with -1 for no checked id and empty text; slot 0
        // is left untouched.
        q = 1;
        while (q <= 100) {
            given_ans_id[q] = -1;
            q = q + 1;
        }
        q = 1;
        while (q <= 100) {
            given_ans[q] = "";
            q = q + 1;
        }

        // Submit asks for confirmation, stops the countdown and hands scoring and upload to a new
        // CheckLogin.
        cmdsubmittest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
                al.setMessage("Are you sure wish to submit test? After submitting this test would be considered as submitted? Submit?");
                al.setCancelable(true);
                al.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTimer.cancel();
                        CheckLogin ck = new CheckLogin(frmexamscreen.this);
                        ck.execute();
                    }
                });
                al.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog as = al.create();
                as.show();
            }
        });
        // Clear only unchecks the options on screen; the stored answer stays until the next Save
        // press, which then records the question as unanswered.
        cmdclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rg = (RadioGroup) findViewById(R.id.rgrp);
                rg.clearCheck();
            }
        });
        // Builds comma-separated lists of questions 1 to max_que_reached-1, split by whether
        // given_ans is empty, then offers a jump. E.g. with max_que_reached 4 and only question 2
        // answered, the message shows unanswered ",1,3" and attempted ",2"; question 4 is not
        // listed but can still be entered.
        qpallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unAQues = "";
                String AQues = "";
                for (int i = 1; i < max_que_reached; i = i + 1) {
                    if (given_ans[i].toString().equals("")) {
                        unAQues = unAQues.toString() + "," + String.valueOf(i);
                    } else {
                        AQues = AQues.toString() + "," + String.valueOf(i);
                    }
                }
                String unAnsweredHeader = "UNANSWERED QUESTIONS TILL NOW: ";
                if (unAQues.toString().equals("")) {
                    unAQues = unAQues.toString() + "<No Questions were left unanswered till now.>\n\n\n";
                } else {
                    unAQues = unAnsweredHeader + unAQues;
                }
                String answeredHeader = "ATTEMPTED QUESTIONS TILL NOW: ";
                AQues = answeredHeader + AQues;
                // The attempted list always starts with its header, so a value equal to the bare
                // header means no listed question was answered.
                if (AQues.toString().equals(answeredHeader)) {
                    AQues = answeredHeader.toString() + "<No Questions were answered.>\n\n\n";
                }
                if (AQues.toString().equals("")) {
                    AQues = answeredHeader.toString() + "<You have not attempted any question yet.>\n\n\n";
                }
                AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
                al.setMessage(unAQues + "\n\n\n" + AQues + "\n\n\n\nENTER THE QUESTION NO:");
                final EditText qno = new EditText(frmexamscreen.this);
                qno.setInputType(InputType.TYPE_CLASS_NUMBER);
                al.setView(qno);
                al.setCancelable(true);
                al.setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (qno.getText().toString().trim().equals("")) {
                            Toast.makeText(frmexamscreen.this, "No question no. entered.", Toast.LENGTH_LONG).show();
                        } else {
                            // 0 and numbers above max_que_reached are turned away with a toast;
                            // any other number becomes the current question.
                            int qsno = Integer.valueOf(qno.getText().toString());
                            if (qsno == 0) {
                                Toast.makeText(frmexamscreen.this, "INVALID QUESTION NUMBER!!", Toast.LENGTH_LONG).show();
                            } else {
                                if (qsno > max_que_reached) {
                                    Toast.makeText(frmexamscreen.this, "Entered question no. not visited yet/ not reached.", Toast.LENGTH_LONG).show();
                                } else {
                                    setQuestion(Integer.valueOf(qno.getText().toString()));
                                }
                            }
                        }
                    }
                });
                AlertDialog alert = al.create();
                alert.show();
            }
        });

        // Records the current choice, runs the unpaid-user checks, then advances one question.
        // After question 100 the index wraps: q is set to 0 here and incremented to 1 below.
        cmdsavenext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_times++;
                rg = (RadioGroup) findViewById(R.id.rgrp);
                // -1 means no option is checked; the question is then stored as unanswered,
                // overwriting any earlier answer to it.
                int sel_opt = rg.getCheckedRadioButtonId();
                if (sel_opt != -1) {
                    RadioButton choice = (RadioButton) findViewById(sel_opt);
                    given_ans_id[q] = sel_opt;
                    // The option's display text is stored, and SubmitTest compares this text with
                    // the C_ANS entry, so a correct answer must match the option text exactly.
                    given_ans[q] = choice.getText();
                    Log.e("GIVENANSIS:", given_ans[q].toString());
                } else {
                    given_ans_id[q] = -1;
                    given_ans[q] = "";
                }
                if (q == 100) {
                    q = 0;
                }
                // Unpaid users get the unlock dialog on presses 10, 20, 30 and so on. The count is
                // of presses, not questions, so revisiting through the palette and saving again
                // still counts.
                if (!fee_status.toString().toLowerCase().equals("paid")) {
                    if (click_times % 10 == 0) {//IF NOT PAID
                        // Without a connection the activity is closed and the rest of this
                        // handler, including the advance to the next question, is skipped.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        boolean isConnected = Globals.isConnected(connectivityManager);
                        if (!isConnected) {
                            Toast.makeText(frmexamscreen.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        final InterstitialAd mInterstitialAd = new InterstitialAd(frmexamscreen.this);

                        mInterstitialAd.setAdUnitId(int_ad.toString());
                        final AdRequest adRequest = new AdRequest.Builder().build();
                        AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
                        al.setMessage("UNLOCK next 10 questions? Tap UNLOCK to see next questions. Your exam time may be paused!!");
                        al.setCancelable(false);
                        al.setPositiveButton("UNLOCK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A loaded rewarded video is preferred, and onRewarded restarts
                                // the countdown after it. Otherwise an interstitial is requested,
                                // shown as soon as it loads, and closing it offers a resume
                                // dialog.
                                if (mRewardedVideoAd.isLoaded()) {

                                    // The countdown is paused while the ad plays; onRewarded later
                                    // starts a new Timer.
                                    mTimer.cancel();
                                    mRewardedVideoAd.show();
                                } else {

                                    mInterstitialAd.loadAd(adRequest);
                                    // The listener is attached right after loadAd; onAdLoaded
                                    // stops the countdown and shows the ad once it is ready.
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            final AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
                                            al.setMessage("YOU CAN NOW RESUME THE TEST.");
                                            // Dismissing the resume dialog, by back or a tap
                                            // outside, creates a fresh Timer because the cancelled
                                            // one cannot be reused, and posts one tick at once.
                                            al.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    mTimer = new Timer();
                                                    mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 2000, NOTIFY_INTERVAL);

                                                    final TimeDisplayTimerTask TD = new TimeDisplayTimerTask();
                                                    TD.run();
                                                }
                                            });
                                            al.setCancelable(true);
                                            AlertDialog ad = al.create();
                                            ad.show();
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            if (mInterstitialAd.isLoaded()) {
                                                mTimer.cancel();
                                                mInterstitialAd.show();
                                            }
                                        }
                                    });

                                }
                            }
                        });
                        AlertDialog alert = al.create();
                        alert.show();
                    }
                }
                q = q + 1;
                // For unpaid users the upgrade prompt appears once the next index reaches 30. This
                // comparison is case-sensitive, while the ad check above lowercases fee_status
                // first.
                if (!fee_status.toString().equals("paid")) {
                    if (q >= 30) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(frmexamscreen.this);
                        ab.setTitle("Upgrade to Pro");
                        ab.setMessage("You've reached upto 30 Questions or more. Explore and try next more Questions? Then download our Pro version with unlimited access at Just Rs. 200/-(Discounted Limited Period Offer). Features of Pro version are:\n\n* No advertisements at All. \n\n * Full access to 1000 questions of all two subjects of ELNOVIO.\n\n * Real time experience of ELNOVIO exam.\n\n * The MOST IMPORTANT QUESTIONS WITH THEIR SOLUTIONS that may be asked in ELNOVIO exam.\n\n * NOTE:If you purchase this APP, through NEFT, you just need to pay Rs. 200/- or if you purchase this APP from PlayStore, you need to pay Rs. 200/-(Discounted Limited Period Offer), for more info call: +915550100000.\n\n* INSTANT Exam result.\n\n * 1000 test questions in just Rs. 200/-(Discounted Limited Period Offer) is very affordable.\n\nUPGRADE TO PRO to have complete subject test.");
                        ab.setCancelable(false);
                        ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the store app through the market scheme and falls back to
                                // the web listing when no activity handles it. Either way Save is
                                // disabled and the test is submitted.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ELNOVIO.ELNOVIOProOnlineTest")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ELNOVIO.ELNOVIOProOnlineTest")));
                                }
                                cmdsavenext.setEnabled(false);
                                mTimer.cancel();
                                CheckLogin ck = new CheckLogin(frmexamscreen.this);
                                ck.execute();
                            }
                        });
                        ab.create().show();
                    }
                }
                // E.g. advancing from 7 to 8 with max_que_reached at 7 raises it to 8, which lets
                // the palette reach question 8. Wrapping from 100 to 1 never lowers it.
                if (q > max_que_reached) {
                    max_que_reached = q;
                }
                setQuestion(q);
            }
        });


        // Registers this activity as the rewarded-ad listener and starts the first load early, so
        // a video may be ready by the tenth save.
        MobileAds.initialize(frmexamscreen.this, ad_string.toString());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(frmexamscreen.this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        Intent i1 = getIntent();
        secondfold = i1.getStringExtra("QS");
        ans = i1.getStringExtra("ANS");
        c_ans = i1.getStringExtra("C_ANS");
        // Each extra is split on its marker, and the text before the first marker lands at index
        // 0, so question n is at index n. E.g. "question_A?question_B?" gives ["", "A?", "B?"].
        arr_secondfold = secondfold.split("question_");
        arr_ans = ans.split("ans_");
        arr_c_ans = c_ans.split("c_ans_");
        q = 1;
        setQuestion(q);
        // Index 100 must exist, so QS needs at least 100 markers; with fewer, this line throws an
        // index-out-of-range exception.
        Log.e("QUESSS", arr_secondfold[100].toString());
    }

    /**
     * Stops the countdown so no more ticks are posted after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Requests a rewarded video under ad_string. Exceptions from the request are only logged;
     * whether a video is ready is checked later with isLoaded.
     */
    private void loadRewardedVideoAd() {

        try {
            mRewardedVideoAd.loadAd(ad_string.toString(),
                    new AdRequest.Builder().build());
        } catch (Exception ae) {
            Log.e("aderror", ae.toString());
        }
    }

    /**
     * Called when the reward is granted: marks the video as watched and shows a resume dialog
     * whose dismissal starts a new Timer and posts an immediate tick.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        videoWatched = true;
        AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
        al.setMessage("YOU CAN NOW RESUME THE TEST.");
        al.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 2000, NOTIFY_INTERVAL);

                final TimeDisplayTimerTask TD = new TimeDisplayTimerTask();
                TD.run();
            }
        });
        al.setCancelable(true);
        AlertDialog ad = al.create();
        ad.show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * If the video closed before the reward, the user is asked to watch again, with the same
     * rewarded-then-interstitial fallback as the Save handler. videoWatched is then forced true
     * and a new video requested, so the next playback must reset the flag in
     * onRewardedVideoStarted before another early close is detected.
     */
    @Override
    public void onRewardedVideoAdClosed() {

        if (!videoWatched) {
            final InterstitialAd mInterstitialAd = new InterstitialAd(frmexamscreen.this);

            mInterstitialAd.setAdUnitId(int_ad.toString());
            final AdRequest adRequest = new AdRequest.Builder().build();
            AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
            al.setMessage("YOU HAVEN'T WATCHED THE WHOLE VIDEO.\n\n OR \n\n Purchase Full version and get 1000 questions online and all test facilities without any ad at just Rs. 200/-(Discounted Limited Period Offer)");
            al.setCancelable(false);
            al.setPositiveButton("WATCH", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mRewardedVideoAd.isLoaded()) {

                        mRewardedVideoAd.show();
                    } else {

                        mInterstitialAd.loadAd(adRequest);
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                final AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
                                al.setMessage("YOU CAN NOW RESUME THE TEST.");
                                al.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mTimer = new Timer();
                                        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 2000, NOTIFY_INTERVAL);

                                        final TimeDisplayTimerTask TD = new TimeDisplayTimerTask();
                                        TD.run();
                                    }
                                });
                                al.setCancelable(true);
                                AlertDialog ad = al.create();
                                ad.show();
                            }

                            @Override
                            public void onAdLoaded() {
                                if (mInterstitialAd.isLoaded()) {
                                    mTimer.cancel();
                                    mInterstitialAd.show();
                                }
                            }
                        });

                    }
                }
            });
            AlertDialog alert = al.create();
            alert.show();
        }
        videoWatched = true;
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    /**
     * Pauses the countdown whenever a rewarded video opens, from either unlock path.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        mTimer.cancel();
    }

    /**
     * Clears the watched flag at the start of each playback so a close without reward can be
     * detected.
     */
    @Override
    public void onRewardedVideoStarted() {
        videoWatched = false;
    }

    /**
     * Each run posts one countdown step to mHandler, so txt_time and the views change only on the
     * UI thread. At 0:00 it cancels the timer and shows a non-cancelable dialog whose button
     * submits the test. Otherwise it subtracts one second, borrowing a minute when seconds are 0:
     * "5:00" becomes "4:59" and "4:10" becomes "4:09".
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String[] time = txt_time.split(":");
                    int mins = Integer.valueOf(time[0]);
                    int sec = Integer.valueOf(time[1]);
                    if (mins == 0 && sec == 0) {
                        final AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
                        al.setTitle("TIME UP!");
                        al.setCancelable(false);
                        al.setMessage("Sorry, Your time is over. Your answers has been saved. Tap to view your result");
                        al.setPositiveButton("DONE!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckLogin cl = new CheckLogin(frmexamscreen.this);
                                cl.execute();
                            }
                        });
                        test_time.setText("Time Remaining: TIME OVER!");
                        mTimer.cancel();
                        al.create().show();
                        return;
                    }
                    if (sec == 0) {
                        sec = 60;
                        mins = mins - 1;
                    }
                    sec = sec - 1;
                    // Single-digit seconds get a leading zero so txt_time keeps the m:ss form that
                    // the split above parses.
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
     * Submits the exam: onPreExecute shows a blocking spinner, doInBackground scores and writes
     * the results through SubmitTest, and onPostExecute shows result_msg and finishes the
     * activity. An AsyncTask can be executed only once, so each exit path creates a new instance.
     */
    public class CheckLogin extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Set true at the start of SubmitTest and false by any failed query; z carries the reason
         * shown with a failure.
         */
        Boolean isSuccess = false;
        String enteredpass = "";
        String qno, v_table, v_fieldname, v_wherefield, v_wherevalue;
        /**
         * Server, database and credentials used to connect; each query method reassigns them
         * before connecting.
         */
        String ip = "dbserver.example", db = "elnovio", un = "dbuser", pass = "DB_PASSWORD";
        String secondfold, ans, c_ans;
        boolean pass_correct = false, invalid_email = false, v_numvalueincluded;
        final ProgressDialog progressDialog = new ProgressDialog(frmexamscreen.this);
        Context cs = null;

        /**
         * Checks connectivity as soon as the task is built. Without a connection it closes the
         * activity and moves the task to the background, even though the caller may still execute
         * the task.
         */
        CheckLogin(Context cs) {
            this.cs = cs;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = Globals.isConnected(connectivityManager);
            if (!isConnected) {
                Toast.makeText(frmexamscreen.this, "YOU ARE NOT CONNECTED TO INTERNET.", Toast.LENGTH_LONG).show();
                frmexamscreen.this.finish();
                frmexamscreen.this.moveTaskToBack(true);
            }
        }

        /**
         * Shows the time-up dialog and, on DONE, calls SubmitTest directly on the UI thread
         * instead of through the task, so neither the spinner nor the result dialog appears.
         */
        public void StopTest() {

            final AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
            al.setTitle("TIME UP!");
            al.setCancelable(false);
            al.setMessage("Sorry, Your time is over. Your answers has been saved. Tap to view your result");
            al.setPositiveButton("DONE!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SubmitTest();
                }
            });
            test_time.setText("Time Remaining: TIME OVER!");
            al.create().show();

        }
        /**
         * Runs on the UI thread after SubmitTest. Cancelling the countdown here covers paths that
         * start submission without doing so, such as the back button; DONE is the only way out of
         * the result dialog, and it closes the activity.
         */
        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            mTimer.cancel();
            final AlertDialog.Builder al = new AlertDialog.Builder(frmexamscreen.this);
            al.setMessage(result_msg.toString());
            al.setPositiveButton("DONE!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            al.setCancelable(false);
            AlertDialog as = al.create();
            as.show();
        }

        @Override
        protected void onPreExecute() {
            // The spinner cannot be cancelled, so the exam screen stays blocked until the
            // submission ends.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Submitting Test... Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Log.e("shouldbe", "shown");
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
                Log.e("error here 1 : ", "SQLERROR:" + se.toString());
            } catch (ClassNotFoundException e) {
                Log.e("error here 2 : ", "SQLERROR:2:" + e.toString());
            } catch (Exception e) {
                Log.e("error here 3 : ", "SQLERROR:3:" + e.toString());
            }
            return connection;
        }

        // Wraps a table name in SQL Server brackets so it is read as one identifier.
        private String quoteName(String name) {
            // Doubling each "]" escapes it inside the brackets, e.g. reg_5]x becomes [reg_5]]x],
            // so the value cannot end the identifier early.
            return "[" + name.replace("]", "]]") + "]";
        }

        // Runs the query with each "?" bound, in order, to the given string values.
        private void ExecuteQuery(String qry, String... args) {
            ip = "dbserver.example";
            db = "elnovio";
            un = "dbuser";
            pass = "DB_PASSWORD";


            if (un.trim().equals("") || pass.trim().equals("")) {

                z = "Please enter Username and Password";
            } else {
                try {

                    // On a null connection or any exception isSuccess becomes false. Only the null
                    // case sets z, so after an exception the failure message carries an empty or
                    // earlier reason.
                    con = connectionclass(un, pass, db, ip);
                    if (con == null) {
                        z = "Check Your Internet Access!";
                        isSuccess = false;
                    } else {
                        PreparedStatement stmt = con.prepareStatement(qry);
                        for (int i = 0; i < args.length; i++) {
                            // JDBC parameters are numbered from 1, so args[0] binds the first "?".
                            stmt.setString(i + 1, args[i]);
                        }
                        stmt.executeUpdate();
                        con.close();
                    }

                } catch (Exception ex) {
                    isSuccess = false;
                    Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                }
            }
        }

        /**
         * Returns the named column from the first matching row, or the text "error" when offline,
         * when no row matches, or when connecting or querying fails, so callers must check for
         * that sentinel. With NumValueIncluded false the value is bound as a parameter; with true
         * it goes into the SQL text as it is, e.g. wherevalue 42 gives "where reg_no=42".
         */
        public String GetInfoFromTable(String table, String fieldname, String wherefield, String wherevalue, boolean NumValueIncluded) {
            ip = "dbserver.example";
            db = "elnovio";
            un = "dbuser";
            pass = "DB_PASSWORD";
            String returnval = "error";
            Boolean get_success = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = Globals.isConnected(connectivityManager);
            // When offline, the activity is closed before the sentinel is returned.
            if (!isConnected) {
                Toast.makeText(frmexamscreen.this, "YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.", Toast.LENGTH_LONG).show();
                frmexamscreen.this.finish();
                frmexamscreen.this.moveTaskToBack(true);
                returnval = "error";
            } else {
                Log.e("nowshowing", "showed");
                if (un.trim().equals("") || pass.trim().equals("")) {

                    returnval = "error";
                } else {
                    try {

                        con = connectionclass(un, pass, db, ip);
                        String query;
                        if (con != null) {
                            if (!NumValueIncluded) {
                                query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=?";
                            } else {
                                query = "select " + fieldname + " FROM " + table + " where " + wherefield + "=" + wherevalue + "";
                            }
                            Log.e("querystring:", "Querystring:" + query);
                            PreparedStatement stmt = con.prepareStatement(query);
                            if (!NumValueIncluded) {
                                stmt.setString(1, wherevalue);
                            }
                            ResultSet rs = stmt.executeQuery();
                            if (rs.next()) {
                                Log.e("nowdismissing:", "dismissed");
                                returnval = rs.getString(fieldname);
                                get_success = true;
                                con.close();
                            } else {
                                get_success = false;
                                returnval = "error";
                            }

                        }

                    } catch (Exception ex) {
                        get_success = false;
                        Log.e("doingbackground", "BACKGROUNDERROR:" + ex.toString());
                        returnval = "error";
                    }
                }
            }
            return returnval;
        }

        /**
         * Runs the whole submission off the UI thread. The returned string is ignored; the outcome
         * reaches onPostExecute through result_msg.
         */
        @Override
        protected String doInBackground(String... params) {

            SubmitTest();

            return "";
        }

        /**
         * Scores all 100 questions and writes three rows: the score into the reg_<reg_no>_ctest
         * table, the submission time as last_login in REG_DATA, and the answer sheet into
         * reg_<reg_no>_savedanswersheet. Each question is worth one mark, so the score out of 100
         * equals the number of correct answers.
         */
        public void SubmitTest() {
            ip = "dbserver.example";
            db = "elnovio";
            un = "dbuser";
            pass = "DB_PASSWORD";
            int correct_ans = 0;
            int incorrect_ans = 0;
            int unanswered = 0;
            int k = 0;
            String AnsSheet = "";
            int attempted = 0;
            isSuccess = true;
            // C_ANS must split into at least 101 entries, since index 100 is read. If only
            // questions 1 and 3 are answered, with "B" and "C", the sheet begins
            // "1=B;2=$$$;3=C;4=$$$;", attempted is 2 and unanswered is 98.
            for (k = 1; k <= 100; k++) {
                if (!given_ans[k].toString().equals("")) {
                    attempted++;
                    AnsSheet = AnsSheet + String.valueOf(k) + "=" + given_ans[k] + ";";
                } else {
                    AnsSheet = AnsSheet + String.valueOf(k) + "=$$$;";
                    unanswered++;
                }
                // An answer counts as correct only when its text exactly equals the C_ANS entry at
                // the same index; every other question adds to incorrect_ans.
                if (given_ans[k].toString().equals(arr_c_ans[k].toString())) {
                    correct_ans++;
                } else {
                    incorrect_ans++;
                }

            }
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy");
            String strDate = mdformat.format(calendar.getTime());
            // Only the table name is built from reg_no, and it is bracket-quoted; test_id and the
            // date are bound parameters, while the counts are integers written into the SQL text.
            String query = "INSERT INTO " + quoteName("reg_" + reg_no.toString() + "_ctest") + "(test_id,test_date,q_attempted,q_total,q_ans_correct,q_mark_obtained,q_total_marks,q_result_status,q_remarks,test_status) VALUES  (?,?," + String.valueOf(attempted) + ",'100'," + String.valueOf(correct_ans) + ",'" + String.valueOf(correct_ans) + "','100','ASSSSED','','COM')";
            ExecuteQuery(query, test_id.toString(), strDate.toString());
            SimpleDateFormat a_mdformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String a_strDate = a_mdformat.format(calendar.getTime());
            query = "UPDATE REG_DATA SET last_login=? WHERE reg_no=?";
            // last_login gets the date with hours and minutes, unlike the date-only test_date
            // above.
            ExecuteQuery(query, a_strDate.toString(), reg_no.toString());
            query = "INSERT INTO " + quoteName("reg_" + reg_no.toString() + "_savedanswersheet") + " (test_id,test_saved_answer_sheet) VALUES (?,?)";
            ExecuteQuery(query, test_id.toString(), AnsSheet.toString());
            Log.e("savedanssheet", AnsSheet.toString());
            result_msg = "YOUR TEST HAS BEEN SUBMITTED.\n YOUR TEST RESULT IS:\n\nYOU HAVE SECURED " + String.valueOf(correct_ans) + " Marks/" + "100" + " Marks\n\nYOU HAVE ATTEMPTED:" + String.valueOf(attempted) + "\n\nYOU HAVE UNANSWERED:" + String.valueOf(unanswered) + "\n\nTHANK YOU FOR TAKING THE TEST!\n\nUPGRADE TO PRO version for access of all 100 questions,if not already upgraded.";
            // A failure in any of the three statements replaces the score message with the failure
            // text plus z.
            if (!isSuccess) {
                result_msg = "YOUR TEST COULD NOT BE SUBMITTED. " + z;
            }
            Log.e("resultmsg", result_msg.toString());
        }
    }
}
