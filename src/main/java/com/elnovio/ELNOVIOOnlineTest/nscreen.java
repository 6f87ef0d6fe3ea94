/*
 * Question viewer: the load button starts NscreenReadTextFile, which fills the public arrays from
 * a worker thread. The next and previous buttons move idxQ through arrQue and show that segment in
 * bTxt. Load sets idxQ to 0 right away, before the download ends. A next press before the arrays
 * arrive throws on the null arrQue, and the error is caught and logged.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class nscreen extends ActionBarActivity {

    /**
     * All these arrays are assigned by NscreenReadTextFile; only arrQue is read in this activity.
     */
    public String[]  LstQ;
    public boolean Que_Loaded;
    int idx = 0;
    public String[]  arrQue, arrAns, arrCAns, arrMark, Options;
    /**
     * Starts at 1, but the load button resets it to 0.
     */
    public int idxQ = 1;
    public String[]  pa, pc, pm, pq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nscreen);
        final Button aloadcmd = (Button) findViewById(R.id.acmdload);
        final Button anextcmd = (Button) findViewById(R.id.acmdnext);
        final Button aprevcmd = (Button) findViewById(R.id.acmdprev);
        final TextView aTxt = (TextView) findViewById(R.id.atxt);
        final TextView bTxt = (TextView) findViewById(R.id.btxt);
        final TextView intTxt = (TextView) findViewById(R.id.txtint);







        aloadcmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webAddress = "http://questions.example/ppb_1.txt";
                // The task runs asynchronously, so the lines below execute before any data is
                // present.
                new NscreenReadTextFile(nscreen.this, bTxt).execute(webAddress);
                idxQ = 0;
                String vnumber = String.valueOf(idxQ);
                // intTxt shows the index only at load time; next and previous do not update it.
                intTxt.setText(vnumber);
            }
        });

        anextcmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The index changes before the access. At the last index N-1, next sets idxQ
                    // to N and throws, and a later previous press returns to N-1.
                    idxQ = idxQ+1;


                    // arrQue[0] is the text before the first "Question_" marker, so index 1 is the
                    // first question.
                    bTxt.setText(arrQue[idxQ]);
                }catch(Exception e){
                    Log.e("exception:","aloadnext:" + e.toString());
                }
            }
        });


        aprevcmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // There is no lower bound: pressing at 0 leaves idxQ at -1, and the next press
                    // throws.
                    idxQ = idxQ-1;

                    bTxt.setText(arrQue[idxQ]);
                }catch(Exception e){
                    Log.e("error:", "prevcmd" + e.toString());
                }
            }
        });




    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nscreen, menu);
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
