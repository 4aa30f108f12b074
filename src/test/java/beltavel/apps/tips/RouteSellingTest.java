/*
 * Exercises route selling end to end through the app's own screens, against a server database
 * started by Screens and catalogs written into the phone database before each test. setUp sets the
 * route store, turns document printing off and price editing on, resets the static Print state,
 * and walks from the launcher to Posruta, the screen each test opens its others from. The static
 * helpers are also used by other tests: they read the local or server database, press dialog
 * buttons, and drive Rload and Saleroutenewitem one line at a time, handing activity results back
 * by hand. The tests cover loading the route, selling and cancelling tickets, the reports, and
 * edge cases of the price step.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Route selling as the app reaches it: TIPSActivity > Continua > Posruta > Rload, Saleroute1 and the reports. */
@RunWith(RobolectricTestRunner.class)
public class RouteSellingTest {
	/**
	 * The route menu screen; each test opens its sale, load and report screens from here.
	 */
	Posruta pos;

	@Before
	public void setUp() throws Exception {
		Screens.device();
		// Started before the app so that Rload's send and document steps and serverStock have a
		// server to reach.
		Screens.startServer();
		Screens.prefs().edit().putBoolean("saleroutep26b", true).putString("srstoreb", "2")
				.putBoolean("printdocs", false).putBoolean("editpeb", true).commit();
		// Print keeps static state; clearing the preview text, the force flag and the printer link
		// keeps one test's output out of the next.
		Print.canvasp = "";
		Print.forcep = false;
		Print.pl = null;
		TIPSActivity tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		// Called with a null view, as the launcher's button would call it.
		tips.lanzarContinua(null);
		Continua hub = (Continua) NavigationTest.opened(tips, Continua.class);
		pos = Screens.open(hub, "OnClickBtnPosroute", Posruta.class);
		catalogs();
	}

	@After
	public void tearDown() {
		Screens.stopServer();
		// Only when this test started the printer through netPrinter.
		if (Screens.printer != null) {
			Print.pl.disconnect();
			Print.pl = null;
			Screens.stopPrinter();
		}
	}

	/** The network printer stand-in as the app's printer. */
	static void netPrinter() throws Exception {
		// Interface 2 with a loopback address and the port of the printer started by Screens;
		// printdocs on makes the sale and inventory screens send their text there.
		Screens.prefs().edit().putInt("printerif", 2).putString("printerip", "127.0.0.1")
				.putString("printerport", Screens.startPrinter()).putBoolean("printdocs", true).commit();
	}

	/** The phone's catalogs as Loadcats leaves them: items with route stock, customers 1-3, the promotion of 1001. */
	static void catalogs() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// The two 20.0 arguments are the route stock the tests count from: 1001 ends at 30 after
		// loading 10 and at 16 after selling 4; 12.5 is the price a sale proposes and 12.0 is
		// shown as price 2.
		db.insertItemmnlus("1001", "Refresco cola 600 ml", 12.5, 12.0, 11.5, 11.0, 10.5, 6.0, 12.0, 24.0, 48.0, 999999.0, 1.0,
				8.1, 8.0, 7.9, "", "", "", 144.0, "PZA", 20.0, 20.0, 1, 0, 0, 0, 2, 0, 0, "A-01", 1);
		db.insertItemmnlus("1002", "Galletas de avena 200 g", 18.0, 17.5, 17.0, 16.5, 16.0, 10.0, 20.0, 50.0, 100.0, 999999.0, 1.0,
				12.0, 11.8, 11.5, "", "", "", 90.0, "PZA", 20.0, 20.0, 2, 0, 0, 0, 1, 0, 0, "B-03", 0);
		db.insertItemmnlus("1004", "Jabón de tocador 3 pzas", 30.0, 29.0, 28.0, 27.0, 26.0, 6.0, 12.0, 36.0, 72.0, 999999.0, 3.0,
				21.0, 20.5, 20.0, "", "", "", 66.0, "PAQ", 20.0, 20.0, 3, 0, 0, 0, 1, 0, 0, "D-04", 0);
		String[] names = {"Abarrotes La Esperanza", "Tienda Doña Lupe", "Miscelánea El Sol"};
		for (int i = 0; i < names.length; i++) {
			db.insertItemclts("" + (i + 1), names[i], "", "", "", "", "", "", "", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		}
		// One ticket per 6.0 pieces of 1001, which a six-piece sale reports as a toast.
		db.insertItempromos(1, 1, "True", "True", "Refresco cola: 1 boleto por cada 6 piezas", 1, 6.0, 999.0, "True",
				"2024-01-01 00:00:00", "2030-12-31 23:59:59", "True", 6.0, "1001");
		db.close();
	}

