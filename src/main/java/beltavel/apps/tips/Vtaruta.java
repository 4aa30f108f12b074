/*
 * Takes one route order (Ordersruta > Vtaruta): the customer number, typed or found through
 * VentanaBuscar, three notes and the lines, each entered in Vtarutanewitem. The open order lives in
 * transtips: "add" inserts a line, tapping a line edits it, a long press deletes it or discounts
 * it. "Save order" copies the lines to postips as the next local order, pending (postatus 0) until
 * SendOrders sends it, and empties transtips.
 */
package beltavel.apps.tips;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Vtaruta extends Rutapedidos {
	public static Boolean active12 = true;
	SharedPreferences pref;
	DBAdapter db = new DBAdapter(this);
	// editText1 cliente, editText2-4 notas, editText5 % de descuento.
	EditText editText1, editText2, editText3, editText4, editText5;
	TextView textView2;
	ListView listView1;
	SimpleCursorAdapter adapter;
	NumberFormat cformat = NumberFormat.getCurrencyInstance(Locale.US);
	// _id of the line being edited in Vtarutanewitem (request 3).
	long editid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vtaruta);
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		titulo();
		activos();
		active12 = true;
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		editText5 = (EditText) findViewById(R.id.editText5);
		textView2 = (TextView) findViewById(R.id.textView2);
		listView1 = (ListView) findViewById(R.id.listView1);

		adapter = new SimpleCursorAdapter(this, R.layout.vtarutalist, null,
				new String[] {"codsol", "descripcion", "cantidad", "preciou", "extprice"},
				new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5}, 0);
		listView1.setAdapter(adapter);
		// Tapping a line opens it in Vtarutanewitem in edit mode with the row's values.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editid = id;
				startActivityForResult(renglon("true", (Cursor) parent.getItemAtPosition(position)), 3);
			}
		});
		// A long press asks before deleting the line; the third button applies the discount of
		// editText5 to this line only.
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
				new AlertDialog.Builder(Vtaruta.this)
					.setMessage(R.string.deleteitem)
					.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							db.open();
							db.deleteItemrtran(id);
							db.close();
							muestra();
						}
					})
					.setNeutralButton(R.string.linediscount, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							db.open();
							db.updatetransxitemdiscxid(id, descuento());
							db.close();
							muestra();
						}
					})
					.setNegativeButton(R.string.nom, null)
					.show();
				return true;
			}
		});
		if (!gestos()) {
			finish();
		}
		// Lines left in transtips by an earlier visit are still the open order.
		muestra();
	}

	// Vuelve a leer los renglones de transtips y pone el total del pedido.
	void muestra() {
		Double total = 0.0;
		db.open();
		Cursor lc = db.getAllTrans();
		if (lc.getCount() > 0) {
			do {
				total += lc.getDouble(lc.getColumnIndex("extprice"));
			} while (lc.moveToNext());
		}
		adapter.changeCursor(lc);
		db.close();
		textView2.setText(cformat.format(total));
	}

	// The extras Vtarutanewitem reads: empty for a new line, those of row c to edit it.
	Intent renglon(String edit, Cursor c) {
		String[] llaves = {"codig", "codsol", "descrip", "multip", "cantid", "preciou", "ittax"};
		String[] campos = {"codigo", "codsol", "descripcion", "mult", "cantidad", "preciou", "factax"};
		Intent i = new Intent(this, Vtarutanewitem.class);
		for (int k = 0; k < llaves.length; k++) {
			i.putExtra(llaves[k], c == null ? "" : c.getString(c.getColumnIndex(campos[k])));
		}
		i.putExtra("edit", edit);
		// "-1": the price level follows the settings, not a fixed one.
		i.putExtra("cpricei", "-1");
		return i;
	}

	public void OnClickBtnAdd(View button) {
		startActivityForResult(renglon("false", null), 2);
	}

	public void OnClickBtnSearchCust(View button) {
		// VentanaBuscar reads these static fields, so they are set before it starts.
		VentanaBuscar.shorttap = pref.getBoolean("saleroutep13", true);
		VentanaBuscar.f11showprice = pref.getBoolean("saleroutep14", true);
		VentanaBuscar.f11showinv = pref.getBoolean("saleroutep15", true);
		VentanaBuscar.f11showmr = pref.getBoolean("saleroutep17", false);
		Intent intent3 = new Intent(this, VentanaBuscar.class);
		intent3.putExtra("host", "http://" + pref.getString("server", "orders.example:6002"));
		intent3.putExtra("tipo", "CLIENTES");
		intent3.putExtra("consulta", editText1.getText().toString());
		intent3.putExtra("onl", pref.getBoolean("saleroutep26", true));
		intent3.putExtra("preciodt", "0");
		startActivityForResult(intent3, 1);
	}

	// The discount typed in editText5, in %: 10 takes 10% off the price and the amount.
	Double descuento() {
		return getdvalue(editText5.getText().toString()) / 100;
	}

	public void OnClickBtnDiscount(View button) {
		db.open();
		db.updatetransxsaledisc(descuento());
		db.close();
		muestra();
	}

	public void OnClickBtnSave(View button) {
		int localno = 1;
		db.open();
		Cursor lc = db.getAllTrans();
		if (editText1.getText().toString().equals("") || lc.getCount() == 0) {
			db.close();
			Toast.makeText(this, R.string.ordernotsaved, Toast.LENGTH_LONG).show();
			return;
		}
		// The next local order number: one above the highest in postips.
		Cursor c = db.getAllPosgroupxpon();
		if (c.getCount() > 0) {
			do {
				localno = Math.max(localno, c.getInt(c.getColumnIndex("localno")) + 1);
			} while (c.moveToNext());
		}
		db.settransacnotes(editText2.getText().toString(), editText3.getText().toString(), editText4.getText().toString());
		lc = db.getAllTrans();
		// SendOrders filters postips with SQLite datetime(), which needs the two-digit hour.
		String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		do {
			db.insertItempos(lc.getString(lc.getColumnIndex("codsol")), lc.getDouble(lc.getColumnIndex("cantidad")),
					lc.getDouble(lc.getColumnIndex("preciou")), lc.getString(lc.getColumnIndex("descripcion")),
					lc.getDouble(lc.getColumnIndex("mult")), lc.getDouble(lc.getColumnIndex("extprice")),
					lc.getString(lc.getColumnIndex("codigo")), lc.getDouble(lc.getColumnIndex("factax")),
					0, 0, getdvalue(editText1.getText().toString()).intValue(), localno, fecha,
					lc.getString(lc.getColumnIndex("note1")), lc.getString(lc.getColumnIndex("note2")),
					lc.getString(lc.getColumnIndex("note3")));
		} while (lc.moveToNext());
		db.deleteAllpotran();
		db.close();
		editText1.setText("");
		editText2.setText("");
		editText3.setText("");
		editText4.setText("");
		editText5.setText("");
		muestra();
		Toast.makeText(this, R.string.ordersaved, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 1 is the customer search; result code 1 carries its message.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				editText1.setText(intent.getStringExtra("codigo"));
			} else if (resultCode == 1) {
				Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
			}
		}
		// Requests 2 (new line) and 3 (edited line) bring the line back. The price is per unit of
		// the item, so the amount is quantity x multiple x price: 2 boxes of 12 at 12.50 = 300.00.
		if ((requestCode == 2 || requestCode == 3) && resultCode == RESULT_OK) {
			Double cant = getdvalue(intent.getStringExtra("cantidad"));
			Double mult = getdvalue(intent.getStringExtra("mult"));
			Double pu = getdvalue(intent.getStringExtra("preciou"));
			db.open();
			if (requestCode == 2) {
				db.insertItemtrans(intent.getStringExtra("codsol"), cant, pu, intent.getStringExtra("descripcion"), mult,
						cant * mult * pu, intent.getStringExtra("codigo"), getdvalue(intent.getStringExtra("factax")),
						getdvalue(editText1.getText().toString()).intValue(), editText2.getText().toString(),
						editText3.getText().toString(), editText4.getText().toString());
			} else {
				db.updatetrans1(editid, cant, pu, cant * mult * pu);
			}
			db.close();
			muestra();
		}
	}

	// Text that does not parse, such as "", gives 0.
	public Double getdvalue(String val) {
		try {
			return Double.parseDouble(val);
		} catch (NumberFormatException nfe) {
			return 0.0;
		}
	}

	// Back hands the active flag to Ordersruta; the open order stays in transtips.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			active12 = false;
			Ordersruta.active5 = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
