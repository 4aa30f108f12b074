/*
 * Drives the route close screen against one seeded day of sales and checks what the close leaves
 * behind. Before each test, seedTheDay launches the app and writes two items, one customer, one
 * vendor and four sale lines across three tickets into the local database. It also stores the
 * route store and the starting kilometres in preferences. dropPrinter closes any printer link
 * afterwards so the static Print.pl does not carry into the next test. The first test follows a
 * successful close through the kilometre dialog, printing, the Z record, the spreadsheet exports
 * and the stock carry-over; the second makes the export fail first, then closes again with
 * checkBox1 toggled.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteCloseTest {
	/**
	 * Application context from Robolectric, used to read string resources for the toast checks.
	 */
	Context app;
	/**
	 * Export folder under external storage; the first test reads the spreadsheets from it and the
	 * second blocks it with a plain file.
	 */
	File exports;

	/** Two items on the route, a customer, a vendor, and today's sales as Saleroute1 writes them: three tickets, one before 10 a.m. */
	@Before
	public void seedTheDay() {
		Screens.device();
		// A printer link an earlier test left open would take the ticket.
		Print.pl = null;
		// The app starts at the launcher, which sets up the printer's columns and interfaces.
		Robolectric.buildActivity(TIPSActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		exports = new File(Environment.getExternalStorageDirectory(), "Tips/Exports");
		// Sale timestamps are built from today's date, so every seeded row falls in the day the
		// close totals.
		String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		DBAdapter db = new DBAdapter(app).open();
		// The 17.0 and 8.0 arguments of the two items come back after the close as the text "17"
		// in column 22 of Articulos.xls and as invrutaini.
		db.insertItemmnlus("1001", "AGUA 1L", 10.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, "", "", "", 0.0, "PZA", 17.0, 20.0, 0, 0, 0, 0, 0, 0, 0, "", 0);
		db.insertItemmnlus("1002", "PAN", 5.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, "", "", "", 0.0, "PZA", 8.0, 10.0, 0, 0, 0, 0, 0, 0, 0, "", 0);
		db.insertItemclts("1", "TIENDA UNO", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		db.insertItemprvs("1", "PROVEEDOR UNO", "", "", "", "", "", "", "", "", "", "", "", "");
		// Ticket 1 has two lines, 20.0 + 5.0 = 25.00, and a last argument of 0, which lines up
		// with the Efectivo total.
		db.insertItemsaler(1, "2", 1, "1", hoy + " 09:05:00", "1001", "1001", 1.0, 2.0, 20.0, "AGUA 1L", "PZA", 25.0, 0, 0);
		db.insertItemsaler(1, "2", 1, "1", hoy + " 09:05:00", "1002", "1002", 1.0, 1.0, 5.0, "PAN", "PZA", 25.0, 0, 0);
		// Ticket 2, 10.00 with last argument 1, lines up with Crédito, and ticket 3, 7.50 with 3,
		// with Transferencia; no row carries 2, so Cheque stays $0.00 and the total is 25 + 10 +
		// 7.5 = 42.50.
		db.insertItemsaler(2, "2", 1, "1", hoy + " 13:40:10", "1001", "1001", 1.0, 1.0, 10.0, "AGUA 1L", "PZA", 0.0, 0, 1);
		db.insertItemsaler(3, "2", 1, "1", hoy + " 17:00:00", "1002", "1002", 1.0, 1.5, 7.5, "PAN", "PZA", 7.5, 0, 3);
		db.close();
		// Store "2" is what the Z row's storez must hold, and 1200 is the value the kilometre
		// dialog is prefilled with.
		Screens.prefs().edit().putString("srstoreb", "2").putInt("initkms", 1200).commit();
	}

	@After
	public void dropPrinter() {
		// Only non-null when the test used the network printer.
		if (Print.pl != null) {
			Print.pl.disconnect();
			Print.pl = null;
		}
	}

	@Test
	public void closeTotalsPaymentsAsZExportsAndCarriesTheStockOver() throws Exception {
		RouteSellingTest.netPrinter();
		Screens.prefs().edit().putBoolean("saleroutep36b", true).commit();
		// (?s) lets .* cross line breaks, and \\.* matches the dot padding between each label and
		// its amount; the same pattern is checked on screen before closing and on the printed text
		// afterwards.
		String totals = "(?s).*CorteZ 1.*Efectivo\\.*\\$25\\.00\n.*Crédito\\.*\\$10\\.00\n.*Cheque\\.*\\$0\\.00\n.*Transferencia\\.*\\$7\\.50\n.*TOTAL\\.*\\$42\\.50\nTICKETS: 3\n.*";
		RouteClose rc = Screens.fromPosruta("OnClickBtnClose", RouteClose.class);
		String z = ((TextView) rc.findViewById(R.id.textView2)).getText().toString();
		assertTrue(z, z.matches(totals));

		Screens.click(rc, "OnClickBtnClose");
		// Closing first asks for the ending kilometres, prefilled from initkms.
		AlertDialog kms = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(kms).getView();
		assertEquals("1200", input.getText().toString());
		input.setText("1385");
		kms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, so printing, the exports and the table reset are
		// done before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		String got = Screens.printed("GRACIAS");
		Screens.stopPrinter();
		assertTrue(got, got.matches(totals));
		assertEquals(1385, Screens.prefs().getInt("endkms", 0));
		Cursor cz = RouteSellingTest.local("select zno, storez, vtactr, vtatot from corteztips");
		assertEquals(1, cz.getCount());
		assertEquals(1, cz.getInt(0));
		assertEquals("2", cz.getString(1));
		assertEquals(3, cz.getInt(2));
		assertEquals(42.5, cz.getDouble(3), 0.001);
		HSSFSheet items = ExportDataTest.xls(new File(exports, "Articulos.xls"));
		// getLastRowNum is zero-based, so 2 means a header row plus one row per item.
		assertEquals(2, items.getLastRowNum());
		assertEquals("codigo", items.getRow(0).getCell(1).getStringCellValue());
		assertEquals("1001", items.getRow(1).getCell(1).getStringCellValue());
		assertEquals("17", items.getRow(1).getCell(22).getStringCellValue());
		assertEquals("TIENDA UNO", ExportDataTest.xls(new File(exports, "Clientes.xls")).getRow(1).getCell(2).getStringCellValue());
		assertEquals("PROVEEDOR UNO", ExportDataTest.xls(new File(exports, "Proveedores.xls")).getRow(1).getCell(2).getStringCellValue());
		// The close empties the sales table after writing the Z row.
		assertEquals(0, RouteSellingTest.local("select * from salesrtips").getCount());
		// Ordered by code, the first row is 1001 and the second 1002, and invrutaini holds the
		// 17.0 and 8.0 seeded for them.
		Cursor inv = RouteSellingTest.local("select invruta, invrutaini from mnlustips order by codigo");
		assertEquals(17.0, inv.getDouble(1), 0.001);
		inv.moveToNext();
		assertEquals(8.0, inv.getDouble(1), 0.001);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.routeclosed)));
		assertEquals(Activity.RESULT_OK, shadowOf(rc).getResultCode());
		assertTrue(rc.isFinishing());
	}

	@Test
	public void failedExportKeepsTheDayAndReturnedStockGoesToZero() throws Exception {
		// A file where the export folder should be makes every export fail.
		exports.getParentFile().mkdirs();
		// A plain file at the folder's path stops the folder from being created.
		exports.createNewFile();
		RouteClose rc = Screens.fromPosruta("OnClickBtnClose", RouteClose.class);
		Screens.click(rc, "OnClickBtnClose");
		assertEquals(app.getString(R.string.exportnotok), ShadowToast.getTextOfLatestToast());
		assertEquals(0, RouteSellingTest.local("select * from corteztips").getCount());
		// All four seeded sale lines remain and no Z row exists, so the failed export left the day
		// as it was.
		assertEquals(4, RouteSellingTest.local("select * from salesrtips").getCount());
		assertFalse(rc.isFinishing());

		// Removing the file lets the export succeed on the second attempt.
		exports.delete();
		rc.findViewById(R.id.checkBox1).performClick();
		Screens.click(rc, "OnClickBtnClose");
		assertEquals(1, RouteSellingTest.local("select * from corteztips").getCount());
		// After this close every item has zero in both stock columns, unlike the carry-over in the
		// first test.
		assertEquals(0, RouteSellingTest.local("select * from mnlustips where invruta<>0 or invrutaini<>0").getCount());
		// No kilometre dialog is answered in this test, and endkms is never written.
		assertFalse(Screens.prefs().contains("endkms"));
	}
}
