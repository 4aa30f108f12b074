/*
 * Lets the user pick a date range, an output format (CSV or .xls) and a set of tables, then either
 * exports each checked table or, after a password prompt, imports items. Two read-only text fields
 * hold the start and end dates. Whichever field has focus receives the date from the single
 * picker, through its change listener or OnClickAcceptDate. OnClickAcceptButton turns the dates
 * into a whole-day range, builds one task for the chosen format and calls its doInBackground and
 * onPostExecute directly for each checked table. The shared gresult flag starts true on each
 * click, the tasks can clear it, and it decides which toast is shown.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Calendar;

public class ExportData extends Activity {

	/**
	 * Neither date field takes keyboard input (onCreate sets its input type to none); its text
	 * comes from gfodate at start and from the date picker afterwards.
	 */
	EditText editText1;
	EditText editText2;
	DatePicker datePicker1;
	/**
	 * Date change listener attached by datePicker1.init at the end of onCreate; it writes the
	 * picked date into whichever date field has focus.
	 */
	DatePicker.OnDateChangedListener mydcl = null;
	/**
	 * fecha1 and fecha2 first hold the picked dates as yyyy-MM-dd. OnClickAcceptButton then
	 * overwrites them with the field text plus a start-of-day or end-of-day time, and the import
	 * dialog reads those values.
	 */
	String fecha1 = "";
	String fecha2 = "";
	/**
	 * Database adapter shared with the export tasks, which open and close it themselves through
	 * their context reference.
	 */
	DBAdapter db;
	Calendar calendar;
	CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10, checkBox13, checkBox25;
	RadioButton radio10, radio11, radio20, radio21;
	Cursor lc;
	Button button2;
	LinearLayout linearLayout4,linearLayout5,linearLayout6,linearLayout7;
	RadioGroup radioGroup2;
	/**
	 * On each accept click, a task is built only for the format radio that is checked; that one
	 * task is reused for every table exported in the click.
	 */
	ExportDatabaseCSVTask expdbcsv = null;
	ExportDatabase2Excel expdbxls = null;
	/**
	 * Outcome flag for one accept click. It is set true before the exports and set false by a task
	 * that fails (the .xls task does so when no cursor comes back), then read to choose the toast.
	 */
	boolean gresult;

	public ExportData()
	{
		db = new DBAdapter(this);
		expdbcsv = null;
		expdbxls = null;
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exportdata);
		editText1=(EditText) findViewById(R.id.editText1);
		editText2=(EditText) findViewById(R.id.editText2);
		datePicker1=(DatePicker) findViewById(R.id.datePicker1);
		linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
		linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
		linearLayout6 = (LinearLayout) findViewById(R.id.linearLayout6);
		linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
		checkBox6 = (CheckBox) findViewById(R.id.checkBox6);
		checkBox7 = (CheckBox) findViewById(R.id.checkBox7);
		checkBox8 = (CheckBox) findViewById(R.id.checkBox8);
		checkBox9 = (CheckBox) findViewById(R.id.checkBox9);
		checkBox10 = (CheckBox) findViewById(R.id.checkBox10);
		checkBox13 = (CheckBox) findViewById(R.id.checkBox13);
		checkBox25 = (CheckBox) findViewById(R.id.checkBox25);
		radio10 = (RadioButton) findViewById(R.id.radio10);
		radio11 = (RadioButton) findViewById(R.id.radio11);
		radio20 = (RadioButton) findViewById(R.id.radio20);
		radio21 = (RadioButton) findViewById(R.id.radio21);
		button2 = (Button) findViewById(R.id.button2);
		radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		// Input type none keeps the soft keyboard closed, so the dates change only through the
		// picker, while the fields can still take focus to choose the target.
		editText1.setInputType(InputType.TYPE_NULL);
		editText2.setInputType(InputType.TYPE_NULL);
		calendar = Calendar.getInstance();
		// Both fields start on today's date from gfodate.
		editText1.setText(gfodate());
		editText2.setText(gfodate());
		// Shows linearLayout4 and button2 while at least one of checkBox1, 2, 3, 9 or 10 is
		// checked, and hides them once all five are cleared; the other table boxes have no effect
		// on them.
		CompoundButton.OnCheckedChangeListener occl = new 
			CompoundButton.OnCheckedChangeListener() {
		    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    		if (checkBox1.isChecked()||
	    				checkBox2.isChecked()||
	    				checkBox3.isChecked()||
	    				checkBox9.isChecked()||
	    				checkBox10.isChecked())
		    		{
		    			linearLayout4.setVisibility(View.VISIBLE);
		    			button2.setVisibility(View.VISIBLE);
		    		}
		    		else
		    		{
		    			linearLayout4.setVisibility(View.GONE);
		    			button2.setVisibility(View.INVISIBLE);
		    		}
		    	}
		    };
        checkBox1.setOnCheckedChangeListener(occl);
        checkBox2.setOnCheckedChangeListener(occl);
        checkBox3.setOnCheckedChangeListener(occl);
        checkBox9.setOnCheckedChangeListener(occl);
        checkBox10.setOnCheckedChangeListener(occl);
		mydcl = new DatePicker.OnDateChangedListener() {
	    	public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
	    		// Focus selects the target: the start field when it has focus, otherwise the end
	    		// field. The picker's month is zero-based, so one is added, and single digits are
	    		// zero padded; day 5 and month index 2 become "05" and "03".
	    		if (editText1.hasFocus())
    			{
		    		String day = ""+datePicker1.getDayOfMonth();
		    		String month = ""+(datePicker1.getMonth()+1);
		    		if (day.length()==1)
		    			day = "0"+day;
		    		if (month.length()==1)
		    			month = "0"+month;
		    		fecha1 = datePicker1.getYear()+"-"+month+"-"+day;
		        		editText1.setText(fecha1);
    			}
    			else
    			{
		    		String day = ""+datePicker1.getDayOfMonth();
		    		String month = ""+(datePicker1.getMonth()+1);
		    		if (day.length()==1)
		    			day = "0"+day;
		    		if (month.length()==1)
		    			month = "0"+month;
		    		fecha2 = datePicker1.getYear()+"-"+month+"-"+day;
		        		editText2.setText(fecha2);
    			}
	    	}
	    };
	    
	    // radio20 selects export: linearLayout5 is shown and linearLayout6 and linearLayout7 are
	    // hidden; radio21 reverses this.
	    View.OnClickListener first_radio_listener = new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			    if(radio20.isChecked()) {
				    linearLayout5.setVisibility(View.VISIBLE);
				    linearLayout6.setVisibility(View.GONE);
				    linearLayout7.setVisibility(View.GONE);				    	 
			    }
			    else
			    {				    	 
				    linearLayout5.setVisibility(View.GONE);
				    linearLayout6.setVisibility(View.VISIBLE);
				    linearLayout7.setVisibility(View.VISIBLE);
			    }
		    }
	    };
	   radio20.setOnClickListener(first_radio_listener);
	   radio21.setOnClickListener(first_radio_listener);
	   // Applies the same visibility once for the initial radio state, since the click listener
	   // runs only on later clicks.
	   if(radio20.isChecked())
	   {
	   	 linearLayout5.setVisibility(View.VISIBLE);
	   	 linearLayout6.setVisibility(View.GONE);
	   	 linearLayout7.setVisibility(View.GONE);
	   }
	   else
	   {
	   	 linearLayout5.setVisibility(View.GONE);
	   	 linearLayout6.setVisibility(View.VISIBLE);
	   	 linearLayout7.setVisibility(View.VISIBLE);
	   }
	   // Starts the picker on today's date and attaches mydcl, so from here on every picker change
	   // is written into a date field.
	   datePicker1.init(calendar.get(Calendar.YEAR), calendar
	   		.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
	   		mydcl);
	   // Focus begins on the start field, so the first picked date becomes the range start.
	   editText1.requestFocus();
	}
	/**
	 * Writes the picker's current date into the focused field in the same padded yyyy-MM-dd form
	 * as mydcl, so the current picker value can be applied even when it has not changed since
	 * focus moved.
	 */
	public void OnClickAcceptDate(View v)
	{
		if (editText1.hasFocus())
    	{
    		String day = ""+datePicker1.getDayOfMonth();
    		String month = ""+(datePicker1.getMonth()+1);
    		if (day.length()==1)
    			day = "0"+day;
    		if (month.length()==1)
    			month = "0"+month;
    		fecha1 = datePicker1.getYear()+"-"+month+"-"+day;
        	editText1.setText(fecha1);
    	}
    	else
    	{
    		String day = ""+datePicker1.getDayOfMonth();
    		String month = ""+(datePicker1.getMonth()+1);
    		if (day.length()==1)
    			day = "0"+day;
    		if (month.length()==1)
    			month = "0"+month;
    		fecha2 = datePicker1.getYear()+"-"+month+"-"+day;
        	editText2.setText(fecha2);
    	}
	}
	public void OnClickAcceptButton(View v)
	{
		// Turns the two dates into an inclusive range covering both whole days, from midnight on
		// the start day to the last second of the end day.
		fecha1 = editText1.getText().toString()+" 00:00:00";
		fecha2 = editText2.getText().toString()+" 23:59:59";
		gresult = true;
		// radio10 picks CSV and radio11 picks .xls; only the matching task is created.
		if (radio10.isChecked())
		{
			expdbcsv = new ExportDatabaseCSVTask(ExportData.this);
		}
		if (radio11.isChecked())
		{
			expdbxls = new ExportDatabase2Excel(ExportData.this);
		}
		// radio20 is the export branch; any other state goes to the password-protected import
		// below.
		if (radio20.isChecked())
		{
			// Each checked table is exported by a direct doInBackground call followed by
			// onPostExecute, so it runs on the UI thread and finishes before the next one starts.
			// The first argument is the localized table title, which the .xls task uses as file
			// and sheet name. The numeric string after the two dates is the table code; in the
			// .xls call the trailing "1","0" fill the erase flag and export direction 0.
			if(checkBox1.isChecked())
			{
				if (radio10.isChecked())
					expdbcsv.onPostExecute(expdbcsv.doInBackground(
						getResources().getText(R.string.purchase).toString(),
						fecha1,fecha2,"1","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.purchase).toString(),
						fecha1,fecha2,"1","1","0"));
			}
			if(checkBox2.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.sale).toString(),
					fecha1,fecha2,"2","0"));
				if (radio11.isChecked())
				expdbxls.onPostExecute(expdbxls.doInBackground(
					getResources().getText(R.string.sale).toString(),
					fecha1,fecha2,"2","1","0"));
			}
			if(checkBox3.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.adjustm).toString(),
					fecha1,fecha2,"3","0"));
				if (radio11.isChecked())
				expdbxls.onPostExecute(expdbxls.doInBackground(
					getResources().getText(R.string.adjustm).toString(),
					fecha1,fecha2,"3","1","0"));
			}
			if(checkBox4.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.items).toString(),
					fecha1,fecha2,"4","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.items).toString(),
						fecha1,fecha2,"4","1","0"));
			}
			if(checkBox5.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.customers).toString(),
					fecha1,fecha2,"5","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.customers).toString(),
						fecha1,fecha2,"5","1","0"));
			}
			if(checkBox6.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.vendor).toString(),
					fecha1,fecha2,"6","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.vendor).toString(),
						fecha1,fecha2,"6","1","0"));
			}
			if(checkBox7.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.empsm).toString(),
					fecha1,fecha2,"7","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.empsm).toString(),
						fecha1,fecha2,"7","1","0"));
			}
			if(checkBox8.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.inventorylc).toString(),
					fecha1,fecha2,"8","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.inventorylc).toString(),
						fecha1,fecha2,"8","1","0"));
			}
			if(checkBox9.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.airtimelc).toString(),
					fecha1,fecha2,"9","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.airtimelc).toString(),
						fecha1,fecha2,"9","1","0"));
			}
			if(checkBox10.isChecked())
			{
				if (radio10.isChecked())
				expdbcsv.onPostExecute(expdbcsv.doInBackground(
					getResources().getText(R.string.closingzlc).toString(),
					fecha1,fecha2,"10","0"));
				if (radio11.isChecked())
					expdbxls.onPostExecute(expdbxls.doInBackground(
						getResources().getText(R.string.closingzlc).toString(),
						fecha1,fecha2,"10","1","0"));
			}
			// Every task has already returned by this point, so gresult holds the combined outcome
			// of all tables exported in this click.
			if (gresult)
				Toast.makeText(this, R.string.exportok, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.exportnotok, Toast.LENGTH_LONG).show();
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			// The minute is captured when the dialog is built, so the expected password stays
			// fixed even if the clock moves on before the user answers.
			final int minute = cal.get(Calendar.MINUTE);
			AlertDialog.Builder alert = new AlertDialog.Builder(ExportData.this);
			alert.setTitle(getResources().getText(R.string.password).toString());
			alert.setMessage(getResources().getText(R.string.pswdrequestimport).toString());
			final EditText input = new EditText(ExportData.this);
	        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			alert.setView(input);
	
			alert.setPositiveButton(getResources().getText(R.string.okm).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
	
				String pswd = input.getText().toString();
				// The password is accepted only when it equals the fixed literal followed by that
				// minute without padding; at minute 7 the suffix is "7", at minute 42 it is "42".
				if (pswd.equals("tropmi"+minute))
				{
					String eraset="0";
					// checkBox25 turns on the erase flag.
					if (checkBox25.isChecked())
						eraset = "1";
				    // Only items are imported, and only when checkBox13 is checked, using the file
				    // named after the items title that an items export writes. In the .xls call
				    // the arguments after the dates are table code 1, the erase flag and direction
				    // 1, which makes the task read the workbook instead of writing it.
				    if (checkBox13.isChecked())
				    {
				    	if (radio10.isChecked())
						 expdbcsv.onPostExecute(expdbcsv.doInBackground(
						 getResources().getText(R.string.items).toString(),
						 fecha1,fecha2,"1","1",eraset));
						if (radio11.isChecked())
						 expdbxls.onPostExecute(expdbxls.doInBackground(
						 getResources().getText(R.string.items).toString(),
						 fecha1,fecha2,"1",eraset,"1"));
				    }
					// gresult was set true before the dialog opened, so here it reports only a
					// failure from this import.
					if (gresult)
						Toast.makeText(getApplicationContext(), R.string.importok, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(), R.string.importnotok, Toast.LENGTH_LONG).show();
				    // The keyboard opened for the password field is hidden on every button path,
				    // because the dialog closes around it.
				    InputMethodManager imm = (InputMethodManager) ExportData.this
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
				else 
				{
					Toast.makeText(getApplicationContext(), R.string.pswdnotok, Toast.LENGTH_LONG).show();
					InputMethodManager imm = (InputMethodManager) ExportData.this
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			}
			});
			alert.setNegativeButton(getResources().getText(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager) ExportData.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
			});
			alert.show();
		}
	}
	/**
	 * Closes the screen without exporting anything.
	 */
	public void OnClickCancelButton(View v)
	{
		this.finish();
	}
	/**
	 * Formats the current time as yyyy-MM-dd k:mm:ss and keeps the first 11 characters: the
	 * 10-character date and the space that followed it.
	 */
	public String gfodate()
	{
		return android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date())
		.toString().substring(0,11);
	}
}
