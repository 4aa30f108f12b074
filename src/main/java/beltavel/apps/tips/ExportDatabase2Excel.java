package beltavel.apps.tips;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

/**
 * Runs its work inside doInBackground, which callers invoke directly and then pass to
 * onPostExecute.
 */
public class ExportDatabase2Excel extends AsyncTask<String, Void, Boolean> {
	
	protected ExportData context1;
	String f1,f2;
	Cursor lc1;
	String excelfname;
	ProgressDialog dialog;
	
	public ExportDatabase2Excel(ExportData _context)
	{
		this.context1 = _context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// Arguments: args[0] is the table label, used as the file name and in the message. args[1]
		// and args[2] are the range bounds, args[4] is the erase flag, and args[5] is 0 for export
		// and anything else for import.
		excelfname = args[0]+".xls";
		f1 = args[1];
		f2 = args[2];
		int eraset = checkint(args[4]);
		int exs = checkint(args[5]);
	    // The dialog is created and shown from inside doInBackground, so this method has to run on
	    // a thread that can touch views.
	    dialog = new ProgressDialog(context1);
	    if (exs==0)
	    	dialog.setMessage(context1.getResources().getText(R.string.exportingtable).toString()
				+ " " + args[0]);
		else
	    	dialog.setMessage(context1.getResources().getText(R.string.importingtable).toString()
				+ " " + args[0]);
	    dialog.show();
		String rootdir = Environment.getExternalStorageDirectory().toString();
		File exportDir = new File(rootdir +"/Poslite/Exports");
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// dialog is assigned only in doInBackground, so that must run before this method.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	public int checkint(String myns){
	int myNum = 0;
	// A comma becomes a dot, so "1,5" turns into "1.5", which parseInt rejects. Any unparsable
	// text yields 0.
	String s1 = myns.replace(',', '.');
		try{  
		myNum = Integer.parseInt(s1);  
		} catch(NumberFormatException nfe){}
	return myNum;
	}
	public Long checklint(String myns){
	Long myNum = Long.valueOf(0);
	String temp1 = myns.replace(',', '.');
		try{  
		myNum = Long.parseLong(temp1);  
		} catch(NumberFormatException nfe){  
		myNum = Long.valueOf(0);  
		}
	return myNum;
	}
	/**
	 * Returns def when val does not parse as a double.
	 */
	public Double getdvalue( String val, Double def){
	Double resp = Double.valueOf(0);
		try{  
		resp = Double.parseDouble(val);  
		} catch(NumberFormatException nfe){  
		resp = def;  
		}
	return resp;
	}
}
