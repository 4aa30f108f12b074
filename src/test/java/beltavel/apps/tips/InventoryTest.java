/*
 * Covers three stock screens under Robolectric: physical count (Physicalinventry with
 * PhysInvReport), goods receipt (Mreception with Recepnewitem and ReadRecepFile) and store
 * transfer (Transfer). Each test reaches its screen as a user would, through the launcher, the
 * main menu and a hub button, then drives it by handler name, typed text, Enter key events and
 * dialog confirmations. Child screens started for a result are built from the recorded intent with
 * child, driven, and their result is handed back with back. Results are read from screen text,
 * toasts, printed text, the phone's tips.db through local and server tables through server.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Physical count, goods receipt and store transfer, through the screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
	/** Physicalinventry writes its text files to the relative "sdcard/download/", i.e. under the working directory here. */
	static final File DOWNLOAD = new File("sdcard/download");

	/**
	 * Registers an activity for the barcode scanner's SCAN intent, so the screens' scan requests
	 * resolve; scan() then supplies the scanner's answer.
	 */
	@Before
	public void start() throws Exception {
		Screens.device();
		Screens.startServer();
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").setPackage("com.google.zxing.client.android");
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scan, scanner);
	}

	@After
	public void stop() {
		Screens.stopServer();
		// Files go first because File.delete removes only empty directories; then download, then
		// its parent sdcard.
		for (File f : DOWNLOAD.exists() ? DOWNLOAD.listFiles() : new File[0]) {
			f.delete();
		}
		DOWNLOAD.delete();
		DOWNLOAD.getParentFile().delete();
	}

	// ------------------------------------------------------------------ the way through the app

	/** Launcher, main menu, then the hub button that opens the screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(String hubHandler, Class<T> screen) {
		// setup() drives the launcher through create, start and resume.
		TIPSActivity tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		// The launcher's button handler is called directly with no view.
		tips.lanzarContinua(null);
		Activity hub = NavigationTest.opened(tips, Continua.class);
		Screens.click(hub, hubHandler);
		// The unchecked cast holds only when screen is the class the hub button starts.
		return (T) NavigationTest.opened(hub, screen);
	}

	/** Starts the child screen the activity started for a result, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T child(Activity parent, Class<T> screen, int requestCode) {
		// Pops the next start-for-result and checks its class and request code, so a wrong screen
		// or code fails here.
		ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		// Built from the recorded intent, so the child receives the extras its parent put in.
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	/** Hands the finished child's result back to its parent. */
	static void back(Activity parent, Activity child) {
		// Only a finishing child carries its final result; its code and data go to the parent's
		// result callback, then posted work is run.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Taps a row of a list (VentanaBuscar, ReadRecepFile). */
	static void tap(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// performItemClick needs a row view, so a freshly built one is passed instead of relying
		// on laid-out children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Runs the screen's search and picks the first row VentanaBuscar shows. */
	static void searchAndPick(Activity screen, String handler) {
		Screens.click(screen, handler);
		// Search screens are started with request code 1.
		VentanaBuscar vb = child(screen, VentanaBuscar.class, 1);
		tap(vb, 0);
		back(screen, vb);
	}

	/** A scanner app's answer to the scan the activity asked for. */
	static void scan(Activity activity, String code) {
		Screens.click(activity, "OnClickBtnScan");
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// The scan request uses request code 0; the answer carries the code in the SCAN_RESULT
		// extra, as the scanner app returns it.
		assertEquals(0, next.requestCode);
		shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void enter(Activity activity, int id) {
		// Only the key-up Enter event is dispatched.
		activity.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void confirm() {
		// Positive button of the newest dialog; idle lets the work its handler posts finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of a local (phone) query, one "a|b|c" string each. */
	static List<String> local(String sql) {
		// Opens the app's tips.db directly in private mode for raw SQL checks instead of going
		// through DBAdapter.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("tips.db", 0, null);
		List<String> rows = rows(db.rawQuery(sql, null));
		db.close();
		return rows;
	}

	static List<String> server(String sql, String... args) {
		return rows(Screens.onServer(sql, args));
	}

	/**
	 * Each row's columns are joined with "|", e.g. "1001|5|1"; the cursor is closed once read.
	 */
	static List<String> rows(Cursor c) {
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}

	/** The phone's own item catalogue, as a catalogue download leaves it (for the offline count). */
	static void localCatalog() {
		// Items 1001 to 1003 with the descriptions the count screens show; offline counting looks
		// items up in this local table.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		String[][] items = {{"1001", "Refresco cola 600 ml"}, {"1002", "Galletas de avena 200 g"}, {"1003", "Aceite de maiz 1 L"}};
		for (String[] it : items) {
			db.insertItemmnlus(it[0], it[1], 1.0, 1.0, 1.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, "", "", "",
					0.0, "PZA", 0.0, 0.0, 1, 0, 0, 0, 1, 0, 0, "", 0);
		}
		db.close();
	}

	// ------------------------------------------------------------------ Physicalinventry

	@Test
	public void countsOnlineTypedScannedSearchedAndQuick() {
		// With default preferences the offline block linearLayout4 is gone; the offline test sets
		// phyinvp7 false and sees it shown.
		Physicalinventry pi = open("OnClickBtnPie", Physicalinventry.class);
		assertEquals(View.GONE, pi.findViewById(R.id.linearLayout4).getVisibility());
		// typed code: getInvFis shows the item and its count so far, setInvFis posts the quantity
		type(pi, R.id.editCode1, "1001");
		Screens.click(pi, "OnClickBtnAccept");
		assertEquals("Refresco cola 600 ml", text(pi, R.id.textView4));
		// An item that has no count yet shows -1.0.
		assertEquals("Conteo: -1.0", text(pi, R.id.textView5));
		assertTrue(pi.findViewById(R.id.editTextquantity).hasFocus());
		type(pi, R.id.editTextquantity, "5");
		Screens.click(pi, "OnClickBtnAccept");
		// The quantity is posted at once to the server's invfis for store 1.
		assertEquals(List.of("5"), server("select cantidad from invfis where codigo='1001' and tienda=1"));
		assertTrue(pi.findViewById(R.id.editCode1).hasFocus());
		// a scanned box code: 2 boxes of 12
		scan(pi, "7501000000028");
		// The box code has multiplier 12, so the 5 pieces counted so far show as 5 / 12 = 0.416667
		// boxes.
		assertEquals("Conteo: 0.416667", text(pi, R.id.textView5));
		assertEquals("Mult.: 12", text(pi, R.id.textView6));
		type(pi, R.id.editTextquantity, "2");
		Screens.click(pi, "OnClickBtnAccept");
		// 2 boxes of 12 add 24 pieces to the earlier 5: 5 + 24 = 29.
		assertEquals(List.of("29"), server("select cantidad from invfis where codigo='1001' and tienda=1"));
		// product search: VentanaBuscar's pick comes back and is looked up
		type(pi, R.id.editCode1, "galletas");
		searchAndPick(pi, "OnClickBtnSearch");
		assertEquals("Galletas de avena 200 g", text(pi, R.id.textView4));
		// Enter keeps the decimal point
		type(pi, R.id.editTextquantity, "2.5");
		enter(pi, R.id.editTextquantity);
		// Enter alone posted the quantity, and 2.5 kept its decimals.
		assertEquals(List.of("2.5"), server("select cantidad from invfis where codigo='1002'"));
		// quick mode posts on look-up: the preset quantity once, then 1
		Screens.prefs().edit().putBoolean("phyinvp9", false).commit();
		type(pi, R.id.editCode1, "4");
		// The code field's "4" becomes the preset quantity for the next look-up.
		Screens.click(pi, "onClickBtnqty");
		type(pi, R.id.editCode1, "1003");
		Screens.click(pi, "OnClickBtnAccept");
		// The first look-up posts the preset 4 and clears the item from the screen.
		assertEquals(List.of("4"), server("select cantidad from invfis where codigo='1003'"));
		assertEquals("", text(pi, R.id.textView4));
		type(pi, R.id.editCode1, "1003");
		Screens.click(pi, "OnClickBtnAccept");
		// The second look-up of the same code adds 1: 4 + 1 = 5.
		assertEquals(List.of("5"), server("select cantidad from invfis where codigo='1003'"));
	}

	@Test
	public void countsOfflineThenZerosExportsSendsAndClears() throws Exception {
		// With phyinvp7 false the count is offline and goes to the local picount table.
		Screens.prefs().edit().putBoolean("phyinvp7", false).commit();
		localCatalog();
		Physicalinventry pi = open("OnClickBtnPie", Physicalinventry.class);
		assertEquals(View.VISIBLE, pi.findViewById(R.id.linearLayout4).getVisibility());
		// 1001 is counted twice, 2 then 3, and the local row holds their sum 5.
		String[][] counts = {{"1001", "2"}, {"1001", "3"}, {"1002", "1"}};
		for (String[] c : counts) {
			type(pi, R.id.editCode1, c[0]);
			Screens.click(pi, "OnClickBtnAccept");
			type(pi, R.id.editTextquantity, c[1]);
			Screens.click(pi, "OnClickBtnAccept");
		}
		type(pi, R.id.editCode1, "1001");
		Screens.click(pi, "OnClickBtnAccept");
		assertEquals("Conteo: 5.0", text(pi, R.id.textView5));
		Screens.click(pi, "onClickBtnCancel");
		// One row per code, in store (almacen) 1.
		assertEquals(List.of("1001|5|1", "1002|1|1"), local("select codigo, cantidad, almacen from picount"));
		// the items not counted get a count of 0
		Screens.click(pi, "OnClickBtnZero");
		confirm();
		// 1003 is in the catalogue but was never counted, so it gets a 0 row.
		assertEquals(List.of("1001|5", "1002|1", "1003|0"), local("select codigo, cantidad from picount"));
		// one text file per format
		DOWNLOAD.mkdirs();
		// Index f is the phyinvp8 value; each string is a file's CRLF-separated lines joined by
		// "|".
		String[] formats = {
			"1,1001,5|1,1002,1|1,1003,0|",
			"1001,5,Refresco cola 600 ml|1002,1,Galletas de avena 200 g|1003,0,Aceite de maiz 1 L|",
			"1001,5|1002,1|1003,0|",
			"1001,Refresco cola 600 ml,5|1002,Galletas de avena 200 g,1|1003,Aceite de maiz 1 L,0|",
			"1,1001,Refresco cola 600 ml,5|1,1002,Galletas de avena 200 g,1|1,1003,Aceite de maiz 1 L,0|"};
		for (int f = 0; f < formats.length; f++) {
			// phyinvp8 is stored as a string, not an int.
			Screens.prefs().edit().putString("phyinvp8", "" + f).commit();
			Screens.click(pi, "OnClickBtnText");
			// The dialog's custom view; its first child takes the file name.
			LinearLayout form = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			((EditText) form.getChildAt(0)).setText("conteo" + f);
			confirm();
			// The file is named exactly as typed, with no extension added.
			String file = new String(Files.readAllBytes(new File(DOWNLOAD, "conteo" + f).toPath()), StandardCharsets.UTF_8);
			assertEquals(formats[f], file.replace("\r\n", "|"));
		}
		// send every local count to the server, then clear them
		Screens.click(pi, "OnClickBtnSend");
		confirm();
		// Sending copies every local count, zeros included, into invfis for store 1.
		assertEquals(List.of("1001|5", "1002|1", "1003|0"), server("select codigo, cantidad from invfis where tienda=1 order by codigo"));
		Screens.click(pi, "OnClickBtnInit");
		confirm();
		// Init empties picount.
		assertEquals(List.of(), local("select * from picount"));
	}

	@Test
	public void countListIsOrderedAndReturnsThePickedCode() {
		Screens.prefs().edit().putBoolean("phyinvp7", false).commit();
		localCatalog();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// Rows are stored out of code order to show the list sorts them.
		db.insertItempicount("1002", "Galletas de avena 200 g", 3.5, 1);
		db.insertItempicount("1003", "Aceite de maiz 1 L", 1.0, 1);
		db.insertItempicount("1001", "Refresco cola 600 ml", 2.0, 1);
		db.close();
		Physicalinventry pi = open("OnClickBtnPie", Physicalinventry.class);
		Screens.click(pi, "OnClickBtnListCount");
		// The count list is started with request code 3.
		PhysInvReport report = child(pi, PhysInvReport.class, 3);
		ListView list = (ListView) report.findViewById(R.id.listView1);
		// Opens sorted by code, with quantities shown to two decimals.
		assertEquals(List.of("1001|Refresco cola 600 ml|2.00", "1002|Galletas de avena 200 g|3.50", "1003|Aceite de maiz 1 L|1.00"), shown(list));
		Screens.click(report, "OnClickBtnOrdDesc");
		// Sorted by description: Aceite (1003), Galletas (1002), Refresco (1001).
		assertEquals(List.of("1003", "1002", "1001"), codes(shown(list)));
		Screens.click(report, "OnClickBtnOrdCode");
		assertEquals(List.of("1001", "1002", "1003"), codes(shown(list)));
		// a tapped row comes back as "selcode" and is looked up
		list.getAdapter().getView(1, null, list).performClick();
		back(pi, report);
		assertEquals("Galletas de avena 200 g", text(pi, R.id.textView4));
		// The count comes from picount's 3.5 row.
		assertEquals("Conteo: 3.5", text(pi, R.id.textView5));
		// back gives RESULT_CANCELED
		Screens.click(pi, "OnClickBtnListCount");
		report = child(pi, PhysInvReport.class, 3);
		report.onBackPressed();
		assertTrue(report.isFinishing());
		// Leaving with back returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
	}

	/** A code picked in the count list while another item waits for its quantity is looked up; nothing is posted under it. */
	@Test
	public void countListPickReplacesTheItemOnScreen() {
		Screens.prefs().edit().putBoolean("phyinvp7", false).commit();
		localCatalog();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertItempicount("1002", "Galletas de avena 200 g", 3.5, 1);
		db.close();
		Physicalinventry pi = open("OnClickBtnPie", Physicalinventry.class);
		type(pi, R.id.editCode1, "1001");
		Screens.click(pi, "OnClickBtnAccept");
		type(pi, R.id.editTextquantity, "2");
		Screens.click(pi, "OnClickBtnListCount");
		PhysInvReport report = child(pi, PhysInvReport.class, 3);
		ListView list = (ListView) report.findViewById(R.id.listView1);
		list.getAdapter().getView(0, null, list).performClick();
		back(pi, report);
		assertEquals("Galletas de avena 200 g", text(pi, R.id.textView4));
		// picount still holds only the seeded 1002 row at 3.5, so the 2 typed for 1001 was stored
		// under neither item.
		assertEquals(List.of("1002|Galletas de avena 200 g|3.5"), local("select codigo, descripcion, cantidad from picount"));
	}

	/** Each beep releases the player of the one before. */
	@Test
	public void countBeepsReleaseThePreviousPlayer() {
		Physicalinventry pi = open("OnClickBtnPie", Physicalinventry.class);
		// 9999 is not an item; each failed look-up still beeps through the screen's mp player.
		type(pi, R.id.editCode1, "9999");
		Screens.click(pi, "OnClickBtnAccept");
		MediaPlayer first = pi.mp;
		type(pi, R.id.editCode1, "9999");
		Screens.click(pi, "OnClickBtnAccept");
		// END is the player's state after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	static List<String> shown(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter and their three text views joined with "|".
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + "|" + ((TextView) row.findViewById(R.id.textView2)).getText()
					+ "|" + ((TextView) row.findViewById(R.id.textView3)).getText());
		}
		return rows;
	}

	static List<String> codes(List<String> rows) {
		List<String> codes = new ArrayList<String>();
		for (String r : rows) {
			// The pipe is escaped because split takes a regex; field 0 is the code.
			codes.add(r.split("\\|")[0]);
		}
		return codes;
	}

	/** Slip: with short tap off, a short tap on an alternate code must return it, as a long press does. */
	@Test
	public void shortTapOffReturnsTheAlternateCode() {
		// phyinvp3 false turns short tap off.
		Screens.prefs().edit().putBoolean("phyinvp3", false).commit();
		Physicalinventry pi = open("OnClickBtnPie", Physicalinventry.class);
		type(pi, R.id.editCode1, "refresco");
		Screens.click(pi, "OnClickBtnSearch");
		VentanaBuscar vb = child(pi, VentanaBuscar.class, 1);
		tap(vb, 0);
		assertFalse(vb.isFinishing());
		// The first tap only shows the item's code and keeps the search open.
		assertEquals("1001", text(vb, R.id.textView14));
		tap(vb, 1);
		back(pi, vb);
		// Row 1 is the alternate box code, so the item comes back with multiplier 12.
		assertEquals("Mult.: 12", text(pi, R.id.textView6));
	}

	// ------------------------------------------------------------------ Mreception, Recepnewitem

	/** Vendor "norte" picked through the search, reference given, list open. */
	static Mreception receptionFor(String reference) {
		Mreception mr = open("OnClickBtnReception", Mreception.class);
		type(mr, R.id.editText1, "norte");
		searchAndPick(mr, "OnClickBtnSearch");
		assertEquals("Distribuidora del Norte", text(mr, R.id.textView18));
		// textView21 shows the picked vendor's code.
		assertEquals("1", text(mr, R.id.textView21));
		type(mr, R.id.editText2, reference);
		Screens.click(mr, "OnClickBtnAccept");
		assertEquals(View.VISIBLE, mr.findViewById(R.id.listView1).getVisibility());
		return mr;
	}

	/** One item added through Recepnewitem: code typed and looked up, quantity given. */
	static void receive(Mreception mr, String code, String qty) {
		// The item screen is started with request code 2.
		Screens.click(mr, "OnClickBtnAdd");
		Recepnewitem item = child(mr, Recepnewitem.class, 2);
		type(item, R.id.editText1, code);
		Screens.click(item, "OnClickBtnAccept");
		type(item, R.id.edCantItem, qty);
		Screens.click(item, "OnClickBtnAccept");
		back(mr, item);
	}

	@Test
	public void receivesFromAVendorAndSends() {
		Mreception mr = receptionFor("F-100");
		receive(mr, "7501000000028", "2");
		// the second item is found through Recepnewitem's search
		Screens.click(mr, "OnClickBtnAdd");
		Recepnewitem item = child(mr, Recepnewitem.class, 2);
		type(item, R.id.editText1, "galletas");
		searchAndPick(item, "OnClickBtnSearchrec1");
		assertEquals("Galletas de avena 200 g", text(item, R.id.textView4));
		assertEquals("Mult.: 1.0      Ubic.: B-03     Exist.: 80", text(item, R.id.textView5));
		type(item, R.id.edCantItem, "3");
		Screens.click(item, "OnClickBtnAccept");
		back(mr, item);
		// textView23 counts the received rows.
		assertEquals("2", text(mr, R.id.textView23));
		assertEquals(2, ((ListView) mr.findViewById(R.id.listView1)).getAdapter().getCount());
		Screens.click(mr, "OnClickBtnSend");
		assertEquals("Recepcion aplicada: 2 renglones", ShadowToast.getTextOfLatestToast());
		// 1001 gains 2 boxes × 12 = 24 (120 to 144); 1002 gains 3 (80 to 83).
		assertEquals(List.of("1001|144", "1002|83"), server("select codigo, existencia from inve1 where codigo in ('1001','1002')"));
		assertEquals(List.of("168"), server("select existencia from mnlus where codigo='1001'"));
		// After the send the screen is back at vendor entry.
		assertEquals(View.VISIBLE, mr.findViewById(R.id.editText1).getVisibility());
	}

	@Test
	public void refusedReceiptShowsErrorscanUntilBack() {
		Mreception mr = receptionFor("F-101");
		receive(mr, "1001", "1");
		// mrstore 9 is a store the server refuses; Errorscan shows the server's message.
		Screens.prefs().edit().putString("mrstore", "9").commit();
		Screens.click(mr, "OnClickBtnSend");
		Intent shown = shadowOf(mr).getNextStartedActivity();
		Errorscan error = Robolectric.buildActivity(Errorscan.class, shown).setup().get();
		assertEquals("   !!!! ERROR !!!!   \nAlmacen 9 no existe\nPresione REGRESAR para continuar", text(error, R.id.textView1));
		assertFalse(error.isFinishing());
		error.onBackPressed();
		assertTrue(error.isFinishing());
		// The refused receipt left stock unchanged at 120.
		assertEquals(List.of("120"), server("select existencia from inve1 where codigo='1001'"));
	}

	/** A refused send keeps the vendor, reference and items, so they can be sent again. */
	@Test
	public void refusedReceiptKeepsItsItems() {
		Mreception mr = receptionFor("F-104");
		receive(mr, "1001", "1");
		Screens.prefs().edit().putString("mrstore", "9").commit();
		Screens.click(mr, "OnClickBtnSend");
		assertEquals("1", text(mr, R.id.textView23));
		assertEquals("F-104", text(mr, R.id.editText2));
		assertEquals(1, ((ListView) mr.findViewById(R.id.listView1)).getAdapter().getCount());
		Screens.prefs().edit().putString("mrstore", "1").commit();
		Screens.click(mr, "OnClickBtnSend");
		// Sent again to store 1, the same single piece gives 120 + 1 = 121.
		assertEquals(List.of("121"), server("select existencia from inve1 where codigo='1001'"));
	}

	@Test
	public void savesReceiptToCsvAndLoadsItBack() throws Exception {
		Mreception mr = receptionFor("F-102");
		receive(mr, "7501000000028", "2");
		receive(mr, "1002", "5");
		Screens.click(mr, "OnClickBtnSaveFile");
		File csv = new File(Environment.getExternalStorageDirectory(), "Tips/Recep/F-102.csv");
		// First line is the vendor code; each item line is row number, code, quantity, multiplier,
		// description and location.
		assertEquals(List.of("1", "1,7501000000028,2,12,Refresco cola 600 ml,A-01", "2,1002,5,1,Galletas de avena 200 g,B-03"),
				Files.readAllLines(csv.toPath()));
		// Saving to a file also clears the vendor.
		assertEquals("", text(mr, R.id.textView21));
		// ReadRecepFile lists the saved receipts; the one named with Enter comes back and is loaded
		Screens.click(mr, "OnClickBtnReadFile");
		// The file picker is started with request code 4.
		ReadRecepFile pick = child(mr, ReadRecepFile.class, 4);
		Screens.click(pick, "OnClickBtnSearch");
		assertEquals("F-102.csv", pick.listView1.getItemAtPosition(0));
		type(pick, R.id.editText1, "F-102");
		enter(pick, R.id.editText1);
		back(mr, pick);
		assertEquals("F-102", text(mr, R.id.editText2));
		assertEquals("Distribuidora del Norte", text(mr, R.id.textView18));
		assertEquals("2", text(mr, R.id.textView23));
		Screens.click(mr, "OnClickBtnSend");
		// The loaded receipt applies 2 × 12 = 24 to 1001 (144) and 5 to 1002 (85).
		assertEquals(List.of("1001|144", "1002|85"), server("select codigo, existencia from inve1 where codigo in ('1001','1002')"));
	}

	/** Slip: after "cancel vendor" the vendor code field must show again so another vendor can be typed. */
	@Test
	public void cancelVendorLetsAnotherBeTyped() {
		Mreception mr = receptionFor("F-103");
		Screens.click(mr, "OnClickBtnCancelVendor");
		assertTrue(mr.findViewById(R.id.editText1).isShown());
		// A vendor code typed directly, with no search.
		type(mr, R.id.editText1, "2");
		Screens.click(mr, "OnClickBtnAccept");
		assertEquals("Embotelladora Central", text(mr, R.id.textView18));
	}

	/** A code scanned while the quantity field has focus is looked up, and its own details come back with it. */
	@Test
	public void receiptItemScannedAfterALookupCarriesItsOwnDetails() {
		Mreception mr = receptionFor("F-104");
		Screens.click(mr, "OnClickBtnAdd");
		Recepnewitem item = child(mr, Recepnewitem.class, 2);
		type(item, R.id.editText1, "1002");
		Screens.click(item, "OnClickBtnAccept");
		// Focus sits on the quantity when the scan arrives.
		assertTrue(item.findViewById(R.id.edCantItem).hasFocus());
		scan(item, "7501000000028");
		assertEquals("Refresco cola 600 ml", text(item, R.id.textView4));
		type(item, R.id.edCantItem, "2");
		Screens.click(item, "OnClickBtnAccept");
		Intent line = shadowOf(item).getResultIntent();
		// Each detail comes from the scanned box code's own record, not the 1002 looked up before
		// it.
		assertEquals("7501000000028 Refresco cola 600 ml 12 A-01", line.getStringExtra("codigo") + " " + line.getStringExtra("descripcion")
				+ " " + line.getStringExtra("mult") + " " + line.getStringExtra("loc"));
	}

	// ------------------------------------------------------------------ Transfer

	static void add(Transfer tr, String code, String qty) {
		// The first accept looks the code up and the second stores the quantity.
		type(tr, R.id.editCode1, code);
		Screens.click(tr, "OnClickBtnAccept");
		type(tr, R.id.editTextquantity, qty);
		Screens.click(tr, "OnClickBtnAccept");
	}

	@Test
	public void transfersItemsBetweenStores() {
		Screens.prefs().edit().putBoolean("transfp05", true).commit();
		Transfer tr = open("OnClickTransfer", Transfer.class);
		add(tr, "1001", "5");
		// Slip: focus is back on the code field, so the next scan is looked up, not stored with the last item's code
		assertTrue(tr.findViewById(R.id.editCode1).hasFocus());
		scan(tr, "7501000000028");
		assertEquals("Mult.: 12", text(tr, R.id.textView6));
		type(tr, R.id.editTextquantity, "2");
		Screens.click(tr, "OnClickBtnAccept");
		// consec counts from 1; codigo is the base item and codigosol the code as entered, here
		// the box code with multiplier 12.
		assertEquals(List.of("1|1001|1001|Refresco cola 600 ml|5|1", "2|1001|7501000000028|Refresco cola 600 ml|2|12"),
				local("select consec, codigo, codigosol, descripcion, cantidad, multi from storetransfer"));
		Screens.click(tr, "onClickBtnshowl");
		assertEquals(2, ((ListView) tr.findViewById(R.id.listView1)).getAdapter().getCount());
		Screens.click(tr, "onClickBtnsendl");
		assertEquals("Carga aplicada: 2 renglones del almacen 1 al 2", ShadowToast.getTextOfLatestToast());
		// 5 + 2 × 12 = 29 pieces leave store 1: 120 − 29 = 91.
		assertEquals(List.of("91"), server("select existencia from inve1 where codigo='1001'"));
		assertEquals(List.of("53"), server("select existencia from inve2 where codigo='1001'"));
		// A successful send empties the local list.
		assertEquals(List.of(), local("select * from storetransfer"));
	}

	/** On a new install Transfer is online, as its title says: look-up and search reach the server; Enter keeps a decimal quantity. */
	@Test
	public void transferLooksUpAndSearchesOnlineOnANewInstall() {
		Transfer tr = open("OnClickTransfer", Transfer.class);
		type(tr, R.id.editCode1, "1004");
		Screens.click(tr, "OnClickBtnAccept");
		assertEquals("Jabón de tocador 3 pzas", text(tr, R.id.textView4));
		type(tr, R.id.editTextquantity, "2.5");
		enter(tr, R.id.editTextquantity);
		type(tr, R.id.editCode1, "galletas");
		searchAndPick(tr, "OnClickBtnSearch");
		assertEquals("Galletas de avena 200 g", text(tr, R.id.textView4));
		// Only 1004 with 2.5 is stored; the item picked by the search is looked up but not stored.
		assertEquals(List.of("1004|2.5"), local("select codigo, cantidad from storetransfer"));
	}

	/** Enter in a store field after a code is typed but not looked up stores no row with the last look-up's item. */
	@Test
	public void storeFieldEnterStoresNoCodeNotLookedUp() {
		Transfer tr = open("OnClickTransfer", Transfer.class);
		add(tr, "1001", "5");
		type(tr, R.id.editCode1, "1002");
		// editText2 is a store field; Enter is sent to it while 1002 sits unlooked-up in the code
		// field.
		tr.findViewById(R.id.editText2).requestFocus();
		enter(tr, R.id.editText2);
		assertEquals(List.of("1|1001|1001|Refresco cola 600 ml"), local("select consec, codigo, codigosol, descripcion from storetransfer"));
	}

	/** Each beep releases the player of the one before. */
	@Test
	public void transferBeepsReleaseThePreviousPlayer() {
		Transfer tr = open("OnClickTransfer", Transfer.class);
		add(tr, "1001", "5");
		MediaPlayer first = tr.mp;
		add(tr, "1002", "1");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	/** A 32-column printer (Printer screen's fourth width) prints the list, each value whole. */
	@Test
	public void transferListPrintsAt32Columns() {
		// The columns preference is the width's index (4), not a count.
		Screens.prefs().edit().putInt("columns", 4).putBoolean("printdocs", false).commit();
		Transfer tr = open("OnClickTransfer", Transfer.class);
		add(tr, "1001", "5");
		// Print.canvasp is emptied before printing; the printed text is then read from
		// Print.prevcanvasp.
		Print.canvasp = "";
		Screens.click(tr, "onClickBtnprintl");
		TIPSActivity.pcolumns = 48;
		assertTrue(Print.prevcanvasp, Print.prevcanvasp.contains("\n1 1001             5.00\nRefresco cola 600 ml\n"));
	}

	/** Delete a row by long press (slip: the pressed row, not the one whose consec is position+1), print, erase. */
	@Test
	public void transferListDeletesPressedRowPrintsAndErases() {
		Screens.prefs().edit().putBoolean("transfp05", true).putBoolean("printdocs", false).commit();
		Transfer tr = open("OnClickTransfer", Transfer.class);
		add(tr, "1001", "1");
		add(tr, "1002", "2");
		add(tr, "1003", "3");
		Screens.click(tr, "onClickBtnshowl");
		ListView list = (ListView) tr.findViewById(R.id.listView1);
		for (int position : new int[] {0, 1}) {
			// Deleting position 0 removes consec 1; the list then holds consec 2 and 3, so
			// position 1 is consec 3, leaving only consec 2.
			list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
			confirm();
		}
		assertEquals(List.of("2|1002"), local("select consec, codigo from storetransfer"));
		Print.canvasp = "";
		Screens.click(tr, "onClickBtnprintl");
		assertTrue(Print.prevcanvasp, Print.prevcanvasp.contains("         2                 1002             2.00\nGalletas de avena 200 g\n"));
		// The printed list names the origin store 1 and destination store 2.
		assertTrue(Print.prevcanvasp, Print.prevcanvasp.contains("ALMACEN ORIGEN:1\nALMACEN DESTINO:2\n"));
		Screens.click(tr, "onClickBtnEraList");
		confirm();
		assertEquals(List.of(), local("select * from storetransfer"));
		// With the list erased, button4 is disabled.
		assertFalse(tr.findViewById(R.id.button4).isEnabled());
	}
}
