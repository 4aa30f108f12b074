package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Route close (Z closing). The preview shows today's sales totals per payment type. Closing
 * exports items, customers and vendors to Excel and, when all three went well, stores the Z in
 * corteztips, prints it, clears the day's sales and resets the route inventory.
 */
public class RouteClose extends Activity {
	public static Boolean active9 = true;
	DBAdapter db = new DBAdapter(this);
	// Set to true before the exports; ExportDatabase2ExcelFZ sets it to false when one fails.
	boolean gresult;
	SharedPreferences pref;
	SharedPreferences.Editor prefed;
	TextView textView2;
	CheckBox checkBox1;
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	String f1="",f2="";
	Double vtatot=0.0,cantot=0.0;
	int vtactr=0,canctr=0;
	private Print mprint = new Print();
	PrintDoc mprintdoc = new PrintDoc();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeclose);
		textView2 = (TextView) findViewById(R.id.textView2);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		pref=getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
		// The close covers today's sales, from midnight to the last second of the day.
		String hoy=DateFormat.format("yyyy-MM-dd", new Date()).toString();
		f1=hoy+" 00:00:00";
		f2=hoy+" 23:59:59";

		Print.canvasp="";
		mprintdoc.AddHeader(pref,true);
		mprint.addtext(1,getResources().getText(R.string.closingzlc).toString()+" "+(pref.getInt("zno",0)+1));
		mprintdoc.PrintSep();
		mprint.addtext(0,"FECHA/HORA: "+gfdate());
		mprint.addtext(0,"DE FECH/HORA:"+f1);
		mprint.addtext(0," A FECH/HORA:"+f2);
		mprintdoc.PrintSep();
		String[] paym=getResources().getStringArray(R.array.paymtypes);
		db.open();
		// One cursor per payment type, in the order of paym (0 cash ... 5 other).
		Cursor[] c={db.getsalesxpaym0(f1,f2),db.getsalesxpaym1(f1,f2),db.getsalesxpaym2(f1,f2),
				db.getsalesxpaym3(f1,f2),db.getsalesxpaym4(f1,f2),db.getsalesxpaym5(f1,f2)};
		for (int i=0;i<c.length;i++){
			// sum() is null when no sale has this payment type; getDouble reads it as 0.
			addline(paym[i],c[i].getDouble(0));
			vtatot+=c[i].getDouble(0);
			c[i].close();
		}
		Cursor t=db.getsalesxticket(f1,f2);
		vtactr=t.getCount();
		t.close();
		// Cancelled tickets: Saleroute1 sets ref 1 on every line of a cancelled ticket.
		HashSet<Integer> canc=new HashSet<Integer>();
		Cursor s=db.getAllSalesxDate(f1,f2);
		while (s.moveToNext()) {
			if (s.getInt(s.getColumnIndex(DBAdapter.KEY_REF))==1) {
				canc.add(s.getInt(s.getColumnIndex(DBAdapter.KEY_TICKET)));
				cantot+=s.getDouble(s.getColumnIndex(DBAdapter.KEY_AMT));
			}
		}
		canctr=canc.size();
		s.close();
		db.close();
		mprintdoc.PrintSep();
		addline("TOTAL",vtatot);
		mprint.addtext(0,"TICKETS: "+vtactr);
		mprintdoc.PrintSep();
		mprint.addtext(0,"ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
		mprintdoc.PrintSep();
		mprintdoc.AddFooter(pref);
		mprint.cutpaper(this,pref);
		textView2.setText(Print.canvasp);
	}

	/**
	 * As in Rload, the mileage is asked only when saleroutep36b is on. The end mileage is what
	 * Rload offers as the next starting mileage.
	 */
	public void OnClickBtnClose(View Button) {
		if (pref.getBoolean("saleroutep36b", false)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.mileage);
			builder.setIcon(R.drawable.mileage);
			builder.setMessage(R.string.endmileage);
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText("" + pref.getInt("initkms", 0));
			input.setSelectAllOnFocus(true);
			builder.setView(input);
			builder.setPositiveButton(R.string.okm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefed = pref.edit();
					prefed.putInt("endkms",checkint(input.getText().toString()));
					prefed.commit();
					dialog.dismiss();
					CloseRoute();
				}
			});
			builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.cancel();
				}
			});
			builder.show();
		} else {
			CloseRoute();
		}
	}

	/**
	 * The exports run first: if one fails nothing is stored or cleared, so the close can be
	 * repeated. Unchecked checkBox1 keeps the stock left on the route as the next initial stock
	 * (Rload adds each load to it); checked, the route inventory returns to zero.
	 */
	void CloseRoute() {
		gresult=true;
		ExportDatabase2ExcelFZ expdbxls = new ExportDatabase2ExcelFZ(RouteClose.this);
		expdbxls.onPostExecute(expdbxls.doInBackground(getResources().getText(R.string.items).toString(),f1,f2,"4","0"));
		expdbxls.onPostExecute(expdbxls.doInBackground(getResources().getText(R.string.customers).toString(),f1,f2,"5","0"));
		expdbxls.onPostExecute(expdbxls.doInBackground(getResources().getText(R.string.vendor).toString(),f1,f2,"6","0"));
		if (!gresult) {
			Toast.makeText(this, R.string.exportnotok, Toast.LENGTH_LONG).show();
			return;
		}
		int zno=pref.getInt("zno",0)+1;
		db.open();
		db.insertItemcortez(zno,pref.getString("srstoreb","1"),gfdate(),canctr,cantot,vtactr,vtatot);
		db.deleteAllSales();
		if (checkBox1.isChecked()) {
			db.setinvtozero();
			db.setinvinitozero();
		} else {
			db.updatecopyact2ini();
		}
		db.close();
		prefed = pref.edit();
		prefed.putInt("zno",zno);
		prefed.commit();
		Print.forcep=true;
		mprint.FlushPrint(this,pref);
		Toast.makeText(this, R.string.routeclosed, Toast.LENGTH_LONG).show();
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	public void OnClickBtnRet(View Button) {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	/** The label on the left and the amount on the right of a printer-wide line, dots between. */
	void addline(String label, Double amt){
		String s=nf.format(amt);
		while (label.length()+s.length()<TIPSActivity.pcolumns) label+=".";
		mprint.addtext(0,label+s);
	}

	public int checkint(String myns){
		int myNum = 0;
		try{myNum = Integer.parseInt(myns);}
		catch(NumberFormatException nfe){myNum=0;}
		return myNum;
	}

	/** "HH" gives the two-digit hour that the datetime() filters need. */
	public String gfdate(){
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
	}
}
