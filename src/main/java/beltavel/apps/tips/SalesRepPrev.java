/*
 * Builds a sales-by-item report for a date range as fixed-width printer text, shows it as a
 * preview, and prints it on request. onCreate reads the range and an optional price filter from
 * the intent extras. It writes a header, then two lines for each row of DBAdapter.getsalesxcode: a
 * description line and a code/quantity/amount line. It ends with a totals line, and it picks every
 * column width from TIPSActivity.pcolumns. The finished text is read from the static Print.canvasp
 * for the preview, and OnClickBtnPrint stores it in an audit row before flushing it to the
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

public class SalesRepPrev extends Activity{
	SharedPreferences pref;
	TextView textView2;
	/**
	 * US currency format used for amounts, so 1234.5 formats as "$1,234.50".
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	/**
	 * Two decimals without grouping, used for quantities, so 3.5 formats as "3.50" and 1234.5 as
	 * "1234.50".
	 */
	DecimalFormat df=new DecimalFormat("0.00");
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
    /**
     * Bound to this activity as context, and every use below is bracketed by open() and close().
     */
    DBAdapter db = new DBAdapter(this);
    /**
     * Report bounds and price filter, taken from the "fecha1", "fecha2" and "pricefr" extras that
     * the launching intent is expected to supply.
     */
    String f1="",f2="",priceforrep="";
    private Print mprint = new Print();
	PrintDoc mprintdoc = new PrintDoc();
    
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesrepprev);
		textView2 = (TextView) findViewById(R.id.textView2);
		Bundle extras= getIntent().getExtras();
		f1=extras.getString("fecha1");
		f2=extras.getString("fecha2");
		priceforrep=extras.getString("pricefr");
		
		// Cleared before the report is built, because the preview and the audit record both read
		// the finished text from this static field.
		Print.canvasp="";
		// Running sums over all rows, printed in the totals line, and still 0.0 when the query
		// returns nothing.
		Double totqty=0.0,totamt=0.0;
		pref=getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
        // The database stays open until after the cursor has been read, and it is closed right
        // after the loop.
        db.open();
        mprintdoc.AddHeader(pref,true);
		mprint.addtext(1,getResources().getText(R.string.vtasxarticulo).toString());
		// Only printed when a price filter was passed, and its first character is dropped before
		// printing.
		if(priceforrep.length()!=0)mprint.addtext(1,getResources().getText(R.string.toprice).toString()+" "+priceforrep.substring(1));
		
		mprintdoc.PrintSep();
		
		mprint.addtext(0,"FECHA/HORA: "+gfdate()); //FECHA/HORA: XXX
		mprintdoc.PrintSep();
		mprint.addtext(0,"DE FECH/HORA:"+f1); //DE FECH/HORA:XXXX
		mprint.addtext(0," A FECH/HORA:"+f2); //A FECH/HORA:XXX
		mprintdoc.PrintSep();
                        
		// Layouts exist only for 32, 40, 42 and 48 columns, and any other pcolumns value prints no
		// column headings here.
		switch(TIPSActivity.pcolumns){
		case 32:mprint.addtext(0,"  DESCRIPCION                   ");
		break;
		case 40:mprint.addtext(0,"  DESCRIPCION                           ");
		break;
		case 42:mprint.addtext(0,"  DESCRIPCION                             ");
		break;
		case 48:mprint.addtext(0,"  DESCRIPCION                                   ");
		break;
		}

		switch(TIPSActivity.pcolumns){
		case 32:mprint.addtext(0,"  CODIGO       CANT.      MONTO ");
		break;
		case 40:mprint.addtext(0,"  CODIGO           CANT.          MONTO ");
		break;
		case 42:mprint.addtext(0,"  CODIGO             CANT.          MONTO ");
		break;
		case 48:mprint.addtext(0,"  CODIGO                   CANT.          MONTO ");
		break;
		}
		mprintdoc.PrintSep();
        	Cursor c;
        	c=db.getsalesxcode(f1,f2,priceforrep);
        	// With no rows only the no-sales message appears, and the totals line below still
        	// prints "0.00" and "$0.00".
        	if (c.moveToFirst()){
	            // Walks the cursor by count, and the moveToNext at the end of the body keeps each
	            // pass on its own row.
	            for (int i = 0; i < c.getCount(); i++) {
	            	String xx="";
	            	switch(TIPSActivity.pcolumns){
	            	case 32:xx="                                ";
	            	break;
	            	case 40:xx="                                        ";
	            	break;
	            	case 42:xx="                                          ";
	            	break;
	            	case 48:xx="                                                ";
    		    	break;
	            	}
					String s="";
	            	// Either way the full description is printed on its own line, so long
	            	// descriptions are not cut.
	            	if(c.getString(c.getColumnIndex("desc")).length()>xx.length()){
	            		mprint.addtext(0,c.getString(c.getColumnIndex("desc")));
	            		s=c.getString(c.getColumnIndex("desc")).substring(0,xx.length())+" ";
	            	}else{
	            		String z=c.getString(c.getColumnIndex("desc"));
	            		z+=xx.substring(0, xx.length()-c.getString(c.getColumnIndex("desc")).length());
	            		mprint.addtext(0,c.getString(c.getColumnIndex("desc")));
	            		s=z+" ";
	            	}
	            	// the detail line holds code, quantity and amount only
	            	s="";
	            	xx="";
	            	// The code field is 11, 12, 14 or 20 wide plus one separator, so with the
	            	// quantity and amount fields each line adds up to exactly pcolumns, for
	            	// example 12+10+10=32 or 21+14+13=48.
	            	switch(TIPSActivity.pcolumns){
	            	case 32:xx="           ";
	            	break;
	            	case 40:xx="            ";
	            	break;
	            	case 42:xx="              ";
	            	break;
	            	case 48:xx="                    ";
    		    	break;
	            	}	            		           	
	            	// A code is right-aligned, or cut to its leading characters when too long, so
	            	// at 32 columns "A12" becomes eight spaces, "A12" and a space.
	            	if(c.getString(c.getColumnIndex("codigopsr")).length()>xx.length()){
	            		s+=c.getString(c.getColumnIndex("codigopsr")).substring(0, xx.length())+" ";
	            	}
	            	else{
	            		String z=c.getString(c.getColumnIndex("codigopsr"));
	            		z=xx.substring(0, xx.length()-c.getString(c.getColumnIndex("codigopsr")).length())+z;
	            		s+=z+" ";
	            	}	            		            			            	
	            	switch(TIPSActivity.pcolumns){
	            	case 32:xx="         ";
	            	break;
	            	case 40:xx="             ";
	            	break;
	            	case 42:xx="             ";
	            	break;
	            	case 48:xx="             ";
    		    	break;
	            	}
	            	
	            	// At 32 columns a quantity of 3.5 becomes "3.50" right-aligned in 9 characters
	            	// with 5 leading spaces, followed by a separator.
	            	String s1=df.format(c.getDouble(c.getColumnIndex("qtys")));
	            	if(TIPSActivity.pcolumns==32)s1=s1.replaceAll("[$,]","");
	            	if(s1.length()>xx.length()){
	            		s+=s1.substring(0, xx.length())+" ";
	            	}
	            	else{
	            		String z1=xx.substring(0, xx.length()-s1.length());
	            		z1=z1.concat(s1)+" ";
	            		s+=z1;
	            	}	            		            			            	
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
	            	// At 32 columns the sign and commas are stripped to fit the 10-character
	            	// field, so 1234.5 turns from "$1,234.50" into "1234.50" with 3 leading
	            	// spaces, while wider layouts keep "$1,234.50".
	            	if(TIPSActivity.pcolumns==32){
	                	s1 = nf.format(c.getDouble(c.getColumnIndex("amts"))).replaceAll("[$,]", "") ;
	            	}
	            	else s1 = nf.format(c.getDouble(c.getColumnIndex("amts")));	            				            	
	            	if(s1.length()>xx.length()){
	            		s+=s1.substring(0, xx.length());
	            	}
	            	else{
	            		String z=s1;
	            		z=xx.substring(0, xx.length()-s1.length()).concat(z);	            			            			
	            		s+=z;
	            	}	            		            	
	                mprint.addtext(0,s);
	                // The totals take the same columns as the detail line, but unformatted, so no
	                // rounding from the printed text builds up.
	                totqty+=c.getDouble(c.getColumnIndex("qtys"));
					totamt+=c.getDouble(c.getColumnIndex("amts"));
					c.moveToNext();
	                }
        	}
        	else mprint.addtext(1,"NO EXISTEN VENTAS QUE REPORTAR");
		
		db.close();
        mprintdoc.PrintSep();
		String s="";
		// Each prefix is sized so that two 13-wide fields plus a separator fill the line, for
		// example 5+27=32, 13+27=40, 15+27=42 and 21+27=48.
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
		String s1=df.format(totqty);
		if(s1.length()>xx.length()){
			s+=s1.substring(0, xx.length())+" ";
		}
		else{
			s+=xx.substring(0, xx.length()-s1.length()).concat(s1)+" ";
		}
		xx="             ";
		// The total amount keeps its currency sign at every width, and text longer than 13
		// characters keeps only its leading 13.
		s1=nf.format(totamt);
		if(s1.length()>xx.length()){
			s+=s1.substring(0, xx.length());
		}
		else{
			s+=xx.substring(0, xx.length()-s1.length()).concat(s1);
		}
		mprint.addtext(0,s);
		mprintdoc.PrintSep();
        // Both store numbers fall back to "1" when the preference is unset.
        mprint.addtext(0,"ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1"));
        mprint.addtext(0,"ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
		mprintdoc.PrintSep();  
	    mprintdoc.AddFooter(pref);
	    mprint.cutpaper(this,pref);
	    // The preview shows exactly the text that the print button later audits and flushes.
	    textView2.setText(Print.canvasp);
	}

	/**
	 * Leaves without printing and returns RESULT_CANCELED with an empty intent.
	 */
	public void OnClickBtnRet(View Button) {
		Intent data=new Intent();
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}  

    /**
     * Records the previewed text with the POS number (default "1") and a timestamp, then closes
     * the database before flushing, and sets Print.forcep before FlushPrint is called.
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
     * Yields 0 for any text Integer.parseInt rejects, including null and out-of-range values such
     * as "2147483648".
     */
    public int checkint(String myns){
		int myNum = 0;
		try{myNum = Integer.parseInt(myns);}      
		catch(NumberFormatException nfe){myNum=0;}
		return myNum;	        	
	}   

	/**
	 * The "k" pattern gives an unpadded hour from 0 to 23, so each part is zero-padded. For
	 * example 9:05:07 becomes "09:05:07". The first 11 characters keep the date and its trailing
	 * space.
	 */
	public String gfdate(){ //get full date
		String mydate="",fecha,hora,minuto,segundo;
		mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
		fecha=mydate.substring(0,11);
		// Splitting on the single space gives the date at index 0 and the time at index 1.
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
	 * Formats with the US currency instance, so 1234.5 gives "$1,234.50".
	 */
	public String addcurrDouble(Double val){
		return nf.format(val);
	}
}
