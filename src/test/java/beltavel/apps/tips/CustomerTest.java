/*
 * Robolectric tests that look a customer up by number, by name or from the full list, then save it
 * from the editor. Online saves are checked against the test server's clientes table, offline ones
 * against the phone's cltstips table. The static helpers open CustInfo from the hub and build each
 * activity it starts for result. They feed that activity's result back by hand, then idle the main
 * looper so CustInfo's result handling runs before the next assertion.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: CustInfo looks a customer up (typed, by name, all) and EditCustomer saves it online or into cltstips. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	@Before
	public void setUp() {
		Screens.device();
	}

	/**
	 * Stops the server after every test, so a test that started it leaves none running for the
	 * next.
	 */
	@After
	public void tearDown() {
		Screens.stopServer();
	}

	/** CustInfo as the main menu opens it. */
	static CustInfo custInfo() {
		// setup takes the hub through create, start and resume, as a launched activity would be.
		Continua hub = Robolectric.buildActivity(Continua.class).setup().get();
		Screens.click(hub, "OnClickBtnCusti");
		return (CustInfo) NavigationTest.opened(hub, CustInfo.class);
	}

	/** Picks the first row of the search list CustInfo started, hands the pick back and opens the editor it starts. */
	static EditCustomer pickFirst(CustInfo cust) {
		IntentForResult started = shadowOf(cust).getNextStartedActivityForResult();
		// The search list is started with request code 1; the editor it leads to is started with
		// 2.
		assertEquals(1, started.requestCode);
		VentanaBuscar list = Robolectric.buildActivity(VentanaBuscar.class, started.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		// A click on position 0 picks the first row, and the list finishes with that pick as its
		// result, as the next assertion checks.
		rows.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		// Robolectric does not deliver results on its own, so the list's result code and intent
		// are handed to CustInfo here.
		shadowOf(cust).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Idling runs what CustInfo posted on getting the result, so the editor start that
		// editor() reads has already happened.
		shadowOf(Looper.getMainLooper()).idle();
		return editor(cust, 2);
	}

	/** The editor CustInfo started last, for the given request code. */
	static EditCustomer editor(CustInfo cust, int request) {
		// Each call takes the next queued start, so starts are consumed one by one in the order
		// CustInfo made them.
		IntentForResult started = shadowOf(cust).getNextStartedActivityForResult();
		assertEquals(EditCustomer.class.getName(), started.intent.getComponent().getClassName());
		// The tests open an existing customer with request 2 and a new one with 4.
		assertEquals(request, started.requestCode);
		return Robolectric.buildActivity(EditCustomer.class, started.intent).setup().get();
	}

	static String field(Activity a, int id) {
		// Works for EditText fields too, since EditText extends TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Saves and hands the editor's result back to CustInfo, as the app does. */
	static void saveBack(CustInfo cust, EditCustomer edit) {
		Screens.click(edit, "OnClickBtnSave");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(cust).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// After a save CustInfo clears the number field and shows the search row again.
		assertEquals("", field(cust, R.id.editText1));
		assertEquals(View.VISIBLE, cust.findViewById(R.id.linearLayout22).getVisibility());
	}

	@Test
	public void editExistingCustomerOnline() throws Exception {
		Screens.startServer();
		Screens.prefs().edit().putBoolean("custinfp2", true).commit();
		CustInfo cust = custInfo();
		// an unknown number: the server's message, and the search row stays
		type(cust, R.id.editText1, "99");
		Screens.click(cust, "OnClickBtnAccept");
		assertEquals("Cliente 99 no existe", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cust.findViewById(R.id.linearLayout22).getVisibility());
		// by name through the search list
		type(cust, R.id.editText1, "lupe");
		Screens.click(cust, "OnClickBtnSearch");
		EditCustomer edit = pickFirst(cust);
		assertEquals("TIENDA DOÑA LUPE", field(edit, R.id.editText1));
		// textView1 shows the customer number and textView2 the balance, as the offline test's
		// 75.5 confirms.
		assertEquals("2", field(edit, R.id.textView1));
		assertEquals("0", field(edit, R.id.textView2));
		type(edit, R.id.editText2, "Av. Morelos");
		type(edit, R.id.editText3, "15");
		saveBack(cust, edit);
		// Reads back what the save wrote, straight from the test server's database.
		Cursor c = Screens.onServer("select nombre, direccion, num_ext, colonia from clientes where numero=2");
		c.moveToFirst();
		// Typed text is stored upper-cased, so Av. Morelos becomes AV. MORELOS, while colonia
		// keeps the value the row already had.
		assertEquals("TIENDA DOÑA LUPE|AV. MORELOS|15|LINDA VISTA", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
		// the server gone while editing: its error shows and the editor stays open
		type(cust, R.id.editText1, "1");
		Screens.click(cust, "OnClickBtnAccept");
		edit = editor(cust, 2);
		// The server is stopped only after the editor opened, so the lookup succeeds and only the
		// save meets the failure.
		Screens.stopServer();
		Screens.click(edit, "OnClickBtnSave");
		assertFalse(edit.isFinishing());
		assertEquals("ERROR DESCONOCIDO", ShadowToast.getTextOfLatestToast());
	}

	/** A customer in the phone's own table, as the catalog download leaves it. */
	static void local(String numero, String nombre) {
		// Goes through DBAdapter so the row has the table's full column layout; the tenth
		// argument, 75.5, is the balance the offline test reads back.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertItemclts(numero, nombre, "Calle 2", "Saltillo", "COAH", "25000", "", "8440000000", "Ana", "75.5", "0", "",
				"", "", "", "", "", "", "", "", "0", "", "Centro", "10", "", "", "", "");
		db.close();
	}

	/** Rows of the phone's database, columns joined by "|", each row ended by ";". */
	static String localRows(String sql) {
		// Opened read-only from the file itself, so the check does not depend on DBAdapter.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("tips.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A null column is appended as the text null, since StringBuilder does that for a
				// null String.
				rows.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			rows.append(";");
		}
		db.close();
		return rows.toString();
	}

	@Test
	public void editExistingCustomerOffline() {
		// With custinfp4 false CustInfo works offline, reading and writing cltstips.
		Screens.prefs().edit().putBoolean("custinfp4", false).commit();
		local("7", "Abarrotes Luna");
		CustInfo cust = custInfo();
		// OnClickBtnallc lists the local customers; with one inserted, the first row is customer
		// 7.
		Screens.click(cust, "OnClickBtnallc");
		EditCustomer edit = pickFirst(cust);
		assertEquals("Abarrotes Luna", field(edit, R.id.editText1));
		assertEquals("75.5", field(edit, R.id.textView2));
		type(edit, R.id.editText1, "Abarrotes Luna Nueva");
		type(edit, R.id.editText9, "8441112233");
		saveBack(cust, edit);
		// Still a single row: the save updated customer 7 in place and kept its balance of 75.5.
		assertEquals("7|Abarrotes Luna Nueva|8441112233|75.5;", localRows("select numero, nombre, telefono, saldo from cltstips"));
		// custinfp3 off: the editor only shows the customer
		Screens.prefs().edit().putBoolean("custinfp3", false).commit();
		type(cust, R.id.editText1, "7");
		Screens.click(cust, "OnClickBtnAccept");
		edit = editor(cust, 2);
		assertFalse(edit.findViewById(R.id.editText1).isEnabled());
		assertFalse(edit.findViewById(R.id.button1).isEnabled());
	}

	/** Back from the settings, the title and the lookups follow custinfp4: unset is online, as at the start; off reads the phone's table. */
	@Test
	public void settingsTakeEffectOnReturn() {
		local("7", "Abarrotes Luna");
		CustInfo cust = custInfo();
		// The title with custinfp4 unset, kept to compare against after the first return.
		String online = String.valueOf(cust.getTitle());
		// The first pass runs with custinfp4 still unset and expects the same title. The pref is
		// then set false, so the second pass expects the offline title.
		for (boolean onl : new boolean[] {true, false}) {
			shadowOf(cust).clickMenuItem(R.id.config);
			IntentForResult started = shadowOf(cust).getNextStartedActivityForResult();
			// Request 3 is the settings screen; even a cancelled result makes CustInfo read the
			// prefs again.
			assertEquals(3, started.requestCode);
			shadowOf(cust).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			assertEquals(onl ? online : cust.getString(R.string.offline), String.valueOf(cust.getTitle()));
			Screens.prefs().edit().putBoolean("custinfp4", false).commit();
		}
		type(cust, R.id.editText1, "7");
		Screens.click(cust, "OnClickBtnAccept");
		// The lookup now reads customer 7 from cltstips, with no server running.
		assertEquals("Abarrotes Luna", field(editor(cust, 2), R.id.editText1));
	}

	@Test
	public void newCustomerOfflineGetsLocalNumbers() {
		Screens.prefs().edit().putBoolean("custinfp4", false).commit();
		CustInfo cust = custInfo();
		for (String name : new String[] {"Cremeria Norte", "Cremeria Sur"}) {
			Screens.click(cust, "OnClickBtnNewc");
			EditCustomer edit = editor(cust, 4);
			// A new customer shows -1 before it is saved.
			assertEquals("-1", field(edit, R.id.textView1));
			type(edit, R.id.editText1, name);
			type(edit, R.id.editText6, "Saltillo");
			Screens.click(edit, "OnClickBtnSave");
			assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
			// The editor hands the saved name back under cliente.
			assertEquals(name, shadowOf(edit).getResultIntent().getStringExtra("cliente"));
		}
		// Offline new customers get negative numbers counting down from -1, in the order they are
		// saved.
		assertEquals("-1|Cremeria Norte|Saltillo;-2|Cremeria Sur|Saltillo;", localRows("select numero, nombre, ciudad from cltstips order by _id"));
		// cltecano keeps the last local number handed out, -2 after two customers.
		assertEquals(-2, Screens.prefs().getInt("cltecano", 0));
	}
}
