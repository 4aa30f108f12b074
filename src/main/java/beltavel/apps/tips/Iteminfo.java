/*
 * Item info: a code typed, scanned or picked in VentanaBuscar is looked up with postInfoArt, on the
 * server or in the downloaded catalog as "prauditp7" says, and the screen shows what the reply holds:
 * description, prices 1..5 with their quantity breaks, unit, stock, location and vendors (names from
 * the downloaded vendors). Priceaudit is this same screen with its own lookup and price actions, so
 * the scanner, search, menu and torch live here once.
 */
package beltavel.apps.tips;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Iteminfo extends Activity {
	/**
	 * Cleared with every other flag at the start of onCreate, then set again through activa.
	 */
	public static Boolean active1 = true;
	InputMethodManager imm;
	private GestureLibrary gestureLib;
	GestureOverlayView gestureOverlayView1;
	Camera.Parameters p;
	SurfaceTexture mPreviewTexture;
	DBAdapter db = new DBAdapter(this);
	EditText editCode1;
	/**
	 * In order, these show the code and description, the price breaks, the unit, the stock, the
	 * location and the vendors.
	 */
	TextView textView1,textView2,textView3,textView4,textView5,textView6;
	/**
	 * Holds the results; it is shown after a lookup that finds the item and hidden after a miss.
	 */
	View linearLayout1;
	SharedPreferences pref;
	/**
	 * Read from "prauditp7" (default true) in onCreate and again when the settings screen returns.
	 */
	boolean online;
	/**
	 * Master code of the item on screen, as the last lookup gave it.
	 */
	String codigo="";
	/**
	 * Last scanned value and its barcode format; for a SUNMI result list, the last entry wins.
	 */
	public String contents;
	public String format;
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from pantalla, so a subclass swaps it before any findViewById runs.
		setContentView(pantalla());
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// Sets online from the preferences before any lookup can run.
		titulo();
/*
 * Inicializa banderas de control a no activo
 */
		Iteminfo.active1=false;
		Physicalinventry.active2=false;
		Priceaudit.active3=false;
		Mreception.active4 =false;
		Ordersruta.active5 =false;
		CustInfo.active6 =false;
		Rload.active7=false;
		Saleroute1.active8 =false;
		RouteClose.active9 =false;
		Transfer.active10=false;
		Posruta.active11=false;
		Vtaruta.active12=false;
		SendOrders.active13 =false;
		Showorder.active14 =false;
		EditSanDocs.active15 =false;
		// All the flags are cleared first, and only then does activa mark this screen, or the
		// subclass's, as active.
		activa(true);

		editCode1 = (EditText) findViewById(R.id.editCode1);
		linearLayout1 = findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		gestureOverlayView1 = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);

		editCode1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key-up of Enter, non-word characters are stripped and the code is looked up,
				// so "12-34 5" becomes "12345".
				if ((event.getAction() == KeyEvent.ACTION_UP)&& keyCode == KeyEvent.KEYCODE_ENTER) {
					editCode1.setText(editCode1.getText().toString().replaceAll("\\W",""));
					OnClickBtnAccept(editCode1);
					return true;
				}
				return false;
			}
		});

