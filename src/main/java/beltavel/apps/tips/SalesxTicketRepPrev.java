/*
 * Builds a sales-by-customer report of ticket totals for a date range as fixed-width printer text,
 * previews it, and prints it on request. onCreate reads the two date extras and writes a header.
 * Then, for each row of DBAdapter.getsalesxticket, it writes a customer line whenever the customer
 * changes, followed by a ticket/quantity/amount line. A totals line and the footer close the
 * report. Widths follow TIPSActivity.pcolumns, and the finished text is read from the static
 * Print.canvasp for the preview and for OnClickBtnPrint, which audits it and flushes it to the
 * printer.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class SalesxTicketRepPrev extends Activity{
	SharedPreferences pref;
	TextView textView2;
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    /**
     * Bound to this activity as context and opened only around each query or insert.
     */
    DBAdapter db = new DBAdapter(this);
    String f1="",f2="";
    DecimalFormat df=new DecimalFormat("0.00");
    private Print mprint = new Print();
    PrintDoc mprintdoc = new PrintDoc();
       
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesxticketrepprev);
		textView2 = (TextView) findViewById(R.id.textView2);
		Bundle extras= getIntent().getExtras();
		f1=extras.getString("fecha1");
		f2=extras.getString("fecha2");
		
		// Cleared first, since the preview and the audit record read the finished report from this
		// static field.
		Print.canvasp="";
		Double totqty=0.0,totamt=0.0;
		// Holds the previous row's customer number, so a customer line is printed only when it
		// changes. Rows must therefore arrive grouped by customer to get one line per customer,
		// and because this starts at 0, a first customer numbered 0 gets no line.
		int lastc=0;
		pref=getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
        db.open();
        mprintdoc.AddHeader(pref,true);
		mprint.addtext(1,getResources().getText(R.string.vtasxcust).toString());                       
		mprintdoc.PrintSep();
		switch(TIPSActivity.pcolumns){
		case 32:mprint.addtext(0,"  CLIENTE                       ");
		break;
		case 40:mprint.addtext(0,"  CLIENTE                               ");
		break;
		case 42:mprint.addtext(0,"  CLIENTE                                 ");
		break;
		case 48:mprint.addtext(0,"  CLIENTE                                       ");
		break;
		}

		// Only the 32, 40, 42 and 48 column layouts have headings, and other pcolumns values print
		// none.
		switch(TIPSActivity.pcolumns){
		case 32:mprint.addtext(0,"TICKET         CANTIDAD  IMPORTE");
		break;
		case 40:mprint.addtext(0,"TICKET                 CANTIDAD  IMPORTE");
		break;
		case 42:mprint.addtext(0,"TICKET                   CANTIDAD  IMPORTE");
		break;
		case 48:mprint.addtext(0,"TICKET                   CANTIDAD       IMPORTE ");
		break;
		}
		mprintdoc.PrintSep();
        	Cursor c;
        	c=db.getsalesxticket(f1,f2);
        	if (c.moveToFirst()){
	            for (int i = 0; i < c.getCount(); i++) {
	            	// print the customer line once per customer group
	            	if(c.getInt(c.getColumnIndex("cust"))!=lastc){
	            		mprint.addtext(0,c.getString(c.getColumnIndex("cust"))+" "+c.getString(c.getColumnIndex("nombre")));
	            		lastc=c.getInt(c.getColumnIndex("cust"));
	            	}
	            	String s="";
	            	String xx="";
	            	
	            	// The ticket field is 7 wide at 32 columns and 8 otherwise, right-aligned and
	            	// cut to its leading characters when longer, so at 32 columns "123" becomes
	            	// four spaces followed by "123".
	            	switch(TIPSActivity.pcolumns){
	            	case 32:xx="       ";
	            	break;
	            	case 40:xx="        ";
	            	break;
	            	case 42:xx="        ";
	            	break;
	            	case 48:xx="        ";
    		    	break;
	            	}
	            	
	            	s="";
	            	String st1=c.getString(c.getColumnIndex("ticket"));
	            	if(st1.length()>xx.length()){
	            		s=st1.substring(0,xx.length());
	            	}
	            	else{
	            		s=xx.substring(0,xx.length()-st1.length())+st1;
	            	}
	            	
	            	// The spacer widths make each line total pcolumns, for example 7+1+11+13=32,
	            	// 8+5+14+13=40, 8+7+14+13=42 and 8+13+14+13=48.
	            	switch(TIPSActivity.pcolumns){
	            	case 32:s+=" ";
	            	break;
	            	case 40:s+="     ";
	            	break;
	            	case 42:s+="       ";
	            	break;
	            	case 48:s+="             ";
    		    	break;
	            	}

	            	xx="";
	            	switch(TIPSActivity.pcolumns){
	            	case 32:xx="          ";
	            	break;
	            	case 40:xx="             ";
	            	break;
	            	case 42:xx="             ";
	            	break;
	            	case 48:xx="             ";
    		    	break;
	            	}
	            	// A quantity of 12.5 gives "12.50", padded on the left to 10 or 13 characters
	            	// and then followed by a separator.
	            	String x1=df.format(c.getDouble(c.getColumnIndex("qtys")));
	            	if(TIPSActivity.pcolumns==32)x1=x1.replaceAll("[$,]","");
	            	if(x1.length()>xx.length()){
	            		s+=x1.substring(0, xx.length())+" ";
	            	}
	            	else{
	            		if (xx.length()==x1.length()) s+=x1+" ";
	            		else s+=xx.substring(0,xx.length()-x1.length())
		            	+x1+" ";
	            	}
	            	
	            	// Amounts here use the plain two-decimal format with no currency sign, so
	            	// 1234.5 prints as "1234.50" right-aligned in 13 characters.
	            	xx="             ";
	            	x1=df.format(c.getDouble(c.getColumnIndex("amts")));	            	
	            	if(x1.length()>xx.length()){
	            		s+=x1.substring(0, xx.length());
	            	}
	            	else{
	            		s+=xx.substring(0,xx.length()-x1.length())
		            	+x1;
	            	}
	            	mprint.addtext(0,s);
	                // The totals read columns by position 2 and 3, while the line above reads them
	                // by name, so they depend on the query's column order.
	                totqty+=c.getDouble(2);
					totamt+=c.getDouble(3);
					c.moveToNext();
	                }
        	}
        	else mprint.addtext(1,"NO EXISTEN VENTAS QUE REPORTAR");
		
		db.close();
        mprintdoc.PrintSep();
		String s="";
		// The prefix lengths 5, 13, 15 and 21 plus two 13-wide fields and a separator fill exactly
		// 32, 40, 42 and 48 columns.
		switch(TIPSActivity.pcolumns){
		case 32:s="TOTAL";
		break;
		case 40:s="TOTAL ...... ";
		break;
		case 42:s="TOTAL ........ ";
		break;
		case 48:s="TOTAL .............. ";
		break;
		}
		// totals are right-aligned in fixed-width columns
		String xx="             ";
		String x1=df.format(totqty);
		if(x1.length()>xx.length()){
			s+=x1.substring(0, xx.length())+" ";
		}
		else{
			s+=xx.substring(0, xx.length()-x1.length()).concat(x1)+" ";
		}
		xx="             ";
		x1=df.format(totamt);
		if(x1.length()>xx.length()){
			s+=x1.substring(0, xx.length());
		}
		else{
			s+=xx.substring(0, xx.length()-x1.length()).concat(x1);
		}
		mprint.addtext(0,s);
		mprintdoc.PrintSep();  
		// Both store numbers default to "1" when the preference is unset.
		mprint.addtext(0,"ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1"));
        mprint.addtext(0,"ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
		mprintdoc.PrintSep();  
	    mprintdoc.AddFooter(pref);
	    mprint.cutpaper(this,pref);
	    textView2.setText(Print.canvasp);
	}

	/**
	 * Closes the preview without printing and reports RESULT_CANCELED.
	 */
	public void OnClickBtnRet(View Button) {
		Intent data=new Intent();
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}  

    /**
     * Stores the previewed text with the POS number and a timestamp, closes the database, then
     * sets Print.forcep before flushing to the printer and finishing.
     */
    public void OnClickBtnPrint(View Button) {      
		pref=getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
        db.open();
        db.insertItemauditrs(pref.getString("posno","1"),0,gfdate(),Print.canvasp,2);
	    db.close();
	    Print.forcep=true;
        mprint.FlushPrint(this,pref);
        finish();
    }
    
    /**
     * Returns 0 whenever parsing fails, for example on "", "abc", null or a value beyond the int
     * range.
     */
    public int checkint(String myns){
		int myNum = 0;
		try{myNum = Integer.parseInt(myns);}      
		catch(NumberFormatException nfe){myNum=0;}
		return myNum;	        	
	}   

	/**
	 * The "k" hour can be a single digit, so each time part after the space is padded to two
	 * digits, and "7:30:15" becomes "07:30:15". The first 11 characters keep the date plus its
	 * trailing space.
	 */
	public String gfdate(){ //get full date
		String mydate="",fecha,hora,minuto,segundo;
		mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
		fecha=mydate.substring(0,11);
		String[] sarray = mydate.split("\\ ");
		hora=sarray[1].split("\\:")[0];
		minuto=sarray[1].split("\\:")[1];
		segundo=sarray[1].split("\\:")[2];
		hora=hora.length()==1?"0"+hora:hora;
		minuto=minuto.length()==1?"0"+minuto:minuto;
		segundo=segundo.length()==1?"0"+segundo:segundo;
		return fecha+hora+":"+minuto+":"+segundo;
	}

	/**
	 * Formats with the US currency instance, so 0.5 gives "$0.50".
	 */
	public String addcurrDouble(Double val){
		return nf.format(val);
	}    
}
