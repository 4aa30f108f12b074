/*
 * Runs the screen that captures one document line: an item code is typed, scanned or picked from a
 * search, then a quantity, then a unit price, and the line is returned to the caller through
 * setResult. OnClickBtnAccept is the single step driver, and which field holds the focus tells it
 * whether to look up the code, check the quantity or check the price and finish. A lookup fills
 * the static state of rutinas_comunicacion, which funpxmr and OnClickBtnChangep read later to pick
 * a price. The extra "edit" chooses between a new line, which is looked up, and an edited line,
 * whose data comes from the extras. A gesture or a menu item toggles the torch through the camera
 * fields shared on TIPSActivity.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The step state lives in the widgets, not in a field: focus and enabled flags on editText1,
 * editText2, editText3 and buttonaccept decide what the next Accept does, so any change to focus
 * handling changes the flow.
 */
public class SanDocGralnewitem_ant extends Activity{
	EditText editText1, editText2, editText3;
	TextView textView4, textView5, textView6, textView9, textView11;
	Button buttonaccept, button1, button4, button5;
	/**
	 * These rows stay hidden until a code is accepted, and they are hidden again on cancel and
	 * just before the result is returned.
	 */
	View linearLayout2, linearLayout4, linearLayout5, linearLayout6, linearLayout7;
	GestureOverlayView gestureOverlayView1;
	/*
	 * cpindex contiene el indice de precio recibido al abrir la ventana
	 * cpindexfijo contendra el mismo valor que cpindex, se usara para mantener
	 * este valor y pasarlo a la clase de busqueda de articulos.
	 */
	String codsol, codigo, editsts, cpindex, cpindexfijo, loc;
	/**
	 * Set only by the lookup of a new line; an edited line never fills them, so they go out in the
	 * result as they are.
	 */
	String unidad, uvta;
	/**
	 * Come from the extras for an edited line, or from checkint on the lookup for a new one, and
	 * are passed back unchanged in the result.
	 */
	int ltsts1, ltsts2, ltsts3, ltsts4, ltsts5, ltsts6, ltsts7, ltsts8, ltsts9, lbanimps;
	/**
	 * rmult multiplies the entered quantity, and rmr is kept between 1 and rmult by
	 * OnClickBtnAccept.
	 */
	Double tax1, tax2, tax3, tax4, tax5, tax6, tax7, tax8, tax9, rmr, rmult;
	
	/**
	 * preca holds the last price text chosen by funpxmr. prind is the price index shown by
	 * OnClickBtnChangep, and because it starts at 0, the first press shows index 1.
	 */
	public String contents, format, preca = "";
	int prind = 0;
	
	SharedPreferences pref;
	
	Parameters p;
	SurfaceTexture mPreviewTexture;
	
	/**
	 * poriginal is the reference price for the lower and higher price checks. It is set by
	 * funpxmr, by OnClickBtnChangep, or from the extras for an edited line.
	 */
	Double itemqty = 0.00, itemprice = 0.00, extprice = 0.00, cantsol = 0.00, runitp = 0.00,
		poriginal = 0.0;
	/**
	 * Five quantity thresholds for range pricing. They are filled only by the lookup of a new line
	 * and read by funpxmr when saleroutep25 is on.
	 */
	Double vrrup[];
	boolean online = true;
	
	/**
	 * Handed to each rutinas_comunicacion call, together with the online flag taken from
	 * saleroutep26.
	 */
	DBAdapter db = new DBAdapter(this);
	
	private GestureLibrary gestureLib;
	
