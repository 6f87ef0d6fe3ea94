/*
 * Downloads a text file on a background thread and hands its lines to MainActivity by writing the
 * activity's lst, it and LstQ fields directly. Each line is appended to lst and to a string in
 * which every line is preceded by a newline. That string is then split into LstQ, and after the
 * task ends it is put into the given text view and then cleared.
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

class ReadTextFileTask extends AsyncTask<String, Integer, String> {
    final MainActivity activity;
    public Globals g;
   
    private TextView textViewToSet;
    public String[] SArray;
    public ReadTextFileTask(MainActivity activity) {
        this.activity = activity;
        
        this.g=new Globals();
        
    }
    /**
     * Only this constructor sets the text view that onPostExecute writes to.
     */
    public ReadTextFileTask(MainActivity activity,TextView descriptionTextView) {
        this.activity = activity;
        
        this.g=new Globals();
        this.textViewToSet = descriptionTextView;
    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected String doInBackground(String... params) {
    	 String URL1;
    	
         URL1="http://questions.example/ppb_1.txt";
    	String TextContent="";
    	URL url;
 		try {
 			url = new URL(URL1);

 			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
 		      String line;
 		      while (( line= in.readLine()) != null) {
 		    	  
 		    	// Adding the newline before each line leaves element 0 of the later split empty,
 		    	// which is why MainActivity starts parsing at index 1.
 		    	TextContent+="\n";
 		    	TextContent+=line;
 		    	activity.lst.add(line);
 		      }
 		      
 		      in.close();
 		   activity.it = activity.lst.iterator();
 	                               }
 	catch (MalformedURLException e) {
 		Log.e("","saturday:"+e.toString());
 	}
 	catch (IOException e) {
 		Log.e("","saturday:"+e.toString());
 	}
 	catch (Exception e) {
 		Log.e("","saturday:"+e.toString());
 	}
 	
 	try{
 		
 		
 		activity.LstQ=TextContent.split("\n", 700);
 	}
 	catch (Exception e) {
 		Log.e("e","arrray ma bhul:"+e.toString());
 	}
 	
 	return TextContent;
    }

    protected void onProgressUpdate() {
 }

    @Override
    protected void onPostExecute(String result) {
    	textViewToSet.setText(result);
        textViewToSet.setText("");
    	}
    
}
