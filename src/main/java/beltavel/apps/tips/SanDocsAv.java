/*
 * Builds the list of downloaded documents still available by reading each header row from
 * getAllSanPosAv. For each header it reads one line row from getitempossanavxdocno, which supplies
 * the reference, status and delivery date. Each entry is tagged with the store chosen from
 * preferences. With nothing to list, it shows a message and ends the screen.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import beltavel.apps.adapters.F11ListAdapter;
import beltavel.apps.beans.sandocsavailable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the documents downloaded from the server that are still available (status 0), with
 * their customers; F11ListAdapter returns the tapped one as this screen's result.
 */
public class SanDocsAv extends Activity {

	DBAdapter db = new DBAdapter(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sandocsav);

		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// editdocsp1, true by default, selects the server title or the offline text.
		if (pref.getBoolean("editdocsp1", true)) {
			setTitle(NetPrefs.servertitle);
		} else {
			setTitle(getResources().getText(R.string.offline).toString());
		}
		// With edlink on, which is the default, the store is edstore; otherwise it is servsto.
		// Both default to "1".
		String lstore = pref.getBoolean("edlink", true) ? pref.getString("edstore", "1") : pref.getString("servsto", "1");

		List<sandocsavailable> docs = new ArrayList<sandocsavailable>();
		db.open();
		Cursor c = db.getAllSanPosAv();
		if (c.getCount() > 0) {
			do {
				// Reference and delivery date come with every line of the document.
				Cursor c1 = db.getitempossanavxdocno(c.getInt(c.getColumnIndex("docnoso")));
				docs.add(new sandocsavailable(lstore, c.getString(c.getColumnIndex("docnoso")), "",
						c1.getString(c1.getColumnIndex("refso")), c1.getString(c1.getColumnIndex("statusso")),
						c.getString(c.getColumnIndex("custso")), c.getString(c.getColumnIndex("nombre")),
						c1.getString(c1.getColumnIndex("fechaentso"))));
			} while (c.moveToNext());
		}
		db.close();

		// No documents means a message and finish instead of an empty list.
		if (docs.size() == 0) {
			Toast.makeText(this, R.string.norecordsf, Toast.LENGTH_LONG).show();
			finish();
		}
		((ListView) findViewById(R.id.listView1)).setAdapter(new F11ListAdapter(this, R.layout.auxf11docs, docs, this));
	}
}
