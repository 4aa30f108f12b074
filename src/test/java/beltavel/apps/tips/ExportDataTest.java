/*
 * Exercises the export/import screen under Robolectric against a seeded local database. seed
 * stores two items and two route sales, then opens the screen through the route-sales export
 * handler. The export test picks formats and tables with the screen's radio buttons and
 * checkboxes, presses accept, and reads the files in Tips/Exports back with csv and xls. The
 * import test first writes its own item files in the layout that item builds, imports them with
 * importItems, and checks each item through descOf.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {
	/**
	 * Set again in seed before every test and shared by the helpers and test methods.
	 */
	Context app;
	File exports;
	ExportData ed;

	/** Items 1001 and 1002, and two route sales: one today and one from three days ago. */
	@Before
	public void seed() {
		Screens.device();
		app = RuntimeEnvironment.getApplication();
		// Export target and import source on external storage; the import test creates it with
		// mkdirs because it writes files there before any export has run.
		exports = new File(Environment.getExternalStorageDirectory(), "Tips/Exports");
		Calendar before = Calendar.getInstance();
		// Back-dates the second sale by three days; the sales export below then holds a single
		// data row even though two sales exist.
		before.add(Calendar.DAY_OF_MONTH, -3);
		// Same text format as the sale timestamps the adapter stores.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// open() returns the adapter itself, so it chains; it is closed before the screen opens.
		DBAdapter db = new DBAdapter(app).open();
		db.insertItemmnlus("1001", "AGUA 1L", 10.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, "", "", "", 0.0, "PZA", 3.0, 3.0, 0, 0, 0, 0, 0, 0, 0, "", 0);
		db.insertItemmnlus("1002", "PAN", 5.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, "", "", "", 0.0, "PZA", 0.0, 0.0, 0, 0, 0, 0, 0, 0, 0, "", 0);
		db.insertItemsaler(1, "1", 1, "1", f.format(new Date()), "1001", "1001", 1.0, 2.0, 20.0, "AGUA 1L", "PZA", 20.0, 0, 0);
		db.insertItemsaler(7, "1", 1, "1", f.format(before.getTime()), "1002", "1002", 1.0, 1.0, 5.0, "PAN", "PZA", 5.0, 0, 0);
		db.close();
		// Opens ExportData the way the route-sales screen does from its export button.
		ed = Screens.fromPosruta("OnClickBtnExport", ExportData.class);
	}

	/**
	 * Returns every line, the header included, so sizes below count the header plus data rows.
	 */
	static List<String[]> csv(File f) throws Exception {
		try (CSVReader r = new CSVReader(new FileReader(f))) {
			return r.readAll();
		}
	}

	/**
	 * Loads the whole workbook before the stream closes and keeps only the first sheet.
	 */
	static HSSFSheet xls(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			return new HSSFWorkbook(in).getSheetAt(0);
		}
	}

	/** An item row in the columns of the items export (getAllItemsmnlus1, _id first). */
	static String[] item(String code, String desc, String p1) {
		// 29 columns filled with "0" except code, description, p1 and column 21; called with
		// "_id", "descripcion", "p1" it yields the header row in the same shape.
		String[] r = new String[29];
		Arrays.fill(r, "0");
		r[1] = code;
		r[2] = desc;
		r[3] = p1;
		r[21] = "PZA";
		return r;
	}

	static String descOf(String code) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getItemmnluscod2(code);
		// Description and p1 joined by a space, with p1 printed as a double, e.g. "PAN 5.0"; null
		// when no row has the code, which is how erased items are detected.
		String d = c.getCount() == 0 ? null : c.getString(c.getColumnIndex("descripcion")) + " " + c.getDouble(c.getColumnIndex("p1"));
		db.close();
		return d;
	}

	/** Picks import, items, the erase box if asked, and answers the password dialog. */
	void importItems(boolean erase) throws Exception {
		ed.findViewById(R.id.radio21).performClick();
		// performClick toggles a checkbox, so it is clicked only when unchecked.
		if (!((CheckBox) ed.findViewById(R.id.checkBox13)).isChecked())
			ed.findViewById(R.id.checkBox13).performClick();
		// Toggled only when its state differs from the wanted one; an extra click would flip it
		// back.
		if (erase != ((CheckBox) ed.findViewById(R.id.checkBox25)).isChecked())
			ed.findViewById(R.id.checkBox25).performClick();
		// The password holds the minute the dialog was made in.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 58)
			Thread.sleep(250);
		// The loop above waits out seconds 58 and 59, so the minute read below for the password
		// still matches the minute of the dialog.
		Screens.click(ed, "OnClickAcceptButton");
		AlertDialog pswd = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(pswd).getView()).setText("tropmi" + Calendar.getInstance().get(Calendar.MINUTE));
		pswd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the import posted to the main thread, so its toast exists before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.importok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportsChosenTablesToCsvThenExcel() throws Exception {
		// CSV is the format selected when the screen opens.
		assertTrue(((RadioButton) ed.findViewById(R.id.radio10)).isChecked());
		// These two boxes lead to Articulos.csv and Ventas.csv below.
		ed.findViewById(R.id.checkBox4).performClick();
		ed.findViewById(R.id.checkBox2).performClick();
		Screens.click(ed, "OnClickAcceptButton");
		assertEquals(app.getString(R.string.exportok), ShadowToast.getTextOfLatestToast());
		List<String[]> items = csv(new File(exports, "Articulos.csv"));
		// Header row plus items 1001 and 1002.
		assertEquals(3, items.size());
		assertEquals("codigo", items.get(0)[1]);
		assertEquals("1001", items.get(1)[1]);
		assertEquals("PAN", items.get(2)[2]);
		List<String[]> sales = csv(new File(exports, "Ventas.csv"));
		// Header plus only one sale, out of the two seeded.
		assertEquals(2, sales.size());
		assertEquals("1", sales.get(1)[1]);

		// Switches to Excel; both boxes stay checked, so the same two tables are written again as
		// .xls.
		ed.findViewById(R.id.radio11).performClick();
		Screens.click(ed, "OnClickAcceptButton");
		assertEquals(app.getString(R.string.exportok), ShadowToast.getTextOfLatestToast());
		HSSFSheet sheet = xls(new File(exports, "Articulos.xls"));
		// getLastRowNum is zero-based: 2 means a header and two items, and 1 for sales means a
		// header and one sale.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("AGUA 1L", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals(1, xls(new File(exports, "Ventas.xls")).getLastRowNum());

		// Purchases have no table in this app: the export reports the failure.
		ed.findViewById(R.id.checkBox1).performClick();
		Screens.click(ed, "OnClickAcceptButton");
		// checkBox1 adds purchases while the other two boxes stay checked, and the toast for the
		// whole run is exportnotok.
		assertEquals(app.getString(R.string.exportnotok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importsItemsFromExcelKeepingTheRestAndFromCsvAfterErasing() throws Exception {
		exports.mkdirs();
		HSSFWorkbook hwb = new HSSFWorkbook();
		HSSFSheet sheet = hwb.createSheet("Articulos");
		// 1001 already exists and gets a new description and p1; 1006 is new.
		String[][] rows = {item("_id", "descripcion", "p1"), item("1001", "AGUA 1.5L", "12.5"), item("1006", "REFRESCO", "15")};
		for (int x = 0; x < rows.length; x++) {
			HSSFRow row = sheet.createRow(x);
			for (int i = 0; i < rows[x].length; i++)
				row.createCell(i).setCellValue(rows[x][i]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(exports, "Articulos.xls"))) {
			hwb.write(out);
		}
		// Excel import with erase unchecked.
		ed.findViewById(R.id.radio11).performClick();
		importItems(false);
		// 1001 is overwritten, 1002 (absent from the file) is kept, and 1006 is added; "15" is
		// read back as 15.0.
		assertEquals("AGUA 1.5L 12.5", descOf("1001"));
		assertEquals("PAN 5.0", descOf("1002"));
		assertEquals("REFRESCO 15.0", descOf("1006"));

		try (CSVWriter w = new CSVWriter(new FileWriter(new File(exports, "Articulos.csv")))) {
			w.writeNext(item("_id", "descripcion", "p1"));
			w.writeNext(item("1007", "GALLETAS", "8"));
		}
		ed.findViewById(R.id.radio10).performClick();
		// With erase checked, items missing from the CSV, such as 1001 and 1006, are gone
		// afterwards.
		importItems(true);
		assertEquals("GALLETAS 8.0", descOf("1007"));
		assertEquals(null, descOf("1001"));
		assertEquals(null, descOf("1006"));
	}
}
