/*
 * Shows the saved route orders (postips), one row per local order with its customer, date and
 * status: pending, or sent with the server's document number. Tapping an order shows its lines and
 * total; Return (or back) goes from the lines to the list and from the list to Ordersruta.
 */
package beltavel.apps.tips;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Showorder extends Rutapedidos {
	public static Boolean active14 = true;
	DBAdapter db = new DBAdapter(this);
	// listView1 the orders; linearLayout1 one order: textView1 its header, listView2 its lines, textView2 its total.
	ListView listView1, listView2;
	TextView textView1, textView2;
	View linearLayout1;
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	NumberFormat cformat = NumberFormat.getCurrencyInstance(Locale.US);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showorder);
		titulo();
		activos();
		active14 = true;
		listView1 = (ListView) findViewById(R.id.listView1);
		listView2 = (ListView) findViewById(R.id.listView2);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		linearLayout1 = findViewById(R.id.linearLayout1);

		db.open();
		Cursor c = db.getAllPosgroupxpon();
		if (c.getCount() > 0) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("localno", c.getString(c.getColumnIndex("localno")));
				map.put("pcustno", c.getString(c.getColumnIndex("pcustno")));
				map.put("fecha", c.getString(c.getColumnIndex("fecha")));
				map.put("status", estado(c));
				fillMaps.add(map);
			} while (c.moveToNext());
		} else {
			Toast.makeText(this, R.string.norecordsf, Toast.LENGTH_LONG).show();
		}
		db.close();
		listView1.setAdapter(new SimpleAdapter(this, fillMaps, R.layout.showorderlist,
				new String[] {"localno", "pcustno", "fecha", "status"},
				new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4}));
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				muestra(Integer.parseInt(fillMaps.get(position).get("localno")));
			}
		});
		if (!gestos()) {
			finish();
		}
	}

	// Pending (postatus 0), or sent (1) with the document number the server gave (pono).
	String estado(Cursor c) {
		if (c.getInt(c.getColumnIndex("postatus")) == 1) {
			return getResources().getText(R.string.ordersent).toString() + " " + c.getString(c.getColumnIndex("pono"));
		}
		return getResources().getText(R.string.orderpending).toString();
	}

	// Muestra los renglones del pedido local localno.
	void muestra(int localno) {
		Double total = 0.0;
		db.open();
		Cursor c = db.getItemPosxPon(localno);
		textView1.setText(localno + "  " + c.getString(c.getColumnIndex("pcustno")) + "  " + estado(c));
		do {
			total += c.getDouble(c.getColumnIndex("extprice"));
		} while (c.moveToNext());
		listView2.setAdapter(new SimpleCursorAdapter(this, R.layout.vtarutalist, c,
				new String[] {"codsol", "descripcion", "cantidad", "preciou", "extprice"},
				new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5}, 0));
		db.close();
		textView2.setText(cformat.format(total));
		listView1.setVisibility(View.GONE);
		linearLayout1.setVisibility(View.VISIBLE);
	}

	public void OnClickBtnReturn(View button) {
		if (linearLayout1.getVisibility() == View.VISIBLE) {
			linearLayout1.setVisibility(View.GONE);
			listView1.setVisibility(View.VISIBLE);
		} else {
			active14 = false;
			Ordersruta.active5 = true;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnClickBtnReturn(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
