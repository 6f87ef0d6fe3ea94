/*
 * Downloads one question text file on a worker thread and builds a single string from its lines.
 * It then splits that string into arrays and writes them straight onto the owning nscreen
 * activity. Read failures are only logged, so the splits may run on whatever text was gathered,
 * possibly an empty string. The params passed to execute are never read.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class NscreenReadTextFile extends AsyncTask <String, Integer, String> {

    /**
     * Owning activity; its public arrays are assigned from the background thread.
     */
    final nscreen outer;
    public NscreenReadTextFile(nscreen outer) {
        super();
        this.outer = outer;
    }

    /**
     * Only the two-argument constructor sets this view, and onPostExecute uses it.
     */
    private TextView textViewToSet;

    public NscreenReadTextFile(nscreen outer, TextView descriptionTextView) {
        super();
        this.outer = outer;
        textViewToSet=descriptionTextView;
    }

    @Override
    protected String doInBackground(String... params) {
        // result and rtxt are built the same way; the preview question split reads rtxt and the
        // others read result.
        String result ="";
        String rtxt="";
        try {
            URL url = new URL("http://questions.example/ppb_1.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line is prefixed with a newline, so the text starts with "\n" and the first
                // element of the newline split is empty.
                result = result + "\n";
                rtxt = rtxt + "\n";
                result = result + line;
                rtxt = rtxt + line;
            }
            in.close();
        } catch (MalformedURLException e) {
            Log.e("", "saturday:"+e.toString());
        } catch (IOException e) {
            Log.e("", "saturday:"+e.toString());
        }
        catch (Exception e) {
            Log.e("", "saturday:"+e.toString());
        }


        try{
            outer.LstQ = result.split("\n",700);
            // With a marker split, element 0 is the text before the first marker, and element i
            // runs from the i-th marker to the next one. So each question segment also carries its
            // answer, correct-answer and mark lines.
            outer.arrQue = result.split("Question_", 700);
            outer.arrAns = result.split("Ans_:",700);
            outer.arrCAns = result.split("c_ans:",700);
            outer.arrMark = result.split("mark_:",700);

            //preview array bhiri raha hu
            outer.pq = rtxt.split("Question_",200);
            outer.pa = result.split("Ans_:",200);
            outer.pc = result.split("c_ans:",200);
            outer.pm = result.split("mark_:",100);



        }catch(
                Exception e)

        {
            Log.e("e", "arrray ma bhul:" + e.toString());
        }


        // The returned string is passed to onPostExecute on the UI thread.
        return result;
    }

    protected void onProgressUpdate() {
        //called when the background task makes any progress

    }

    @Override
    protected void onPreExecute() {
        //called before doInBackground() is started
    }

    @Override
    protected void onPostExecute(String result) {
        //called when the background task ends
        textViewToSet.setText(result);
        textViewToSet.setText("");
    }
};
