/*
 * Follows a route order under Robolectric from the hub through Ordersruta into Vtaruta and its
 * line screen Vtarutanewitem, then sends it with SendOrders and views it in Showorder, checking
 * the phone's DBAdapter tables and the server's tables. start() opens Ordersruta as menu before
 * each test; order() and newItem() open screens by clicking handlers. Screens are built one by
 * one, so line() and the tests hand each finished screen's result back to its caller with
 * receiveResult. The shorter tests turn one preference off at a time (saleroutep13, editpe,
 * changpbe, saleroutep31) to check how the line screen's Accept steps change.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Route orders: Continua > Ordersruta > Vtaruta > Vtarutanewitem, then SendOrders and Showorder, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Ordersruta; order(), and the send and show buttons in the first test, all start from it.
	 */
	Ordersruta menu;

	@Before
	public void start() throws Exception {
		Screens.device();
		Screens.startServer();
		Continua hub = Robolectric.buildActivity(Continua.class).setup().get();
		Screens.click(hub, "OnClickBtnSalesroute");
		menu = opened(hub, Ordersruta.class);
	}

	@After
	public void stop() {
		Screens.stopServer();
	}

	/**
	 * Typed form of NavigationTest.opened, so callers get the screen class without a cast.
	 */
	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		return screen.cast(NavigationTest.opened(from, screen));
	}

	Vtaruta order() {
		Screens.click(menu, "OnClickBtnOrder");
		return opened(menu, Vtaruta.class);
	}

	/**
	 * The first Accept looks the code up; the screen stays open so that line() or the test can
	 * work the quantity and price.
	 */
	static Vtarutanewitem newItem(Vtaruta order, String code) {
		Screens.click(order, "OnClickBtnAdd");
		Vtarutanewitem item = opened(order, Vtarutanewitem.class);
		item.editText1.setText(code);
		Screens.click(item, "OnClickBtnAccept");
		return item;
	}

	/** Works the line screen Vtaruta started (its code already looked up): quantity, Accept, price as proposed, Accept; its line goes back to Vtaruta. */
	static void line(Vtaruta order, Vtarutanewitem item, String qty) {
		item.editText2.setText(qty);
		Screens.click(item, "OnClickBtnAccept");
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.isFinishing());
		// The line reaches Vtaruta's list only once its result is handed back here.
		shadowOf(order).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
	}

	/**
	 * Compares the rows in order as the space-joined values of ten columns and checks that each
	 * fecha matches yyyy-MM-dd HH:mm:ss; it reads before moving, so the cursor must already be on
	 * its first row.
	 */
	static void rows(Cursor c, String... expected) {
		assertEquals(expected.length, c.getCount());
		for (int i = 0; i < expected.length; i++, c.moveToNext()) {
			String got = "";
			for (String col : new String[] {"codsol", "cantidad", "mult", "preciou", "extprice", "pono", "postatus", "pcustno", "localno", "nota1"}) {
				got += c.getString(c.getColumnIndex(col)) + " ";
			}
			assertEquals(expected[i], got.trim());
			assertTrue(c.getString(c.getColumnIndex("fecha")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	@Test
	public void takeSendAndViewAnOrder() {
		// A customer made on the phone, saved offline as EditCustomer saves it: local number -1.
		SharedPreferences pref = Screens.prefs();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// Saves the customer on the phone with local number -1, which the order then names in
		// editText1.
		assertTrue(rutinas_comunicacion.postEditCliente("", "-1", "Cliente Nuevo", "Calle 9", "9", "", "Centro", "Monterrey", "NL",
				"64000", "8100000000", "", "", "", "Ana", "a1b2c3d4", false, db, pref, pref.edit(), false));

		Vtaruta order = order();
		order.editText1.setText("-1");
		order.editText2.setText("Por la tarde");
		line(order, newItem(order, "1001"), "2");
		line(order, newItem(order, "7501000000028"), "1");
		// 2 × 12.50 for item 1001 plus 1 box × 12 × 12.50 = 25.00 + 150.00 = 175.00.
		assertEquals("$175.00", order.textView2.getText().toString());
		// Tap the first line and make it 3; long-press the box line, delete it and add it again as 2 boxes.
		ListView list = order.listView1;
		// Tapping a line opens its line screen with the saved quantity of 2.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Vtarutanewitem edit = opened(order, Vtarutanewitem.class);
		assertEquals("2", edit.editText2.getText().toString());
		line(order, edit, "3");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button deletes the box line; idling runs the deletion before the count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		line(order, newItem(order, "7501000000028"), "2");
		// 3 × 12.50 + 2 × 12 × 12.50 = 37.50 + 300.00 = 337.50.
		assertEquals("$337.50", order.textView2.getText().toString());
		Screens.click(order, "OnClickBtnSave");

		db.open();
		// Before sending, both lines have pono 0, postatus 0 and customer -1, and no transfer rows
		// exist.
		rows(db.getItemPosxPon(1), "1001 3 1 12.5 37.5 0 0 -1 1 Por la tarde", "7501000000028 2 12 12.5 300 0 0 -1 1 Por la tarde");
		assertEquals(0, db.getAllTrans().getCount());
		db.close();

		Screens.click(menu, "OnClickBtnSendOrders");
		SendOrders send = (SendOrders) opened(menu, SendOrders.class);
		// today's orders: none sent, one waiting
		Screens.click(send, "OnClickBtnInfo");
		// textView4 counts today's sent orders and textView6 the waiting ones.
		assertEquals("0 1", ((TextView) send.findViewById(R.id.textView4)).getText() + " " + ((TextView) send.findViewById(R.id.textView6)).getText());
		Screens.click(send, "OnClickBtnSend");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jobdoneok), ShadowToast.getTextOfLatestToast());
		// Joins customers, documents and lines on the server for the new customer, giving its
		// number, document number, note, line count and total.
		Cursor server = Screens.onServer("select c.numero, d.numdoc, d.nota1, count(*), sum(l.importe) from clientes c join docs d on d.numcte=c.numero"
				+ " join docs_lin l on l.numdoc=d.numdoc where c.nombre='Cliente Nuevo'");
		server.moveToFirst();
		assertEquals("5 2 Por la tarde 2 337.5", server.getString(0) + " " + server.getString(1) + " " + server.getString(2) + " "
				+ server.getString(3) + " " + server.getString(4));
		db.open();
		// After sending, the local lines carry document 2, status 1 and the server's customer
		// number 5 in place of -1.
		rows(db.getItemPosxPon(1), "1001 3 1 12.5 37.5 2 1 5 1 Por la tarde", "7501000000028 2 12 12.5 300 2 1 5 1 Por la tarde");
		// The customer is now kept locally under number 5; the cursor is read without moving, as
		// it is in rows().
		Cursor customer = db.getItemcltsno("5");
		assertEquals("Cliente Nuevo", customer.getString(customer.getColumnIndex("nombre")));
		db.close();

		Screens.click(menu, "OnClickBtnShowOrders");
		Showorder view = opened(menu, Showorder.class);
		assertEquals(1, view.listView1.getCount());
		assertEquals("Enviado, documento 2", ((Map<?, ?>) view.listView1.getItemAtPosition(0)).get("status"));
		// Tapping the order lists its two lines and its total in listView2.
		view.listView1.performItemClick(null, 0, 0);
		assertEquals(2, view.listView2.getCount());
		assertEquals("$337.50", view.textView2.getText().toString());
	}

	/** With one-tap picking off (saleroutep13) a tapped customer still comes back: only items have alternate codes. */
	@Test
	public void customerSearchWithShortTapOffReturnsTheCustomer() {
		Screens.prefs().edit().putBoolean("saleroutep13", false).commit();
		Vtaruta order = order();
		// The search is lowercase and still finds customer 2.
		order.editText1.setText("lupe");
		Screens.click(order, "OnClickBtnSearchCust");
		VentanaBuscar vb = opened(order, VentanaBuscar.class);
		vb.listView1.performItemClick(null, 0, 0);
		assertTrue(vb.isFinishing());
		shadowOf(order).receiveResult(vb.getIntent(), shadowOf(vb).getResultCode(), shadowOf(vb).getResultIntent());
		assertEquals("2", order.editText1.getText().toString());
	}

	/** The price step: with changpbe and editpe unset the price field takes it and Accept returns the line; with editpe off Accept
	 * takes it and returns the line at the price changed to; with both off the quantity's Accept returns it. */
	@Test
	public void priceStepWithItsSettingsUnsetOrOff() {
		Vtaruta order = order();
		Vtarutanewitem item = newItem(order, "1001");
		// Accept on the quantity moves focus to the price field.
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.editText3.hasFocus());
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.isFinishing());
		Screens.prefs().edit().putBoolean("editpe", false).commit();
		item = newItem(order, "1002");
		Screens.click(item, "OnClickBtnAccept");
		Screens.click(item, "OnClickBtnChangep");
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.isFinishing());
		shadowOf(order).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		// The 1001 screen's result was never handed back, so the list holds only the 1002 line.
		assertEquals(1, order.listView1.getCount());
		// The returned price is the one Changep set, 17.5, not the one first proposed.
		assertEquals("17.5", shadowOf(item).getResultIntent().getStringExtra("preciou"));
		Screens.prefs().edit().putBoolean("changpbe", false).commit();
		item = newItem(order, "1003");
		// With changpbe off as well, the quantity's Accept closes the screen without a price step.
		Screens.click(item, "OnClickBtnAccept");
		assertTrue(item.isFinishing());
	}

	/** With higher prices barred (saleroutep31 off) an edited line is checked against its own price, so it is saved. */
	@Test
	public void editsALineWithHigherPricesBarred() {
		Screens.prefs().edit().putBoolean("saleroutep31", false).commit();
		Vtaruta order = order();
		line(order, newItem(order, "1001"), "2");
		order.listView1.performItemClick(null, 0, order.listView1.getItemIdAtPosition(0));
		line(order, opened(order, Vtarutanewitem.class), "3");
		// 3 × 12.50 = 37.50 shows that the edited line was saved despite the higher-price bar.
		assertEquals("$37.50", order.textView2.getText().toString());
	}

	/** Enter keeps the decimal point of the quantity and the price: "1.5" and "$12.50" stay 1.5 and 12.5. */
	@Test
	public void enterKeepsQuantityAndPriceDecimals() {
		Vtarutanewitem item = newItem(order(), "1001");
		item.editText2.setText("1.5");
		// Enter on the quantity moves on to the price, shown as $12.50.
		item.editText2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("$12.50", item.editText3.getText().toString());
		item.editText3.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent back = shadowOf(item).getResultIntent();
		// The extras carry 1.5 and 12.5, with the dollar sign and trailing zero dropped.
		assertEquals("1.5 12.5", back.getStringExtra("cantidad") + " " + back.getStringExtra("preciou"));
	}
}