	/**
	 * Binds the views, copies the caller's extras into the fields and wires the Enter key, focus
	 * and gesture listeners. For an edited line it ends by running Accept once, so the screen
	 * opens already on the quantity step.
	 */
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vtarutanewitem);

        // The same preferences file is read again in several methods; saleroutep26, true by
        // default, chooses between the server title and the offline title.
        pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
        if(pref.getBoolean("saleroutep26", true)){
        	online = true;
        	setTitle(NetPrefs.servertitle);
        }
        else{
        	online = false;
        	setTitle((this.getResources().getText(R.string.offline)).toString());
        }
        
        editText1 = (EditText)findViewById(R.id.editText1);
        editText2 = (EditText)findViewById(R.id.editText2);
        editText3 = (EditText)findViewById(R.id.editText3);
        textView4 = (TextView)findViewById(R.id.textView4);
        textView5 = (TextView)findViewById(R.id.textView5);
        textView6 = (TextView)findViewById(R.id.textView6);
        textView9 = (TextView)findViewById(R.id.textView9);
        textView11 = (TextView)findViewById(R.id.textView11);
        linearLayout2 = findViewById(R.id.linearLayout2);
        linearLayout4 = findViewById(R.id.linearLayout4);
        linearLayout5 = findViewById(R.id.linearLayout5);
        linearLayout6 = findViewById(R.id.linearLayout6);
        linearLayout7 = findViewById(R.id.linearLayout7);
        buttonaccept = (Button)findViewById(R.id.button2);
        button1 = (Button)findViewById(R.id.button1);
        button4 = (Button)findViewById(R.id.button4);
        button5 = (Button)findViewById(R.id.button5);
        gestureOverlayView1 = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
        
        //Control para cambiar los precios de los articulos
        if(pref.getBoolean("editdocsp9", true))
        	button5.setEnabled(true);
        else
        	button5.setEnabled(false);
        // When editdocsp10 is off the price can't be typed, and OnClickBtnAccept then moves the
        // focus to the Accept button instead.
        if(pref.getBoolean("editdocsp10", true))
        	editText3.setEnabled(true);
        else
        	editText3.setEnabled(false);
		// The caller must send extras: with none, getExtras returns null and the next line throws.
		// "edit" must also be present, because editsts.equals is called on it further down.
		final Bundle extras = getIntent().getExtras();
        editText1.setText(extras.getString("codsol"));
		textView4.setText(extras.getString("descrip"));
		textView5.setText(extras.getString("multip"));
        editText2.setText(extras.getString("cantid"));
		editText3.setText(extras.getString("preciou"));
        codigo = extras.getString("codig");
        codsol = extras.getString("codsol");
        editsts = extras.getString("edit");
        cpindex =  extras.getString("cpricei");
        cpindexfijo = cpindex;//Se conserva el indice original para pasarlo a la busqueda
        // A missing tax extra reads as 0, and a missing tsts or banimps extra reads as 0 as well.
        tax1 = extras.getDouble("tax1",0);
        tax2 = extras.getDouble("tax2",0);
        tax3 = extras.getDouble("tax3",0);
        tax4 = extras.getDouble("tax4",0);
        tax5 = extras.getDouble("tax5",0);
        tax6 = extras.getDouble("tax6",0);
        tax7 = extras.getDouble("tax7",0);
        tax8 = extras.getDouble("tax8",0);
        tax9 = extras.getDouble("tax9",0);
        loc = extras.getString("loc");
		ltsts1 = extras.getInt("tsts1");
		ltsts2 = extras.getInt("tsts2");
		ltsts3 = extras.getInt("tsts3");
		ltsts4 = extras.getInt("tsts4");
		ltsts5 = extras.getInt("tsts5");
		ltsts6 = extras.getInt("tsts6");
		ltsts7 = extras.getInt("tsts7");
		ltsts8 = extras.getInt("tsts8");
		ltsts9 = extras.getInt("tsts9");
		lbanimps = extras.getInt("banimps");
        
        // One listener serves all three fields. It acts only on key release, so a single Enter
        // press runs Accept once, and it returns true to consume that key.
        OnKeyListener ok1=new OnKeyListener(){
        	public boolean onKey(View v, int keyCode, KeyEvent event){
        		if(event.getAction() == KeyEvent.ACTION_UP){
        			if(keyCode == KeyEvent.KEYCODE_ENTER){
        				// Before the Enter key acts as accept, every character that is not a
        				// letter, digit or underscore is removed from the code; the quantity and the
        				// price keep only their digits and decimal point.
        				editText1.setText(editText1.getText().toString().replaceAll("\\W", ""));
        				editText2.setText(editText2.getText().toString().replaceAll("[^0-9.]", ""));
        				editText3.setText(editText3.getText().toString().replaceAll("[^0-9.]", ""));
        				// Accept reads the current focus, so Enter in the code field looks up the
        				// code, while Enter in the quantity field checks the quantity.
        				OnClickBtnAccept(buttonaccept);
        				return true;
        			}
        		}
        		return false;
        	}
        };
        
        editText1.setOnKeyListener(ok1);
        editText2.setOnKeyListener(ok1);
        editText3.setOnKeyListener(ok1);
        
        // Whenever the quantity gets the focus the price row hides again, so a changed quantity
        // has to pass the quantity step before a price is shown.
        OnFocusChangeListener onCambEd2 = new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					linearLayout5.setVisibility(View.INVISIBLE);
				}
			}
		};        
        editText2.setOnFocusChangeListener(onCambEd2);
		
		//Cargamos los gestos desde la carpeta raw
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// Without the gesture set the screen cannot run its gesture listener, so the activity
		// closes at once.
		if(!gestureLib.load()) finish();
		//Creamos el detector de gestos
		OnGesturePerformedListener handleGestureListener = new OnGesturePerformedListener(){
			public void onGesturePerformed(GestureOverlayView oview, Gesture gesture){
				// recognize returns its predictions best score first, so only the top match is
				// tested, against the score threshold 1.0 and the name "light".
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				if(predictions.size() > 0){
					Prediction prediction = predictions.get(0);
					if(prediction.score > 1.0 && prediction.name.equals("light")){
						// The torch state is static on TIPSActivity, so it is shared with other
						// screens; turning off releases the shared camera, and turning on opens it
						// again.
						if(TIPSActivity.flashonoff){
							TIPSActivity.mCam.release();
							TIPSActivity.flashonoff = false;
						}
						else{
							boolean hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
							if(hasFlash){
								TIPSActivity.mCam = Camera.open();
								if(TIPSActivity.mCam != null){
									p = TIPSActivity.mCam.getParameters();
									p.setFlashMode(Parameters.FLASH_MODE_TORCH);
									TIPSActivity.mCam.setParameters(p);
									// The camera gets a preview target so that startPreview can
									// run with torch mode set; the texture is never shown.
									mPreviewTexture = new SurfaceTexture(0);
					        		try{
					        			TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
					        		}catch(IOException ex){
					        			
					        		}
									TIPSActivity.mCam.startPreview();
									TIPSActivity.flashonoff = true;
								}
							}
						}
					}
				}
			}
		};
		gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);
		
        // For an edited line rmr and rmult both come from the "multip" extra, defaulting to 1.0.
        // Accept is then run with the focus on the code field: since no lookup happens in edit
        // mode, resp stays true and the flow goes straight to the quantity step.
        if(editsts.equals("true")){
        	textView9.setText(extras.getString("multip"));
        	rmr = getdvalue(textView9.getText().toString(),1.0);
        	rmult = getdvalue(textView5.getText().toString(),1.0);
        	// The line's own price is the reference for the lower and higher price checks.
        	poriginal = getdvalue(editText3.getText().toString(),0.00);
        	editText1.requestFocus();
        	OnClickBtnAccept(buttonaccept);
        }
    }
	
	/**
	 * Request code 0 is the barcode scanner started by OnClickBtnScan, and request code 1 is the
	 * item search started by OnClickBtnSearchrec1.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data){
		//Verificamos que el canal de envio de mensajes sea el de escaner codigos de barra
		if(reqCode == 0){
			if(data != null){
				// On these devices the scanner returns a list of maps in the "data" extra; the
				// loop keeps the VALUE and TYPE of the last entry only.
				if(Build.MANUFACTURER.equals("SUNMI")){
					Bundle bundle = data.getExtras();
			        ArrayList<HashMap<String, String>> result =
			            (ArrayList<HashMap<String, String>>) bundle.getSerializable("data");
			 
			        Iterator it = result.iterator();
			        while (it.hasNext()) {
			            HashMap<String, String> temp = (HashMap<String, String>) it.next();
			            contents = temp.get("VALUE");
			            format = temp.get("TYPE");
			        }					
				}
				else{
					//Obtenemos las variables pasadas en el objeto Intent
					contents = data.getStringExtra("SCAN_RESULT");
					format = data.getStringExtra("SCAN_RESULT_FORMAT");
				}
				// The scanned code is accepted at once; the lookup branch of Accept runs only if
				// the code field still holds the focus.
				editText1.setText(contents);
				OnClickBtnAccept(buttonaccept);
			}
			else{
				// A null result with RESULT_CANCELED shows the scan error and gives the keyboard
				// back to the user.
				if(resultCode == RESULT_CANCELED){
					Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
					InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); //oculta teclado
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		}
		
		// The search returns the chosen code in "codigo", or resultCode 1 with a text in
		// "mensaje"; either way the keyboard is shown again afterwards.
		if (reqCode == 1){
			if (resultCode == RESULT_OK) {
				//Obtenemos las variables pasadas en el objeto intent
				editText1.setText(data.getStringExtra("codigo"));
				OnClickBtnAccept(buttonaccept);
			}
			else{
				if(resultCode == 1){
					Toast.makeText(this, data.getStringExtra("mensaje"),Toast.LENGTH_LONG).show();
				}
			}
			InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	/**
	 * Both scanner paths use request code 0, which onActivityResult treats as a scan. Only the
	 * second path checks with isCallable that an activity can take the intent, and shows scanna if
	 * none can.
	 */
	public void OnClickBtnScan(View Button){
		if(Build.MANUFACTURER.equals("SUNMI")){
			Intent intent = new Intent("com.summi.scan");
			intent.setPackage("com.sunmi.sunmiqrcodescanner");
			startActivityForResult(intent, 0);
		}
		else{
			//Intent para iniciar la activity para escanear el codigo en la aplicacion BarcodeScanner
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			if (isCallable(intent)){
				//La invocamos con el metodo startActivityForResult
				startActivityForResult(intent, 0);
			}
			else{
				Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Runs one of three steps, chosen by focus. Code field: look up the item and reveal the rest
	 * of the form. Quantity field: check the multiplicity and fill in a price. Otherwise: check
	 * that the quantity and price are filled in, apply the zero, lower and higher price rules, and
	 * return the line.
	 */
	public void OnClickBtnAccept(View Button1){
		Boolean resp = true;
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		//Si editsts es false entonces sera solicitud normal / true edicion
		if ((editsts.equals("false")) && (editText1.hasFocus())){
			// The lookup leaves its data in rutinas_comunicacion, where regresa_valor reads it
			// below and where funpxmr and OnClickBtnChangep read the price fields later.
			resp = rutinas_comunicacion.postgetPrecio("http://" + pref.getString("server", "server.example:6002"),
					editText1.getText().toString(), pref.getBoolean("saleroutep26", true), db,
					pref.getString("phoneid", ""), true);
		}
		//Si el editText1 tiene el foco significa que se ha "cerrado" el product ID por lo tanto se toma
		//el accept como el enter para pasar a la cantidad
        if (editText1.hasFocus()){
			if (resp){
				if (editsts.equals("false")){
					textView4.setText(rutinas_comunicacion.descripcion);
					textView5.setText(rutinas_comunicacion.regresa_valor("mult"));
					textView9.setText(rutinas_comunicacion.regresa_valor("mult_art"));
					codigo = rutinas_comunicacion.regresa_valor("codigo");
					codsol = rutinas_comunicacion.regresa_valor("codsol");
					tax1 = getdvalue(rutinas_comunicacion.regresa_valor("imp1"),0.0);
					tax2 = getdvalue(rutinas_comunicacion.regresa_valor("imp2"),0.0);
					tax3 = getdvalue(rutinas_comunicacion.regresa_valor("imp3"),0.0);
					tax4 = getdvalue(rutinas_comunicacion.regresa_valor("imp4"),0.0);
					tax5 = getdvalue(rutinas_comunicacion.regresa_valor("imp5"),0.0);
					tax6 = getdvalue(rutinas_comunicacion.regresa_valor("imp6"),0.0);
					tax7 = getdvalue(rutinas_comunicacion.regresa_valor("imp7"),0.0);
					tax8 = getdvalue(rutinas_comunicacion.regresa_valor("imp8"),0.0);
					tax9 = getdvalue(rutinas_comunicacion.regresa_valor("imp9"),0.0);
					loc = rutinas_comunicacion.regresa_valor("loc");
					unidad = rutinas_comunicacion.regresa_valor("unidad");
					uvta = rutinas_comunicacion.regresa_valor("uvta");
					ltsts1 = checkint(rutinas_comunicacion.regresa_valor("tsts1"));
					ltsts2 = checkint(rutinas_comunicacion.regresa_valor("tsts2"));
					ltsts3 = checkint(rutinas_comunicacion.regresa_valor("tsts3"));
					ltsts4 = checkint(rutinas_comunicacion.regresa_valor("tsts4"));
					ltsts5 = checkint(rutinas_comunicacion.regresa_valor("tsts5"));
					ltsts6 = checkint(rutinas_comunicacion.regresa_valor("tsts6"));
					ltsts7 = checkint(rutinas_comunicacion.regresa_valor("tsts7"));
					ltsts8 = checkint(rutinas_comunicacion.regresa_valor("tsts8"));
					ltsts9 = checkint(rutinas_comunicacion.regresa_valor("tsts9"));
					lbanimps = checkint(rutinas_comunicacion.regresa_valor("ban_imps"));
					// Here a multiplier that won't parse becomes 0.0, while onCreate uses 1.0.
					rmult = getdvalue(textView5.getText().toString(),0.0);
					rmr = getdvalue(textView9.getText().toString(),1.0);
					//Si la multiplicidad menor es mayor a la multiplicidad o es cero se toma 1
					if(rmr > rmult || rmr == 0.00) rmr = 1.00;
					//Codigo para precio variable
					vrrup = new Double[5];
					// Each threshold that won't parse becomes 0.00.
					vrrup[0] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p1"),0.00);
					vrrup[1] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p2"),0.00);
					vrrup[2] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p3"),0.00);
					vrrup[3] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p4"),0.00);
					vrrup[4] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p5"),0.00);
					/*
					 * Si rslink es true entonces postInfoArt se enlazara a la preferencia srstore
					 * de otra forma a servsto
					 */
					String lstore;
					if(pref.getBoolean("rslink",true)){
						lstore = pref.getString("srstore","1");
					}
					else
						lstore = pref.getString("servsto","1");
					// The stock count is shown when postInfoArt succeeds, and "0,0" when it fails.
					if (rutinas_comunicacion.postInfoArt("http://"+pref.getString("server","server.example:6002"), lstore,
							editText1.getText().toString(), pref.getBoolean("saleroutep26", true), db,
							pref.getString("phoneid", ""))){
						textView11.setText(rutinas_comunicacion.regresa_valor("existencia"));
					}
					else textView11.setText("0,0");
				}
				//Logica para continuar
				linearLayout2.setVisibility(View.VISIBLE);
				linearLayout4.setVisibility(View.VISIBLE);
				linearLayout6.setVisibility(View.VISIBLE);
				linearLayout7.setVisibility(View.VISIBLE);
				// The code field and two buttons are locked once the code is accepted; cancel and
				// the final step enable them again.
				editText1.setEnabled(false);
				button1.setEnabled(false);
				button4.setEnabled(false);
				// An empty quantity starts at 1.
				if(editText2.getText().toString().equals("")) editText2.setText("1");
				InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); //oculta teclado
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				// Moving the focus to the quantity field is what makes the next Accept run the
				// quantity step.
				editText2.requestFocus();
			}
			else{
					// After a failed lookup the server message is shown and the form is cleared
					// back to code entry.
					Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
					textView4.setText("");
					textView5.setText("");
					editText2.setText("");
					editText1.setText("");
					editText1.requestFocus();
			}
        }
		else
			if(editText2.hasFocus()){
				// A quantity that won't parse counts as 1.0. With rmult 6, a quantity of 2 gives
				// cantsol 12, which is at least 6 and passes, while 0.5 gives 3, which is below 6
				// and is refused. With rmult 1 any quantity passes.
				itemqty = getdvalue(editText2.getText().toString(),1.0);
				cantsol = itemqty * rmult;
				if(rmult == 1.00 || cantsol >= rmult){
					// For an edited line the price from the extras is kept, and poriginal was set
					// from it in onCreate. Only a new line gets the computed price.
					if(editsts.equals("false")){
						poriginal = funpxmr();
						// Locale.US always gives a decimal point, which the Enter filter keeps and
						// getdvalue can parse; for example, 12.5 is shown as "12.50".
						editText3.setText(String.format(Locale.US, "%.2f", poriginal));
					}
					linearLayout5.setVisibility(View.VISIBLE);
					editText3.requestFocus();
					// The disabled price field cannot take the focus, so Accept takes it and the
					// next Accept reaches the final step.
					if(!editText3.isEnabled()) buttonaccept.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); //oculta teclado
				    // The keyboard is raised for the price only when editdocsp9, the preference
				    // that also enables button5, is on.
				    if(getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE).getBoolean("editdocsp9", true)) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
				else{
					Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show();
				}            
			}
			else
				if(!editText2.getText().toString().equals("") & !editText3.getText().toString().equals("")){
					// A zero price, "0" or "0.00" alike, is refused unless saleroutep23 allows
					// zero-price sales.
					if(getdvalue(editText3.getText().toString(),0.00) == 0 && !pref.getBoolean("saleroutep23", true)){
						Toast.makeText(this, R.string.errorvtaz, Toast.LENGTH_LONG).show();
					}
					else{
						// With saleroutep30 off, a price below the reference is refused. For
						// example, with poriginal 10.00, a price of 9.50 shows errordownp and the
						// screen stays open.
						if(!pref.getBoolean("saleroutep30", true) && getdvalue(editText3.getText().toString(),0.00) < poriginal){
							Toast.makeText(this, R.string.errordownp, Toast.LENGTH_LONG).show();
							
						}
						else{
							// With saleroutep31 off, a price above the reference is refused in the
							// same way.
							if(!pref.getBoolean("saleroutep31", true) && getdvalue(editText3.getText().toString(),0.00) > poriginal){
								Toast.makeText(this, R.string.errorupp, Toast.LENGTH_LONG).show();
								
							}
							else{
								linearLayout2.setVisibility(View.INVISIBLE);
								linearLayout4.setVisibility(View.INVISIBLE);
								linearLayout5.setVisibility(View.INVISIBLE);
								linearLayout6.setVisibility(View.INVISIBLE);
								linearLayout7.setVisibility(View.INVISIBLE);
								// Quantity and multiplier are sent as strings and the price as the
								// text typed. The key "lbanimps" differs from the key "banimps"
								// that onCreate reads.
								Intent i = new Intent();
								i.putExtra("codsol", codsol);
								i.putExtra("cantidad", Double.toString(itemqty));
								i.putExtra("mult", Double.toString(rmult));
								i.putExtra("descripcion", textView4.getText().toString());
								i.putExtra("preciou", editText3.getText().toString());
								i.putExtra("codigo", codigo);
								i.putExtra("tax1", tax1);
								i.putExtra("tax2", tax2);
								i.putExtra("tax3", tax3);
								i.putExtra("tax4", tax4);
								i.putExtra("tax5", tax5);
								i.putExtra("tax6", tax6);
								i.putExtra("tax7", tax7);
								i.putExtra("tax8", tax8);
								i.putExtra("tax9", tax9);
								i.putExtra("loc", loc);
								i.putExtra("unidad", unidad);
								i.putExtra("uvta", uvta);
								i.putExtra("tsts1", ltsts1);
								i.putExtra("tsts2", ltsts2);
								i.putExtra("tsts3", ltsts3);
								i.putExtra("tsts4", ltsts4);
								i.putExtra("tsts5", ltsts5);
								i.putExtra("tsts6", ltsts6);
								i.putExtra("tsts7", ltsts7);
								i.putExtra("tsts8", ltsts8);
								i.putExtra("tsts9", ltsts9);
								i.putExtra("lbanimps", lbanimps);
								InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
    							imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0); //oculta teclado
								// The working values are reset and the code controls unlocked
								// before the activity finishes.
								rmult = 0.00;
								rmr = 1.00;
								cantsol = 0.00;
								itemqty = 0.00;
								runitp = 0.00;
								cantsol = 0.00;
					        	editText1.setEnabled(true);
					        	button1.setEnabled(true);
					        	button4.setEnabled(true);
					        	// RESULT_OK with this intent hands the finished line to the
					        	// caller.
					        	setResult(RESULT_OK, i);
					        	finish();
							}
						}
					}
				}
				else{
					Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show();
				}    	
	}
	
	/**
	 * The calculator package name comes from the calcpack preference. getLaunchIntentForPackage
	 * returns null when that package has no launch activity, and that case shows the same calcna
	 * message as an intent that isCallable rejects.
	 */
	public void onClickCalc(View v){
		Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack","uk.co.nickfines.RealCalc"));
		if(LaunchIntent != null){
			if (isCallable(LaunchIntent)){
				InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); //oculta teclado
				startActivity(LaunchIntent);				
			}	
			else{
				Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
			}
		}
		else{
			Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * True when at least one activity matches the intent as a default handler; startActivity would
	 * fail if none did.
	 */
	public boolean isCallable(Intent intent){
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * For a new line, cancel clears the form back to code entry and keeps the screen open. For an
	 * edited line it finishes without calling setResult, so the caller gets RESULT_CANCELED.
	 */
	public void onClickBtnCancel1(View v){
		if(editsts.equals("false")){
			InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); //oculta teclado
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
		}
		else{
			finish();            
		}
	}

	//Procedimiento para obtener el precio unitario del articulo segun el indice de precio
	public Double funpxmr(){
		//Si el precio recibido no es numerico el valor de runitp se iguala a 0.00
		Integer cpi = 0;
		// pref is reassigned to the same preferences file that onCreate loaded.
		pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		//Si cpindex tiene valor y es diferente de "-1" se usa ese indice
		if(cpindex != null && !cpindex.equals("-1"))
			cpi = Integer.parseInt(cpindex);
		else
			//De otro modo se toma el precio por rangos o el preespecificado en las preferencias
			if(pref.getBoolean("saleroutep25",false)){
				//Variable para precios por rangos
				//itemqty contiene la cantidad del articulo
				//rmult la multiplicidad
				Double cantidadn = itemqty * rmult;
				for(cpi = 0;cpi < 5;cpi++){
					if(cantidadn < vrrup[cpi])
						break;
				}
				// The loop leaves cpi at 5 when no threshold is above the quantity, which is
				// outside the five price slots.
				if(cpi >= 5){
					cpi = Integer.parseInt(pref.getString("preciodf1", "0").toString());
				}
			}
			else{
				cpi = Integer.parseInt(pref.getString("preciodf1", "0").toString());
			}
		// Each index reads its own price field, or "0" when that slot's saleroutep preference is
		// off. An index outside 0 to 4 leaves preca as it was.
		switch (cpi){
			case 0:
				if(pref.getBoolean("saleroutep18",true)){
					preca = rutinas_comunicacion.regresa_valor("precio1").trim();					
				}
				else preca = "0";
			break;
			case 1:
				if(pref.getBoolean("saleroutep19",true)){
					preca = rutinas_comunicacion.regresa_valor("precio2").trim();					
				}
				else preca = "0";
			break;
			case 2:
				if(pref.getBoolean("saleroutep20",true)){
					preca = rutinas_comunicacion.regresa_valor("precio3").trim();					
				}
				else preca = "0";
			break;
			case 3:
				if(pref.getBoolean("saleroutep21",true)){
					preca = rutinas_comunicacion.regresa_valor("precio4").trim();					
				}
				else preca = "0";
			break;
			case 4:
				if(pref.getBoolean("saleroutep22",true)){
					preca = rutinas_comunicacion.regresa_valor("precio5").trim();					
				}
				else preca = "0";
			break;							
		}
		try{
			// Price text that won't parse gives 0.0, which the zero price rule in Accept may then
			// refuse.
			runitp = new Double(preca);
		}catch(NumberFormatException nfe){
			runitp = 0.0;
			System.out.println("Nfe:"+nfe.getMessage());
		};
		return runitp;
	}
	
	//Procedimiento para cambiar el precio
	public void OnClickBtnChangep(View button){
		String pricea = "";
		if(prind < 4) prind = prind + 1;
		else prind = 0;
		switch (prind){
		case 0:
			if(pref.getBoolean("saleroutep18",true)){
				pricea = rutinas_comunicacion.regresa_valor("precio1").trim();
			}
			else pricea="0";
			break;
		case 1:
			if(pref.getBoolean("saleroutep19",true)){
				pricea = rutinas_comunicacion.regresa_valor("precio2").trim();
			}
			else pricea="0";
			break;
		case 2:
			if(pref.getBoolean("saleroutep20",true)){
				pricea = rutinas_comunicacion.regresa_valor("precio3").trim();
			}
			else pricea="0";
			break;
		case 3:
			if(pref.getBoolean("saleroutep21",true)){
				pricea = rutinas_comunicacion.regresa_valor("precio4").trim();
			}
			else pricea="0";
			break;
		case 4:
			if(pref.getBoolean("saleroutep22",true)){
				pricea = rutinas_comunicacion.regresa_valor("precio5").trim();
			}
			else pricea="0";
			break;							
		}
		editText3.setText(pricea);
		poriginal = getdvalue(pricea,0.00);
		textView6.setText((this.getResources().getText(R.string.pricelabel)).toString() + (prind + 1) + ":");
	}
	
	/**
	 * The search window's display options are set as static fields before it starts. Its result
	 * comes back under request code 1. It gets cpindexfijo, the index the caller first sent,
	 * together with the default index from preciodf1.
	 */
	public void OnClickBtnSearchrec1(View button){
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		VentanaBuscar.shorttap = pref.getBoolean("saleroutep13", true);
		VentanaBuscar.f11showprice = pref.getBoolean("saleroutep14", true);
		VentanaBuscar.f11showinv = pref.getBoolean("saleroutep15", true);
		VentanaBuscar.f11showmr = pref.getBoolean("saleroutep17", false);
		InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); //oculta teclado
		Intent i3= new Intent(this,VentanaBuscar.class);
		i3.putExtra("host","http://" + pref.getString("server", "server.example:6002"));
		i3.putExtra("consulta",editText1.getText().toString());
		i3.putExtra("onl",online);
		/*
		 * noprecio contiene el indice de precio recibido originalmente
		 */
		i3.putExtra("noprecio",cpindexfijo);
		/*
		 * preciodt contiene el precio prestablecido que es seleccionado en las
		 * preferencias.
		 */
		i3.putExtra("preciodt",pref.getString("preciodf1", "0").toString());
		startActivityForResult(i3,1);		
	}
	
	/**
	 * Returns def for text that won't parse; a comma decimal such as "12,5" is not accepted by
	 * parseDouble and also gives def.
	 */
	public Double getdvalue(String val, Double def){
		Double resp = 0.00;
		try {
			resp = Double.parseDouble(val);
		} catch (NumberFormatException e) {
			resp = def;
		}
		return resp;
	}
	
	/**
	 * A comma becomes a dot before parseInt, so "3" gives 3, but "3,0" becomes "3.0", which
	 * parseInt rejects, and gives 0.
	 */
	public int checkint(String myns){
		myns = myns.replace(',', '.');
		int myNum = 0;
	    try {
	        myNum = Integer.parseInt(myns);
	    } catch(NumberFormatException nfe) {
	        myNum = 0; 
	    }
        return myNum;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menusroute, menu);
		return true;
	}
	
	/**
	 * Returns false for every item after handling it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.acercaDe:
			Intent i= new Intent(this,AcercaDe.class);
			startActivity(i);
			break;
		case R.id.network:
			Intent i3= new Intent(this,NetPrefs.class);
			startActivity(i3);
			break;
		case R.id.calculator:
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack","uk.co.nickfines.RealCalc"));
			if(LaunchIntent != null){
				if (isCallable(LaunchIntent)){
					InputMethodManager imm = (InputMethodManager)(this.getSystemService(SanDocGralnewitem_ant.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); //oculta teclado
					startActivity(LaunchIntent);
				}
				else{
					Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
			}
			break;
		// Toggles the same shared torch state as the "light" gesture in onCreate, with the same
		// open, configure and preview steps.
		case R.id.flashlight:
			if(TIPSActivity.flashonoff){
				TIPSActivity.mCam.release();
				TIPSActivity.flashonoff = false;
			}
			else{
				boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				if(hasFlash){
					TIPSActivity.mCam = Camera.open();
					if(TIPSActivity.mCam != null){
						p = TIPSActivity.mCam.getParameters();
						p.setFlashMode(Parameters.FLASH_MODE_TORCH);
						TIPSActivity.mCam.setParameters(p);
						mPreviewTexture = new SurfaceTexture(0);
		        		try{
		        			TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
		        		}catch(IOException ex){
		        			
		        		}
						TIPSActivity.mCam.startPreview();
						TIPSActivity.flashonoff = true;
					}
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
}
