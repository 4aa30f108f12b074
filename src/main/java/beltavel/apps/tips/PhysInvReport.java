package beltavel.apps.tips;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import beltavel.apps.adapters.InvCountCursorAdapter;

/**
 * Lista de conteo fisico (picount) de Physicalinventry, ordenada por codigo o por descripcion.
 * Al tocar un renglon InvCountCursorAdapter regresa su codigo en "selcode" y cierra; Back regresa
 * RESULT_CANCELED.
 */
public class PhysInvReport extends Activity {
	ListView listView1;
	DBAdapter db = new DBAdapter(this);
	InvCountCursorAdapter invadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.physinvreport);
		listView1 = (ListView) findViewById(R.id.listView1);
		db.open();
		invadapter = new InvCountCursorAdapter(this, R.layout.physinvreportrow, db.getAllItemspic1(),
				new String[] {"codigo", "descripcion", "cantidad"},
				new int[] {R.id.textView1, R.id.textView2, R.id.textView3}, this);
		listView1.setAdapter(invadapter);
	}

	public void OnClickBtnOrdCode(View v) {
		invadapter.changeCursor(db.getAllItemspic1());
	}

	public void OnClickBtnOrdDesc(View v) {
		invadapter.changeCursor(db.getAllItemspic2());
	}

	@Override
	protected void onDestroy() {
		invadapter.changeCursor(null);
		db.close();
		super.onDestroy();
	}
}
