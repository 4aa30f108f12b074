/*
 * Working state lives in the local sandg table rather than in the activity: docno and cust name
 * the open document, and each handler writes sandg and then calls showlist to rebuild the list and
 * the total from it. Request 1 (SanDocsAv) loads a document, requests 2 and 3 (SanDocGralnewitem)
 * add and edit lines, and request 4 (Preferencias) refreshes the title. The send button posts the
 * document as XML and empties sandg. onCreate clears the other screens' activeN flags and sets
 * active15, and the gesture overlay and menu switch a torch shared through TIPSActivity.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Edits a document downloaded from the server (sanordersfrs): its lines are copied into sandg,
 * where lines are added, edited (SanDocGralnewitem) and deleted, and then the document is sent
 * back to the server and marked done. In sandg, preciou and tax1..tax9 are amounts per unit
 * (cantidad times mult units make a line), as SanDocGralnewitem hands them back.
 */
public class EditSanDocs extends Activity {

	/**
	 * Set true in onCreate and false when Back is pressed; Iteminfo's onCreate clears it as well.
	 */
	public static Boolean active15 = true;

	ListView listView1;
	TextView textView2, textView4;
	/**
	 * Number and customer of the document held in sandg; a null docno means none is loaded, and
	 * then both add and send refuse to run.
	 */
	String docno, cust;
	/** 0 as stored, 1 by code, 2 by description, 3 by location. */
	int orden = 0;
	/**
	 * Row id of the line being edited, kept from the tap until request 3 returns, where
	 * updatedocgral1 uses it.
	 */
	long editid;
	SharedPreferences pref;
	DBAdapter db = new DBAdapter(this);
	private GestureLibrary gestureLib;
	GestureOverlayView gestureOverlayView1;
	Camera.Parameters p;
	SurfaceTexture mPreviewTexture;
	/**
	 * Amounts show as US-dollar currency, so 12.5 appears as $12.50.
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	/**
	 * Backs the list with one map per sandg row: _id serves taps and long presses, and
	 * dat_1..dat_6 feed the row layout. Positions match the list's positions.
	 */
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editsandocs);
		settitle();

		// Only this screen's flag stays true after these assignments.
		Iteminfo.active1 = false; Physicalinventry.active2 = false; Priceaudit.active3 = false; Mreception.active4 = false;
		Ordersruta.active5 = false; CustInfo.active6 = false; Rload.active7 = false; Saleroute1.active8 = false;
		RouteClose.active9 = false; Transfer.active10 = false; Posruta.active11 = false; Vtaruta.active12 = false;
		SendOrders.active13 = false; Showorder.active14 = false; active15 = true;

		listView1 = (ListView) findViewById(R.id.listView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);
		gestureOverlayView1 = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

		// A tap edits the line in SanDocGralnewitem with the row's values.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes fillMaps, whose _id is the sandg row, so a tap finds
				// the right line whatever the sort order.
				editid = Long.parseLong(fillMaps.get(position).get("_id"));
				db.open();
				Cursor c = db.getItemdocgralxid(editid);
				Intent i = new Intent(EditSanDocs.this, SanDocGralnewitem.class);
				i.putExtra("edit", "true");
				i.putExtra("codsol", c.getString(c.getColumnIndex("codsol")));
				i.putExtra("codig", c.getString(c.getColumnIndex("codigo")));
				i.putExtra("descrip", c.getString(c.getColumnIndex("descripcion")));
				i.putExtra("multip", c.getString(c.getColumnIndex("mult")));
				i.putExtra("cantid", c.getString(c.getColumnIndex("cantidad")));
				i.putExtra("preciou", c.getString(c.getColumnIndex("preciou")));
				i.putExtra("cpricei", "-1");
				// The screen adds tax/cantid to the unit price, so each tax goes as its amount for
				// cantid units.
				for (int j = 1; j <= 9; j++) {
					// For example, a stored tax1 of 0.16 per unit with cantidad 5 is sent as 0.8.
					i.putExtra("tax" + j, c.getDouble(c.getColumnIndex("tax" + j)) * c.getDouble(c.getColumnIndex("cantidad")));
					i.putExtra("tsts" + j, c.getInt(c.getColumnIndex("tsts" + j)));
				}
				i.putExtra("loc", c.getString(c.getColumnIndex("loc")));
				i.putExtra("banimps", c.getInt(c.getColumnIndex("banimps")));
				db.close();
				startActivityForResult(i, 3);
			}
		});

		// A long press deletes the line, after asking.
		final AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Copied into a final now, so the dialog's callback deletes the row that was
				// pressed even if fillMaps is rebuilt before the user answers.
				final long localid = Long.parseLong(fillMaps.get(position).get("_id"));
				// One builder serves every long press; each press sets its message and both
				// buttons again before create.
				alertdialog1.setMessage(R.string.deleteitem)
				.setCancelable(false)
				.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						db.open();
						db.deleteItemSanDoc(localid);
						db.close();
						showlist();
					}
				})
				.setNegativeButton(R.string.nom, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				alertdialog1.create().show();
				// Returning true consumes the long press, so the tap handler does not also open
				// the line for editing.
				return true;
			}
		});

		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// If the gesture library cannot be loaded, the screen closes.
		if (!gestureLib.load()) {
			finish();
		}
		gestureOverlayView1.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			public void onGesturePerformed(GestureOverlayView gestureView, Gesture gesture) {
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				// Only the best prediction counts, and it must score above 1.0 and be named light.
				if (predictions.size() > 0 && predictions.get(0).score > 1.0 && predictions.get(0).name.equals("light")) {
					flashlight();
				}
			}
		});

		// A document left in sandg is taken up again.
		db.open();
		// This cursor, like showlist's loop, is read with no moveToFirst, so the code relies on
		// getAllSanDoc returning it already on its first row.
		Cursor c = db.getAllSanDoc();
		// sandg holds a single document at a time, because it is emptied on load and after a send,
		// so the first row stands for the whole document.
		if (c.getCount() > 0) {
			docno = c.getString(c.getColumnIndex("docno"));
			cust = c.getString(c.getColumnIndex("cust"));
		}
		db.close();
		showlist();
	}

	public void settitle() {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// editdocsp1, true by default, chooses between the server title and the offline title; it
		// is read again when settings return as request 4.
		if (pref.getBoolean("editdocsp1", true)) {
			setTitle(NetPrefs.servertitle);
		} else {
			setTitle(getResources().getText(R.string.offline).toString());
		}
	}

	/**
	 * Store number used in the requests: edstore while edlink is on (its default), otherwise
	 * servsto; both default to 1.
	 */
	public String lstore() {
		if (pref.getBoolean("edlink", true)) {
			return pref.getString("edstore", "1");
		}
		return pref.getString("servsto", "1");
	}

	/**
	 * Time stamp stored on each line inserted into sandg.
	 */
	public String gfodate() {
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
	}

	/** Lists the lines of sandg in the chosen order, with their amounts and taxes. */
	public void showlist() {
		db.open();
		Cursor c;
		// Orden 0, or any value not listed, keeps the stored order.
		switch (orden) {
		case 1: c = db.getAllSanDocOrdxCod(); break;
		case 2: c = db.getAllSanDocOrdxDes(); break;
		case 3: c = db.getAllSanDocOrdxLoc(); break;
		default: c = db.getAllSanDoc();
		}
		fillMaps.clear();
		Double total = 0.0;
		if (c.getCount() > 0) {
			do {
				// Per-unit taxes times units give the line's taxes: cantidad 2, mult 6 and tax1
				// 0.5 add 6.0.
				Double units = c.getDouble(c.getColumnIndex("cantidad")) * c.getDouble(c.getColumnIndex("mult"));
				Double taxes = 0.0;
				for (int j = 1; j <= 9; j++) {
					taxes = taxes + c.getDouble(c.getColumnIndex("tax" + j)) * units;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("_id", c.getString(c.getColumnIndex("_id")));
				map.put("dat_1", c.getString(c.getColumnIndex("codsol")));
				map.put("dat_2", c.getString(c.getColumnIndex("cantidad")) + " x " + c.getString(c.getColumnIndex("mult")));
				map.put("dat_3", nf.format(c.getDouble(c.getColumnIndex("preciou"))));
				map.put("dat_4", c.getString(c.getColumnIndex("descripcion")));
				map.put("dat_5", nf.format(c.getDouble(c.getColumnIndex("extprice"))));
				map.put("dat_6", nf.format(taxes));
				fillMaps.add(map);
				// The total adds extprice and the line's taxes, so extprice 120 with taxes 6 adds
				// 126.
				total = total + c.getDouble(c.getColumnIndex("extprice")) + taxes;
			} while (c.moveToNext());
		}
		db.close();
		// The adapter is rebuilt on every refresh and maps dat_1..dat_6 onto textView1..textView6
		// of each row.
		listView1.setAdapter(new SimpleAdapter(this, fillMaps, R.layout.editsandocsrow,
				new String[] {"dat_1", "dat_2", "dat_3", "dat_4", "dat_5", "dat_6"},
				new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6}));
		// The header reads docno / cust, or stays blank when no document is loaded.
		textView2.setText(docno == null ? "" : docno + " / " + cust);
		textView4.setText(nf.format(total));
	}

	public void OnClickBtnSelDoc(View button) {
		// The picked document comes back as request 1 with seldoc and custno.
		startActivityForResult(new Intent(this, SanDocsAv.class), 1);
	}

	public void OnClickBtnAdd(View button) {
		if (docno == null) {
			Toast.makeText(this, R.string.selectdoc, Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(this, SanDocGralnewitem.class);
		i.putExtra("edit", "false");
		i.putExtra("codsol", "");
		i.putExtra("codig", "");
		i.putExtra("descrip", "");
		i.putExtra("multip", "");
		i.putExtra("cantid", "");
		i.putExtra("preciou", "");
		// The line screen opens empty, and its reply comes back as request 2.
		i.putExtra("cpricei", "-1");
		startActivityForResult(i, 2);
	}

	public void OnClickBtnOrdCod(View button) {
		// The chosen order stays in force, so later refreshes after an add, edit or delete keep
		// it.
		orden = 1;
		showlist();
	}

	public void OnClickBtnOrdDes(View button) {
		orden = 2;
		showlist();
	}

	public void OnClickBtnOrdLoc(View button) {
		orden = 3;
		showlist();
	}

	/**
	 * Sends the document (sendDocGral) with its lines as Registro elements; importe and the taxes
	 * are line amounts. Then it is marked done here and on the server, and sandg is emptied.
	 */
	public void OnClickBtnSend(View button) {
		if (docno == null) {
			Toast.makeText(this, R.string.selectdoc, Toast.LENGTH_LONG).show();
			return;
		}
		// Preferences are read again so that a changed server or phone id takes effect on this
		// send.
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		String url = "http://" + pref.getString("server", "tips-server.example:6002");
		db.open();
		// The reference comes from refso in the first of the downloaded document's lines, and is
		// blank when it has none.
		Cursor c = db.getitempossanavxdocno(Integer.parseInt(docno));
		String ref = c.getCount() > 0 ? c.getString(c.getColumnIndex("refso")) : "";
		// Only the reference goes through htmlEncode, which keeps quotes or ampersands in it from
		// breaking the attribute.
		String xml = "<DocGral tienda=\"" + lstore() + "\" referencia=\"" + TextUtils.htmlEncode(ref) + "\" numcte=\"" + cust + "\">";
		c = db.getAllSanDoc();
		if (c.getCount() > 0) {
			do {
				Double units = c.getDouble(c.getColumnIndex("cantidad")) * c.getDouble(c.getColumnIndex("mult"));
				// importe carries extprice, the line amount before tax.
				xml = xml + "<Registro><recno>" + c.getString(c.getColumnIndex("_id"))
						+ "</recno><codsol>" + c.getString(c.getColumnIndex("codsol"))
						+ "</codsol><cantidad>" + c.getString(c.getColumnIndex("cantidad"))
						+ "</cantidad><mult>" + c.getString(c.getColumnIndex("mult"))
						+ "</mult><importe>" + c.getString(c.getColumnIndex("extprice"))
						+ "</importe><codigo>" + c.getString(c.getColumnIndex("codigo")) + "</codigo>";
				for (int j = 1; j <= 9; j++) {
					// Taxes return to line amounts, the per-unit value times cantidad times mult,
					// which reverses the split made when the document was loaded.
					xml = xml + "<tax" + j + ">" + c.getDouble(c.getColumnIndex("tax" + j)) * units + "</tax" + j + ">";
				}
				xml = xml + "</Registro>";
			} while (c.moveToNext());
		}
		xml = xml + "</DocGral>";
		// The document is marked status 1, locally and then on the server, only after the server
		// has accepted it.
		if (rutinas_comunicacion.postEnvioDocGral(url, lstore(), xml, pref.getString("phoneid", ""), docno, "")) {
			db.updatestssanofrs(1, Integer.parseInt(docno));
			// A failed status post only shows its message; sandg is still emptied because the
			// document itself was sent.
			if (rutinas_comunicacion.postSetDocGralSts(url, lstore(), pref.getString("phoneid", ""), docno, "", "1", "")) {
				Toast.makeText(this, R.string.docsent, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
			}
			db.deleteAllSanDocGral();
			docno = null;
		} else {
			// After a failed send nothing is cleared, so the same document can be sent again.
			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
		}
		db.close();
		showlist();
	}

	/**
	 * Request 1 loads a picked document, 2 and 3 return from the line screen, and 4 returns from
	 * settings; results that are not RESULT_OK are ignored for 1 to 3.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The picked document's lines replace what sandg held. amtso is importe plus the
			// taxes of the line; sandg keeps amounts per unit.
			docno = intent.getStringExtra("seldoc");
			cust = intent.getStringExtra("custno");
			db.open();
			// sandg is emptied before loading, so it never mixes two documents.
			db.deleteAllSanDocGral();
			Cursor c = db.getitempossanavxdocno(Integer.parseInt(docno));
			if (c.getCount() > 0) {
				do {
					// Units is the ordered quantity times its multiple. A zero in either gives
					// infinite or NaN per-unit values, because double division does not throw.
					Double units = c.getDouble(c.getColumnIndex("qtyso")) * c.getDouble(c.getColumnIndex("multsrso"));
					Double[] tax = new Double[9];
					Double importe = c.getDouble(c.getColumnIndex("amtso"));
					for (int j = 0; j < 9; j++) {
						tax[j] = c.getDouble(c.getColumnIndex("tax" + (j + 1) + "so"));
						// For example, amtso 116, tax1so 16, qtyso 2 and multsrso 5 give importe
						// 100, tax1 1.6 per unit and preciou 10.
						importe = importe - tax[j];
						tax[j] = tax[j] / units;
					}
					// Loaded lines get an empty loc and uvta, and 0 for tsts1..tsts9 and the two
					// trailing ints.
					db.insertItemDocsSan(docno, cust, gfodate(), c.getString(c.getColumnIndex("codsolso")),
							c.getDouble(c.getColumnIndex("qtyso")), importe / units, c.getString(c.getColumnIndex("descso")),
							c.getDouble(c.getColumnIndex("multsrso")), importe, c.getString(c.getColumnIndex("codigopsrso")),
							tax[0], tax[1], tax[2], tax[3], tax[4], tax[5], tax[6], tax[7], tax[8],
							"", c.getString(c.getColumnIndex("unitso")), "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				} while (c.moveToNext());
			}
			db.close();
			showlist();
		}
		if ((requestCode == 2 || requestCode == 3) && resultCode == RESULT_OK) {
			// These strings are parsed directly, so text that is not a number throws
			// NumberFormatException here.
			Double cant = Double.parseDouble(intent.getStringExtra("cantidad"));
			Double mult = Double.parseDouble(intent.getStringExtra("mult"));
			Double pu = Double.parseDouble(intent.getStringExtra("preciou"));
			db.open();
			// Request 2 inserts a complete new line. Request 3 rewrites only the quantity, unit
			// price and amount of the editid row, so the row keeps its stored per-unit taxes.
			if (requestCode == 2) {
				Double[] tax = new Double[9];
				int[] tsts = new int[9];
				for (int j = 0; j < 9; j++) {
					tax[j] = intent.getDoubleExtra("tax" + (j + 1), 0.0);
					tsts[j] = intent.getIntExtra("tsts" + (j + 1), 0);
				}
				// extprice is cant × mult × pu, for example 3 × 12 × 1.5 = 54.
				db.insertItemDocsSan(docno, cust, gfodate(), intent.getStringExtra("codsol"), cant, pu,
						intent.getStringExtra("descripcion"), mult, cant * mult * pu, intent.getStringExtra("codigo"),
						tax[0], tax[1], tax[2], tax[3], tax[4], tax[5], tax[6], tax[7], tax[8],
						intent.getStringExtra("loc"), intent.getStringExtra("unidad"), intent.getStringExtra("uvta"),
						tsts[0], tsts[1], tsts[2], tsts[3], tsts[4], tsts[5], tsts[6], tsts[7], tsts[8],
						intent.getIntExtra("lbanimps", 0), 1);
			} else {
				db.updatedocgral1(editid, cant, pu, cant * mult * pu, 1);
			}
			db.close();
			showlist();
		}
		if (requestCode == 4) {
			// The title is refreshed because editdocsp1 may have changed in settings.
			settitle();
		}
	}

	/**
	 * Switches the torch shared with other screens through TIPSActivity: when it is on, the camera
	 * is released; when it is off and the device has a flash, the camera is opened in torch mode.
	 */
	public void flashlight() {
		if (TIPSActivity.flashonoff) {
			TIPSActivity.mCam.release();
			TIPSActivity.flashonoff = false;
		} else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			TIPSActivity.mCam = Camera.open();
			if (TIPSActivity.mCam != null) {
				p = TIPSActivity.mCam.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				TIPSActivity.mCam.setParameters(p);
				// A throwaway texture gives the preview a target before startPreview.
				mPreviewTexture = new SurfaceTexture(0);
				try {
					TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
				} catch (IOException ioe) {/*Ignore*/}
				TIPSActivity.mCam.startPreview();
				TIPSActivity.flashonoff = true;
			}
		}
	}

	/**
	 * True when some activity can handle the intent; it is checked before launching the
	 * calculator.
	 */
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.acercaDe:
			startActivity(new Intent(this, AcercaDe.class));
			break;
		case R.id.config:
			startActivityForResult(new Intent(this, Preferencias.class), 4);
			break;
		case R.id.calculator:
			// The calculator package comes from calcpack, with a default; when that app cannot be
			// launched, calcna is shown.
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
			if (LaunchIntent != null && isCallable(LaunchIntent)) {
				startActivity(LaunchIntent);
			} else {
				Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.flashlight:
			flashlight();
			break;
		case R.id.network:
			startActivity(new Intent(this, NetPrefs.class));
			break;
		}
		// Returning false lets the default menu handling continue.
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menusroute, menu);
		return true;
	}

	/**
	 * Back clears active15 but still passes the key on, so the default handling closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			active15 = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
