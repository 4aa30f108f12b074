/*
 * Drives the item screens under Robolectric against a server that Screens starts for each test,
 * and checks what the screens show, what lands in the phone's tips.db and what lands on the
 * server. start() brings up the device and server, opens TIPSActivity and follows it into the
 * Continua hub, which every test then clicks through. Most tests first call download(), which
 * registers the phone and pulls the catalogs so that later offline lookups have local data. Tests
 * go offline by stopping the server and turning an online preference off, and then expect the same
 * screens to answer from the local catalog. The remaining helpers read one value from either
 * database or from a view, and type a code or search term before clicking a screen's handler.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Item info, price audit, catalog download and the search screen, through the screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	/**
	 * The launcher activity; register() reaches the Register screen through its options menu.
	 */
	TIPSActivity tips;
	/**
	 * The main menu screen that open() and loadcats() click, building whatever screen each click
	 * started.
	 */
	Continua hub;

	@Before
	public void start() throws Exception {
		Screens.device();
		Screens.startServer();
		tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		// Starts the hub as the launcher's button would; opened() then builds the Continua that
		// was asked for.
		tips.lanzarContinua(null);
		hub = (Continua) NavigationTest.opened(tips, Continua.class);
	}

	@After
	public void stop() {
		// Runs after every test, including those that already stopped the server midway for their
		// offline checks.
		Screens.stopServer();
	}

	/** Registers the phone through the Register screen, as the main menu offers it. */
	void register() {
		tips.onOptionsItemSelected(new RoboMenuItem(R.id.register));
		Activity reg = NavigationTest.opened(tips, Register.class);
		((EditText) reg.findViewById(R.id.editText1)).setText("Ruta 1");
		Screens.click(reg, "OnClickBtnSend");
		// Register finishing is taken as the sign that the registration went through.
		assertTrue(reg.isFinishing());
	}

	/**
	 * Returns the screen even when it finishes at once, so the first test can check the refusal of
	 * an unregistered phone.
	 */
	Loadcats loadcats() {
		Screens.click(hub, "OnClickBtnLoadc");
		return (Loadcats) NavigationTest.opened(hub, Loadcats.class);
	}

	/** Registers the phone, downloads every catalog through Loadcats and waits for its thread. */
	Loadcats download() throws Exception {
		register();
		Loadcats lc = loadcats();
		// Checks all five catalog boxes, matching the five counters and tables checked in the
		// first test.
		for (int id : new int[] {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox13}) {
			((CheckBox) lc.findViewById(id)).setChecked(true);
		}
		Screens.click(lc, "onClickProcess");
		// The download runs on the thread held in descarga; joining waits for it, and idling the
		// main looper then runs what it posted, so the on-screen counters are set before anyone
		// reads them.
		lc.descarga.join();
		shadowOf(Looper.getMainLooper()).idle();
		return lc;
	}

	<T extends Activity> T open(String handler, Class<T> screen) {
		Screens.click(hub, handler);
		return screen.cast(NavigationTest.opened(hub, screen));
	}

	/** The first value of a query on the phone's database. */
	static String local(String sql) {
		// Opens the app's tips.db by path, read-only and on a connection of its own, so it sees
		// only what the app has committed.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("tips.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		String v = first(db.rawQuery(sql, null));
		db.close();
		return v;
	}

	static String server(String sql) {
		// Runs the query on the server's database through Screens.onServer.
		return first(Screens.onServer(sql));
	}

	/**
	 * Reads column 0 of the first row and closes the cursor; an empty result makes getString
	 * throw, so every query passed here must return a row.
	 */
	static String first(Cursor c) {
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Iteminfo and Priceaudit both take a code in editCode1, so one helper looks up items on
	 * either screen.
	 */
	static void lookup(Activity a, String code) {
		((EditText) a.findViewById(R.id.editCode1)).setText(code);
		Screens.click(a, "OnClickBtnAccept");
	}

	@Test
	public void loadcatsRefusesAnUnregisteredPhoneAndDownloadsForARegisteredOne() throws Exception {
		// Without register() the screen closes itself at once and shows the notregistered toast.
		Loadcats refused = loadcats();
		assertTrue(refused.isFinishing());
		assertEquals(refused.getString(R.string.notregistered), ShadowToast.getTextOfLatestToast());

		Loadcats lc = download();
		assertFalse(lc.isFinishing());
		// the items, codes, customers, vendors and promotions the server marks for the phones (tips / activo)
		assertEquals("4", text(lc, R.id.textView5));
		assertEquals("3", text(lc, R.id.textView01));
		assertEquals("3", text(lc, R.id.textView8));
		assertEquals("2", text(lc, R.id.textView11));
		assertEquals("2", text(lc, R.id.textView17));
		assertEquals(View.VISIBLE, lc.findViewById(R.id.linearLayout10).getVisibility());
		// The code counter on screen shows 3 while codaltips holds 5 rows, so the screen and the
		// table are checked separately.
		assertEquals("4 5 3 2 2", local("select (select count(*) from mnlustips)||' '||(select count(*) from codaltips)||' '||"
				+ "(select count(*) from cltstips)||' '||(select count(*) from prvstips)||' '||(select count(*) from promos)"));
		// Joining the columns with '|' lets one string compare a whole catalog row.
		assertEquals("Aceite de maíz 1 L|43.0|2|C-02", local("select descripcion||'|'||p3||'|'||prov2||'|'||loc from mnlustips where codigo='1003'"));
		// The box code maps to item 1001 with a multiplier of 12, the same box that OrdersTest
		// prices as 12 pieces.
		assertEquals("1001|12.0", local("select codigo||'|'||mult from codaltips where codalt='7501000000028'"));
		assertEquals("True", local("select act from promos where idsan=1"));

		// Return while nothing runs just closes the screen
		Screens.click(lc, "onClickRet");
		assertTrue(lc.isFinishing());
	}

	@Test
	public void iteminfoShowsTheItemOnlineAndFromTheCatalogOffline() throws Exception {
		download();
		Iteminfo info = open("OnClickBtnItemi", Iteminfo.class);
		// Opening Iteminfo sets its static active1 flag.
		assertTrue(Iteminfo.active1);
		// While connected, the title is NetPrefs.servertitle; the offline half below expects
		// R.string.offline instead.
		assertEquals(NetPrefs.servertitle, info.getTitle().toString());
		lookup(info, "7501000000028");                  // the box code of item 1001
		assertEquals("1001 Refresco cola 600 ml", text(info, R.id.textView1));
		// Only the first two and the last price line are compared, by prefix and suffix.
		assertTrue(text(info, R.id.textView2).startsWith("Precio 1: $12.50 (cant. menor a 6)\nPrecio 2: $12.00 (cant. menor a 12)"));
		assertTrue(text(info, R.id.textView2).endsWith("Precio 5: $10.50 (cant. menor a 999999)"));
		assertEquals("Unidad: PZA", text(info, R.id.textView3));
		assertEquals("Exist.: 120", text(info, R.id.textView4));   // store 1 of the server
		assertEquals("Ubic.: A-01", text(info, R.id.textView5));
		assertEquals("Proveedores:\n2 Embotelladora Central", text(info, R.id.textView6));

		// An unknown code gives a "not found" toast and hides the item panel.
		lookup(info, "999");
		assertEquals("Articulo 999 no encontrado", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, info.findViewById(R.id.linearLayout1).getVisibility());

		Screens.stopServer();
		// Stopping the server and turning prauditp7 off makes the Iteminfo opened next work
		// offline.
		Screens.prefs().edit().putBoolean("prauditp7", false).commit();
		info = open("OnClickBtnItemi", Iteminfo.class);
		assertEquals(info.getString(R.string.offline), info.getTitle().toString());
		lookup(info, "1003");
		assertEquals("1003 Aceite de maíz 1 L", text(info, R.id.textView1));
		// Offline, price 1 of item 1003 comes from the catalog, here with a quantity bound of 0.
		assertTrue(text(info, R.id.textView2).startsWith("Precio 1: $45.00 (cant. menor a 0)"));
		assertEquals("Exist.: 40", text(info, R.id.textView4));
		// Offline, the vendor list comes from the catalog, which gives item 1003 two vendors.
		assertEquals("Proveedores:\n1 Distribuidora del Norte\n2 Embotelladora Central", text(info, R.id.textView6));
	}

	@Test
	public void priceauditChangesPricesOnTheServerOrInTheCatalogAndAsksForLabels() throws Exception {
		download();
		Priceaudit audit = open("OnClickBtnPriceaudit", Priceaudit.class);
		assertTrue(Priceaudit.active3);
		// Opening Priceaudit sets active3 and leaves Iteminfo.active1 false.
		assertFalse(Iteminfo.active1);
		lookup(audit, "1001");
		assertEquals("1001 Refresco cola 600 ml", text(audit, R.id.textView1));
		assertEquals("Precio 1: $12.50", text(audit, R.id.radio1));

		((RadioButton) audit.findViewById(R.id.radio3)).setChecked(true);
		Screens.click(audit, "OnClickBtnChangePrice");
		// With price 3 chosen but the price field empty, the change is refused with the priceerror
		// toast.
		assertEquals(audit.getString(R.string.priceerror), ShadowToast.getTextOfLatestToast());
		((EditText) audit.findViewById(R.id.editTextprice)).setText("11.75");
		Screens.click(audit, "OnClickBtnChangePrice");
		assertEquals("Precio 3 cambiado", ShadowToast.getTextOfLatestToast());
		assertEquals("Precio 3: $11.75", text(audit, R.id.radio3));
		// Online, the new price is written to precio3 of the server's mnlus row.
		assertEquals("11.75", server("select precio3 from mnlus where codigo='1001'"));

		((EditText) audit.findViewById(R.id.editTextlabels)).setText("4");
		Screens.click(audit, "OnClickBtnLabel");
		assertEquals("Etiqueta registrada", ShadowToast.getTextOfLatestToast());
		// Asking for 4 labels adds one etiquetas row for item 1001 with quantity 4.0.
		assertEquals("1 1001 4.0", server("select count(*)||' '||min(codigo)||' '||sum(cantidad) from etiquetas"));

		// With prauditp7 off, a price change goes only to the local catalog: 1002 reads 17.25 in
		// mnlustips and is still 17.5 on the server.
		Screens.prefs().edit().putBoolean("prauditp7", false).commit();
		audit = open("OnClickBtnPriceaudit", Priceaudit.class);
		lookup(audit, "7501000000042");                 // box of item 1002
		((RadioButton) audit.findViewById(R.id.radio2)).setChecked(true);
		((EditText) audit.findViewById(R.id.editTextprice)).setText("17.25");
		Screens.click(audit, "OnClickBtnChangePrice");
		assertEquals("Precio 2: $17.25", text(audit, R.id.radio2));
		assertEquals("17.25", local("select p2 from mnlustips where codigo='1002'"));
		assertEquals("17.5", server("select precio2 from mnlus where codigo='1002'"));
	}

	@Test
	public void priceauditSaysSoWhenTheServerIsGone() throws Exception {
		download();
		Priceaudit audit = open("OnClickBtnPriceaudit", Priceaudit.class);
		lookup(audit, "1001");
		// The server stops after the lookup, so the item is on screen while both the price change
		// and the label request lose their connection.
		Screens.stopServer();
		((RadioButton) audit.findViewById(R.id.radio1)).setChecked(true);
		((EditText) audit.findViewById(R.id.editTextprice)).setText("11.75");
		Screens.click(audit, "OnClickBtnChangePrice");
		assertEquals("No hay comunicaciones con el servidor", ShadowToast.getTextOfLatestToast());
		Screens.click(audit, "OnClickBtnLabel");
		assertEquals("No hay comunicaciones con el servidor", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the search that the screen's search button asks for. */
	static VentanaBuscar search(Activity from, int field, String text) {
		((EditText) from.findViewById(field)).setText(text);
		// Types the text into the given field of the calling screen, clicks its search handler and
		// builds the VentanaBuscar that the click started.
		Screens.click(from, "OnClickBtnSearch");
		return (VentanaBuscar) NavigationTest.opened(from, VentanaBuscar.class);
	}

	/** The rows the search screen lists, "code description" each. */
	static String rows(VentanaBuscar vb) {
		// Joins the listed rows with '|'; item rows carry descripcion, while alternate-code rows
		// carry unidad instead, as in "7501000000011 PZA".
		ListView lv = (ListView) vb.findViewById(R.id.listView1);
		String out = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			java.util.Map<?, ?> row = (java.util.Map<?, ?>) lv.getAdapter().getItem(i);
			out += (i > 0 ? "|" : "") + row.get("codigo") + " " + (row.containsKey("descripcion") ? row.get("descripcion") : row.get("unidad"));
		}
		return out;
	}

	static String pick(VentanaBuscar vb, int position) {
		ListView lv = (ListView) vb.findViewById(R.id.listView1);
		// A tap on the row makes VentanaBuscar finish with RESULT_OK and put the picked code in
		// the codigo extra.
		lv.performItemClick(null, position, 0);
		assertTrue(vb.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(vb).getResultCode());
		return shadowOf(vb).getResultIntent().getStringExtra("codigo");
	}

	@Test
	public void searchesFindItemsVendorsCustomersAndAlternateCodesOnlineAndOffline() throws Exception {
		download();
		// The same searches run first online, then with the server stopped and three preferences
		// turned off.
		for (boolean onl : new boolean[] {true, false}) {
			if (!onl) {
				Screens.stopServer();
				Screens.prefs().edit().putBoolean("prauditp7", false).putBoolean("merchrecp7", false).putBoolean("custinfp4", false).commit();
			}
			Iteminfo info = open("OnClickBtnItemi", Iteminfo.class);
			VentanaBuscar vb = search(info, R.id.editCode1, "avena");
			assertEquals("1002 Galletas de avena 200 g", rows(vb));
			assertEquals("1002", pick(vb, 0));
			// Hands VentanaBuscar's result back to Iteminfo, which then shows the picked item
			// 1002.
			shadowOf(info).receiveResult(vb.getIntent(), Activity.RESULT_OK, shadowOf(vb).getResultIntent());
			assertEquals("1002 Galletas de avena 200 g", text(info, R.id.textView1));

			// a long tap lists the item's alternate codes; a tap there returns the one picked
			vb = search(info, R.id.editCode1, "REFRESCO");
			ListView lv = (ListView) vb.findViewById(R.id.listView1);
			// Calls the long-tap listener directly on row 0; the screen then shows the item's code
			// in textView14 and lists its alternate codes in place of the search rows.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
			assertEquals("1001", text(vb, R.id.textView14));
			assertEquals("7501000000011 PZA|7501000000028 CAJA|7501000000035 PAQ", rows(vb));
			// Row 1 is the box code, so picking it returns 7501000000028 instead of the item code.
			assertEquals("7501000000028", pick(vb, 1));

			Mreception mr = open("OnClickBtnReception", Mreception.class);
			// Mreception searches vendors: "norte" finds vendor 1.
			vb = search(mr, R.id.editText1, "norte");
			assertEquals("1 Distribuidora del Norte", rows(vb));
			assertEquals("1", pick(vb, 0));

			CustInfo ci = open("OnClickBtnCusti", CustInfo.class);
			// CustInfo searches customers: "Lupe" finds customer 2.
			vb = search(ci, R.id.editText1, "Lupe");
			assertEquals("2 Tienda Doña Lupe", rows(vb));
			assertEquals("2", pick(vb, 0));
		}
	}
}
