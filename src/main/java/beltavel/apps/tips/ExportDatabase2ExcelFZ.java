/*
 * Exports one of three tables from the RouteClose screen to an .xls workbook under Tips/Exports on
 * external storage, named after the title argument. doInBackground picks the cursor from the table
 * code and writes a header row of column names plus one sheet row per cursor row. It reports
 * failure by logging and clearing RouteClose's gresult. It also creates a progress dialog that
 * only onPostExecute dismisses, so the two calls are used as a pair.
 */
package beltavel.apps.tips;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExportDatabase2ExcelFZ extends AsyncTask<String, Void, Boolean> {
	
	protected RouteClose context1;
	String f1,f2;
	Cursor lc1;
	String excelfname;
	ProgressDialog dialog;
	
	public ExportDatabase2ExcelFZ(RouteClose _context)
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
		int eraset = checkint(args[4]);
	    dialog = new ProgressDialog(context1);
	    dialog.setMessage(context1.getResources().getText(R.string.exportingtable).toString()
			+ " " + args[0]);
	    dialog.show();
		String rootdir = Environment.getExternalStorageDirectory().toString();
		File exportDir = new File(rootdir +"/Tips/Exports");
		if (!exportDir.exists()) { exportDir.mkdirs(); }
		
		File file = new File(exportDir, excelfname);
		try {
			// createNewFile only decides which message is printed; the FileOutputStream below
			// writes the file whether or not it already existed.
			if (file.createNewFile())
			{
				System.out.println("File is created!");
				System.out.println("myfile.xls "  + file.getAbsolutePath());
			}
			else{
				System.out.println("File already exists.");
			}
		    HSSFWorkbook hwb = new HSSFWorkbook();
		    HSSFSheet sheet =  hwb.createSheet(args[0]);
		    context1.db.open();
		    // Codes 4, 5 and 6 select the cursor; no other code assigns lc1.
		    switch (checkint(args[3]))
		    {
			      case 4:
			      lc1 = context1.db.getAllItemsmnlus1();
			      break;
			      case 5:
			      lc1 = context1.db.getAllItemsclts();
			      break;
			      case 6:
			      lc1 = context1.db.getAllItemsprvs();
			      break;
		    }
		    // With an empty cursor no workbook is written, yet the method still returns true.
		    if (lc1.getCount()>0)
		    {
				lc1.moveToFirst();
				HSSFRow row = sheet.createRow(0);
				for (int i=0;i<lc1.getColumnCount();i++)
				{
				  HSSFCell cell = row.createCell(i);
				  cell.setCellValue(lc1.getColumnName(i));
				}
				// The cursor is placed on its first row before the loop and advanced after each
				// sheet row, so with 3 rows, sheet rows 1 to 3 hold cursor rows 0 to 2.
				for (int x=1;x<lc1.getCount()+1;x++)
				{
				  HSSFRow row1 = sheet.createRow(x);
				  for (int i=0;i<lc1.getColumnCount();i++)
				  {
					HSSFCell cell = row1.createCell(i);
					cell.setCellValue(lc1.getString(i));
				  }
				  lc1.moveToNext();
				}
		        FileOutputStream fileOut = new FileOutputStream(file);
		        hwb.write(fileOut);
		        fileOut.close();
			}
			lc1.close();
			context1.db.close();
			return true;
		} catch(SQLException  sqlEx){
			Log.e("ExportData", sqlEx.getMessage(), sqlEx);
			context1.gresult = false;
			return false;
		} catch(IOException  ioEx){
			Log.e("ExportData", ioEx.getMessage(), ioEx);
			context1.gresult = false;
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Same parse as the other task's checkint: commas become dots, and anything that is not a
	 * whole number gives 0.
	 */
	public int checkint(String myns){
	int myNum = 0;
	String s1 = myns.replace(',', '.');
		try{  
		myNum = Integer.parseInt(s1);  
		} catch(NumberFormatException nfe){}
	return myNum;
	}
}
