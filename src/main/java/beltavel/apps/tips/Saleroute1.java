/*
 * Runs a route sale screen that keeps the open ticket's lines as string maps in fillMaps, filled
 * from the results of Saleroutenewitem and of a customer search screen. Each change to fillMaps is
 * followed by showlines, which recomputes total and rebuilds the list, so total is only as current
 * as the last showlines call. Closing needs a customer confirmed by OnClickBtnCust and at least
 * one line. It then writes through DBAdapter inside one open/close span and builds the printed
 * text through Print and PrintDoc. After closing, the entry panel gives way to the ticket panel,
 * where the ticket can be cancelled or a new one begun.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One route sale ticket. The customer is typed or searched, the lines come from Saleroutenewitem
 * (request 1 adds, request 2 edits the tapped line) and stay in memory until the ticket is closed.
 * Closing writes the lines to salesrtips, takes them off the route inventory, records the visit,
 * prints the ticket and keeps its text in auditrs; the closed ticket can then be cancelled.
 */
public class Saleroute1 extends Activity {
	/**
	 * Static flag read by other screens; onCreate sets it true and clears the flags of the other
	 * screens listed there.
	 */
	public static Boolean active8 = true;
	EditText editText1;
	EditText editText2;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	Spinner spinner1;
	ListView listView1;
	View linearLayout1;
	View linearLayout2;
	SharedPreferences pref;
	/**
	 * Opened and closed around each group of database calls rather than held open.
	 */
	DBAdapter db = new DBAdapter(this);
	/**
	 * One map per line, keyed by the extras Saleroutenewitem returns plus importe and the
	 * formatted qtyp, pricep and amtp that the list shows.
	 */
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	/**
	 * Empty means no customer is confirmed, and OnClickBtnClose refuses to close then.
	 */
	String custno = "";
	String custname = "";
	/**
	 * Number of the last closed ticket; cancelling uses it, and OnClickBtnNew leaves it unchanged.
	 */
	int ticket = 0;
	/**
	 * Position of the line tapped for editing, used when request 2 returns.
	 */
	int editpos = -1;
	Double total = 0.0;
	private Print mprint = new Print();
	PrintDoc mprintdoc = new PrintDoc();
	/**
	 * nf formats money with a dollar sign; nfnum formats quantities.
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saleroute1);
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// Online mode (saleroutep26b) shows the server title, otherwise the offline text.
		if (pref.getBoolean("saleroutep26b", false))
			setTitle(NetPrefs.servertitle);
		else
			setTitle(getResources().getText(R.string.offline).toString());

		Iteminfo.active1 = false;
		Physicalinventry.active2 = false;
		Priceaudit.active3 = false;
		Mreception.active4 = false;
		Ordersruta.active5 = false;
		CustInfo.active6 = false;
		Rload.active7 = false;
		RouteClose.active9 = false;
		Transfer.active10 = false;
		Posruta.active11 = false;
		Vtaruta.active12 = false;
		SendOrders.active13 = false;
		Showorder.active14 = false;
		EditSanDocs.active15 = false;
		active8 = true;

		// Quantities always show two decimals: 3 becomes 3.00 and 2.5 becomes 2.50.
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		listView1 = (ListView) findViewById(R.id.listView1);
		linearLayout1 = findViewById(R.id.linearLayout1);
		linearLayout2 = findViewById(R.id.linearLayout2);
		// The positions are the payment codes 0 cash, 1 credit, 2 check, 3 transfer, 4 debit, 5 other.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.paymtypes, R.layout.my_spinner);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);

		editText1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the release of Enter triggers the lookup, so one press runs it once;
				// returning true consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					OnClickBtnCust(v);
					return true;
				}
				return false;
			}
		});
		// A tap opens the line in Saleroutenewitem to change its quantity or price.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> map = fillMaps.get(position);
				// Kept so that the result of request 2 replaces this same position.
				editpos = position;
				Intent k = newItem("true");
				k.putExtra("codsol", map.get("codsol"));
				k.putExtra("descrip", map.get("descripcion"));
				k.putExtra("multip", map.get("mult"));
				k.putExtra("cantid", map.get("cantidad"));
				k.putExtra("preciou", map.get("preciou"));
				k.putExtra("codig", map.get("codigo"));
				k.putExtra("ittax", map.get("factax"));
				startActivityForResult(k, 2);
			}
		});
		showlines();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : new String[] {"codsol", "cantidad", "mult", "descripcion", "preciou", "codigo", "factax"})
				map.put(key, intent.getStringExtra(key));
			// importe is cantidad times preciou, e.g. 3 × 12.50 = 37.5, kept unformatted so that
			// showlines and the close can parse it back.
			map.put("importe", "" + getdvalue(map.get("cantidad"), 0.0) * getdvalue(map.get("preciou"), 0.0));
			map.put("qtyp", nfnum.format(getdvalue(map.get("cantidad"), 0.0)));
			map.put("pricep", nf.format(getdvalue(map.get("preciou"), 0.0)));
			map.put("amtp", nf.format(getdvalue(map.get("importe"), 0.0)));
			if (requestCode == 2) {
				// An edit replaces the line in place, and no promotion check runs for it.
				fillMaps.set(editpos, map);
			} else {
				fillMaps.add(map);
				// The item's active promotion for the units sold
				db.open();
				// The promotion query gets the units sold, cantidad times mult, with mult taken as
				// 1 when it does not parse: 2 boxes of 12 ask for 24.
				Cursor p = db.getPromoxcod(map.get("codigo"), getdvalue(map.get("cantidad"), 0.0) * getdvalue(map.get("mult"), 1.0));
				if (p.moveToFirst())
					Toast.makeText(this, p.getString(p.getColumnIndex("msg")), Toast.LENGTH_LONG).show();
				db.close();
			}
			showlines();
		}
		// Request 3 is the customer search, which returns the number under codigo.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				editText1.setText(intent.getStringExtra("codigo"));
				// Runs the same lookup as typing the number and pressing Enter, so custno and the
				// name get set.
				OnClickBtnCust(editText1);
			} else if (resultCode == 1) {
				// Result code 1 carries the search's message in mensaje.
				Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
			}
		}
	}

	/** Looks the typed customer up, on the server or in cltstips as saleroutep26b says. */
	public void OnClickBtnCust(View v) {
		// The host falls back to a default when no server is stored. On true the name is read
		// through regresa_valor, so it must come after this call; on false the message is in
		// rutinas_comunicacion.mensaje.
		if (rutinas_comunicacion.postgetInfoCte2("http://" + pref.getString("server", "tips-server.example:6002"),
				editText1.getText().toString().trim(), pref.getString("phoneid", ""), pref.getBoolean("saleroutep26b", false), db, true)) {
			custno = editText1.getText().toString().trim();
			custname = rutinas_comunicacion.regresa_valor("nombre");
			textView2.setText(custname);
		} else {
			// Clearing custno on a failed lookup keeps an earlier customer from being used at
			// close.
			custno = "";
			textView2.setText("");
			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
		}
	}

