/*
 * Writes one table to an .xls workbook or reads items back from one, in a file named after the
 * title argument under Tips/Exports on external storage. The caller invokes doInBackground
 * directly. That call builds and shows a progress dialog, so it must be followed by onPostExecute
 * to dismiss it. The arguments are title, start date, end date, table code, erase flag and
 * direction (0 exports, any other value imports). The table cursor, item import and error handling
 * come from static helpers of ExportDatabaseCSVTask.
 */
package beltavel.apps.tips;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;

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
		excelfname = args[0]+".xls";
		f1 = args[1];
		f2 = args[2];
		// Both flags go through checkint, so a non-numeric value counts as 0; a malformed
		// direction therefore means export.
		int eraset = checkint(args[4]);
		int exs = checkint(args[5]);
	    dialog = new ProgressDialog(context1);
	    if (exs==0)
	    	dialog.setMessage(context1.getResources().getText(R.string.exportingtable).toString()
				+ " " + args[0]);
		else
	    	dialog.setMessage(context1.getResources().getText(R.string.importingtable).toString()
				+ " " + args[0]);
	    dialog.show();
		String rootdir = Environment.getExternalStorageDirectory().toString();
		File exportDir = new File(rootdir +"/Tips/Exports");
		if (!exportDir.exists()) { exportDir.mkdirs(); }
		File file = new File(exportDir, excelfname);
		// The database is opened before the try and closed in the finally block, so every return
		// closes it, including the early false.
		context1.db.open();
		try {
			if (exs==0) {
				lc1 = ExportDatabaseCSVTask.tablecursor(context1.db, checkint(args[3]), f1, f2);
				if (lc1 == null) {
					context1.gresult = false;
					return false;
				}
				// Row 0 holds the column names and sheet row x holds cursor row x-1.
				HSSFWorkbook hwb = new HSSFWorkbook();
				HSSFSheet sheet = hwb.createSheet(args[0]);
				HSSFRow row = sheet.createRow(0);
				for (int i=0;i<lc1.getColumnCount();i++)
					row.createCell(i).setCellValue(lc1.getColumnName(i));
				// moveToPosition returns false past the last row, which ends the loop; an empty
				// cursor leaves only the header row.
				for (int x=1;lc1.moveToPosition(x-1);x++) {
					HSSFRow row1 = sheet.createRow(x);
					for (int i=0;i<lc1.getColumnCount();i++)
						row1.createCell(i).setCellValue(lc1.getString(i));
				}
				FileOutputStream fileOut = new FileOutputStream(file);
				hwb.write(fileOut);
				fileOut.close();
				lc1.close();
			} else {
				// Items in the columns the items export writes, from the first sheet's row 1 on.
				FileInputStream fileIn = new FileInputStream(file);
				HSSFSheet sheet = new HSSFWorkbook(fileIn).getSheetAt(0);
				fileIn.close();
				// With the erase flag set, db.deleteAllmnlus runs once before any row is read in.
				if (eraset==1)
					context1.db.deleteAllmnlus();
				DataFormatter fmt = new DataFormatter();
				for (int x=1;x<=sheet.getLastRowNum();x++) {
					HSSFRow row = sheet.getRow(x);
					String[] r = new String[row.getLastCellNum()];
					for (int i=0;i<r.length;i++)
						r[i] = fmt.formatCellValue(row.getCell(i));
					ExportDatabaseCSVTask.importitem(context1.db, r);
				}
			}
			return true;
		} catch(SQLException | IOException ex){
			return ExportDatabaseCSVTask.failed(context1, ex);
		} finally {
			context1.db.close();
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Replaces commas with dots before parsing, so "1,5" becomes "1.5", fails parseInt and, like
	 * any other non-integer text, yields 0.
	 */
	public int checkint(String myns){
	int myNum = 0;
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
	 * Returns def when val does not parse as a number; unlike checkint there is no comma
	 * replacement, so "1,5" gives def.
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
