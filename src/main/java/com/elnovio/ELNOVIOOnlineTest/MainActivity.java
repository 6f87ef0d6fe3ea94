/*
 * Runs a two-option quiz whose questions come from a downloaded text file. The load button starts
 * ReadTextFileTask, which fills lst and LstQ on a background thread. The first Next click after
 * that parses LstQ into the arrQue, arrAns, arrCAns and arrMark arrays. Each later Next click
 * shows the question at idxQ with its first two options and moves idxQ forward, while a click on
 * textView3, or goDo, moves idxQ back. The order load, parse, show matters because the arrays hold
 * only nulls until the parsing click has run.
 */
package com.elnovio.ELNOVIOOnlineTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity {
	public int i=0;
	List<String> lst= new ArrayList<String>();
	public String[] SArray;
	Iterator<String> it;
	public String[] LstQ;
	/**
	 * Set once the parsing click has run; from then on Next only steps through questions.
	 */
	boolean Que_Loaded;
	/**
	 * Slot of the next question to show; slot 0 of each array is never filled, so idxQ runs from 1
	 * up to 6.
	 */
	public int idxQ=1;
	/**
	 * Each of these arrays holds up to five entries in slots 1 to 5, one per matching line, in
	 * file order.
	 */
	public String[] arrQue=new String[6];
	public String[] arrAns=new String[6];
	public String[] arrCAns=new String[6];
	public String[] arrMark=new String[6];
	public String[] Options;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SArray=new String[50];
		Button btn=(Button)findViewById(R.id.cmd);
		final TextView txt=(TextView)findViewById(R.id.txtname);
		final Button nextcmd=(Button)findViewById(R.id.cmdnext);
		final TextView Qtxt=(TextView)findViewById(R.id.txtQ);
		final Button button=(Button)findViewById(R.id.cmdprev);
		final RadioButton o1=(RadioButton)findViewById(R.id.opt1);
		final RadioButton o2=(RadioButton)findViewById(R.id.opt2);
		final Button PalletCmd=(Button)findViewById(R.id.cmdPallet);
		 TextView medtxt=(TextView)findViewById(R.id.textView3);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadTextFileTask tx=new ReadTextFileTask(MainActivity.this,txt);
				// The download runs on a background thread; its text reaches this screen only
				// through the fields the task writes.
				tx.execute("http://questions.example/ppb_1.txt");
				nextcmd.setText("load complete");
		}
		
		 });
		PalletCmd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				    try {
				    	
					// Opens frmtestlist with a value under the key regno; a failure to start it is
					// logged instead of ending the app.
					Intent dlg = new Intent(MainActivity.this.getApplicationContext(), frmtestlist.class);
					dlg.putExtra("regno", "10000000001");
					
					startActivity(dlg);
				} catch (Exception e) {
					Log.e("error:","ANOTHERACTIVITY:"+e.toString());
				}
			}

		});
		nextcmd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int QtxtIdx=1;
				int AnsIdx=1;
				int CAnsIdx=1;
				int MarkIdx=1;
				// the first click after the file has loaded parses its lines, later clicks show the next question
				if (Que_Loaded==false){
					// LstQ stays null until the download task has written it, so an early click
					// does nothing and leaves Que_Loaded false for a later click to parse.
					if (LstQ == null) return;
				
					String var_contains;
					String s;
				for(int idx=1;idx<25;idx++){		
					try {
						 var_contains=LstQ[idx];
						 boolean b=var_contains.contains("Question_");
						
					if (b){
						// Example: the line Question_What is 2+2 stores What is 2+2 in the next
						// free question slot.
						String s1=LstQ[idx].replace("Question_", "");
						arrQue[QtxtIdx]=s1;
					Log.e("question:","Question NO:"+s1);
					QtxtIdx++;
					
					}
					b=LstQ[idx].contains("Ans_:");
					if(b) {
						 s=LstQ[idx].replace("Ans_:", "");
						arrAns[AnsIdx]=s;
						Log.e("question:","Ans:_"+s);
						AnsIdx++;
					}
					b=LstQ[idx].contains("c_ans:");
					if(b){
						String s3=LstQ[idx].replace("c_ans:", "");
						arrCAns[CAnsIdx]=s3;
						Log.e("question:","C_Ans:"+s3);
						CAnsIdx++;
					}
					b=LstQ[idx].contains("mark_:");
					if(b){
						String s4=LstQ[idx].replace("mark_:", "");
						arrMark[MarkIdx]=s4;
						Log.e("question:","Mark_:"+s4);
						MarkIdx++;
					}

					}catch (Exception e) {
							// A sixth match for one prefix, or an index past the end of LstQ,
							// throws; the error is logged and scanning goes on with the next line.
							Log.e("FATAL EXCEPTION:","FATAL:"+LstQ.length+"o:"+e.toString());
					}
				}
					Que_Loaded=true;
					idxQ=1;
				}
				else{
					// Stops at slot 6 or at the first empty slot, so clicks after the last parsed
					// question change nothing.
					if (idxQ >= arrQue.length || arrQue[idxQ] == null) return;
					Qtxt.setText(

					arrQue[idxQ]);
					// The answer line needs at least three pieces: for x;A;B the options read A
					// and B, and piece 0 is not shown.
					Options=arrAns[idxQ].split(";",5);
					
					o1.setText(Options[1]);
					o2.setText(Options[2]);
					idxQ=idxQ+1;
					
				}
		}
				 
				 
		});
	medtxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Example: after Next shows question 2, idxQ is 3; this click sets it to 2 and
					// shows question 2 again, and the next shows question 1, after which idxQ 1
					// stops further steps.
					if (idxQ <= 1) return;
					idxQ=idxQ-1;
					Qtxt.setText(arrQue[idxQ]);
					Options=arrAns[idxQ].split(";",5);
					o1.setText(Options[1]);
					o2.setText(Options[2]);
					
				}
				});
				

		}

	/**
	 * Performs the same backward step as the textView3 listener; of the views looked up here, only
	 * Qtxt and the two option buttons are used.
	 */
	public void goDo(View v) {
		
	
		Button button=(Button)findViewById(R.id.cmd);
		TextView txt=(TextView)findViewById(R.id.txtname);
		Button nextcmd=(Button)findViewById(R.id.cmdnext);
		TextView Qtxt=(TextView)findViewById(R.id.txtQ);
		Button button1=(Button)findViewById(R.id.cmdprev);
		RadioButton o1=(RadioButton)findViewById(R.id.opt1);
		RadioButton o2=(RadioButton)findViewById(R.id.opt2);
		Button PalletCmd=(Button)findViewById(R.id.cmdPallet);
		TextView medtxt=(TextView)findViewById(R.id.textView3);
               if (idxQ <= 1) return;
               idxQ=idxQ-1;
              Qtxt.setText(arrQue[idxQ]);
				Options=arrAns[idxQ].split(";",5);
			
		
				o1.setText(Options[1]);
				o2.setText(Options[2]);


		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
