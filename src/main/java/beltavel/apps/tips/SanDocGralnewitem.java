/*
 * Collects one document line (item code, quantity and unit price) and returns it to the calling
 * activity as a result Intent. OnClickBtnAccept runs as a three-step flow chosen by which field
 * holds focus. With the code field focused, it looks the item up through rutinas_comunicacion and
 * fills the price, tax and volume-break fields. With the quantity field focused, it checks the
 * multiple and proposes a price via funpxmr; otherwise it checks the price limits, splits the
 * price into net price and per-slot tax amounts with GetNetPriceAndTaxAmounts, and finishes. Scan
 * results, search results and the Enter key all feed back into the same Accept flow, and the torch
 * state is shared with TIPSActivity through its static fields.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Started with extras describing the line; an "edit" extra of "true" reopens an existing line,
 * whose net unit price and line tax amounts arrive in "preciou" and "tax1".."tax9".
 */
public class SanDocGralnewitem extends Activity {


	public String contents;
	public String format;

	/**
	 * editText1 holds the item code, editText2 the quantity and editText3 the tax-inclusive unit
	 * price; which of them has focus decides the step Accept takes.
	 */
	EditText editText1, editText2, editText3;

	Button button1, buttonaccept, button4, button5;

	/**
	 * These rows stay hidden until a lookup succeeds; linearLayout5, the price row, is shown only
	 * by the quantity step.
	 */
	View linearLayout2, linearLayout4, linearLayout5, linearLayout6,
			linearLayout7;

	TextView textView4, textView5, textView6, textView9, textView11;

	String loc;

	String codigo;
	
	String unidad;
	
	String uvta;
	
	/**
	 * Price level index from the "cpricei" extra; null or "-1" lets funpxmr choose by volume break
	 * or by the default preference.
	 */
	String cpindex;
		
	/**
	 * Copy of the creation-time price index, passed to the search window as "noprecio".
	 */
	String cpindexfijo;

	String codsol;

	public String preca = "";

	/**
	 * "true" when editing an existing line, "false" for a new one, kept as the string from the
	 * "edit" extra.
	 */
	String editsts;

	/**
	 * Index of the level last shown by OnClickBtnChangep; it starts at 0, so the first press shows
	 * level 2.
	 */
	int prind = 0;

	/**
	 * Base prices of the five price levels from the last lookup; lpriceti holds the same levels
	 * with taxes applied.
	 */
	Double[] lprice = new Double[5];

	Double[] lpriceti = new Double[5];

	/**
	 * Tax amounts for the nine tax slots: taken from the extras when editing, rewritten by
	 * GetNetPriceAndTaxAmounts before the result is sent.
	 */
	Double[] ltax = new Double[9];

	Double[] ltf = new Double[9];

	Double[] ltfa = new Double[9];
	
	/**
	 * Per-slot tax status: 0 means no tax, 1 adds the rate on the base price, and any other
	 * positive value compounds on the running total.
	 */
	int[] ltsts = new int[9];
	
	/**
	 * The ban_imps value from the extras or the lookup, returned unchanged in the result.
	 */
	int lbanimps;

	Double itemqty = (double) 0;
	/**
	 * Quantity and unit price as received in the extras, used only to fill the form.
	 */
	Double wcant;

	Double itemprice = (double) 0;
	Double wpriceu;

	Double extprice = (double) 0;
	
	/**
	 * Net unit price set by GetNetPriceAndTaxAmounts and sent back as "preciou".
	 */
	Double pricewot;
	
	/**
	 * Quantity thresholds for the five levels, read as "rup_p1".."rup_p5"; funpxmr picks the first
	 * one above quantity times rmult.
	 */
	Double[] vrrup = new Double[5];
	
	/**
	 * Article multiple ("mult_art"), forced to 1 when it is zero or larger than rmult.
	 */
	Double rmr;
	
	/**
	 * Item multiple ("mult"); cantsol is the entered quantity times this value.
	 */
	Double rmult;
	
	Double cantsol = (double) 0;
	
	Double runitp = (double) 0;
	
