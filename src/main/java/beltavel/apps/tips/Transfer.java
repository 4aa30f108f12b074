/*
 * Runs a transfer screen that builds a list of items to move between two stores, then sends it to
 * a server or prints it. An item is added in two steps through the accept handler. First a code is
 * typed, scanned or picked from a search screen and looked up on the server, and the found
 * description and multiplier are shown. Then a quantity is accepted and a row goes into the local
 * database table read by getAllItemsStoTransf. The shared cursor lc, the flags canti and shlist,
 * and static flags on other screens carry state between handlers. Sending, printing and erasing
 * all read that same local table.
 */
package beltavel.apps.tips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The layout wires its buttons by name to the public OnClickBtn/onClickBtn handlers, and all of
 * them share the fields below, reopening and closing db around each use.
 */
public class Transfer extends Activity {
	/**
	 * Cursor over the local transfer rows, reassigned by every handler that reloads the list; the
	 * adapter and the long-click delete read through it.
	 */
	Cursor lc;
	EditText editText1;
	EditText editText2;
	EditText editCode1;
	EditText editTextquantity;
	TextView textView2;
	TextView textView4;
	TextView textView6;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	View linearLayout1;
	View linearLayout2;
	View linearLayout3;
	View linearLayout6;
	View linearLayout8;
	View linearLayout9;
	Button buttonaccept;
	Button buttonscan;
	Button buttonsearch;
	public String multiplier;
	GestureOverlayView gestureOverlayView1;
	ListView listView1;
	/**
	 * Set by onClickBtnqty when a quantity was taken from the code field, so the automatic accept
	 * after a lookup keeps that quantity instead of resetting it to 1; cleared at the start of
	 * every quantity accept.
	 */
	public Boolean canti=false;
	/**
	 * True while the entry panels are shown and false while the list is shown; onClickBtnshowl
	 * flips it, and erase and send set it back to true.
	 */
	public Boolean shlist=true;
	Camera.Parameters p;
	private GestureLibrary gestureLib;
	public String contents;
    private SimpleCursorAdapter transadapter;
	private Print mprint = new Print();
    PrintDoc mprintdoc=new PrintDoc();
	/**
	 * Static flag other screens can read to tell whether this screen is the active one; onCreate
	 * sets it true and a confirmed back press sets it false.
	 */
	public static Boolean active10=true;
	public String format; 
	SurfaceTexture mPreviewTexture; 
	AlertDialog alertDialog2;
	SharedPreferences pref;
	MediaPlayer mp;
	String canvasprintant="";
	String canvasprint="";
	DBAdapter db = new DBAdapter(this);
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	/**
	 * Formatter for printed quantities; onCreate fixes it to exactly two decimals, so 3 prints as
	 * "3.00" and 2.5 as "2.50".
	 */
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);


	/**
	 * Builds the screen: the title shows the server name when transfp05 is on and an offline label
	 * otherwise, and this screen's own active flag is set while the other screens' flags are
	 * cleared. The origin and destination stores are loaded from preferences, with defaults "1"
	 * and "2", and can be locked. The key listener, list adapter, long-click delete, gesture torch
	 * toggle and beep player are then set up.
	 */
	@SuppressLint("InlinedApi")	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.transfer);
		pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		if(pref.getBoolean("transfp05",true)){
			setTitle(NetPrefs.servertitle);
		}else{
			setTitle(getResources().getText(R.string.offline).toString());
		}
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		// Only one screen's static active flag stays true at a time; this one claims it and turns
		// off the rest.
		Iteminfo.active1=false;
		Physicalinventry.active2=false;
		Priceaudit.active3=false;
		Mreception.active4=false;
		Ordersruta.active5=false;
		CustInfo.active6=false;
		Rload.active7=false;
		Saleroute1.active8=false;
		RouteClose.active9=false;
		Posruta.active11=false;
		Vtaruta.active12=false;
		SendOrders.active13=false;
		Showorder.active14=false;
		EditSanDocs.active15=false;
		active10=true;

		editCode1 = (EditText) findViewById(R.id.editCode1);
		editTextquantity = (EditText) findViewById(R.id.editTextquantity);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView6 = (TextView) findViewById(R.id.textView6);
		linearLayout1 = findViewById(R.id.linearLayout1);
		linearLayout2 = findViewById(R.id.linearLayout2);
		linearLayout3 = findViewById(R.id.linearLayout3);
		linearLayout6 = findViewById(R.id.linearLayout6);
		linearLayout8 = findViewById(R.id.linearLayout8);
		linearLayout9 = findViewById(R.id.linearLayout9);
		buttonaccept = (Button) findViewById(R.id.buttonaccept);
		buttonscan = (Button) findViewById(R.id.buttonscan);
		buttonsearch = (Button) findViewById(R.id.buttonsearch);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		button5 = (Button) findViewById(R.id.button5);
		listView1 = (ListView) findViewById(R.id.listView1);
		gestureOverlayView1 =  (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		// editText1 is printed as the origin store and editText2 as the destination; transfp03 and
		// transfp04 decide whether the user may edit them.
		editText1.setText(pref.getString("transfp01","1"));
		editText2.setText(pref.getString("transfp02","2"));
		editText1.setEnabled(pref.getBoolean("transfp03",true));
		editText2.setEnabled(pref.getBoolean("transfp04",true));
		editTextquantity.setText("1");
				
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		// One listener serves all four inputs, so pressing Enter in any of them runs the same
		// accept step, which then branches on which field holds focus.
		OnKeyListener ok1=new OnKeyListener() {
	    	@Override
	    	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    		// Acts only on key release, so one Enter press triggers a single accept and not a
	    		// second one on key down. The stripping keeps only letters, digits and underscore,
	    		// so "12-34" becomes "1234"; the quantity keeps its digits and decimal point.
	    		if (event.getAction()==KeyEvent.ACTION_UP){
	    			if(keyCode==KeyEvent.KEYCODE_ENTER){
	    				// strip non-word characters from all inputs before accepting
	    				editText1.setText(editText1.getText().toString().replaceAll("\\W",""));
	    				editText2.setText(editText2.getText().toString().replaceAll("\\W",""));
	    				editCode1.setText(editCode1.getText().toString().replaceAll("\\W",""));
						editTextquantity.setText(editTextquantity.getText().toString().replaceAll("[^0-9.]",""));
		    			OnClickBtnAccept(buttonaccept);
		    			return true;
	    			}
	    		}
	    		return false;
	    	}
	      	};

		// The cursor is still null here, so the list starts empty until onClickBtnshowl or a
		// delete supplies a cursor.
		transadapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.auxtransfer, lc,
    		new String[] {"consec","codigo","cantidad","descripcion"},
    		new int[] {R.id.textView4,R.id.textView1,R.id.textView2,R.id.textView3}, 0);
		listView1.setAdapter(transadapter);

    	final AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this); 
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()	{
		    public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)	{	
				// ListView Clicked item index
		    	final long recpos=id;
				alertdialog1.setMessage(R.string.deleteitem)

		    	.setCancelable(false)
		    	.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			Transfer.this.db.open();
		    			// After the delete, the list is reloaded and the adapter's cursor swapped
		    			// so the removed row disappears at once.
		    			Transfer.this.db.deleteItemrStrTra(recpos);
		    			Transfer.this.lc=Transfer.this.db.getAllItemsStoTransf();
		    			Transfer.this.transadapter.changeCursor(Transfer.this.lc);
		    			Transfer.this.transadapter.notifyDataSetChanged();
		    			Transfer.this.db.close();
		    		}
		    	})
		    	.setNegativeButton(R.string.nom, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			dialog.cancel();
		    		}
		    	});
		    	AlertDialog alert1 = alertdialog1.create();
		    	alert1.show();
	
		    	return true;
		    }
		});		
		// The screen cannot run without its gesture library, so a failed load finishes the
		// activity.
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!gestureLib.load()) {
			finish();
		}
		// Only the best match is used, and only if its name is "light" and its score is above 1.0;
		// any other gesture does nothing.
		OnGesturePerformedListener handleGestureListener = new OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView oView, Gesture gesture) {
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				// We want at least one prediction
				if (predictions.size() > 0) {
					Prediction prediction = predictions.get(0);
					// We want at least some confidence in the result
					if (prediction.score > 1.0) 
						if (prediction.name.equals("light")){
							// Torch state lives in static fields on TIPSActivity, so turning it on
							// here and off from the menu, or from another screen, acts on the same
							// camera.
							if(TIPSActivity.flashonoff){
								//turn off flash
								TIPSActivity.mCam.release();
								TIPSActivity.flashonoff=false;
							}else {
								//turn on flash
								boolean hasFlash = getApplicationContext().getPackageManager()
										.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH); 
								if (hasFlash) { 
									// Camera.open returns the camera, which is then held until the
									// torch is turned off by release.
									TIPSActivity.mCam = Camera.open(); 
									if(TIPSActivity.mCam!=null){
										p = TIPSActivity.mCam.getParameters();
										p.setFlashMode(Parameters.FLASH_MODE_TORCH);
										TIPSActivity.mCam.setParameters(p); 
										// The preview needs a target surface, so a SurfaceTexture
										// is attached before startPreview; an IOException from
										// attaching is ignored and the preview is started anyway.
										mPreviewTexture = new SurfaceTexture(0); 
										try {			  
											TIPSActivity.mCam.setPreviewTexture(mPreviewTexture); 
										} catch (IOException ex) { 
											// Ignore 
										} 
										TIPSActivity.mCam.startPreview(); 
										TIPSActivity.flashonoff=true;
									}
								} 									
								
							}
						}
					}
				}	
		};
		gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);
		// The completion listener is attached to this first player only; plays() later replaces mp
		// with new players.
		mp = MediaPlayer.create(this, R.raw.beep8);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
			@Override
			public void onCompletion(MediaPlayer arg0) {
				mp.stop();
			}
		});	
		// Enter in the code field runs the lookup step, while Enter in the quantity or store
		// fields runs the insert step, since accept branches on whether the code field has focus.
		editCode1.setOnKeyListener(ok1);
		editTextquantity.setOnKeyListener(ok1);
		editText1.setOnKeyListener(ok1);
		editText2.setOnKeyListener(ok1);

	}

	/**
	 * Handles three request codes: 0 is the barcode scanner, 1 is the item search screen, and 2 is
	 * the preferences screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 0) {
			     if (intent != null) {
			    	// On devices whose manufacturer is "SUNMI", the scanner returns a list of
			    	// maps; the loop overwrites contents and format each time, so the last entry
			    	// wins.
			    	if(Build.MANUFACTURER.equals("SUNMI")){
				    	final ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) intent.getExtras().getSerializable("data");
							for (HashMap<String, String> hashMap : result) {
								contents = hashMap.get("VALUE");
								format = hashMap.get("TYPE");
							}
			    	}else{		
			    		contents = intent.getStringExtra("SCAN_RESULT");
			    		format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			    	}
					// The scanned code goes into the code field and accept is called at once,
					// which performs the lookup when the code field has focus.
					editCode1.setText(contents);
      		        OnClickBtnAccept(buttonaccept);
			     } else if (resultCode == RESULT_CANCELED) {
			    	 Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
	 					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 						imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
 						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);			     
			     }
		}
		// The search screen returns the chosen code under "codigo" and is then accepted the same
		// way as a scan. A result code of 1 carries an error text under "mensaje".
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				editCode1.setText(intent.getStringExtra("codigo"));
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				OnClickBtnAccept(buttonaccept);
			}else {
				if (resultCode == 1) {
					Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
		// Settings may have changed transfp05, so the title is worked out again with the same rule
		// used in onCreate.
		if (requestCode == 2) {
			pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
			if(pref.getBoolean("transfp05",true)){
				setTitle(NetPrefs.servertitle);
			}else{
				setTitle(getResources().getText(R.string.offline).toString());
			}
		}

	}

	/**
	 * Both branches use request code 0 so onActivityResult treats their results the same. Only the
	 * generic path first checks that a scanner activity can be resolved, and shows a toast when
	 * none is installed.
	 */
	public void OnClickBtnScan (View Button){
		if(Build.MANUFACTURER.equals("SUNMI")){
			Intent intent1 = new Intent("com.summi.scan");
			intent1.setPackage("com.sunmi.sunmiqrcodescanner");  
			startActivityForResult(intent1, 0);					
		}else{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			if(isCallable(intent)){
				startActivityForResult(intent, 0);	 
			}else{
				Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();   
			}
		}
	}

	/**
	 * Two-phase accept chosen by focus. While the code field has focus, the code is looked up;
	 * otherwise the quantity is checked and a row is stored.
	 */
	public void OnClickBtnAccept (View Button1){
		String lstore;
		pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// The store used for the lookup comes from physinstore when phlink is on and from servsto
		// otherwise, both defaulting to "1".
		if (pref.getBoolean("phlink",true))
			lstore=pref.getString("physinstore","1");
		else
			lstore=pref.getString("servsto","1");
		if (editCode1.hasFocus()){
			// The lookup result fills static fields on rutinas_comunicacion (descripcion, mensaje
			// and values read by regresa_valor), which the insert step reads later, so the insert
			// relies on the last successful lookup.
			if (rutinas_comunicacion.postConsultaInvFis("http://"+pref.getString("server","server.example:6002"),lstore,editCode1.getText().toString(),pref.getBoolean("transfp05",true),db,pref.getString("phoneid",""))){ 
				// On success, code entry is locked and the quantity panel is shown, so the next
				// accept takes the insert branch.
				linearLayout6.setVisibility(View.VISIBLE);
				linearLayout3.setVisibility(View.VISIBLE);
				editCode1.setEnabled(false);
				buttonscan.setEnabled(false);
				buttonsearch.setEnabled(false);
				textView4.setText(rutinas_comunicacion.descripcion);
				textView6.setText(getResources().getText(R.string.labelmult)+" "+rutinas_comunicacion.regresa_valor("mult"));
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
				pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
				editTextquantity.requestFocus();
				// When transfp06 is off, the quantity prompt is skipped. Focus has just moved to
				// the quantity field, so this recursive call inserts at once, with quantity 1
				// unless canti kept a quantity from onClickBtnqty.
				if (!pref.getBoolean("transfp06",true)){
					if (!canti) editTextquantity.setText("1");
					OnClickBtnAccept(buttonaccept);
				}
			}else{
				// A failed lookup plays the error beep, shows the server message, and resets the
				// code, quantity and multiplier so the user starts over.
				plays(R.raw.beep10);
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				editTextquantity.setText("1");
				textView6.setText("");
				editCode1.setText("");
				editCode1.requestFocus();
			}
		}else {
			// The field canti is cleared here, and the local String canti declared next shadows it
			// for the rest of this block.
			canti=false;
			String canti=editTextquantity.getText().toString().trim();
			// A row is stored only with a non-blank quantity that checkqty accepts, a non-blank code
			// and a looked-up item (quantity panel shown). A quantity of "100000" or "abc" fails, and
			// no row is added.
			if (!canti.equals("")&&checkqty(canti)&&!editCode1.getText().toString().trim().equals("")&&linearLayout3.getVisibility()==View.VISIBLE){
				plays(R.raw.beep8);
				db.open();
				lc=db.getAllItemsStoTransf();
				// Rows are numbered by the current count plus one, so with 3 stored rows the new
				// one gets consec 4.
				int reccount = lc.getCount()+1;
				// Stores the server code, the typed code, the shown description, and the quantity
				// and multiplier parsed with chkd, which reads "2,5" as 2.5 and anything
				// unparsable as 0.
				db.insertItemStotransfer(reccount, rutinas_comunicacion.regresa_valor("codigo"), editCode1.getText().toString(), textView4.getText().toString(), chkd(editTextquantity.getText().toString()), chkd(rutinas_comunicacion.regresa_valor("mult")));
				db.close();
				linearLayout3.setVisibility(View.GONE);
				linearLayout6.setVisibility(View.GONE);
				buttonscan.setEnabled(true);
				buttonsearch.setEnabled(true);
				editTextquantity.setText("1");
				textView4.setText("");
				textView6.setText("");
				editCode1.setText("");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				editCode1.setEnabled(true);
				editCode1.requestFocus();}
				else Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG).show();
			editCode1.setEnabled(true);			  
		}
	}

	/**
	 * Abandons the item after a lookup and returns to the code-entry state without storing a row.
	 */
	public void onClickBtnCancel(View v) {
		linearLayout3.setVisibility(View.GONE);
		linearLayout6.setVisibility(View.GONE);
		buttonscan.setEnabled(true);
		buttonsearch.setEnabled(true);
		editCode1.setEnabled(true);
		editCode1.setText("");
		editTextquantity.setText("1");
		textView4.setText("");
		textView6.setText("");
		editCode1.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Lets the user type a quantity into the code field and move it to the quantity field. For
	 * example, "3" becomes quantity 3 with canti set, while "0" or "x" shows the quantity error.
	 * The code field is cleared either way.
	 */
	public void onClickBtnqty(View v) {
		if (!editCode1.getText().toString().equals("")&&getdvalue(editCode1.getText().toString(),0.0)!=0){
		editTextquantity.setText(editCode1.getText());
		canti=true;}
		else Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG).show();
		editCode1.setText("");
		editCode1.requestFocus();
	}
	
	/**
	 * The database stays open while the confirmation dialog is up, and both dialog buttons close
	 * it. With no rows, only a toast is shown.
	 */
	public void onClickBtnEraList(View v) {
		db.open();
		lc=db.getAllItemsStoTransf();
		if (lc.getCount()!=0){
			final AlertDialog.Builder adb = new AlertDialog.Builder(this); 
			adb.setMessage(R.string.confirmdel)
			.setTitle(R.string.eraselist)
			.setCancelable(false)
			.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// After all rows are deleted, the layout returns to the entry state and the
					// list buttons are disabled, just as after a successful send.
					db.deleteAllStoTrans();
					db.close();
					linearLayout1.setVisibility(View.VISIBLE);
					linearLayout2.setVisibility(View.VISIBLE);
					linearLayout3.setVisibility(View.GONE);
					linearLayout6.setVisibility(View.VISIBLE);
					linearLayout8.setVisibility(View.GONE);
					linearLayout9.setVisibility(View.VISIBLE);
					listView1.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
								button3.setEnabled(false);
								button4.setEnabled(false);
								button5.setEnabled(false);
								shlist=true;
					editCode1.requestFocus();
				}
			})
			.setNegativeButton(R.string.nom, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					db.close();
					dialog.cancel();
				}
			});
			alertDialog2 = adb.create();
			alertDialog2.show();
		}
		else {Toast.makeText(this,R.string.norecordsf, Toast.LENGTH_LONG).show();}
	}

	/**
	 * Toggles between entry mode and list mode. Showing the list reloads the rows, builds a new
	 * adapter over them and enables the list buttons; hiding it restores the entry panels.
	 */
	public void onClickBtnshowl(View v) {
		
		if(shlist){
		db.open();
		lc=db.getAllItemsStoTransf();
		if (lc!=null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
			linearLayout1.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.GONE);
			linearLayout6.setVisibility(View.GONE);
			linearLayout8.setVisibility(View.VISIBLE);
			linearLayout9.setVisibility(View.GONE);
			listView1.setVisibility(View.VISIBLE);
			// Clearing shlist makes the next press take the else branch and return to entry mode.
			shlist=false;
						button3.setEnabled(true);
						button4.setEnabled(true);
						button5.setEnabled(true);
			 transadapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.auxtransfer, lc,
		    		new String[] {"consec","codigo","cantidad","descripcion"},
		    		new int[] {R.id.textView4,R.id.textView1,R.id.textView2,R.id.textView3}, 0);
				listView1.setAdapter(transadapter);
		}else{
			Toast.makeText(this,R.string.norecordsf, Toast.LENGTH_LONG).show();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		db.close();}
		else{
			// Return to entry mode; this must match the layout set after erase and send, because
			// all three set shlist back to true.
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.VISIBLE);
			linearLayout3.setVisibility(View.GONE);
			linearLayout6.setVisibility(View.VISIBLE);
			linearLayout8.setVisibility(View.GONE);
			linearLayout9.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						button3.setEnabled(false);
						button4.setEnabled(false);
						button5.setEnabled(false);
			shlist=true;
			editCode1.requestFocus();
		}

	}
	
	/**
	 * Sends every stored row as one XML document. The list is cleared only when the post succeeds
	 * or there was nothing to send; on failure the rows stay for another try.
	 */
	public void onClickBtnsendl(View v) {
		Boolean error=false;
		db.open();
		lc=db.getAllItemsStoTransf();
		if (lc.getCount()>0){
			pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
			// editText2 goes into the tiendad attribute and editText1 into tiendao.
			String dstore=editText2.getText().toString();
			String ostore=editText1.getText().toString();
			// The result has the form <CargaRuta tiendao="1" tiendad="2"> followed by one Registro
			// per row and a closing tag.
			String xml="<CargaRuta tiendao=\""+ostore+"\" tiendad=\""+dstore+"\">";
			// The loop reads the current row and then advances, so it relies on
			// getAllItemsStoTransf returning the cursor already on its first row.
			for(int i=0;i<lc.getCount();i++){
				// Each Registro sends codigosol as codigo, together with cantidad and multi, and a
				// fixed importe of 0.
				xml=xml+"<Registro><codigo>"+lc.getString(lc.getColumnIndex("codigosol"))+"</codigo><cantidad>"+lc.getString(lc.getColumnIndex("cantidad"))+"</cantidad><mult>"+lc.getString(lc.getColumnIndex("multi"))+"</mult><importe>0</importe></Registro>";
				lc.moveToNext();
			}
			xml=xml+"</CargaRuta>";
			// The post sets rutinas_comunicacion.mensaje whatever the outcome, so the same toast
			// is shown on success and failure; only error differs.
			if(rutinas_comunicacion.postGral("http://"+pref.getString("server","server.example:6002"),"CargaRuta", xml, pref.getString("phoneid",""),true)){	
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();  
			}else{
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				error=true;
			}  
		}else {Toast.makeText(this,R.string.norecordsf, Toast.LENGTH_LONG).show();}
		editCode1.setText("");
		editTextquantity.setText("1");
		// error stays false both when the post succeeds and when the list is empty, so in both
		// cases the table is cleared and the entry layout restored.
		if (!error){
			db.deleteAllStoTrans();
			db.close();
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.VISIBLE);
			linearLayout3.setVisibility(View.GONE);
			linearLayout6.setVisibility(View.VISIBLE);
			linearLayout8.setVisibility(View.GONE);
			linearLayout9.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						button3.setEnabled(false);
						button4.setEnabled(false);
						button5.setEnabled(false);
			shlist=true;
			editCode1.requestFocus();
		}
		db.close();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	
	/**
	 * Prints the stored rows through the shared Print and PrintDoc helpers: a header, a title, the
	 * current date and time, then column headings, one line per row plus its description, the
	 * origin and destination stores, a footer and a paper cut, then sends it to the printer.
	 */
	public void onClickBtnprintl(View v) {
		db.open();
		lc=db.getAllItemsStoTransf();
		if (lc.getCount()>0){
			pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
			mprintdoc.AddHeader(pref,true);
			mprint.addtext(1,getResources().getText(R.string.listtransf).toString());
		    mprintdoc.PrintSep();
		    mprint.addtext(0,"FECHA / HORA: "+ DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
		    mprintdoc.PrintSep();
			// Headings exist only for printer widths of 48, 42 and 40 columns; any other width
			// prints no heading lines.
			switch(TIPSActivity.pcolumns){
		    case 48:
			    mprint.addtext(1," NO.                CODIGO               CANT.");
			    mprint.addtext(1," DESCRIPCION                                  ");
				break;
		    case 42:
			    mprint.addtext(1," NO.          CODIGO               CANT.");
			    mprint.addtext(1," DESCRIPCION                            ");
				break;
			case 40:
				mprint.addtext(1," NO.        CODIGO               CANT.");
				mprint.addtext(1," DESCRIPCION                          ");
				break;
				}
		    mprintdoc.PrintSep();
		    String linea = "";
			String aux2 = "";
			String aux1 = "";
			Double tempd;
			// Each line right-aligns consec, codigo and quantity in fixed-width space fields whose
			// size depends on the printer width.
			for (int i=0;i<lc.getCount();i++){
				aux2="";aux1="";linea="";
		    	switch(TIPSActivity.pcolumns){
		    	case 48:
		    		aux2="          ";
					break;
		    	case 42:
		    		aux2="        ";
					break;
				case 40:
					aux2="        ";
					break;
					}
		    	aux1=lc.getString(lc.getColumnIndex("consec"));
		    	// Right-aligns by cutting the blank field down and appending the value. At width
		    	// 48, consec "7" keeps 9 of the 10 spaces and adds "7", giving a 10-character
		    	// field. A value longer than its field, or any value at a width with no field, is
		    	// printed whole with no blanks.
		    	aux2=aux2.substring(0, Math.max(0, aux2.length()-aux1.length())).concat(aux1);
            	linea=linea+aux2+" ";
		    	switch(TIPSActivity.pcolumns){
		    	case 48:
		    		aux2="                    ";
					break;
		    	case 42:
		    		aux2="                ";
					break;
				case 40:
					aux2="              ";
					break;
					}
            	aux1=lc.getString(lc.getColumnIndex("codigo"));            		
            	// Same alignment for the code. At width 40, a 6-character code is placed after 8
            	// spaces in a 14-character field.
            	aux2=aux2.substring(0, Math.max(0, aux2.length()-aux1.length())).concat(aux1);
            	linea=linea+aux2+" ";
                // The quantity field is always 16 characters wide, whatever the printer width.
                aux2="                ";
            	tempd=lc.getDouble(lc.getColumnIndex("cantidad"));            	
            	// Uses the two-decimal formatter, so a quantity of 12 prints as "12.00",
            	// right-aligned in the 16-character field.
            	aux1=nfnum.format(tempd);
            	aux2=aux2.substring(0, aux2.length()-aux1.length()).concat(aux1);
            	linea=linea+aux2;
            	mprint.addtext(0,linea);
            	aux1=lc.getString(lc.getColumnIndex("descripcion"));
            	mprint.addtext(0,aux1); 
			    lc.moveToNext();
			}
		    mprintdoc.PrintSep();
		    // The printed labels mark editText1 as the origin store and editText2 as the
		    // destination store.
		    mprint.addtext(0,"ALMACEN ORIGEN:"+editText1.getText().toString());
		    mprint.addtext(0,"ALMACEN DESTINO:"+editText2.getText().toString());
		    mprintdoc.PrintSep();
		    mprintdoc.AddFooter(pref);
			mprint.cutpaper(getApplicationContext(),pref);
			mprint.FlushPrint(this,pref);
		}else {Toast.makeText(this,R.string.norecordsf, Toast.LENGTH_LONG).show();}
	}


  /**
   * Plays a raw sound resource: any sound still playing is stopped, its player released, and mp
   * is replaced by a new player for the requested sound.
   */
  public void plays(int sound){
  if (mp.isPlaying()){mp.stop();}
  mp.release();
  mp = MediaPlayer.create(this, sound); 
  mp.start();
}

	/**
	 * Builds a "yyyy-MM-dd HH:mm:ss" style timestamp. The first 11 characters are the date plus
	 * the separating space, and each time part gets a leading zero when it is one digit, so hour
	 * "9" becomes "09".
	 */
	public String gfdate(){
		String mydate=android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
		String fecha=mydate.substring(0,11);
		String time=mydate.split("\\ ")[1];
		String hora=time.split("\\:")[0];
		String minuto=time.split("\\:")[1];
		String segundo=time.split("\\:")[2];
		if (hora.length()==1) hora="0"+hora;
		if (minuto.length()==1) minuto="0"+minuto;
		if (segundo.length()==1) segundo="0"+segundo;
		return fecha+hora+":"+minuto+":"+segundo;
	}

	/**
	 * True when at least one activity can handle the intent with the default match, which guards
	 * scanner and calculator launches.
	 */
	public boolean isCallable(Intent intent) {
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

    /**
     * Opens the search screen for the text in the code field. Display options are passed through
     * static VentanaBuscar fields set from the phyinvp3 to phyinvp6 preferences before the launch,
     * and request code 1 routes the chosen code back into accept.
     */
    public void OnClickBtnSearch (View button){ 
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		VentanaBuscar.shorttap = pref.getBoolean("phyinvp3",true);
	    VentanaBuscar.f11showprice = pref.getBoolean("phyinvp4",true);
	    VentanaBuscar.f11showinv = pref.getBoolean("phyinvp5",true);
	    VentanaBuscar.f11showmr = pref.getBoolean("phyinvp6",false);
	    Intent intent3 = new Intent(this,VentanaBuscar.class);
	    intent3.putExtra("host", "http://"+pref.getString("server","server.example:6002"));
	    intent3.putExtra("consulta","" + editCode1.getText().toString());
	    intent3.putExtra("noprecio", "-1");
	    intent3.putExtra("preciodt", "0");
	    intent3.putExtra("onl", pref.getBoolean("transfp05",true));
	    startActivityForResult(intent3, 1);
    }
    
	/**
	 * Formats as US currency, so 1234.5 gives "$1,234.50".
	 */
	public String addcurrDouble(Double val) {
		return nf.format(val);
	}
	
	/**
	 * Parses a double and returns def on a NumberFormatException. onClickBtnqty passes 0.0, so
	 * text that does not parse counts the same as zero.
	 */
	public Double getdvalue(String val,Double def){
		Double resp=0.0;
		try {
			resp = Double.parseDouble(val);
		} catch (NumberFormatException e) {
			resp=def;
		}
		return resp;
	}

	/**
	 * Accepts a quantity only if it parses as a double and is no more than 99999.99, and shows the
	 * quantity error toast when it rejects one. "99999.99" passes and "100000" fails.
	 */
	public boolean checkqty (String qtys){
		Double lqty=0.0;
		boolean aprvd=true;
		try{
			lqty=Double.parseDouble(qtys);
		} catch (NumberFormatException e) { 
			aprvd=false;
		}  
		if (aprvd) if (lqty>99999.99) aprvd=false;
		if(!aprvd) Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG).show();
		return aprvd;
	}

	/**
	 * Returns 0 when the text is not an integer, so "12a" and "0" give the same result.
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
	 * Treats a comma as the decimal separator by turning it into a dot before parsing. "2,5"
	 * becomes 2.5, and unparsable text gives 0.
	 */
	public double chkd(String myns) {
		String temp1=myns.replace(',', '.');
		Double myNum=0.0;
		try {
			myNum = Double.parseDouble(temp1);
		} catch (NumberFormatException nfe) {
		}
		return myNum;
	}

	/**
	 * The flashlight item toggles the same shared torch as the "light" gesture. Preferences are
	 * opened with request code 2 so the title is refreshed on return.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.flashlight:
			if(TIPSActivity.flashonoff){
				//turn off flash
				TIPSActivity.mCam.release();
				TIPSActivity.flashonoff=false;
			}else {
				//turn on flash
				boolean hasFlash = getPackageManager().
						hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH); 
				if (hasFlash) { 
					TIPSActivity.mCam = Camera.open(); 
						if(TIPSActivity.mCam!=null){
							p = TIPSActivity.mCam.getParameters();
							p.setFlashMode(Parameters.FLASH_MODE_TORCH);
							TIPSActivity.mCam.setParameters(p); 
							mPreviewTexture = new SurfaceTexture(0); 
							try {			  
								TIPSActivity.mCam.setPreviewTexture(mPreviewTexture); 
							} catch (IOException ex) { 
								// Ignore 
							} 
							TIPSActivity.mCam.startPreview(); 
							TIPSActivity.flashonoff=true;
						}
					} 				
			}
			break;
		case R.id.calculator:
	      	// The calculator's package name is read from the calcpack preference, and the app is
	      	// launched only if that package has a launch intent that resolves.
	      	Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack","uk.co.nickfines.RealCalc"));
	   		// Verify it resolves
	   		if (LaunchIntent!=null&&isCallable(LaunchIntent)){
	    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
	   			startActivity(LaunchIntent);
	   		}else{
	   			Toast.makeText(this,R.string.calcna, Toast.LENGTH_LONG).show();
	   		}
	      	break;
		case R.id.acercaDe:
	       	i = new Intent(this,AcercaDe.class);
	       	startActivity(i);
			break;
		case R.id.network:
	      	i = new Intent(this,NetPrefs.class);
	      	startActivity(i);
			break;
		case R.id.config:
			Intent i2 = new Intent(this, Preferencias.class);  
			startActivityForResult(i2,2);
			break;
		}
		// Returns false for every item, including the ones it handled.
		return false;
	}

	/**
	 * The menu comes from R.menu.menusroute, and its items are handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menusroute, menu);
		return true;
	}

	/**
	 * Back asks for confirmation before finishing, and the key is consumed either way. Every other
	 * key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.quit)
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yesm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The static active flag is cleared before finishing, so other screens no
					// longer see this one as active.
					Transfer.active10=false;
					finish();
				}
			})
			.setNegativeButton(R.string.nom, null)
			.show();
			return true;
		}   
		return super.onKeyDown(keyCode, event);
	}

}