	public void OnClickBtnSearchCust(View v) {
		// VentanaBuscar reads these static fields, so they are set before it starts; price,
		// inventory and mr columns are off for a customer search.
		VentanaBuscar.shorttap = true;
		VentanaBuscar.f11showprice = false;
		VentanaBuscar.f11showinv = false;
		VentanaBuscar.f11showmr = false;
		Intent k = new Intent(this, VentanaBuscar.class);
		k.putExtra("host", "http://" + pref.getString("server", "tips-server.example:6002"));
		k.putExtra("tipo", "CLIENTES");
		k.putExtra("consulta", editText1.getText().toString());
		k.putExtra("onl", pref.getBoolean("saleroutep26b", false));
		k.putExtra("preciodt", "0");
		startActivityForResult(k, 3);
	}

	public void OnClickBtnAdd(View v) {
		Intent k = newItem("false");
		// A new line starts with every field blank; the result comes back as request 1.
		for (String key : new String[] {"codsol", "descrip", "multip", "cantid", "preciou", "codig", "ittax"})
			k.putExtra(key, "");
		startActivityForResult(k, 1);
	}

	// The price level follows the quantity or the default level (cpricei -1).
	Intent newItem(String edit) {
		Intent k = new Intent(this, Saleroutenewitem.class);
		k.putExtra("edit", edit);
		k.putExtra("cpricei", "-1");
		return k;
	}