/*
 * Carga la libreria de gestures; el gesto "light" prende o apaga la linterna
 */
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// If the gesture library cannot be loaded, the screen closes.
		if (!gestureLib.load()) {
			finish();
		}
		gestureOverlayView1.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				if (predictions.size() > 0) {
					Prediction prediction = predictions.get(0);
					// Only the best prediction counts, and it must score above 1.0 and be named
					// light.
					if (prediction.score > 1.0 && prediction.name.equals("light")) {
						linterna();
					}
				}
			}
		});
	}

	/**
	 * The layout, the active flag and the lookup are what Priceaudit changes.
	 */
	int pantalla() {
		return R.layout.iteminfo;
	}

	void activa(boolean b) {
		active1=b;
	}

	/**
	 * Uses servsto as the store, and online chooses between the server and the catalog. The reply
	 * stays in rutinas_comunicacion's static fields, where OnClickBtnAccept and muestra read it.
	 */
	boolean consulta(String code) {
		return rutinas_comunicacion.postInfoArt("http://" + pref.getString("server", "tips-server.example:6002"),
				pref.getString("servsto", "1"), code, online, db, pref.getString("phoneid", ""));
	}

	/**
	 * Fills the screen from the reply of the last lookup.
	 */
	void muestra() {
		String precios="";
		for (int i=1; i<=5; i++) {
			// Each break line is pricebreak filled with the break number, the price as currency
			// and its rup_p value, so a precio2 of "8.5" appears as $8.50.
			precios+=(i>1 ? "\n" : "")+getString(R.string.pricebreak, i,
					formcurr(rutinas_comunicacion.regresa_valor("precio"+i)),
					rutinas_comunicacion.regresa_valor("rup_p"+i));
		}
		String proveedores="";
		db.open();
		for (int i=1; i<=3; i++) {
			// Vendor numbers that are 0 or not numeric are skipped, and a number with no name
			// among the local vendors is shown by itself.
			int nprov=checkint(rutinas_comunicacion.regresa_valor("proveedor"+i));
			if (nprov>0) {
				Cursor c=db.getVendorName(nprov);
				proveedores+=(proveedores.length()>0 ? "\n" : "")+nprov+" "+(c.getCount()>0 ? c.getString(0) : "");
				c.close();
			}
		}
		db.close();
		textView1.setText(codigo+" "+rutinas_comunicacion.descripcion);
		textView2.setText(precios);
		textView3.setText(getText(R.string.unitm)+" "+rutinas_comunicacion.regresa_valor("unidad"));
		textView4.setText(getText(R.string.inventorym)+" "+rutinas_comunicacion.regresa_valor("existencia"));
		textView5.setText(getText(R.string.location)+" "+rutinas_comunicacion.regresa_valor("loc"));
		textView6.setText(getText(R.string.vendorsm)+"\n"+proveedores);
	}

	void titulo() {
		// prauditp7 defaults to online.
		online=pref.getBoolean("prauditp7", true);
		if (online) {
			setTitle(NetPrefs.servertitle);
		} else {
			setTitle(getResources().getText(R.string.offline).toString());
		}
	}

	/**
	 * 0 is the barcode scanner, 1 the search screen and 2 the settings screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			// A null intent with RESULT_CANCELED shows scanerror; a null intent with any other
			// result does nothing.
			if (intent != null) {
				// SUNMI scanners return a list of VALUE/TYPE maps under data, while others use the
				// ZXing SCAN_RESULT extras.
				if(android.os.Build.MANUFACTURER.equals("SUNMI")){
					ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) intent.getExtras().getSerializable("data");
					for (HashMap<String, String> hashMap : result) {
						contents=hashMap.get("VALUE");
						format=hashMap.get("TYPE");
					}
				} else {
					contents = intent.getStringExtra("SCAN_RESULT");
					format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				}
				editCode1.setText(contents);
				OnClickBtnAccept(editCode1);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == 1) {
			if (resultCode==RESULT_OK) {
				editCode1.setText(intent.getStringExtra("codigo"));
				OnClickBtnAccept(editCode1);
			} else if (resultCode==1) {
				Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == 2) {
			// Preferences are reread and titulo runs, since prauditp7 may have changed in
			// settings.
			pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
			titulo();
		}
	}

/*
 * Manejadores de eventos de botones del Activity
 */
	public void OnClickBtnScan(View button) {
		// SUNMI devices go straight to their scanner with no isCallable check; other devices need
		// the ZXing scanner installed, or they get scanna.
		if(android.os.Build.MANUFACTURER.equals("SUNMI")){
			Intent intent = new Intent("com.summi.scan");
			intent.setPackage("com.sunmi.sunmiqrcodescanner");
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			if (isCallable(intent)) {
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Looks the code up; a code not found shows the reply's message and clears the screen.
	 */
	public void OnClickBtnAccept(View button) {
		// Preferences are read again so a changed server, store or phone id takes effect on this
		// lookup.
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		if (consulta(editCode1.getText().toString())) {
			codigo=rutinas_comunicacion.codigo;
			muestra();
			linearLayout1.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
			linearLayout1.setVisibility(View.GONE);
			codigo="";
		}
		// After every lookup, found or not, the field is cleared and refocused, ready for the next
		// scan.
		editCode1.setText("");
		editCode1.requestFocus();
	}

	/**
	 * Searches the typed text in VentanaBuscar (its display options are "prauditp8".."prauditp11");
	 * the code picked there comes back as request 1.
	 */
	public void OnClickBtnSearch(View button) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// An empty field is refused before the search screen opens.
		if (editCode1.length() == 0) {
			Toast.makeText(this, R.string.errorcodelen, Toast.LENGTH_LONG).show();
			return;
		}
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		// VentanaBuscar reads these options from static fields, so they must be set before it
		// starts.
		VentanaBuscar.shorttap = pref.getBoolean("prauditp8", true);
		VentanaBuscar.f11showprice = pref.getBoolean("prauditp9", true);
		VentanaBuscar.f11showinv = pref.getBoolean("prauditp10", true);
		VentanaBuscar.f11showmr = pref.getBoolean("prauditp11", false);
		Intent i3 = new Intent(this, VentanaBuscar.class);
		i3.putExtra("host", "http://"+pref.getString("server", "tips-server.example:6002"));
		i3.putExtra("consulta", editCode1.getText().toString());
		i3.putExtra("noprecio", "-1");
		i3.putExtra("preciodt", "0");
		i3.putExtra("onl", online);
		startActivityForResult(i3, 1);
	}

/*
 * Manejador de click de boton de regresar del telefono
 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears the flag through activa, so a subclass clears its own flag, and the
			// screen closes itself; returning true stops the default handling.
			activa(false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menuinginvf, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.calculator:
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
				if (LaunchIntent != null && isCallable(LaunchIntent)) {
					// The keyboard is hidden before switching to the calculator.
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
					startActivity(LaunchIntent);
				} else {
					Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.flashlight:
				linterna();
				break;
			case R.id.config:
				startActivityForResult(new Intent(this, Preferencias.class), 2);
				break;
			case R.id.network:
				startActivity(new Intent(this, NetPrefs.class));
				break;
			case R.id.acercaDe:
				startActivity(new Intent(this, AcercaDe.class));
				break;
		}
		return false;
	}

/*
 * Rutinas de apoyo
 */
	/**
	 * Switches the torch shared through TIPSActivity.mCam and TIPSActivity.flashonoff.
	 */
	void linterna() {
		// When the torch is off and the device has no flash, nothing happens.
		if (TIPSActivity.flashonoff) {
			TIPSActivity.mCam.release();
			TIPSActivity.flashonoff=false;
		} else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			TIPSActivity.mCam = Camera.open();
			if (TIPSActivity.mCam!=null) {
				p = TIPSActivity.mCam.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				TIPSActivity.mCam.setParameters(p);
				mPreviewTexture=new SurfaceTexture(0);
				try{TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);} catch(IOException ex){}
				TIPSActivity.mCam.startPreview();
				TIPSActivity.flashonoff=true;
			}
		}
	}

	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
									intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public int checkint (String myns) {
		// Commas become dots first, so "3,0" turns into "3.0" and, like any text that is not an
		// integer, yields 0.
		String s=myns.replace(',', '.');
		int myNum = 0;
		try {
			myNum = Integer.parseInt(s);
		} catch(NumberFormatException e) {
		}
		return myNum;
	}

	/**
	 * Text that is not a number appears as $0.00.
	 */
	public String formcurr(String value) {
		double temp=0;
		try {
			temp=Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
		}
		return nf.format(temp);
	}
}
