/*
 * Shows two spinners for the scanner's RS-232 channel and baud rate, filled from string arrays.
 * Each starts at a value stored in preferences, and Accept saves the current choices back.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpecialSettings extends Activity {
	
		ArrayAdapter<CharSequence> adapter;
		ArrayAdapter<CharSequence> adapter1;
	    SharedPreferences pref;
	    SharedPreferences.Editor prefed;
		Spinner spinner1;
		Spinner spinner2;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.specialsettings);
			spinner1=(Spinner)findViewById(R.id.spinner1);
	    	spinner2=(Spinner)findViewById(R.id.spinner2);
	    	pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
	    	adapter= ArrayAdapter.createFromResource(this,R.array.rs232channel_name, R.layout.my_spinner);
	    	adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    	spinner1.setAdapter(adapter);
	    	// The channel is stored as the spinner position, with 0 when nothing is stored.
	    	spinner1.setSelection(pref.getInt("scannerrs232channel", 0));
	    	adapter1= ArrayAdapter.createFromResource(this,R.array.baudrates_name, R.layout.my_spinner);
	    	adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    	spinner2.setAdapter(adapter1);
	    	// The baud rate is stored as its number, so it is looked up in the list for its position.
	    	int baud=pref.getInt("scannerrs232baud", 0);
	    	for (int i=0;i<adapter1.getCount();i++)
	    		if (checkint(adapter1.getItem(i).toString())==baud) spinner2.setSelection(i);
		}
		
		public void OnKeyBtnAccept(View v) {
			int channelPosition=spinner1.getSelectedItemPosition();
			// The channel is saved as its spinner position, but the baud rate is saved as the
			// number parsed from the chosen item's text.
			int baud=checkint(spinner2.getSelectedItem().toString());
			
			prefed = pref.edit();
			prefed.putInt("scannerrs232channel", channelPosition);
			prefed.putInt("scannerrs232baud", baud);
			// commit writes to disk synchronously before returning, and the screen stays open
			// until Return is pressed.
			prefed.commit();	  
		}
		
		public void OnKeyBtnReturn(View v){
			finish();
		}
		
		/**
		 * Commas become periods before parsing, so "9600" gives 9600, while "96,5" becomes "96.5",
		 * fails integer parsing, and gives 0.
		 */
		public int checkint(String myns) {
	    	//Cambia la coma por punto
	    	myns=myns.replace(',','.');
			int myNum = 0;
			try {
				myNum = Integer.parseInt(myns);
			} catch (NumberFormatException nfe) {
			}
			return myNum;
		}	
		

}
