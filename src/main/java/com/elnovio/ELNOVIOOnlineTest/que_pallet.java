package com.elnovio.ELNOVIOOnlineTest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

public class que_pallet extends Activity {

    /**
     * Filled by the background task; it must be present before the first B2 press.
     */
    public String[]  LstQ;
    /**
     * Stays false until a B2 press has parsed a non-null LstQ.
     */
    public boolean Que_Loaded;
    /**
     * Counts B3 presses; the B2 listener declares its own local idx.
     */
    int idx = 0;
    /**
     * Fifteen slots, with slot 0 unused. A fifteenth match of a marker writes past the end and is
     * caught per line.
     */
    public String[] arrQue  = new String[15];
    public String[] arrAns  = new String[15];
    public String[] arrCAns  = new String[15];
    public String[] arrMark  = new String[15];
    public String[] Options;
    /**
     * After the first parse, idxQ is reset to 0, so the first forward step shows slot 1.
     */
    public int idxQ = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_que_pallet);
        final Button B1 = (Button) findViewById(R.id.button);
        final Button B2 = (Button) findViewById(R.id.button2);
        final Button B3 = (Button) findViewById(R.id.button3);
        final TextView txt = (TextView) findViewById(R.id.txt);
        final RadioButton o1 = (RadioButton) findViewById(R.id.ch1);
        final RadioButton o2 = (RadioButton) findViewById(R.id.ch2);
        final RadioButton o3 = (RadioButton) findViewById(R.id.ch3);
        final RadioButton o4 = (RadioButton) findViewById(R.id.ch4);
        final RadioButton o5 = (RadioButton) findViewById(R.id.ch5);


        B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps idxQ at 1 or more, so slot 0 is never shown.
                if (idxQ <= 1) return;
                idxQ = idxQ-1;
                // String.valueOf on an empty slot yields the text "null", which then becomes the
                // first option.
                String tmpanswers = String.valueOf(arrAns[idxQ]);
                Log.e("ANSINDEX:", "kimmat:" +tmpanswers);
                // copyOf pads or truncates to exactly five options. For example, "a;b;c" becomes
                // [a, b, c, null, null], so the last two buttons get null text.
                Options = Arrays.copyOf(tmpanswers.split(";"), 5);
                o1.setText(Options[0]);o2.setText(Options[1]);o3.setText(Options[2]);o4.setText(Options[3]);o5.setText(Options[4]);
                txt.setText(arrQue[idxQ]);
            }
        });


        B2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = 1;
                String line_text = "";
                int arrQueIdx = 1, arrAnsIdx = 1, arrCAnsIdx = 1, arrMarkIdx = 1;

             if(Que_Loaded==false) {
                 for (idx = 1; idx < 26; idx++) {
                     try {
                         // The four markers are checked independently, so one line can feed
                         // several arrays. replace removes every occurrence of the marker, not
                         // just the first.
                         if (LstQ[idx].contains("Question_")) {
                             line_text = LstQ[idx].replace("Question_", "");
                             arrQue[arrQueIdx] = line_text;

                             Log.e("question:","Question NO:" + line_text);
                             Log.e("question:","Question INDDEX" + arrQue[1]);

                             arrQueIdx++;

                         }
                         if (LstQ[idx].contains("Ans_:")) {
                             line_text = LstQ[idx].replace("Ans_:", "");
                             arrAns[arrAnsIdx] = line_text;

                             Log.e("question:","Ans:_" + line_text);
                             arrAnsIdx++;
                         }
                         if (LstQ[idx].contains("c_ans:")) {
                             line_text = LstQ[idx].replace("c_ans:", "");
                             arrCAns[arrCAnsIdx] = line_text;

                             Log.e("question:","C_Ans:" + line_text);
                             arrCAnsIdx++;
                         }
                         if (LstQ[idx].contains("mark_:")) {
                             line_text = LstQ[idx].replace("mark_:", "");
                             arrMark[arrMarkIdx] = line_text;

                             Log.e("question:","Mark_:" + line_text);
                             arrMarkIdx++;
                         }
                     }catch (Exception e)
                     {
                         Log.e("FATAL EXCEPTION:", "FATAL:"+ e.toString());
                     }
                 }
                 // If LstQ was still null, parsing is retried on the next press rather than marked
                 // done.
                 Que_Loaded = LstQ != null;
                 idxQ = 0;
             }
             else
             {
                 // Stops at the array end or at the first unfilled slot, so a forward step never
                 // shows a null question.
                 if (idxQ + 1 >= arrQue.length || arrQue[idxQ + 1] == null) return;
                 idxQ = idxQ+1;
                 Log.e("ANSINDEX:","ANSINDEX:"+arrAns[idxQ]);
                 String tmpanswers = String.valueOf(arrAns[idxQ]);
                 Log.e("ANSINDEX:", "kimmat:" +tmpanswers);
                 Options = Arrays.copyOf(tmpanswers.split(";"), 5);
                 o1.setText(Options[0]);o2.setText(Options[1]);o3.setText(Options[2]);o4.setText(Options[3]);o5.setText(Options[4]);
                 txt.setText(arrQue[idxQ]);
             }


            }
        });


        B3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count flashes in txt, but the same click clears it a few lines later.
                idx = idx + 1;
                txt.setText(String.valueOf(idx));

                String webAddress = "http://questions.example/ppb_1.txt";
                // The download is asynchronous. Clearing txt and relabelling B3 below happen at
                // once, not when the file has arrived.
                new QuePalletReadTextFile(que_pallet.this, txt).execute(webAddress);

                txt.setText("");
                B3.setText("load complete");
            }
        });



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_que_pallet, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
