/*
 * Robolectric tests of document editing. A document downloaded from the test server is picked on
 * the phone, its lines are added, edited and deleted through SanDocGralnewitem, and then it is
 * sent, after which the server's docs and docs_lin rows are checked. Other tests drive the line
 * screen alone for its extras, Enter handling, price limits and tax arithmetic, and open the
 * editor on an old schema. setUp starts the server and sets tax rates tp1 to tp9. lineScreen
 * stores the request it answers in started, and handBack replies to whatever started holds, so
 * each handBack must follow its own start.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class EditSanDocsTest {
	@Before
	public void setUp() throws Exception {
		Screens.device();
		Screens.startServer();
		// Rates are fractions: tax 1 is 16%, tax 2 is 8%, the rest zero. Every price and tax
		// figure below is derived from these two.
		String[] rates = {"0.16", "0.08", "0", "0", "0", "0", "0", "0", "0"};
		for (int i = 0; i < 9; i++) {
			Screens.prefs().edit().putString("tp" + (i + 1), rates[i]).commit();
		}
	}

	@After
	public void tearDown() {
		Screens.stopServer();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the view tree depth first and collects EditTexts in layout order; the loop runs zero
	 * times for a view that is not a ViewGroup.
	 */
	static List<EditText> fields(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			fields(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/**
	 * The last start for result, shared by lineScreen, the direct SanDocsAv start and handBack.
	 */
	IntentForResult started;

	/** Starts the line screen as the parent started it for result. */
	SanDocGralnewitem lineScreen(Activity parent) {
		started = shadowOf(parent).getNextStartedActivityForResult();
		// Idling after setup lets whatever the screen posted while starting run before the test
		// types into it.
		SanDocGralnewitem item = Robolectric.buildActivity(SanDocGralnewitem.class, started.intent).setup().get();
		idle();
		return item;
	}

	/** Hands the finished line screen's result back to the parent. */
	void handBack(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	static void accept(SanDocGralnewitem item, String text, EditText field) {
		field.setText(text);
		Screens.click(item, "OnClickBtnAccept");
	}

	@SuppressWarnings("unchecked")
	static String row(EditSanDocs eds, int pos, String key) {
		// Each list row is a map of dat_ keys to display text: dat_1 the code, dat_5 the amount
		// and dat_6 the tax total.
		return ((Map<String, String>) ((ListView) eds.findViewById(R.id.listView1)).getAdapter().getItem(pos)).get(key);
	}

	@Test
	public void downloadedDocumentIsEditedAndSent() {
		// The app's start, as TIPSActivity and the main menu join it.
		TIPSActivity tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		// Customer 1 as Loadcats stores it from the server.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertItemclts("1", "Abarrotes La Esperanza", "", "", "", "", "", "", "", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		db.close();

		// Rload downloads the server's document 1 (2024-03-01) into sanordersfrs.
		Rload rload = Screens.fromPosruta("OnClickBtnRload", Rload.class);
		Screens.click(rload, "OnClickBtnLoadDocsSan");
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		// Every EditText in the dialog gets the same date, so the download covers the single day
		// of document 1.
		for (EditText e : fields(dates.getWindow().getDecorView(), new ArrayList<EditText>())) {
			e.setText("2024-03-01");
		}
		dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		tips.lanzarContinua(null);
		// The hub is built from the intent TIPSActivity started, not created on its own.
		Continua hub = Robolectric.buildActivity(Continua.class, shadowOf(tips).getNextStartedActivity()).setup().get();
		Screens.click(hub, "OnClickBtnEditSanDocs");
		EditSanDocs eds = Robolectric.buildActivity(EditSanDocs.class, shadowOf(hub).getNextStartedActivity()).setup().get();

		// Pick the document in the list screen.
		Screens.click(eds, "OnClickBtnSelDoc");
		started = shadowOf(eds).getNextStartedActivityForResult();
		SanDocsAv list = Robolectric.buildActivity(SanDocsAv.class, started.intent).setup().get();
		ListView docs = (ListView) list.findViewById(R.id.listView1);
		assertEquals(1, docs.getAdapter().getCount());
		// The pick is made by clicking linearLayout3 in a row view that the adapter builds, not by
		// an item click on the list.
		docs.getAdapter().getView(0, null, docs).findViewById(R.id.linearLayout3).performClick();
		handBack(eds, list);
		assertEquals("1 / 1", ((android.widget.TextView) eds.findViewById(R.id.textView2)).getText().toString());
		assertEquals("7501000000028", row(eds, 0, "dat_1"));
		assertEquals("$276.00", row(eds, 0, "dat_5"));
		// 44.16 is 16% of 276.00; this item has no tax 2.
		assertEquals("$44.16", row(eds, 0, "dat_6"));

		// Add 2 of item 1003 (taxes 1 and 2): the proposed price carries both taxes.
		Screens.click(eds, "OnClickBtnAdd");
		SanDocGralnewitem item = lineScreen(eds);
		item.editText1.requestFocus();
		accept(item, "1003", item.editText1);
		accept(item, "2", item.editText2);
		// A net price of 45.00 with tax 1 (7.20) and tax 2 (3.60), both on the net price, gives
		// 55.80.
		assertEquals("55.80", item.editText3.getText().toString());
		// A third Accept, on the price step, returns the line.
		Screens.click(item, "OnClickBtnAccept");
		handBack(eds, item);
		// 2 × 45.00 = 90.00, and 14.40 + 7.20 = 21.60 of taxes.
		assertEquals("$90.00", row(eds, 2, "dat_5"));
		assertEquals("$21.60", row(eds, 2, "dat_6"));

		// Edit the first line (2 boxes of 12): shown with its tax, then 3 boxes at the same price.
		ListView lines = (ListView) eds.findViewById(R.id.listView1);
		lines.performItemClick(null, 0, 0);
		item = lineScreen(eds);
		// The piece price 276.00 / (2 × 12) = 11.50 is shown with tax 1: 11.50 × 1.16 = 13.34.
		assertEquals("13.34", item.editText3.getText().toString());
		accept(item, "3", item.editText2);
		Screens.click(item, "OnClickBtnAccept");
		handBack(eds, item);
		// 3 × 12 × 11.50 = 414.00, and 16% of that is 66.24.
		assertEquals("$414.00", row(eds, 0, "dat_5"));
		assertEquals("$66.24", row(eds, 0, "dat_6"));

		// Delete the second line (1002) with a long press.
		lines.getOnItemLongClickListener().onItemLongClick(lines, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, lines.getAdapter().getCount());
		Screens.click(eds, "OnClickBtnOrdDes");
		assertEquals("1003", row(eds, 0, "dat_1"));

		Screens.click(eds, "OnClickBtnSend");
		assertEquals(eds.getString(R.string.docsent), ShadowToast.getTextOfLatestToast());
		// Sending sets the server document's status to 1.
		Cursor c = Screens.onServer("select status from docs where numdoc=1");
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c = Screens.onServer("select codigo, cantidad, mult, importe, tax1, tax2 from docs_lin where numdoc=1 order by codigo");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// The columns after codigo are quantity, multiple, amount, tax 1 and tax 2. One row is the
		// edited line (3 of 12, 414, 66.24 and 0), the other item 1003 (2 of 1, 90, 14.40 and
		// 7.20).
		double[][] want = {{3, 12, 414, 66.24, 0}, {2, 1, 90, 14.4, 7.2}};
		for (int i = 0; i < 2; i++, c.moveToNext()) {
			for (int j = 0; j < 5; j++) {
				// A 0.005 tolerance absorbs rounding in the stored doubles.
				assertEquals(c.getString(0) + " " + j, want[i][j], c.getDouble(j + 1), 0.005);
			}
		}
		db.open();
		// A sent document leaves nothing in the phone's document tables.
		assertEquals(0, db.getAllSanDoc().getCount());
		assertEquals(0, db.getAllSanPosAv().getCount());
		db.close();
		assertEquals(0, lines.getAdapter().getCount());
	}

	static void enter(EditText field, String text) {
		field.setText(text);
		// Enter is sent as a key-up alone, and the screen takes it as it takes Accept. Idling runs
		// what that posts.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void lineScreenReadsItsOwnKeys() {
		// An edited line's taxes come in under the names sandg and the result use: tax9 counts.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), SanDocGralnewitem.class).putExtra("edit", "true")
				.putExtra("codsol", "1005").putExtra("codig", "1005").putExtra("descrip", "Detergente").putExtra("multip", "1")
				.putExtra("cantid", "2").putExtra("preciou", "10").putExtra("tax9", 3.2);
		SanDocGralnewitem item = Robolectric.buildActivity(SanDocGralnewitem.class, edit).setup().get();
		// 10.00 plus the line's 3.20 of tax spread over its 2 units, 1.60 each, gives 11.60.
		assertEquals("11.60", item.editText3.getText().toString());

		// The search shows the multiples per editdocsp24, and the stock per editdocsp23.
		Screens.prefs().edit().putBoolean("editdocsp23", true).putBoolean("editdocsp24", false).commit();
		Screens.click(item, "OnClickBtnSearchrec1");
		assertTrue(VentanaBuscar.f11showinv);
		assertFalse(VentanaBuscar.f11showmr);

		// Enter keeps the decimal point of the quantity and the price.
		Intent add = new Intent(RuntimeEnvironment.getApplication(), SanDocGralnewitem.class).putExtra("edit", "false")
				.putExtra("codsol", "").putExtra("cantid", "").putExtra("preciou", "");
		item = Robolectric.buildActivity(SanDocGralnewitem.class, add).setup().get();
		item.editText1.requestFocus();
		enter(item.editText1, "1003");
		enter(item.editText2, "1.5");
		enter(item.editText3, "55.80");
		Intent line = shadowOf(item).getResultIntent();
		assertEquals("1.5", line.getStringExtra("cantidad"));
		// 55.80 / 1.24 = 45.00, so the result carries the price without taxes.
		assertEquals(45.0, Double.parseDouble(line.getStringExtra("preciou")), 0.005);
	}

	@Test
	public void documentsOpenOnADatabaseOfVersion5() {
		// tips.db as version 5 left it: no sandg yet, nor the columns that versions 7 and 9 add
		File path = RuntimeEnvironment.getApplication().getDatabasePath("tips.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table mnlustips (codigo text)");
		old.execSQL("create table cltstips (numero text)");
		old.execSQL("create table picount (codigo text)");
		// The stored schema version the app's database open will upgrade from.
		old.setVersion(5);
		old.close();
		EditSanDocs eds = Screens.open(Robolectric.buildActivity(Continua.class).setup().get(), "OnClickBtnEditSanDocs", EditSanDocs.class);
		// An empty list shows that the open upgraded the old schema instead of failing.
		assertEquals(0, ((ListView) eds.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	/** A new line's screen with the code looked up and the quantity accepted: at its price step. */
	static SanDocGralnewitem priceStep(String code, String qty) {
		Intent add = new Intent(RuntimeEnvironment.getApplication(), SanDocGralnewitem.class).putExtra("edit", "false")
				.putExtra("codsol", "").putExtra("cantid", "").putExtra("preciou", "");
		SanDocGralnewitem item = Robolectric.buildActivity(SanDocGralnewitem.class, add).setup().get();
		item.editText1.requestFocus();
		accept(item, code, item.editText1);
		accept(item, qty, item.editText2);
		return item;
	}

	@Test
	public void priceLimitsAndPriceFieldOff() {
		// With both price settings off the quantity's Accept returns the line.
		Screens.prefs().edit().putBoolean("editdocsp9", false).putBoolean("editdocsp10", false).commit();
		assertTrue(priceStep("1003", "2").isFinishing());
		// The keys are removed rather than set, so the next cases see the defaults.
		Screens.prefs().edit().remove("editdocsp9").remove("editdocsp10").commit();

		// A zero price with two decimals is refused when zero prices are.
		Screens.prefs().edit().putBoolean("editdocsp18", false).putBoolean("editdocsp12", false).commit();
		SanDocGralnewitem item = priceStep("1003", "2");
		assertEquals("0.00", item.editText3.getText().toString());
		Screens.click(item, "OnClickBtnAccept");
		assertEquals(item.getString(R.string.errorvtaz), ShadowToast.getTextOfLatestToast());
		assertFalse(item.isFinishing());

		// An edited line is held to its own price when higher prices are barred.
		Screens.prefs().edit().putBoolean("editdocsp20", false).commit();
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), SanDocGralnewitem.class).putExtra("edit", "true")
				.putExtra("codsol", "1005").putExtra("codig", "1005").putExtra("descrip", "Detergente").putExtra("multip", "1")
				.putExtra("cantid", "2").putExtra("preciou", "10").putExtra("tax1", 3.2).putExtra("tsts1", 1);
		item = Robolectric.buildActivity(SanDocGralnewitem.class, edit).setup().get();
		accept(item, "3", item.editText2);
		Screens.click(item, "OnClickBtnAccept");
		// The unchanged price, 10 + 3.20 / 2 = 11.60, is not above the line's own price, so the
		// line is returned.
		assertTrue(item.isFinishing());
	}

	@Test
	public void netPriceAndTaxesFollowTheTaxStatus() {
		// Item 1002 has no taxes: its price carries none of the configured rates.
		SanDocGralnewitem item = priceStep("1002", "1");
		assertEquals("18.00", item.editText3.getText().toString());
		Screens.click(item, "OnClickBtnAccept");
		Intent line = shadowOf(item).getResultIntent();
		// Prices go out as doubles turned into text, hence 18.0; a missing tax would read -1.
		assertEquals("18.0 0.0 0.0", line.getStringExtra("preciou") + " " + line.getDoubleExtra("tax1", -1) + " " + line.getDoubleExtra("tax2", -1));

		// Tax 2 compounding on tax 1: net 100 gives 116, then 125.28, and back.
		item.ltsts[0] = 1;
		item.ltsts[1] = 2;
		item.GetNetPriceAndTaxAmounts(125.28);
		// Going back: 125.28 / 1.08 = 116, and 116 / 1.16 = 100.
		assertEquals(100.0, item.pricewot, 0.0001);
		assertEquals(16.0, item.ltax[0], 0.0001);
		// 9.28 is 8% of 116.00, not of 100, because status 2 makes tax 2 compound on tax 1.
		assertEquals(9.28, item.ltax[1], 0.0001);
	}
}
