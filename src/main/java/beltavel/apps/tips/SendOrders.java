/*
 * Lets the user pick a date range and either count the route orders in it or upload them to the
 * server. Two read-only fields show the start and end dates, and the DatePicker writes into
 * whichever field last took focus. OnClickBtnInfo and OnClickBtnSend both add times to the dates,
 * then query DBAdapter between open and close. OnClickBtnSend first posts new customers, then
 * builds one VtaRuta XML document per pending order and posts it. A drawn "light" gesture or the
 * menu item turns the torch on or off through the camera shared in TIPSActivity's static fields.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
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
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendOrders extends Activity {

	SharedPreferences pref;

	/**
	 * Opened and closed around each batch of queries in OnClickBtnInfo and OnClickBtnSend, so
	 * cursors from it are read only while it is open.
	 */
	DBAdapter db = new DBAdapter(this);
	EditText editText1, editText2;
	/**
	 * lc walks the orders and lc2 the lines of the current order while the XML is built.
	 */
	Cursor lc, lc2;
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	String cfixp;
	TextView textView4, textView6;
	Integer cfixpi;
	Calendar c;
	DatePicker datePicker1;
	DatePicker.OnDateChangedListener mydcl = null;
	/**
	 * Each holds an 11-character "yyyy-MM-dd " date, with a trailing space, until a button press
	 * appends a time to it.
	 */
	String fecha1 = "";
	String fecha2 = "";
	// true: el DatePicker edita la fecha inicial; false: la final.
	boolean entryt = true;
	GestureOverlayView gestureOverlayView1;
	Camera.Parameters p; // parametro para el flash
	private GestureLibrary gestureLib; // Libreria de reconocimiento de gestos.
	/**
	 * Static so other screens can check it; onCreate clears the other screens' flags and sets this
	 * one, and the back key hands the flag to Ordersruta.
	 */
	public static Boolean active13 = true;
	SurfaceTexture mPreviewTexture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendorders);
		pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// The default here is true, so with no stored value the server alias is shown.
		if (pref.getBoolean("saleroutep26", true)) { // If true shows server
														// alias in
														// title.
			setTitle(NetPrefs.servertitle);
		} else { // If no, shows offline in title.
			setTitle(getResources().getText(R.string.offline).toString());
		}
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView6 = (TextView) findViewById(R.id.textView6);
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
		gestureOverlayView1 = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		// Pon todos los activeX en false
		Iteminfo.active1 = false;
		Physicalinventry.active2 = false;
		Priceaudit.active3 = false;
		Mreception.active4 = false;
		Ordersruta.active5 = false;
		CustInfo.active6 = false;
		Rload.active7 = false;
		Saleroute1.active8 = false;
		RouteClose.active9 = false;
		Transfer.active10 = false;
		Posruta.active11 = false;
		active13 = false;
		Showorder.active14 = false;
		EditSanDocs.active15 = false;

		active13 = true; // la activa
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		// With no input type, typing cannot change the dates; they change only through the
		// DatePicker listener below.
		editText1.setInputType(InputType.TYPE_NULL);
		editText2.setInputType(InputType.TYPE_NULL);
		c = Calendar.getInstance();
		editText1.setText(gfodate());
		editText2.setText(gfodate());
		// Focus decides which bound the DatePicker edits: this field sets entryt to true, and
		// editText2 sets it to false.
		editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					entryt = true;
				}
			}
		});
		editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					entryt = false;
				}
			}
		});

		// Rebuilds the chosen bound from the picker and overwrites any time added earlier, so the
		// next button press adds the time again.
		mydcl = new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (entryt) {
					// Pads to two digits: day 5 becomes "05", and the zero-based month 0 becomes
					// "01", so the date stays 11 characters with its trailing space.
					String day = "" + datePicker1.getDayOfMonth();
					String month = "" + (datePicker1.getMonth() + 1);
					if (day.length() == 1) {
						day = "0" + day;
					}
					if (month.length() == 1) {
						month = "0" + month;
					}
					fecha1 = datePicker1.getYear() + "-" + month + "-" + day + " ";
					editText1.setText(fecha1);
				} else {
					String day = "" + datePicker1.getDayOfMonth();
					String month = "" + (datePicker1.getMonth() + 1);
					if (day.length() == 1) {
						day = "0" + day;
					}
					if (month.length() == 1) {
						month = "0" + month;
					}
					fecha2 = datePicker1.getYear() + "-" + month + "-" + day + " ";
					editText2.setText(fecha2);
				}
			}
		};

		// Try to load gestures lib.
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// Without the gesture library the screen cannot recognise gestures, so it closes.
		if (!gestureLib.load()) {
			finish();
		}
		// Lets set a gesture listener.
		GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
			public void onGesturePerformed(GestureOverlayView gestureView, Gesture gesture) {

				// Cuando se ha producido un gesto lo comprobamos con
				// la libreria de gestos
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				// Si hay predicciones, se usa la primera
				if (predictions.size() > 0) {
					// recognize returns the predictions best first, so only the top one is
					// checked, and only when its score is above 1.0.
					Prediction prediction = predictions.get(0);

					// Checkeamos la predicción
					if (prediction.score > 1.0) {
						// Gesto "light": prende o apaga la linterna
						if (prediction.name.equals("light")) {
							// The flag and camera are static fields on TIPSActivity, so a torch
							// turned on from another screen is released here, and the reverse.
							if (TIPSActivity.flashonoff) {
								TIPSActivity.mCam.release();
								TIPSActivity.flashonoff = false;
							} else {
								boolean hasFlash = getApplicationContext().getPackageManager()
										.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
								if (hasFlash) {
									TIPSActivity.mCam = Camera.open();
									if (TIPSActivity.mCam != null) {
										p = TIPSActivity.mCam.getParameters(); // se cogen los
																							// parametros
										p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
										TIPSActivity.mCam.setParameters(p); // se vuelven a
																				// añadir
																				// modificados
										mPreviewTexture = new SurfaceTexture(0);
										// The preview has to run for the torch mode to light, and
										// a preview needs a target, so a dummy texture is
										// attached; a failure to attach is ignored.
										try {
											TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
										} catch (IOException e) {
										}
										TIPSActivity.mCam.startPreview();
										TIPSActivity.flashonoff = true;
									}
								}
							}
						}
					}
				}
			}
		};
		gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);
		// Starts the picker at today and attaches the listener; fecha1 and fecha2 are then set to
		// the same day.
		datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), mydcl);
		fecha1 = gfodate();
		fecha2 = gfodate();
		// Starting with focus on the first field makes the picker edit the start date first.
		editText1.requestFocus();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 comes from the settings screen, so the title is refreshed in case the
		// online setting changed; with no stored value this branch shows offline.
		if (requestCode == 0) {
			pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
			if (pref.getBoolean("saleroutep26", false)) { // If true shows server alias
																// in title.
				setTitle(NetPrefs.servertitle);
			} else { // If no, shows offline in title.
				setTitle(getResources().getText(R.string.offline).toString());
			}
		}
	}

	public void OnClickBtnReturn(View view) {
		// Sale de esta ventana
		finish();
	}

	public void OnClickBtnInfo(View view) {

		// Agrega la hora si las fechas no la tienen
		if (fecha1.length() < 12) {
			// Example: "yyyy-MM-dd " (11 characters) becomes "yyyy-MM-dd 00:00:00", and the end
			// date gets 23:59:59, so the range covers both whole days; a second press leaves them
			// as they are because they are already 19 characters long.
			fecha1 = fecha1 + "00:00:00";
		}
		if (fecha2.length() < 12) {
			fecha2 = fecha2 + "23:59:59";
		}
		db.open();
		// The first count shows orders already sent in the range, and the second shows those still
		// waiting to be sent.
		lc = db.getAllPosxDateSent(fecha1, fecha2);
		textView4.setText("" + lc.getCount());
		lc = db.getAllPosxDateTbs(fecha1, fecha2);
		textView6.setText("" + lc.getCount());
		db.close();
	}

	public void OnClickBtnSend(View view) {
		String lstore;
		// Agrega la hora si las fechas no la tienen
		if (fecha1.length() < 12) {
			fecha1 = fecha1 + "00:00:00";
		}
		if (fecha2.length() < 12) {
			fecha2 = fecha2 + "23:59:59";
		}
		String serverts;
		int numcte;
		Cursor c;
		String xml;
		boolean jobres = true;
		pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// A non-empty route server setting overrides the general "server" preference.
		if (pref.getString("saleroutep28", "").equals("")) {
			serverts = pref.getString("server", "orders.example:6002");
		} else {
			serverts = pref.getString("saleroutep28", "");
		}
		// The editor goes to postEditCliente along with db and pref.
		SharedPreferences.Editor prefed = this.pref.edit();
		
		//Primero que nada, enviar los nuevos clientes
		db.open();
		// New customers are posted before the orders, one per loop pass; a failure only shows the
		// server message and moves on to the next customer.
		c = db.getAllNewCust();
		if (c.getCount() != 0) {
			do { //Envia un nuevo cliente por vuelta	
				numcte = c.getInt(c.getColumnIndex("numero"));
				if (rutinas_comunicacion.postEditCliente(
						"http://" + serverts, "" + numcte,
						c.getString(c.getColumnIndex("nombre")),
						c.getString(c.getColumnIndex("direccion")),
						c.getString(c.getColumnIndex("num_ext")),
						c.getString(c.getColumnIndex("num_int")),
						c.getString(c.getColumnIndex("colonia")),
						c.getString(c.getColumnIndex("ciudad")),
						c.getString(c.getColumnIndex("estado")),
						c.getString(c.getColumnIndex("codigopostal")),
						c.getString(c.getColumnIndex("telefono")),
						c.getString(c.getColumnIndex("rfc")),
						c.getString(c.getColumnIndex("curp")),
						c.getString(c.getColumnIndex("email")),
						c.getString(c.getColumnIndex("contacto1")),
						pref.getString("phoneid", "1234567890"),true, db,pref, prefed,
						true) ) {
					// On success the customer records are updated with
					// rutinas_comunicacion.codigo, keyed by the local number sent.
					db.setCltNoCust(""+numcte, rutinas_comunicacion.codigo);	
					db.setCltNoPo(""+numcte, rutinas_comunicacion.codigo);
					Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				}else{
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				}
				
			} while (c.moveToNext());
		}
		
		// Consulta las ordenes por enviar en el rango de fechas
		lc = db.getAllPosxDateTbs(fecha1, fecha2);
		// Si hay ordenes, las sube
		if (lc.moveToFirst()) {

			// The store sent as "tienda" comes from srstore when rslink is on, otherwise from
			// servsto; both default to "1".
			SharedPreferences pref = this.getSharedPreferences(
					"beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
			if (pref.getBoolean("rslink", true)) {
				lstore = pref.getString("srstore", "1");
			} else {
				lstore = pref.getString("servsto", "1");
			}
			// The order header takes pcustno from the order row and nota1 to nota3 from the detail
			// cursor, escaped because they go into attribute values.
			do {

				// Consulta los items de esta orden.
				lc2 = db.getAllPosxlnodetail(lc.getInt(lc
						.getColumnIndex("localno")));
				// Genera el xml con la orden.
				xml = "<VtaRuta tienda=\""
						+ lstore
						+ "\" referencia=\"\" numcte=\""
						+ lc.getString(lc.getColumnIndex("pcustno"))
						+"\" nota1=\""
						+ escapexml(lc2.getString(lc2.getColumnIndex("nota1")))
						+"\" nota2=\""
						+ escapexml(lc2.getString(lc2.getColumnIndex("nota2")))
						+"\" nota3=\""
						+ escapexml(lc2.getString(lc2.getColumnIndex("nota3")))
						+ "\">";
				// Loop a travez de los items en la orden.
				lc2.moveToFirst();
				// Each line of the order becomes a Registro element; the loop runs at least once,
				// so it expects every order to have a line.
				do {

					xml = xml
							+ "<Registro><recno>"
							+ lc2.getString(lc2.getColumnIndex("_id"))
							+ "</recno><codsol>"
							+ lc2.getString(lc2.getColumnIndex("codsol"))
							+ "</codsol><cantidad>"
							+ lc2.getString(lc2.getColumnIndex("cantidad"))
							+ "</cantidad><mult>"
							+ lc2.getString(lc2.getColumnIndex("mult"))
							+ "</mult><importe>"
							+ lc2.getString(lc2.getColumnIndex("extprice"))
							+ "</importe><codigo>"
							+ lc2.getString(lc2.getColumnIndex("codigo"))
							+ "</codigo></Registro>";

				} while (lc2.moveToNext());
				xml = xml + "</VtaRuta>";

				// Each order is posted on its own, so one rejected order does not stop the ones
				// after it.
				if (rutinas_comunicacion.postEnvioDocVtaRuta("http://" + serverts,
						lstore, xml,
						pref.getString("phoneid", ""))) {
					// Marks the order with status 1 and the document number from the server;
					// checkint turns a missing or non-numeric number into 0.
					db.updatepos1(1,
							checkint(rutinas_comunicacion.regresa_valor("numdoc")),
							lc.getInt(lc.getColumnIndex("localno")));
				} else {
					// Remembered only for the final message; the unsent order keeps its state and
					// still appears as pending.
					jobres = false;
				}
			} while (lc.moveToNext());

			// One summary message is shown after the loop instead of one per order.
			if (jobres) {
				Toast.makeText(getApplicationContext(), R.string.jobdoneok,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.jobdonenotok,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.posnotavtbs,
					Toast.LENGTH_LONG).show();
		}
		db.close();
	}

	// Escapa los caracteres especiales de XML para usar el texto como valor de atributo.
	private String escapexml(String s) {
		// null is returned as is, and string concatenation then writes the text "null" into the
		// XML.
		if (s == null) {
			return null;
		}
		// & is replaced first; done later it would turn the "&lt;" just produced into "&amp;lt;".
		// Example: a"b&c becomes a&quot;b&amp;c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Formats the current time and keeps the first 11 characters, which are the fixed-width
	 * "yyyy-MM-dd" and the space after it.
	 */
	public String gfodate() {
		return DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString()
				.substring(0, 11);
	}

	/**
	 * Any text that Integer.parseInt rejects, including null or "", gives 0.
	 */
	public int checkint(String myns) {
		int myNum = 0;
		try {
			myNum = Integer.parseInt(myns);
		} catch (NumberFormatException nfe) {
		}
		return myNum;
	}

	/**
	 * True when at least one activity can take the intent as a default match; this check comes
	 * before startActivity.
	 */
	public boolean isCallable(Intent intent) {

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {

		case R.id.acercaDe:
			i = new Intent(this, AcercaDe.class);
			startActivity(i);
			break;
		case R.id.config:
			Intent configIntent = new Intent(this, Preferencias.class);
			// Started with request code 0 so onActivityResult can refresh the title on return.
			startActivityForResult(configIntent, 0);
			break;
		case R.id.network:
			Intent networkIntent = new Intent(this, NetPrefs.class);
			startActivity(networkIntent);
			break;
		case R.id.calculator:
			// The calculator package name is read from the "calcpack" preference, with a built-in
			// default.
			Intent LaunchIntent = getPackageManager()
					.getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
			if (LaunchIntent != null && isCallable(LaunchIntent)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides any open soft keyboard before the calculator opens.
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				startActivity(LaunchIntent);

			} else {
				Toast.makeText(SendOrders.this, R.string.calcna, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.flashlight:
			// Same torch toggle as the "light" gesture, sharing TIPSActivity's camera and flag.
			if (TIPSActivity.flashonoff) {
				TIPSActivity.mCam.release();
				TIPSActivity.flashonoff = false;
			} else {
				boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				if (hasFlash) {
					TIPSActivity.mCam = Camera.open();
					if (TIPSActivity.mCam != null) {
						p = TIPSActivity.mCam.getParameters(); // se cogen los parametros
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						TIPSActivity.mCam.setParameters(p); // se vuelven a añadir
																			// modificados
						mPreviewTexture = new SurfaceTexture(0);
						try {
							TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
						} catch (IOException e) {
						}
						TIPSActivity.mCam.startPreview();
						TIPSActivity.flashonoff = true;
					}

				}
			}
		}
		// Always false, including for the items handled above.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menusroute, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the active flag to Ordersruta before closing, which finish alone would not
		// do.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Ordersruta.active5 = true;
			active13 = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