	/**
	 * Opens the app's tips.db read-only for each query and moves to the first row, so callers read
	 * single-row results directly; on an empty result only getCount is meaningful.
	 */
	static Cursor local(String sql) {
		String path = RuntimeEnvironment.getApplication().getDatabasePath("tips.db").getPath();
		Cursor c = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).rawQuery(sql, null);
		c.moveToFirst();
		return c;
	}

	static double serverStock(String store, String code) {
		// The store number is concatenated into the table name, so "1" and "2" read different inve
		// tables; the code must exist there, since the first row is read unchecked.
		Cursor c = Screens.onServer("select existencia from inve" + store + " where codigo=?", code);
		c.moveToFirst();
		return c.getDouble(0);
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void shows(String text, String... parts) {
		for (String part : parts) {
			// The missing part is the assertion message.
			assertTrue(part, text.contains(part));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** One line in Rload: the code is looked up, then the quantity goes in. */
	static void loadLine(Rload rload, String code, String qty) {
		// The code field needs focus so Accept treats its text as a lookup; focus must then move
		// to quantity, and the second Accept adds the line.
		rload.editCode1.requestFocus();
		rload.editCode1.setText(code);
		Screens.click(rload, "OnClickBtnAccept");
		assertTrue(rload.editTextquantity.hasFocus());
		rload.editTextquantity.setText(qty);
		Screens.click(rload, "OnClickBtnAccept");
	}

	@Test
	public void loadsRouteAndSendsTheLoad() throws Exception {
		Rload rload = Screens.open(pos, "OnClickBtnRload", Rload.class);
		loadLine(rload, "1001", "10");
		loadLine(rload, "1002", "5");
		loadLine(rload, "1004", "1");
		Screens.click(rload, "onClickBtnshowl");
		ListView list = rload.listView1;
		assertEquals(3, list.getAdapter().getCount());
		// Long-pressing position 2, the third line (1004), and confirming removes it, so only 1001
		// and 1002 are written and sent.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, list.getAdapter().getItemId(2));
		confirm();
		assertEquals(2, list.getAdapter().getCount());

		Screens.click(rload, "OnClickBtnGenerateFile");
		// The file name is l followed by today's date as yyyyMMdd.
		File file = new File(Environment.getExternalStorageDirectory(), "Tips/CargaRutas/l" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".csv");
		shows(new String(Files.readAllBytes(file.toPath())), "\"1001\",\"1001\",\"10\",\"1\",\"Refresco cola 600 ml\"", "\"1002\",\"1002\",\"5\",\"1\"");

		Screens.click(rload, "onClickBtnprintl");
		// printdocs is off, so the list only reaches Print.prevcanvasp.
		shows(Print.prevcanvasp, "LISTA DE CARGA DE RUTA", "Galletas de avena");

		Screens.click(rload, "onClickBtnsendl");
		// Store "2" is the one set as srstoreb; locally 20 + 10 = 30 for 1001 and 20 + 5 = 25 for
		// 1002, and the load table is emptied.
		assertEquals(110.0, serverStock("1", "1001"), 0.001);
		assertEquals(34.0, serverStock("2", "1001"), 0.001);
		assertEquals(15.0, serverStock("2", "1002"), 0.001);
		assertEquals(30.0, local("select invruta from mnlustips where codigo='1001'").getDouble(0), 0.001);
		assertEquals(25.0, local("select invruta from mnlustips where codigo='1002'").getDouble(0), 0.001);
		assertEquals(0, local("select * from rloadtips").getCount());
	}

	@Test
	public void loadFileThatCannotBeWrittenIsReported() throws Exception {
		Rload rload = Screens.open(pos, "OnClickBtnRload", Rload.class);
		loadLine(rload, "1001", "10");
		// storage that takes no file: a plain file where the folder goes
		File folder = new File(Environment.getExternalStorageDirectory(), "Tips/CargaRutas");
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		Screens.click(rload, "OnClickBtnGenerateFile");
		assertEquals(rload.getString(R.string.failwritingfile), ShadowToast.getTextOfLatestToast());
	}

	/** getType of the picked file; the content itself is registered with the resolver. */
	public static class Picked extends ContentProvider {
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "text/csv"; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void loadsFromFileAndServerDocumentsAndPrintsInventory() throws Exception {
		// Store "1" here, which the inventory print shows as ALMACEN DE RUTA:1.
		Screens.prefs().edit().putString("srstoreb", "1").putBoolean("saleroutep29b", true).commit();
		Rload rload = Screens.open(pos, "OnClickBtnRload", Rload.class);

		Uri csv = Uri.parse("content://tests.picked/load.csv");
		Robolectric.setupContentProvider(Picked.class, "tests.picked");
		shadowOf(rload.getContentResolver()).registerInputStream(csv,
				new ByteArrayInputStream("1,7501000000028,1001,2,12,Refresco cola 600 ml\n2,1005,1005,3,1,Detergente en polvo 1 kg\n".getBytes()));
		Screens.click(rload, "OnClickBtnLoadFile");
		// The load button asks for a file with ACTION_GET_CONTENT; the result carrying the
		// provider's Uri is delivered by hand.
		Intent pick = shadowOf(rload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(rload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(csv));
		Cursor c = local("select rlcodsol, rlcode, rlcant, rlmult from rloadtips order by _id");
		assertEquals(2, c.getCount());
		assertEquals("7501000000028 1001 2.0 12.0", c.getString(0) + " " + c.getString(1) + " " + c.getDouble(2) + " " + c.getDouble(3));

		Screens.click(rload, "OnClickBtnLoadDocsSan");
		AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The date dialog's custom view nests the fields two levels down, and the second child
		// there holds the from and to inputs.
		ViewGroup fields = (ViewGroup) ((ViewGroup) ((ViewGroup) dates.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		ViewGroup inputs = (ViewGroup) fields.getChildAt(1);
		((EditText) inputs.getChildAt(0)).setText("2024-03-01");
		((EditText) inputs.getChildAt(1)).setText("2024-03-01");
		confirm();
		assertEquals("Documentos recibidos: 1", ShadowToast.getTextOfLatestToast());
		c = local("select docnoso, custso, codigopsrso, qtyso, amtso from sanordersfrs order by _id");
		assertEquals(2, c.getCount());
		assertEquals("1 1 1001 2.0", c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getDouble(3));
		assertEquals(320.16, c.getDouble(4), 0.001);
		// The two rows from the file plus the document's two lines make four load rows.
		assertEquals(4, local("select * from rloadtips").getCount());

		Screens.click(rload, "OnClickPrintInvPrev");
		String preview = text(rload, R.id.textView11);
		shows(preview, "INVENTARIO DE SALIDA A RUTA", "Galletas de avena", "ALMACEN DE RUTA:1");
		netPrinter();
		Screens.click(rload, "onClickPrintInv");
		// The printed text must begin with exactly the preview text.
		assertTrue(Screens.printed("ALMACEN DE RUTA:1").startsWith(preview));
	}

	/** One line through Saleroutenewitem: code, quantity, the proposed price; the result goes back to the ticket. */
	static void saleLine(Saleroute1 sale, String code, String qty) {
		Saleroutenewitem item = Screens.open(sale, "OnClickBtnAdd", Saleroutenewitem.class);
		item.editText1.setText(code);
		Screens.click(item, "OnClickBtnAccept");
		finishLine(sale, item, qty, 1);
	}

	/**
	 * With editpeb on, the quantity Accept moves focus to the price field and the next Accept
	 * returns the line; the request code tells a new line (1) from an edit (2), and the item
	 * screen's result is handed to Saleroute1 by hand.
	 */
	static void finishLine(Saleroute1 sale, Saleroutenewitem item, String qty, int request) {
		item.editText2.setText(qty);
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.editText3.hasFocus());
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.isFinishing());
		ShadowActivity.IntentForResult started = shadowOf(sale).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		shadowOf(sale).receiveResult(started.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
	}

	static void customer(Saleroute1 sale, String no) {
		// The customer number goes into the sale screen's field and is looked up by its button.
		type(sale, R.id.editText1, no);
		Screens.click(sale, "OnClickBtnCust");
	}

	@Test
	public void sellsTwoTicketsThatTheReportsShow() throws Exception {
		Saleroute1 sale = Screens.open(pos, "OnClickBtnSale", Saleroute1.class);
		customer(sale, "1");
		assertEquals("Abarrotes La Esperanza", text(sale, R.id.textView2));
		// Six pieces of 1001 meet the promotion's 6.0 threshold.
		saleLine(sale, "1001", "6");
		assertEquals("Refresco cola: 1 boleto por cada 6 piezas", ShadowToast.getTextOfLatestToast());
		saleLine(sale, "1002", "2");
		// 6 × 12.5 + 2 × 18.0 = 75 + 36 = 111.
		assertEquals("TOTAL $111.00", text(sale, R.id.textView3));
		// a tap edits the line; its price stays the one proposed for its own item
		sale.listView1.performItemClick(null, 0, 0);
		Saleroutenewitem item = (Saleroutenewitem) NavigationTest.opened(sale, Saleroutenewitem.class);
		assertTrue(item.editText2.hasFocus());
		// Request code 2 marks an edit; 4 × 12.5 + 36 = 86.
		finishLine(sale, item, "4", 2);
		assertEquals("TOTAL $86.00", text(sale, R.id.textView3));
		// Paid 100 against 86 gives the $14.00 change checked on the ticket.
		type(sale, R.id.editText2, "100");
		netPrinter();
		Screens.click(sale, "OnClickBtnClose");
		String ticket1 = text(sale, R.id.textView4);
		shows(ticket1, "TICKET DE VENTA", "CLIENTE: 1 Abarrotes La Esperanza", "CAMBIO", "$14.00");
		String got = Screens.printed("GRACIAS POR SU COMPRA");
		assertTrue(got, got.startsWith(ticket1));

		Screens.click(sale, "OnClickBtnNew");
		customer(sale, "2");
		saleLine(sale, "1004", "3");
		((Spinner) sale.findViewById(R.id.spinner1)).setSelection(1);
		type(sale, R.id.editText2, "0");
		// with printdocs off the ticket is kept, not sent
		Screens.prefs().edit().putBoolean("printdocs", false).commit();
		Screens.click(sale, "OnClickBtnClose");
		assertEquals(text(sale, R.id.textView4), Print.prevcanvasp);
		// Gives any late send time to arrive; the printer's received text must not have grown.
		Thread.sleep(300);
		assertEquals(got.length(), Screens.printed.length());

		Cursor c = local("select ticket, store, posno, cust, dati, codigopsr, qty, amt, pagado, paym, ref from salesrtips order by _id");
		// Three rows: the two lines of ticket 1 and the one of ticket 2.
		assertEquals(3, c.getCount());
		assertEquals("1 2 1 1 1001 4.0 50.0 100.0 0 0", c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getString(3) + " "
				+ c.getString(5) + " " + c.getDouble(6) + " " + c.getDouble(7) + " " + c.getDouble(8) + " " + c.getInt(9) + " " + c.getInt(10));
		assertTrue(c.getString(4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		c.moveToLast();
		assertEquals("2 2 1004 90.0 1", c.getInt(0) + " " + c.getString(3) + " " + c.getString(5) + " " + c.getDouble(7) + " " + c.getInt(9));
		// 20 − 4 = 16 for 1001 and 20 − 3 = 17 for 1004.
		assertEquals(16.0, local("select invruta from mnlustips where codigo='1001'").getDouble(0), 0.001);
		assertEquals(17.0, local("select invruta from mnlustips where codigo='1004'").getDouble(0), 0.001);
		// Each closed ticket leaves an audit row; the first holds ticket 1's text with type 1.
		c = local("select ticketno, content, type from auditrs order by _id");
		assertEquals(2, c.getCount());
		assertEquals(ticket1, c.getString(1));
		assertEquals(1, c.getInt(2));
		assertEquals(2, local("select * from visitedcust").getCount());

		// 86 + 90 = 176 over both tickets.
		shows(text(Screens.open(pos, "OnClickBtnSalesRep", SalesRepPrev.class), R.id.textView2), "Refresco cola 600 ml", "Jabón de tocador", "$176.00");
		shows(text(Screens.open(pos, "OnClickBtnTicketRep", SalesxTicketRepPrev.class), R.id.textView2), "1 Abarrotes La Esperanza", "2 Tienda Doña Lupe", "176.00");
		Activity visits = Screens.open(pos, "OnClickBtnVisited", VisitedCustRep.class);
		Screens.click(visits, "OnClickPrintRep");
		shows(text(visits, R.id.textView3), "Abarrotes La Esperanza", "Tienda Doña Lupe");

		// the second ticket is cancelled from its preview
		Screens.click(sale, "OnClickBtnCancelTicket");
		confirm();
		assertEquals(1, local("select * from salesrtips where ticket=2 and ref=1").getCount());
		assertEquals(0, local("select * from salesrtips where ticket=1 and ref=1").getCount());
		// the route close counts it as cancelled
		Screens.click(Screens.open(pos, "OnClickBtnClose", RouteClose.class), "OnClickBtnClose");
		c = local("select canctr, cantot, vtactr from corteztips");
		// One cancelled ticket worth 90 and two sale tickets.
		assertEquals("1 90.0 2", c.getInt(0) + " " + c.getDouble(1) + " " + c.getInt(2));
	}

	/** At 40 columns the sales report's code, quantity and amount line fills the line and no more. */
	@Test
	public void salesReportLineFitsFortyColumns() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		db.insertItemsaler(1, "2", 1, "1", now, "1001", "", 1.0, 4.0, 50.0, "Refresco cola 600 ml", "PZA", 50.0, 0, 0);
		db.close();
		TIPSActivity.pcolumns = 40;
		String report = text(Screens.open(pos, "OnClickBtnSalesRep", SalesRepPrev.class), R.id.textView2);
		// 8 spaces + "1001" + 10 spaces + "4.00" + 8 spaces + "$50.00" = 8 + 4 + 10 + 4 + 8 + 6 =
		// 40 characters.
		assertTrue(report, report.contains("\n        1001          4.00        $50.00\n"));
	}

	/** With editpeb off, its default, the price field is disabled: Accept takes the focus and the next Accept returns the line. */
	@Test
	public void finishesALineWithThePriceFieldOff() {
		// Removing the key makes the screen fall back to the default.
		Screens.prefs().edit().remove("editpeb").commit();
		Saleroute1 sale = Screens.open(pos, "OnClickBtnSale", Saleroute1.class);
		customer(sale, "1");
		Saleroutenewitem item = Screens.open(sale, "OnClickBtnAdd", Saleroutenewitem.class);
		item.editText1.setText("1002");
		Screens.click(item, "OnClickBtnAccept");
		item.editText2.setText("2");
		Screens.click(item, "OnClickBtnAccept");
		// Focus goes to the Accept button instead of the disabled price field.
		assertTrue(item.buttonaccept.hasFocus());
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.isFinishing());
		shadowOf(sale).receiveResult(shadowOf(sale).getNextStartedActivityForResult().intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		assertEquals(1, sale.listView1.getCount());
		// 2 × 18.0 = 36.
		assertEquals("TOTAL $36.00", text(sale, R.id.textView3));
	}

	/** Saleroutenewitem's "change price" right after the lookup, before the quantity step, shows price 2. */
	@Test
	public void changesPriceBeforeTheQuantityStep() {
		Screens.prefs().edit().putBoolean("changpbeb", true).commit();
		Saleroute1 sale = Screens.open(pos, "OnClickBtnSale", Saleroute1.class);
		Saleroutenewitem item = Screens.open(sale, "OnClickBtnAdd", Saleroutenewitem.class);
		item.editText1.setText("1001");
		Screens.click(item, "OnClickBtnAccept");
		Screens.click(item, "OnClickBtnChangep");
		// 12.0 is 1001's second price, shown without decimals.
		assertEquals("12", item.editText3.getText().toString());
		assertEquals("Precio 2:", text(item, R.id.textView6));
	}

	/** The quantity step of a code, through Saleroute1's add button; returns the line screen at its price step. */
	Saleroutenewitem priceStep(String code) {
		Saleroute1 sale = Screens.open(pos, "OnClickBtnSale", Saleroute1.class);
		customer(sale, "1");
		Saleroutenewitem item = Screens.open(sale, "OnClickBtnAdd", Saleroutenewitem.class);
		item.editText1.setText(code);
		Screens.click(item, "OnClickBtnAccept");
		// The second Accept, with the quantity left as it is, moves to the price step.
		Screens.click(item, "OnClickBtnAccept");
		return item;
	}

	/** With zero-price sales off, the price 0.0 of a price level that is off is refused. */
	@Test
	public void refusesAZeroPriceWithDecimals() {
		Screens.prefs().edit().putBoolean("saleroutep23b", false).putBoolean("saleroutep18b", false).commit();
		Saleroutenewitem item = priceStep("1002");
		// The price field shows 0.0 with its decimal, and that is what Accept checks.
		assertEquals("0.0", item.editText3.getText().toString());
		Screens.click(item, "OnClickBtnAccept");
		assertEquals(item.getString(R.string.errorvtaz), ShadowToast.getTextOfLatestToast());
		assertTrue(!item.isFinishing());
	}

	/** A code whose multiple is 0 is priced as single units. */
	@Test
	public void pricesACodeWithAZeroMultiple() {
		SQLiteDatabase server = SQLiteDatabase.openDatabase(Screens.serverDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// On the server, maps 7501000000099 to 1002 with a multiple of 0.
		server.execSQL("insert into codalt values ('7501000000099', '1002', 0, 'PZA', 0, 0)");
		server.close();
		Saleroutenewitem item = priceStep("7501000000099");
		// 18.0 is 1002's first price, so the zero multiple prices a single unit.
		assertEquals("18.0", item.editText3.getText().toString());
	}
}
