package beltavel.apps.tips;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

/**
 * CSV export and items import for ExportData, which calls doInBackground directly and passes its
 * result to onPostExecute. Arguments: args[0] is the table label and the file name
 * <external>/Tips/Exports/<label>.csv, args[1] and args[2] the date range, args[3] the table code,
 * args[4] "0" to export or "1" to import items, and args[5] the import's erase flag.
 */
public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
	protected ExportData context1;
	ProgressDialog dialog;

	public ExportDatabaseCSVTask(ExportData _context) {
		this.context1 = _context;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		boolean export = args[4].equals("0");
		dialog = new ProgressDialog(context1);
		dialog.setMessage(context1.getResources().getText(export ? R.string.exportingtable : R.string.importingtable).toString()
			+ " " + args[0]);
		dialog.show();
		File exportDir = new File(Environment.getExternalStorageDirectory().toString() +"/Tips/Exports");
		if (!exportDir.exists()) { exportDir.mkdirs(); }
		File file = new File(exportDir, args[0]+".csv");
		context1.db.open();
		try {
			if (export) {
				Cursor lc1 = tablecursor(context1.db, checkint(args[3]), args[1], args[2]);
				if (lc1 == null) {
					context1.gresult = false;
					return false;
				}
				// Row 1 holds the column names, then one row per record.
				CSVWriter csvwriter = new CSVWriter(new FileWriter(file));
				csvwriter.writeNext(lc1.getColumnNames());
				String[] arrStr = new String[lc1.getColumnCount()];
				for (boolean more = lc1.moveToFirst(); more; more = lc1.moveToNext()) {
					for (int i=0;i<arrStr.length;i++)
						arrStr[i] = lc1.getString(i);
					csvwriter.writeNext(arrStr);
				}
				csvwriter.close();
				lc1.close();
			} else {
				CSVReader csvreader = new CSVReader(new FileReader(file));
				// The first row holds the column names.
				csvreader.readNext();
				if (args[5].equals("1"))
					context1.db.deleteAllmnlus();
				for (String[] r = csvreader.readNext(); r != null; r = csvreader.readNext())
					importitem(context1.db, r);
				csvreader.close();
			}
			return true;
		} catch(SQLException | IOException ex){
			return failed(context1, ex);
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

	/** Logs the error and records the failure in the screen's gresult, which it reads after the tasks. */
	static boolean failed(ExportData context1, Exception ex) {
		Log.e("ExportData", ex.getMessage(), ex);
		context1.gresult = false;
		return false;
	}

	/**
	 * The rows of the table that an ExportData code names, or null for the codes with no table in
	 * this app (1 purchases, 3 adjustments, 7 employees, 9 air time). Sales and Z closings are
	 * taken in the date range.
	 */
	static Cursor tablecursor(DBAdapter db, int code, String f1, String f2) {
		switch (code) {
		case 2: return db.getAllSalesxDate(f1, f2);
		case 4: return db.getAllItemsmnlus1();
		case 5: return db.getAllItemsclts();
		case 6: return db.getAllItemsprvs();
		case 8: return db.getAllItemspic();
		case 10: return db.getAllCortezxDate(f1, f2);
		}
		return null;
	}

	/**
	 * One item in the columns the items export writes (getAllItemsmnlus1, _id first): updated
	 * when its code exists, inserted otherwise.
	 */
	static void importitem(DBAdapter db, String[] r) {
		Cursor c = db.getItemmnluscod2(r[1]);
		if (c.getCount() > 0)
			db.updateItemmnlus1(r[1], r[2], dv(r[3]), dv(r[4]), dv(r[5]), dv(r[6]), dv(r[7]), dv(r[8]), dv(r[9]),
				dv(r[10]), dv(r[11]), dv(r[12]), dv(r[13]), dv(r[14]), dv(r[15]), dv(r[16]), r[17], r[18], r[19],
				dv(r[20]), r[21], dv(r[22]), dv(r[23]), checkint(r[24]), checkint(r[25]), checkint(r[26]), r[27], checkint(r[28]));
		else
			db.insertItemmnlus(r[1], r[2], dv(r[3]), dv(r[4]), dv(r[5]), dv(r[6]), dv(r[7]), dv(r[8]), dv(r[9]),
				dv(r[10]), dv(r[11]), dv(r[12]), dv(r[13]), dv(r[14]), dv(r[15]), dv(r[16]), r[17], r[18], r[19],
				dv(r[20]), r[21], dv(r[22]), dv(r[23]), 0, 0, 0, 0, checkint(r[24]), checkint(r[25]), checkint(r[26]), r[27], checkint(r[28]));
		c.close();
	}

	static Double dv(String val) {
		try {
			return Double.parseDouble(val);
		} catch (NumberFormatException nfe) {
			return 0.0;
		}
	}

	static int checkint(String myns) {
		try {
			return Integer.parseInt(myns);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
}
