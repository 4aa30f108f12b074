/*
 * Lets the user pick a start and end date for a report of visited customers, then formats the
 * matching database rows into fixed-width text lines sized to the printer's column count. Two
 * non-typeable fields take their dates from a single DatePicker, which writes into whichever field
 * has focus. Printing fills the shared mprint buffer with header, title, run time, range, column
 * titles and one line per row, then swaps relativeLayout1 for relativeLayout2 to show
 * Print.canvasp. From that second screen the buffer is either cleared or passed to FlushPrint, and
 * either way the form screen returns.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class VisitedCustRep extends Activity {
	
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	
	EditText editText1;
	EditText editText2;
	
	TextView textView3;
	
	DatePicker datePicker1;
	
	int salerepstep=1;
	
	InputMethodManager imm;
	
	
	DBAdapter db =new DBAdapter(this);
	
	SharedPreferences pref;
	
	Calendar c;
	
	/**
	 * Hold the start and end as yyyy-MM-dd from the picker, and are overwritten with full
	 * timestamps when the report is printed.
	 */
	String fecha1="";
	String fecha2="";
	
	DatePicker.OnDateChangedListener mydcl=null;
	
	/**
	 * nf formats US currency for addcurrDouble; nfnum is fixed to exactly two decimals in
	 * onCreate.
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	
	private Print mprint=new Print();
	private PrintDoc mprintdoc=new PrintDoc();
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.visitedcustrep);
        
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        
        
        editText1 = (EditText) findViewById(R.id.editText1);
        
        editText2 = (EditText) findViewById(R.id.editText2);
        
        textView3 = (TextView) findViewById(R.id.textView3);
        
        datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
        
        nfnum.setMaximumFractionDigits(2);
        nfnum.setMinimumFractionDigits(2);
        
        // TYPE_NULL keeps the soft keyboard off these fields, so their text changes only through
        // the picker listener or OnClickAccept.
        editText1.setInputType(InputType.TYPE_NULL);
        editText2.setInputType(InputType.TYPE_NULL);
        
        c = Calendar.getInstance();
        
        // Both start as today via gfodate, which keeps a trailing space; OnClickPrintRep trims it
        // before appending the time.
        editText1.setText(gfodate());
        editText2.setText(gfodate());
        
   	    mydcl=new DatePicker.OnDateChangedListener() {
   	        public void onDateChanged(DatePicker dp, int newYear,
   	                                  int newMonth, int newDay) {
   	        	
   	        	// Any focus other than editText1 routes the date to editText2. Month is
   	        	// zero-based, so picker month 2 with day 5 becomes "03" and "05".
   	        	if (editText1.hasFocus()) {
   	        		
   	        		String day=""+datePicker1.getDayOfMonth();
   	        		String month=""+(datePicker1.getMonth()+1);
   	        		
   	        		if (day.length()==1) {
   	        			day="0"+day;
   	        		}
   	        		if (month.length()==1) {
   	        			month="0"+month;
   	        		}
   	            	
   	        		fecha1=""+datePicker1.getYear()+"-"+month+"-"+day;
   	            	
   	            	editText1.setText(fecha1);
   	        		
   	            } else {
   	        		
   	        		String day=""+datePicker1.getDayOfMonth();
   	        		String month=""+(datePicker1.getMonth()+1);
   	        		
   	        		if (day.length()==1) {
   	        			day="0"+day;
   	        		}
   	        		if (month.length()==1) {
   	        			month="0"+month;
   	        		}
   	            	
   	        		fecha2=""+datePicker1.getYear()+"-"+month+"-"+day;
   	            	
   	            	editText2.setText(fecha2);
   	            	
   	            }
   	        	
   	        }
   	        
   		};
   		
   		// Starts the picker on today and attaches the listener; focusing editText1 next makes the
   		// first change set the start date.
   		datePicker1.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),mydcl);
        
   		editText1.requestFocus();
   		
    }
    
    public void OnClickPrintRep(View v) {
        
    	// The start is widened to the first second and the end to the last second of their days,
    	// so both end days are fully included.
    	fecha1=editText1.getText().toString().trim()+" 00:00:00";
    	fecha2=editText2.getText().toString().trim()+" 23:59:59";
    	
    	PrintSalesRep(fecha1,fecha2, true);
    	
    }
	
    /**
     * Queries visits between f1 and f2 and, if any exist, builds the report into mprint; hf
     * controls whether the header and footer are added. The database is closed on both branches.
     */
    public void PrintSalesRep(String f1, String f2, boolean hf){
    	
    	Cursor c;
    	
    	db.open();
    	c=db.getItemVistedcustxDate(f1,f2);
    	
    	
        if (c.getCount()==0){
        	
        	Toast.makeText(getApplicationContext(),R.string.norecordsfoun1, Toast.LENGTH_LONG).show();
        	
        } else {
        	
        	String strtoprint="";
        	
            mprint.clearcp();
           	
       	    Double dtotal=Double.valueOf(0);
       	    Double dcash=Double.valueOf(0);
        	
            // Preferences are read here because the header, footer and cutpaper all take them.
            pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
            
            if (hf) {
                mprintdoc.AddHeader(pref,true);
            }
           	
           	mprint.addtext(1, getResources().getText(R.string.viscustrep).toString());
           	

            mprintdoc.PrintSep();
            
            mprint.addtext(0,"FECHA/HORA:"+gfdate());
            
           	mprintdoc.PrintSep();
           	
           	mprint.addtext(0,"DE FECH/HORA:"+f1);
           	mprint.addtext(0," A FECH/HORA:"+f2);
           	
           	mprintdoc.PrintSep();
        	
		    // Header text per supported width; any other pcolumns value leaves it as an empty
		    // line.
		    switch (TIPSActivity.pcolumns) {
		    	case 32:
		    		strtoprint="NO.        NOMBRE     FECHA/HORA";
		    		break;
		    	case 40:
		    		strtoprint="NO.            NOMBRE        FECHA/HORA ";
		    		break;
		    	case 42:
		    		strtoprint="NO.             NOMBRE        FECHA/HORA  ";
		    		break;
		    	case 48:
		    		strtoprint="NO.             NOMBRE           FECHA/HORA     ";
		    		break;
		    }
					
            mprint.addtext(0,strtoprint);
            
            mprintdoc.PrintSep();
			
            int row=0;
	        while (row<c.getCount()){
	            
	            strtoprint="";
	            
	            // inistr1 holds spaces whose length is the current column width; inistr2 is an
	            // always-empty line prefix. Widths per pcolumns are 3/10/17 for 32, 4/17/17 for
	            // 40, 4/19/17 for 42 and 4/25/17 for 48, which with two separating spaces fill
	            // exactly pcolumns characters, e.g. 3+1+10+1+17 = 32. Unlisted widths keep 4 for
	            // every column.
	            String inistr1="    ";
	            String inistr2="";
	            
			    switch (TIPSActivity.pcolumns) {
			    	case 32:
			    		inistr1="   ";
			    		break;
			    	case 40:
			    		inistr1="    ";
			    		break;
			    	case 42:
			    		inistr1="    ";
			    		break;
			    	case 48:
			    		inistr1="    ";
			    		break;
			    }

	      	    String strmn=c.getString(c.getColumnIndex("cno"));
	      	    
	      	    // number column is right-aligned, name column left-aligned, date column right-aligned
	      	    if (strmn.length()>=inistr1.length()) {
		          	strtoprint=inistr2+strmn.substring(0,inistr1.length())+" ";
	      	    } else {
		          	// Left-pads with spaces: in the 32-column layout "7" becomes "  7"; values at
		          	// or past the width are cut to their first characters, so "12345" prints
		          	// "123".
		          	strtoprint=inistr2+inistr1.substring(0,(inistr1.length()-strmn.length())).concat(strmn)+" ";
	      	    }
          	
      	    	strmn=c.getString(c.getColumnIndex("cnombre"));
	      	    
			    switch (TIPSActivity.pcolumns) {
			    	case 32:
			    		inistr1="          ";
			    		break;
			    	case 40:
			    		inistr1="                 ";
			    		break;
			    	case 42:
			    		inistr1="                   ";
			    		break;
			    	case 48:
			    		inistr1="                         ";
			    		break;
			    }
	      	    
	      	    if (strmn.length()>=inistr1.length()) {
      	    		strtoprint=strtoprint+strmn.substring(0,inistr1.length())+" ";
	      	    } else {
      	    		// Pads on the right, so at 40 columns "ANA" is followed by 14 spaces; longer
      	    		// names are cut to 17 characters.
      	    		strtoprint=strtoprint+strmn.concat(inistr1.substring(0,(inistr1.length()-strmn.length())))+" ";
	      	    }
	      	    
          	    // A value of the form yyyy-MM-dd hh:mm:ss (19 characters) loses its two hyphens
          	    // and then fits the 17-character date column exactly.
          	    strmn=c.getString(c.getColumnIndex("datetim")).replace("-","");
	      	    
			    switch (TIPSActivity.pcolumns) {
			    	case 32:
			    		inistr1="                 ";
			    		break;
			    	case 40:
			    		inistr1="                 ";
			    		break;
			    	case 42:
			    		inistr1="                 ";
			    		break;
			    	case 48:
			    		inistr1="                 ";
			    		break;
			    }
	      	    
	      	    if (strmn.length()<inistr1.length()) {
    		          	strtoprint=strtoprint+inistr1.substring(0,(inistr1.length()-strmn.length())).concat(strmn);
	      	    } else {
		          	strtoprint=strtoprint+strmn.substring(0,inistr1.length());
	      	    }
	      	    
          	    
	            mprint.addtext(0,strtoprint);
	            
	            // The cursor is advanced by hand while row counts up to getCount.
	            c.moveToNext();
	            row++;

	        }
            
            mprintdoc.PrintSep();
            
            if (hf) {
                mprintdoc.AddFooter(pref);
            }
            
            mprint.cutpaper(this, pref);
            
            // Switches to the preview screen, which shows the text accumulated in Print.canvasp.
            relativeLayout1.setVisibility(View.GONE);
            relativeLayout2.setVisibility(View.VISIBLE);
            
            textView3.setText(Print.canvasp);
            
        }

        db.close();
    }
    
    
    /**
     * The picker listener fires only on a change, so this copies the picker's current date into
     * the focused field, e.g. when today is wanted without moving the picker.
     */
    public void OnClickAccept(View v) {
    	
    	if (editText1.hasFocus()) {
     		
     		String day=""+datePicker1.getDayOfMonth();
     		String month=""+(datePicker1.getMonth()+1);
     		
     		if (day.length()==1) {
     			day="0"+day;
     		}
     		if (month.length()==1) {
     			month="0"+month;
     		}
         	
     		fecha1=""+datePicker1.getYear()+"-"+month+"-"+day;
         	
         	editText1.setText(fecha1);
     		
         } else {
     		
     		String day=""+datePicker1.getDayOfMonth();
     		String month=""+(datePicker1.getMonth()+1);
     		
     		if (day.length()==1) {
     			day="0"+day;
     		}
     		if (month.length()==1) {
     			month="0"+month;
     		}
         	
     		fecha2=""+datePicker1.getYear()+"-"+month+"-"+day;
         	
         	editText2.setText(fecha2);
         	
         }
     	
    }
    
    public void OnClickRet(View v) {
    	
    	finish();
    	
    }

    /**
     * Leaves the preview without printing, discarding the buffered report and its shown text.
     */
    public void OnClickRet2(View v) {
    	
    	relativeLayout1.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.GONE);
        
        mprint.clearcp();
        
        textView3.setText("");
    	
    }
    
    /**
     * Sets Print.forcep before calling cutpaper and FlushPrint on the buffered report, then
     * returns to the date form.
     */
    public void OnClickPrintPreview(View v){
    	
	    pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
        
        relativeLayout1.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.GONE);
	    
	    Print.forcep=true;
	    
        mprint.cutpaper(this, pref);
	    
	    mprint.FlushPrint(this, pref);
        
        textView3.setText("");

        
    }
    
    
    /**
     * Returns the first 11 characters of the formatted current time, that is yyyy-MM-dd plus the
     * separating space.
     */
    public String gfodate() {
    	
        String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
        
    	String fecha=mydate.substring(0,11);
    	
        return fecha;
    }
    
    /**
     * Builds yyyy-MM-dd hh:mm:ss for now. Pattern letter k leaves a one-digit hour unpadded, so an
     * hour of 9 becomes "09" here.
     */
    public String gfdate() {
    	
        String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
        
    	String fecha=mydate.substring(0,11);
    	String time=mydate.split("\\ ")[1];
    	String hora=time.split("\\:")[0];
    	String minuto=time.split("\\:")[1];
    	String segundo=time.split("\\:")[2];
    	
    	if (hora.length()==1){
    		hora="0"+hora;
    	}
    	if (minuto.length()==1){
    		minuto="0"+minuto;
    	}
    	if (segundo.length()==1){
    		segundo="0"+segundo;
    	}
    	
        return fecha+hora+":"+minuto+":"+segundo;
    }
    
    
	/**
	 * Formats as US currency through nf, e.g. 1234.5 gives $1,234.50.
	 */
	public String addcurrDouble(Double val) {
    	
		return nf.format(val);
    
	}
    

}