	public void showlines() {
		// Recomputed from scratch so that an edited line replaces its old amount: lines of 37.5
		// and 12.5 give TOTAL $50.00.
		total = 0.0;
		for (HashMap<String, String> map : fillMaps)
			total += getdvalue(map.get("importe"), 0.0);
		listView1.setAdapter(new SimpleAdapter(this, fillMaps, R.layout.saleroute1list,
				new String[] {"descripcion", "codsol", "qtyp", "pricep", "amtp"},
				new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5}));
		textView3.setText("TOTAL " + nf.format(total));
	}

	/**
	 * Closes the ticket: a number one above the last, each line to salesrtips in units (quantity
	 * times its step) with the store srstoreb and posno, the units off invruta, the day's visit
	 * to the customer, and the printed ticket kept in auditrs (type 1).
	 */
	public void OnClickBtnClose(View v) {
		if (custno.equals("")) {
			Toast.makeText(this, R.string.customererrorm, Toast.LENGTH_LONG).show();
			return;
		}
		if (fillMaps.size() == 0) {
			Toast.makeText(this, R.string.noitemsinticket, Toast.LENGTH_LONG).show();
			return;
		}
		int paym = spinner1.getSelectedItemPosition();
		// Paid amount from editText2; blank or non-numeric text counts as paying exactly the
		// total.
		Double pagado = getdvalue(editText2.getText().toString(), total);
		String dati = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
		// The ticket counter in preferences starts at 0, so the first ticket is 1; commit stores
		// the new number before any line is written.
		ticket = pref.getInt("ticketb", 0) + 1;
		pref.edit().putInt("ticketb", ticket).commit();

		// The print buffer is emptied here and read back after the footer as the ticket's full
		// text.
		Print.canvasp = "";
		mprintdoc.AddHeader(pref, true);
		mprint.addtext(1, getResources().getText(R.string.salesticket).toString());
		mprintdoc.PrintSep();
		mprint.addtext(0, lr("TICKET: " + ticket, dati));
		mprint.addtext(0, "CLIENTE: " + custno + " " + custname);
		mprintdoc.PrintSep();
		db.open();
		for (HashMap<String, String> map : fillMaps) {
			Double mult = getdvalue(map.get("mult"), 1.0);
			// Units stored and taken off stock are cantidad times mult: 2 boxes with mult 12
			// remove 24 from invruta.
			Double qty = getdvalue(map.get("cantidad"), 0.0) * mult;
			String unit = "";
			Cursor c = db.getItemmnluscod1(map.get("codigo"));
			// An item that is not found keeps an empty unit and no stock change, but its line is
			// still stored.
			if (c.moveToFirst()) {
				unit = c.getString(c.getColumnIndex("unidad"));
				db.updateinvruta(map.get("codigo"), c.getDouble(c.getColumnIndex("invruta")) - qty);
			}
			// posno goes in as a number, 1 when unset and 0 when not numeric.
			db.insertItemsaler(ticket, pref.getString("srstoreb", "1"), checkint(pref.getString("posno", "1")), custno, dati,
					map.get("codigo"), map.get("codsol"), mult, qty, getdvalue(map.get("importe"), 0.0),
					map.get("descripcion"), unit, pagado, 0, paym);
			mprint.addtext(0, map.get("descripcion"));
			mprint.addtext(0, lr(map.get("codsol") + " " + map.get("qtyp") + " x " + map.get("pricep"), map.get("amtp")));
		}
		// At most one visit is added per customer and timestamp; a non-numeric custno is stored as
		// 0.
		if (db.getItemVistedcustxCustnoandDate(checkint(custno), dati).getCount() == 0)
			db.insertItemVisitedCust(checkint(custno), checkint(custno), dati, "TICKET " + ticket);
		mprintdoc.PrintSep();
		mprint.addtext(0, lr("TOTAL", nf.format(total)));
		mprint.addtext(0, lr(getResources().getStringArray(R.array.paymtypes)[paym], nf.format(pagado)));
		// Change prints only on overpayment: 50.00 paid on a 37.50 total prints CAMBIO $12.50.
		if (pagado > total)
			mprint.addtext(0, lr("CAMBIO", nf.format(pagado - total)));
		mprintdoc.PrintSep();
		mprintdoc.AddFooter(pref);
		mprint.cutpaper(this, pref);
		// The stored text includes the header and footer and is tagged with type 1.
		db.insertItemauditrs(pref.getString("posno", "1"), ticket, dati, Print.canvasp, 1);
		db.close();
		textView4.setText(Print.canvasp);
		// The entry panel hides, and the ticket panel shows the printed text in textView4.
		linearLayout1.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.VISIBLE);
		// With printdocs off the ticket is not sent; it stays on screen.
		mprint.FlushPrint(this, pref);
	}

	/** Marks every line of the ticket just closed as cancelled (ref 1), after confirmation. */
	public void OnClickBtnCancelTicket(View v) {
		new AlertDialog.Builder(this)
		.setMessage(R.string.confirmcancelticket)
		.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				db.open();
				// Reads the rows stored under the last closed ticket number; column 0 of each row
				// picks the record whose status is set.
				Cursor c = db.getTicketData(ticket);
				if (c.moveToFirst()) {
					do {
						db.setCancelSts(c.getInt(0), 1);
					} while (c.moveToNext());
				}
				db.close();
				Toast.makeText(Saleroute1.this, R.string.ticketcancelled, Toast.LENGTH_LONG).show();
				// After cancelling, the screen resets for a new ticket.
				OnClickBtnNew(null);
			}
		})
		.setNegativeButton(R.string.nom, null)
		.show();
	}

	public void OnClickBtnNew(View v) {
		// Clears the lines and the customer and returns to the entry panel; the ticket counter in
		// preferences is left as it is.
		fillMaps.clear();
		custno = "";
		custname = "";
		editText1.setText("");
		editText2.setText("");
		textView2.setText("");
		spinner1.setSelection(0);
		showlines();
		linearLayout2.setVisibility(View.GONE);
		linearLayout1.setVisibility(View.VISIBLE);
		editText1.requestFocus();
	}

	// l on the left and r on the right of one printer line
	public String lr(String l, String r) {
		// Printer width comes from pcolumns, or 48 when that is 0. With w 48, "TOTAL" and "$50.00"
		// get 48 − 5 − 6 = 37 spaces between them.
		int w = TIPSActivity.pcolumns == 0 ? 48 : TIPSActivity.pcolumns;
		String sp = "                                                ";
		// When both sides would fill the line, they are joined by a single space instead.
		if (l.length() + r.length() >= w)
			return l + " " + r;
		return l + sp.substring(0, w - l.length() - r.length()) + r;
	}

	public Double getdvalue(String val, Double def) {
		// Text that does not parse as a number returns def.
		Double resp = def;
		try {
			resp = Double.parseDouble(val);
		} catch (NumberFormatException e) {
		}
		return resp;
	}

	public int checkint(String myns) {
		// Text that is not an integer gives 0.
		int myNum = 0;
		try {
			myNum = Integer.parseInt(myns);
		} catch (NumberFormatException nfe) {
		}
		return myNum;
	}
}