	/**
	 * Reference price for the final step's below-price and above-price checks; set by the price
	 * proposal, by OnClickBtnChangep, or from the edited line.
	 */
	Double poriginal = (double) 0;

	/**
	 * Follows preference editdocsp1, picks the title and is passed to the search window.
	 */
	boolean online = true;

	SharedPreferences pref;

	DBAdapter db = new DBAdapter(this);

	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);

	DecimalFormat nfnum = new DecimalFormat("0.00");

	private GestureLibrary gestureLib;

	GestureOverlayView gestureOverlayView1;

	Camera.Parameters p;

	SurfaceTexture mPreviewTexture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vtarutanewitem);

		pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);

		// The title shows the server title when editdocsp1 is on, otherwise the offline label.
		if (pref.getBoolean("editdocsp1", true)) {
			online = true;
			setTitle(NetPrefs.servertitle);
		} else {
			online = false;
			setTitle(getResources().getText(R.string.offline).toString());
		}

		editText1 = (EditText) findViewById(R.id.editText1);

		editText2 = (EditText) findViewById(R.id.editText2);

		editText3 = (EditText) findViewById(R.id.editText3);

		textView4 = (TextView) findViewById(R.id.textView4);

		textView5 = (TextView) findViewById(R.id.textView5);

		textView6 = (TextView) findViewById(R.id.textView6);

		textView9 = (TextView) findViewById(R.id.textView9);

		textView11 = (TextView) findViewById(R.id.textView11);

		linearLayout2 = findViewById(R.id.linearLayout2);

		linearLayout4 = findViewById(R.id.linearLayout4);

		linearLayout5 = findViewById(R.id.linearLayout5);

		linearLayout6 = findViewById(R.id.linearLayout6);

		linearLayout7 = findViewById(R.id.linearLayout7);

		buttonaccept = (Button) findViewById(R.id.button2);

		button1 = (Button) findViewById(R.id.button1);

		button4 = (Button) findViewById(R.id.button4);

		button5 = (Button) findViewById(R.id.button5);

		gestureOverlayView1 = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

		// editdocsp9 enables button5 and editdocsp10 the price field; with both off, the quantity
		// step goes straight on to the final step.
		if (pref.getBoolean("editdocsp9", true)) {
			button5.setEnabled(true);
		} else {
			button5.setEnabled(false);
		}
		
		if (pref.getBoolean("editdocsp10", true)) {
			editText3.setEnabled(true);
		} else {
			editText3.setEnabled(false);
		}

		// The starting Intent must carry extras, and "edit" must be present because editsts is
		// compared later without a null check.
		Bundle extras = getIntent().getExtras();

		editText1.setText(extras.getString("codsol"));

		textView4.setText(extras.getString("descrip"));

		textView5.setText(extras.getString("multip"));

		// Quantity and price arrive as strings; values that do not parse become 0.
		wcant = getdvalue(extras.getString("cantid"), 0.00);

		wpriceu = getdvalue(extras.getString("preciou"), 0.00);

		editText2.setText(nfnum.format(wcant));

		codigo = extras.getString("codig");

		codsol = extras.getString("codsol");

		editsts = extras.getString("edit");
		
		cpindex = extras.getString("cpricei");
		
		cpindexfijo = cpindex;

		// Rebuilds the tax-inclusive unit price by spreading each slot's line tax over the
		// quantity: preciou 100, cantid 2 and tax1 32 give 100 + 32/2 = 116. With a zero quantity
		// the taxes are skipped and the net price is shown.
		for (int i = 0; i < ltax.length; i++) {

			ltax[i] = extras.getDouble("tax" + (i + 1));
			
			ltsts[i] = extras.getInt("tsts" + (i + 1));

			if (wcant != 0.0) {
				wpriceu = wpriceu + (ltax[i] / wcant);
			}

		}
		
		editText3.setText(nfnum.format(wpriceu));
		// An edited line's price, as shown, is the reference for the price limits.
		poriginal = getdvalue(editText3.getText().toString(), 0.00);

		loc = extras.getString("loc");
		
		lbanimps = extras.getInt("banimps");

		// Shared Enter handler: Accept acts on whichever field is focused, so each Enter moves the
		// flow on by one step.
		View.OnKeyListener ok1 = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_UP)
						&& (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
					// Non-word characters are removed before accepting; the quantity and the price
					// keep their decimal point.
					editText1.setText(editText1.getText().toString().replaceAll("\\W", ""));
					editText2.setText(editText2.getText().toString().replaceAll("[^\\w.]", ""));
					editText3.setText(editText3.getText().toString().replaceAll("[^\\w.]", ""));
					OnClickBtnAccept(buttonaccept);
					return true;
				}
				return false;
			}
		};

		editText1.setOnKeyListener(ok1);

		editText2.setOnKeyListener(ok1);
		
		editText3.setOnKeyListener(ok1);

		// Going back to the quantity hides the price row until the quantity step shows it again.
		editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					linearLayout5.setVisibility(View.INVISIBLE);

				}
			}
		});

		// If the gesture library fails to load, the activity closes at once.
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!gestureLib.load()) {
			finish();
		}

		// Only the best prediction counts, and only with a score above 1.0; the "light" gesture
		// toggles the torch the same way as the flashlight menu item.
		GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {

			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);

				if (predictions.size() > 0) {
					Prediction prediction = predictions.get(0);

					if (prediction.score > 1.0) {

						if (prediction.name.equals("light")) {

							// Torch state lives in TIPSActivity's static mCam and flashonoff, so
							// turning it off here releases a camera opened anywhere that uses
							// them.
							if (TIPSActivity.flashonoff) {
								TIPSActivity.mCam.release();
								TIPSActivity.flashonoff = false;

							} else {

								boolean hasFlash = getApplicationContext().getPackageManager()
										.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

								if (hasFlash) {
									// The torch is lit by setting FLASH_MODE_TORCH and starting a
									// preview on an off-screen SurfaceTexture; an IOException from
									// attaching the texture is ignored and the preview still
									// starts.
									TIPSActivity.mCam = Camera.open();

									if (TIPSActivity.mCam != null) {

										p = TIPSActivity.mCam.getParameters();
										p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
										TIPSActivity.mCam.setParameters(p);

										mPreviewTexture = new SurfaceTexture(0);
										try {
											TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
										} catch (IOException ex) {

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

		// In edit mode the code field is focused and Accept is called at once, so the item is
		// looked up again, while the description, multiple and codes from the extras are kept.
		if (editsts.equals("true")) {

			textView9.setText(extras.getString("multip"));

			// rmr and rmult both start from the "multip" extra; a successful lookup replaces them.
			rmr = getdvalue(textView9.getText().toString(), 1.00);

			rmult = getdvalue(textView5.getText().toString(), 1.00);
			
			editText1.requestFocus();

			this.OnClickBtnAccept(buttonaccept);

		}
	}

	/**
	 * Request 0 is the barcode scanner and request 1 the search window; both put the code into
	 * editText1 and call Accept, which looks the code up only if editText1 has focus.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 0) {
			if (intent != null) {
				// On this manufacturer the scanner returns a list of maps and the last entry's
				// VALUE and TYPE are kept; an empty list leaves contents as before. Other scanners
				// use the SCAN_RESULT extras.
				if (Build.MANUFACTURER.equals("SUNMI")) {
					ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) (intent
							.getExtras().getSerializable("data"));

					for (HashMap<String, String> hashMap : result) {
						contents = hashMap.get("VALUE");
						format = hashMap.get("TYPE");
					}
				} else {
					contents = intent.getStringExtra("SCAN_RESULT");
					format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				}

				editText1.setText(contents);

				this.OnClickBtnAccept(buttonaccept);

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {

				editText1.setText(intent.getStringExtra("codigo"));

				OnClickBtnAccept(buttonaccept);

			} else if (resultCode == 1) {
				Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * On the manufacturer checked here, its scanner action starts without a resolve check;
	 * elsewhere the ZXing scan intent starts only if an activity resolves for it, otherwise a
	 * toast reports it unavailable.
	 */
	public void OnClickBtnScan(android.view.View Button) {
		if (Build.MANUFACTURER.equals("SUNMI")) {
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
	 * Called again and again by onCreate, the Enter handler, scan and search results and its own
	 * quantity step; each call runs exactly one branch, chosen by focus at that moment.
	 */
	public void OnClickBtnAccept(android.view.View Button1) {

		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);

		if (editText1.hasFocus()) {

			// On success the item's values are read back one by one with regresa_valor; prices
			// that do not parse become 0, and statuses go through checkint.
			if (rutinas_comunicacion.postgetPrecio("http://" + pref.getString("server", "tips-server.example:6002"),
					editText1.getText().toString(), pref.getBoolean("editdocsp1", true), db,
					pref.getString("phoneid", ""), true) == true) {
				
				for (int i = 0; i < lprice.length; i++) {
					lprice[i] = getdvalue(rutinas_comunicacion.regresa_valor("precio" + (i + 1)), 0.00);
				}
				
				for (int j = 0; j < ltsts.length; j++){
					ltsts[j] = checkint(rutinas_comunicacion.regresa_valor("tsts" + (j + 1)));
				}

				loc = rutinas_comunicacion.regresa_valor("loc");
				
				unidad = rutinas_comunicacion.regresa_valor("unidad");
				
				uvta = rutinas_comunicacion.regresa_valor("uvta");
				
				lbanimps = checkint(rutinas_comunicacion.regresa_valor("ban_imps"));
				
				rmult = getdvalue(rutinas_comunicacion.regresa_valor("mult"),0.00);
				
				rmr = getdvalue(rutinas_comunicacion.regresa_valor("mult_art"),1.00);
				
				// For example, mult 12 with mult_art 24, or a mult_art of 0, leaves rmr at 1.
				if (rmr > rmult || rmr == 0){
					rmr = 1.00;
				}
				
				for (int k = 0; k < vrrup.length; k++) {
					vrrup[k] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p" + (k+1)),0.00);
				}

				// Must follow the reads above, since it uses the new lprice and ltsts.
				UpdatePricesWithTax();

				// Only a new line takes its description, multiples and codes from the lookup; an
				// edited line keeps those from the extras.
				if (editsts.equals("false")) {
					textView4.setText(rutinas_comunicacion.descripcion);
					textView5.setText(rutinas_comunicacion.regresa_valor("mult"));
					textView9.setText(rutinas_comunicacion.regresa_valor("mult_art"));
					codigo = rutinas_comunicacion.regresa_valor("codigo");
					codsol = rutinas_comunicacion.regresa_valor("codsol");
				}
				
				// Stock is read from the edited store when edlink is on, otherwise from the server
				// store; a failed stock call shows "0,0".
				String lstore;
				
				if (pref.getBoolean("edlink", true)){
					lstore = pref.getString("edstore", "1");
				} else {
					lstore = pref.getString("servsto", "1");
				}

				if (rutinas_comunicacion.postInfoArt("http://" + pref.getString("server", "tips-server.example:6002"),
						lstore, editText1.getText().toString(), pref.getBoolean("editdocsp1", true), db,
						pref.getString("phoneid", "")) == true) {
					textView11.setText(rutinas_comunicacion.regresa_valor("existencia"));
				} else {
					textView11.setText("0,0");
				}

				linearLayout2.setVisibility(View.VISIBLE);
				linearLayout4.setVisibility(View.VISIBLE);

				linearLayout6.setVisibility(View.VISIBLE);
				linearLayout7.setVisibility(View.VISIBLE);

				// These are re-enabled only by the final step or by onClickBtnCancel1.
				editText1.setEnabled(false);
				button1.setEnabled(false);
				button4.setEnabled(false);

				// An empty quantity defaults to 1; moving focus to editText2 makes the next Accept
				// run the quantity step.
				if (editText2.getText().toString().equals("")) {
					editText2.setText("1");
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				editText2.requestFocus();
			} else {
				// On a failed lookup rutinas_comunicacion.mensaje is shown and the form is cleared
				// back to code entry.
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				textView4.setText("");
				textView5.setText("");
				editText2.setText("");
				editText1.setText("");
				editText1.requestFocus();

			}
		} else if (editText2.hasFocus()) {
			
			// A quantity that does not parse counts as 1. For example, rmult 6 and quantity 0.5
			// give cantsol 3 < 6 and an error, while quantity 2 gives 12 and passes; with rmult 1
			// any quantity passes.
			itemqty = getdvalue(editText2.getText().toString(),1.00);
			
			cantsol = itemqty*rmult;
			
			if (rmult != 1 && cantsol < rmult){
				Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show();
			} else {
				
				// A new line gets the price proposed by funpxmr, which also becomes the reference
				// for the limits; an edited line keeps its shown price.
				if (editsts.equals("false")) {
					poriginal = funpxmr();
					
					editText3.setText(String.format(Locale.US,"%.2f", poriginal));
				}
				
				linearLayout5.setVisibility(View.VISIBLE);
				editText3.requestFocus();
				// The disabled price field cannot take the focus, so Accept takes it and the next
				// Accept, or the call below, reaches the final step.
				if (!editText3.isEnabled()) buttonaccept.requestFocusFromTouch();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				
				pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
				
				// With both editdocsp9 and editdocsp10 off, Accept runs again at once instead of
				// showing the keyboard.
				if (!pref.getBoolean("editdocsp9", true) && !pref.getBoolean("editdocsp10", true)) {
				
					OnClickBtnAccept(buttonaccept);
					
				} else {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
			
			
		} else if (!(editText2.getText().toString().equals("")) & !(editText3.getText().toString().equals(""))) {
			
				// Zero-price, below-price and above-price limits apply only when the matching
				// preference is off. The comparison is against poriginal, the last proposed or
				// selected price, or the edited line's own.
				if (getdvalue(editText3.getText().toString(),0.0) == 0 && !pref.getBoolean("editdocsp18", true)){
					
					Toast.makeText(this, R.string.errorvtaz, Toast.LENGTH_LONG).show();
					
				} else if (!pref.getBoolean("editdocsp19", true) 
						&& getdvalue(editText3.getText().toString(),0.0)< poriginal) {
					
					Toast.makeText(this, R.string.errordownp, Toast.LENGTH_LONG).show();
					
				} else if (!pref.getBoolean("editdocsp20", true) 
						&& getdvalue(editText3.getText().toString(),0.0)> poriginal) {
					
					Toast.makeText(this, R.string.errorupp, Toast.LENGTH_LONG).show();
					
				} else {

					// The line is accepted: the result carries the net price as "preciou" together
					// with tax amounts recomputed for it.
					linearLayout2.setVisibility(View.INVISIBLE);
					linearLayout4.setVisibility(View.INVISIBLE);
					linearLayout5.setVisibility(View.INVISIBLE);

					linearLayout6.setVisibility(View.INVISIBLE);
					linearLayout7.setVisibility(View.INVISIBLE);
					
					Intent data = new Intent();
					
					data.putExtra("codsol", codsol);
		
					// cantidad is the entered quantity and mult the item's multiple, both in
					// Double string form such as "2.0".
					data.putExtra("cantidad", Double.toString(itemqty));
		
					data.putExtra("mult", Double.toString(rmult));
					
					data.putExtra("descripcion", textView4.getText().toString());
					
					// Must run before "preciou" and the tax extras are written, since it sets
					// pricewot and rewrites ltax from the shown tax-inclusive price.
					GetNetPriceAndTaxAmounts(getdvalue(editText3.getText().toString(),0.0));
					
					data.putExtra("preciou", "" + pricewot);
		
					data.putExtra("codigo", codigo);
		
					for (int i = 0; i < ltax.length; i++) {
						data.putExtra("tax" + (i + 1), ltax[i]);
					}
		
					data.putExtra("loc", loc);
					
					data.putExtra("unidad", unidad);
					
					data.putExtra("uvta", uvta);
					
					for (int j = 0; j < ltax.length; j++) {
						data.putExtra("tsts" + (j + 1), ltsts[j]);
					}
					
					data.putExtra("lbanimps", lbanimps);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
					
					rmult = (double) 0;

					rmr = 1.00;
					
					cantsol = (double) 0;
					
					itemqty = (double) 0;
					
					runitp = (double) 0;
					
					cantsol = (double) 0;
					
					editText1.setEnabled(true);
					button1.setEnabled(true);
					button4.setEnabled(true);

					setResult(RESULT_OK, data);
					finish();
				}
			} else {
			// Reached when the quantity or the price field is empty outside their own steps.
			Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show();
			}
		}

	/**
	 * The calculator package comes from preference calcpack; the menu's calculator item does the
	 * same.
	 */
	public void onClickCalc(View v) {
		PackageManager manager = this.getPackageManager();

		Intent LaunchIntent = manager.getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));

		if (LaunchIntent != null && isCallable(LaunchIntent)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			startActivity(LaunchIntent);
		} else {
			Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY; checked before
	 * external apps are started.
	 */
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}


	/**
	 * A new line is cleared back to code entry and the activity stays open; an edited line closes
	 * without setting a result, so the caller receives RESULT_CANCELED.
	 */
	public void onClickBtnCancel1(android.view.View v) {
		if (editsts.equals("false")) {
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			editText1.setText("");
			editText2.setText("");
			textView4.setText("");
			textView5.setText("");
			linearLayout2.setVisibility(View.INVISIBLE);
			linearLayout4.setVisibility(View.INVISIBLE);
			linearLayout5.setVisibility(View.INVISIBLE);
			linearLayout6.setVisibility(View.INVISIBLE);
			linearLayout7.setVisibility(View.INVISIBLE);
			editText1.setEnabled(true);
			button1.setEnabled(true);
			button4.setEnabled(true);
			editText1.requestFocus();

		} else {
			finish();
		}
	}

	/**
	 * Picks a price level and returns its tax-inclusive price, also keeping it in runitp. A fixed
	 * cpindex wins; otherwise volume breaks choose when editdocsp17 is on, and editdocsp11
	 * supplies the default level.
	 */
	public Double funpxmr() {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		
		Integer cpi = 0;
		
		if (cpindex == null || cpindex.equals("-1")){
			
			if (pref.getBoolean("editdocsp17", false)){
				
				int i = 0;
				
				// Finds the first threshold the ordered amount stays below: vrrup 10, 50, 100, 0,
				// 0 with quantity 3 and rmult 6 (18) stop at i = 1, level 2. A zero threshold is
				// never above a positive amount, and an amount at or above every threshold falls
				// back to editdocsp11.
				while (i < 5 && !(itemqty*rmult < vrrup[i])) {
					
					i++;
				}
				
				if (i < 5){
					
					cpi = i;
					
				} else {
					
					// editdocsp11 must hold a whole number, since Integer.parseInt throws on
					// anything else.
					cpi = Integer.parseInt(pref.getString("editdocsp11", "0").toString());		
				}
				
			} else {
				
				cpi = Integer.parseInt(pref.getString("editdocsp11", "0").toString());
			}
		
		} else {
			
			cpi = Integer.parseInt(cpindex);
			
		}

		// Each level shows its price only when its preference, editdocsp12 to editdocsp16, is on,
		// otherwise 0; an index outside 0..4 leaves preca as it was.
		switch (cpi) {
		case 0:
			if (pref.getBoolean("editdocsp12", true)) {
				preca = lpriceti[0] + "";
			} else {
				preca = "0";
			}
			break;

		case 1:
			if (pref.getBoolean("editdocsp13", true)) {
				preca = lpriceti[1] + "";
			} else {
				preca = "0";
			}
			break;

		case 2:
			if (pref.getBoolean("editdocsp14", true)) {
				preca = lpriceti[2] + "";
			} else {
				preca = "0";
			}
			break;

		case 3:
			if (pref.getBoolean("editdocsp15", true)) {
				preca = lpriceti[3] + "";
			} else {
				preca = "0";
			}
			break;

		case 4:
			if (pref.getBoolean("editdocsp16", true)) {
				preca = lpriceti[4] + "";
			} else {
				preca = "0";
			}
			break;
		}
		try {
			// A level with no computed price turns into the string "null", which fails to parse
			// and yields 0.
			runitp = new Double(preca).doubleValue();

		} catch (NumberFormatException nfe) {
			runitp = 0.0;
			System.out.println("Nfe:" + nfe.getMessage());

		}
		
		return runitp;
	}

	/**
	 * Cycles the shown level 2, 3, 4, 5, 1, ... on each press, following the same per-level
	 * preferences as funpxmr, and makes the chosen price the reference for the limits.
	 */
	public void OnClickBtnChangep(android.view.View button) {
		String pricea = "";
		
		if (prind < 4) {
			prind++;
		} else {
			prind = 0;
		}

		switch (prind) {
		case 0:
			if (pref.getBoolean("editdocsp12", true)) {
				pricea = lpriceti[0] + "";
			} else {
				pricea = "0";
			}
			break;

		case 1:
			if (pref.getBoolean("editdocsp13", true)) {
				pricea = lpriceti[1] + "";
			} else {
				pricea = "0";
			}
			break;

		case 2:
			if (pref.getBoolean("editdocsp14", true)) {
				pricea = lpriceti[2] + "";
			} else {
				pricea = "0";
			}
			break;

		case 3:
			if (pref.getBoolean("editdocsp15", true)) {
				pricea = lpriceti[3] + "";
			} else {
				pricea = "0";
			}
			break;

		case 4:
			if (pref.getBoolean("editdocsp16", true)) {
				pricea = lpriceti[4] + "";
			} else {
				pricea = "0";
			}
			break;
		}

		editText3.setText(pricea);
		
		poriginal = getdvalue(pricea, 0.00);

		textView6.setText(getResources().getText(R.string.pricelabel).toString() + (prind + 1) + ":");
	}

	/**
	 * Runs only when editdocsp25 is on. The search window reads its display options from static
	 * fields, so they are set before it starts, and its result comes back as request code 1.
	 */
	public void OnClickBtnSearchrec1(android.view.View button) {

		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);

		if (pref.getBoolean("editdocsp25", true)) {

			VentanaBuscar.shorttap = (pref.getBoolean("editdocsp21", true));

			VentanaBuscar.f11showprice = (pref.getBoolean("editdocsp22", true));

			VentanaBuscar.f11showinv = (pref.getBoolean("editdocsp23", true));
			
			VentanaBuscar.f11showmr = (pref.getBoolean("editdocsp24", false));
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			
			Intent intent3 = new Intent(this, VentanaBuscar.class);

			intent3.putExtra("host", "http://" + pref.getString("server", "tips-server.example:6002"));

			intent3.putExtra("consulta", editText1.getText().toString());

			intent3.putExtra("onl", online);
			
			intent3.putExtra("noprecio", cpindexfijo);
			
			intent3.putExtra("preciodt", pref.getString("editdocsp11", "0").toString());

			startActivityForResult(intent3, 1);

		} else {

			Toast.makeText(this, R.string.searchfuncdisabled, Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Parses val as a double and returns def when it is not a number; "12.5" gives 12.5, while
	 * "abc" or "1,5" give def.
	 */
	public Double getdvalue(String val, Double def) {
		Double resp = (double) 0;
		try {

			resp = Double.parseDouble(val);

		} catch (NumberFormatException nfe) {

			resp = def;
		}
		return resp;
	}
	
	/**
	 * Whole numbers only: commas become dots, and anything that is not a plain integer, such as
	 * "1.0", yields 0.
	 */
	public int checkint(String myns) {

		String s = myns.replace(',', '.');

		int myNum = 0;

		try {

			myNum = Integer.parseInt(s);

		} catch (NumberFormatException nfe) {
		}
		;

		return myNum;
	}
	
	/**
	 * Builds lpriceti from lprice with the rates in preferences tp1..tp9, in slot order. Status 1
	 * adds rate times the base price, and other positive statuses multiply the running total: base
	 * 100, slot 1 status 1 at 0.16 and slot 2 status 2 at 0.08 give 116, then 125.28.
	 */
	public void UpdatePricesWithTax() {

		for (int g = 0; g < lprice.length; g++) {

			lpriceti[g] = lprice[g];

			for (int h = 0; h < ltax.length; h++) {

				if (ltsts[h] > 0) {
					if (ltsts[h] == 1){
						lpriceti[g] = lpriceti[g] + lprice[g] * getdvalue(pref.getString("tp" + (h + 1), "0"), 0.00);
					}else{
						lpriceti[g] = lpriceti[g] + lpriceti[g] * getdvalue(pref.getString("tp" + (h + 1), "0"), 0.00);
					}
				}
			}

		}

	}
	
	/**
	 * Splits a tax-inclusive unit price into the net price (pricewot) and one amount per tax slot
	 * in ltax, undoing UpdatePricesWithTax: a slot with status 1 adds its rate, another positive
	 * status compounds on the running total, and status 0 adds nothing. For example, rates 0.16 and
	 * 0.08 with status 1 give 1.24, so 124 becomes a net price of 100.
	 */
	public void GetNetPriceAndTaxAmounts(Double pricewt) {

		// tottf is the combined factor; the first slot always starts it at 1, adding its rate only
		// when its status is positive.
		Double tottf = (double) 0;

		for (int i = 0; i < ltsts.length; i++) {
			
			if (i == 0){
				tottf = 1 + (ltsts[i] > 0 ? getdvalue(pref.getString("tp" + (i+1), "0"), 0.00) : 0.00);
				
			}else if (ltsts[i] > 0){
			
				if (ltsts[i] == 1) {	
					tottf = tottf + getdvalue(pref.getString("tp" + (i+1), "0"), 0.00);
				} else {
					tottf = tottf * (1 + getdvalue(pref.getString("tp" + (i+1), "0"), 0.00));
				}
			
			}

		}

		if (tottf != 0){
			pricewot = pricewt/tottf;
		}else{
			pricewot = pricewt;
		}

		// Each slot's amount is its rate on the net price (status 1) or on the net price plus the
		// amounts before it (compounding). Slots with status 0, or a zero or unparsable rate, come
		// out as 0.
		Double tottax = (double) 0;
		for (int j = 0; j < ltax.length; j++) {
			// With net 100, slot 1 status 1 at 0.16 and slot 2 status 2 at 0.08, the amounts are
			// 16 and 116 × 0.08 = 9.28.
			ltax[j] = ltsts[j] > 0 ? (ltsts[j] == 1 ? pricewot : pricewot + tottax) * getdvalue(pref.getString("tp" + (j + 1), "0"), 0.00) : 0.00;
			tottax = tottax + ltax[j];
		}
	}
	
	/**
	 * Returns false for every item, including the ones it handles.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        
	    case R.id.acercaDe:
	    	Intent i = new Intent(this, AcercaDe.class);
			startActivity(i);
	       break;
	       
	    case R.id.network:
	    	Intent i3 = new Intent(this, NetPrefs.class);
			startActivity(i3);
	       break;
	       
	    // Same torch toggle as the "light" gesture in onCreate.
	    case R.id.flashlight:
	       if (TIPSActivity.flashonoff) {
				TIPSActivity.mCam.release();
				TIPSActivity.flashonoff = false;

			} else {

				boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

				if (hasFlash) {
					TIPSActivity.mCam = Camera.open();

					if (TIPSActivity.mCam != null) {

						p = TIPSActivity.mCam.getParameters();
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						TIPSActivity.mCam.setParameters(p);

						mPreviewTexture = new SurfaceTexture(0);
						try {
							TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
						} catch (IOException ex) {

						}

						TIPSActivity.mCam.startPreview();
						TIPSActivity.flashonoff = true;

					}

				}
			}
	       break;
	       
	    // Same calculator launch as onClickCalc.
	    case R.id.calculator:
	    	PackageManager manager = this.getPackageManager();

		Intent LaunchIntent = manager.getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));

		if (LaunchIntent != null && isCallable(LaunchIntent)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			startActivity(LaunchIntent);
		} else {
			Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
		}
	       break;
	       
	    default:
	      break;
	    }
	    return false;           
	  }
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menusroute, menu);
	    return true;
	  }

}
