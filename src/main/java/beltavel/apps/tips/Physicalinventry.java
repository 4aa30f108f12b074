/*
 * Runs a physical inventory count: the user scans, searches or types a product code, the activity
 * looks it up through rutinas_comunicacion, shows its description, current count and multiplier,
 * then takes a quantity and posts it. Which field holds focus decides what OnClickBtnAccept does,
 * so every path that fills the code field must leave focus there, and the lookup hands focus to
 * the quantity field. The "phyinvp7" preference switches between server mode and an offline mode
 * with extra panels, and the "pic" count records in DBAdapter can be sent, zeroed, cleared, listed
 * or exported to a text file. The scanner, search, settings and report activities report back
 * through onActivityResult, which feeds returned codes into the same accept path.
 */
package beltavel.apps.tips;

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
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Physicalinventry extends Activity {
	String TAG  = "FILE";
	File outFile;
	/**
	 * Marks this screen as the active one; onCreate sets it and clears the other screens' flags,
	 * and Back clears it before finishing.
	 */
	public static Boolean active2=true;
	InputMethodManager imm;
	private GestureLibrary gestureLib;
	GestureOverlayView gestureOverlayView1;
	Camera.Parameters p;
	SurfaceTexture mPreviewTexture;  
	/**
	 * Built with this activity as context when the instance is created; every use below wraps its
	 * work in open() and close().
	 */
	DBAdapter db = new DBAdapter(this); 
	EditText editCode1,editTextquantity;
	/**
	 * Shared between the dialog callbacks and Createfilefromdbrecords, which reads lc from its
	 * current query, so lc must be loaded before that call.
	 */
	Cursor lc,lc1;
	/**
	 * Last value and symbology read from a scanner result in onActivityResult.
	 */
	public String contents;
	public String multiplier;
	public String format;
	Button buttonaccept,buttonscan,buttonsearch;
	/**
	 * Code of the last successful lookup; the search button reuses it when the code field is
	 * empty.
	 */
	String lastenter;
	SharedPreferences pref;
	TextView textView2,textView4,textView5,textView6;
	View linearLayout3;
	View linearLayout6;
	MediaPlayer mp;
	LinearLayout linearLayout4,linearLayout5;
	/**
	 * True when a quantity was copied in with the quantity button, so quick mode does not
	 * overwrite it with "1"; the posting branch clears it, so it counts for one item only.
	 */
	public Boolean canti=false;
		
    /**
     * Builds the screen, applies the online/offline mode, sets up the key listener, beep player
     * and gesture torch toggle, and leaves the code field ready for input.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physicalinv);
        // The same preferences file is read again before each use, so changes made in the settings
        // screen take effect without restarting.
        pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// "phyinvp7" defaults to true; true shows the server title, false the offline string.
		if(pref.getBoolean("phyinvp7", true)){
			setTitle(NetPrefs.servertitle);
		} else {
			setTitle(getResources().getText(R.string.offline).toString());
		}
/*
 * Inicializa banderas de control a no activo
 */
		Iteminfo.active1=false;
		// Clears every other screen's active flag so only this screen stays marked active.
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
		active2=true;
/*
 * Asignacion de datos de busqueda
 */
    	lastenter="";
		editCode1 = (EditText) findViewById(R.id.editCode1);
		editTextquantity = (EditText) findViewById(R.id.editTextquantity);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		linearLayout3 =  findViewById(R.id.linearLayout3);
		
		linearLayout4=(LinearLayout) findViewById(R.id.linearLayout4);
		linearLayout5=(LinearLayout) findViewById(R.id.linearLayout5);
        			
		linearLayout6 =findViewById(R.id.linearLayout6);
        buttonaccept=(Button) findViewById(R.id.buttonaccept);
        buttonscan=(Button) findViewById(R.id.buttonscan);
        buttonsearch=(Button) findViewById(R.id.buttonsearch);
		/*
		 * Inicializacion del gestureoverlayview
		 */
		gestureOverlayView1 = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);

		
		editTextquantity.setText("");
        // A local InputMethodManager that shadows the field of the same name; the field is set
        // separately in the search and menu handlers.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard for the code field and then forces it shown again; the same pair
        // recurs after each reset so the keyboard is up when focus returns to the code field.
        imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
 	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
 	   	// Panels 4 and 5 are hidden in server mode and shown in offline mode; onActivityResult
 	   	// repeats this check when the settings screen returns.
 	   	if(pref.getBoolean("phyinvp7", true)){
 	   		linearLayout4.setVisibility(View.GONE);
 	   		linearLayout5.setVisibility(View.GONE);
 	   	} else {
 	 	   	linearLayout4.setVisibility(View.VISIBLE);
 	   		linearLayout5.setVisibility(View.VISIBLE);
 	   	}
		// Shared by both input fields: on Enter key release it strips every non-word character
		// from the code (for example "A-12 3" becomes "A123"), keeps the quantity's digits and
		// decimal point, and then runs the same accept logic as the button.
		View.OnKeyListener ok1 = new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	if ((event.getAction() == KeyEvent.ACTION_UP)&& keyCode == KeyEvent.KEYCODE_ENTER) {
					editCode1.setText(editCode1.getText().toString().replaceAll("\\W",""));
					editTextquantity.setText(editTextquantity.getText().toString().replaceAll("[^0-9.]", ""));
					OnClickBtnAccept(buttonaccept);
	        		return true;
	        	}
	        	return false;
	        }
	    };

/*
 * Inicializa el reproductor de sonido
 */
	    mp = MediaPlayer.create(this,R.raw.beep8);
	    // Stops the player when the beep ends; plays() swaps in a new player, which does not get
	    // this listener.
	    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mp.stop();
			}
		});

/*
 * Carga la libreria de gestures
 */
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// If the gesture library cannot be loaded the activity finishes at once.
		if (!gestureLib.load()) {
			finish();
		}
/*
 * Crea el manejador de eventos para la libreria de gestures 
 */
		GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				// Only the best prediction is used: a score above 1.0 named "light" toggles the
				// torch, anything else is ignored.
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				if (predictions.size() > 0) {
					Prediction prediction = predictions.get(0);
					if (prediction.score > 1.0 && prediction.name.equals("light")) {
						// The camera and the torch flag are static on TIPSActivity, so the torch
						// state carries across screens and the same camera object is released here
						// whichever screen opened it.
						if (TIPSActivity.flashonoff){ 
							TIPSActivity.mCam.release();
					    	TIPSActivity.flashonoff=false;
					    }
					    else { 
					    	// Checks for a flash before opening the camera.
					    	boolean hasFlash = getApplicationContext().getPackageManager()
					        		  							   .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
					    	if (hasFlash) {
					    		TIPSActivity.mCam = Camera.open();
					    		if (TIPSActivity.mCam!=null) {
					    			p = TIPSActivity.mCam.getParameters();
		    		            	p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		    		            	TIPSActivity.mCam.setParameters(p);
		    		            	// The torch is driven through a preview, so a new
		    		            	// SurfaceTexture is attached as the preview target before
		    		            	// startPreview.
		    		            	mPreviewTexture=new SurfaceTexture(0);
		    		            	try{TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);} catch(IOException ex){}
		    		            	TIPSActivity.mCam.startPreview();
		    		            	TIPSActivity.flashonoff=true;
					    		}
					    	}
					    } 
					} 
				} 
			}
		};
/*
 * Agrega el manejador al gestureoverlayview
 */
		gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);

    	editCode1.setOnKeyListener(ok1);
	    editTextquantity.setOnKeyListener(ok1); 
	}   
	
	/**
	 * Handles results by request code: 0 is the barcode scanner, 1 the search screen, 2 the
	 * settings screen and 3 the count report. Codes coming back are written into the code field
	 * and passed to OnClickBtnAccept.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
		    if (intent != null) {
        		// The SUNMI scanner returns a list of maps in the "data" extra; the loop keeps the
        		// VALUE and TYPE of the last entry.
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
		        OnClickBtnAccept(buttonaccept);
		    } else if (resultCode == RESULT_CANCELED) {
        		Toast toast = Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG);    		
        		toast.show();
        		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            		
        		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
         	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		    }
		}
		if (requestCode == 1) {
			if (resultCode==RESULT_OK) {
				String lsproduc=intent.getStringExtra("codigo");
				editCode1.setText(lsproduc);					
				OnClickBtnAccept(buttonaccept);
			} else {
	        	// A result code of 1 from the search screen carries a "mensaje" text that is
	        	// shown; in every non-OK case the keyboard is toggled back.
	        	if (resultCode==1) {
	        		String lresp=intent.getStringExtra("mensaje");
	        		Toast toast = Toast.makeText(this,lresp, Toast.LENGTH_LONG);    		
	        		toast.show();
	        	}
			    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            		
		 	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
		if (requestCode == 2) {
	        // Preferences are reloaded after settings close, so a mode change updates the panels
	        // and title right away.
	        pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
			if(pref.getBoolean("phyinvp7", true)){
				linearLayout4.setVisibility(View.GONE);
				linearLayout5.setVisibility(View.GONE);
				setTitle(NetPrefs.servertitle);
			} else {
	 	   		linearLayout4.setVisibility(View.VISIBLE);
	 	   		linearLayout5.setVisibility(View.VISIBLE);
				setTitle(getResources().getText(R.string.offline).toString());
			}
		}
		if (requestCode == 3) {
			// The report returns the chosen code in "selcode", which is then looked up like a
			// scanned code.
			if (resultCode==RESULT_OK) {
				String lsproduc=intent.getStringExtra("selcode");
				editCode1.setText(lsproduc);					
				editCode1.requestFocus();
				OnClickBtnAccept(buttonaccept);
			} 
		}
	}
	
/*
 * Manejdores de eventos de botones del Activity
 */
	public void OnClickBtnScan(View button) {
		// SUNMI devices use their built-in scanner action; other devices use the scanner app named
		// in the intent, but only after isCallable confirms that something can handle it.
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
	    		Toast toast = Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG);
    			toast.show();
		    }
		}
	}
	/**
	 * Runs one of two steps, chosen by focus. With the code field focused it looks the code up
	 * and, if found, shows its data and moves focus to the quantity field. Otherwise it checks the
	 * quantity and posts the count, then resets the form for the next item.
	 */
	public void OnClickBtnAccept(View button) {
		String lstore;
    	pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
    	// With "phlink" set the count goes to the "physinstore" store, otherwise to "servsto";
    	// both default to "1".
    	if(pref.getBoolean("phlink", true)) {
    		lstore=pref.getString("physinstore","1");
    	}
    	else{
    		lstore=pref.getString("servsto", "1");
    	}
    	if (editCode1.hasFocus()){
    		// Returns true when the code is found; the description and values are then read from
    		// rutinas_comunicacion's own state, so they must be read right after this call.
    		if (rutinas_comunicacion.postConsultaInvFis1("http://" + pref.getString("server", "inventory-host.example:6002"),
			 			lstore,editCode1.getText().toString(),pref.getBoolean("phyinvp7", true),db, pref.getString("phoneid","")))
    		{
    			linearLayout6.setVisibility(View.VISIBLE);
    			linearLayout3.setVisibility(View.VISIBLE);
            	// Scan and search stay disabled until the count is posted or cancelled, so a new
            	// code cannot replace the item on screen.
            	buttonscan.setEnabled(false);
            	buttonsearch.setEnabled(false);
    			// The count comes back as text and is shown as a float, so "12" is displayed as
    			// 12.0.
    			float unidext=Float.parseFloat(rutinas_comunicacion.regresa_valor("exisfis"));
    			textView4.setText(rutinas_comunicacion.descripcion);
    			textView5.setText(getResources().getText(R.string.fiscount)+" "+unidext);
    			textView6.setText(getResources().getText(R.string.labelmult)+" "+rutinas_comunicacion.regresa_valor("mult"));
    			pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
    			// Moving focus here is what makes the next accept, by Enter or button, take the
    			// posting branch.
    			editTextquantity.requestFocus();
    	    	// With "phyinvp9" off, each lookup posts at once: the quantity is set to "1"
    	    	// unless the quantity button already set it, and the recursive call takes the
    	    	// posting branch because the quantity field now holds focus.
    	    	if (!pref.getBoolean("phyinvp9", true)) {
    	    		if (!canti) editTextquantity.setText("1");
    	    		OnClickBtnAccept(buttonaccept);
    	    	}
    			lastenter=editCode1.getText().toString();
    		} else {
    			// Unknown code: error beep, fields cleared and focus back on the code field for
    			// another try.
    			plays(R.raw.beep10);
    			editTextquantity.setText("1");
    			textView5.setText("");
    			textView6.setText("");
    			editCode1.setText("");
    			editCode1.requestFocus();
    		}
    	}
    	else {
    		canti=false;
    		// Unparsable text counts as 0, and a non-numeric store becomes 0 through checkint.
    		double ccountv=getdvalue(editTextquantity.getText().toString(),(double)0);
    		int tdav=checkint(lstore);
        		// Rejects an empty quantity or code, and any count not below 99999.99; for example
        		// 99999 passes and 100000 is refused.
        		if (editTextquantity.getText().toString().trim().equals("")||
        		    editCode1.getText().toString().trim().equals("")||
        		    !(ccountv<99999.99)){
    	        		Toast toast = Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG);    		
    	        		toast.show();
        		} else {
        			// On failure the server's message is shown and the form stays filled, so the
        			// user can correct and resend.
        			if (!rutinas_comunicacion.postAplicaInvFis("http://" + 
		            		   pref.getString("server", "inventory-host.example:6002"),
				               lstore, editCode1.getText().toString(), 
				               editTextquantity.getText().toString(),
				               pref.getString("phoneid",""), 
				               pref.getBoolean("phyinvp7", true),
				               db,ccountv,textView4.getText().toString(),tdav
				               ))
		        		{
		        			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
		        		}
				           else{
        				// Success beep, then the same reset as cancel, with the keyboard brought
        				// back for the next code.
        				plays(R.raw.beep8);
        				linearLayout3.setVisibility(View.INVISIBLE);
    					linearLayout6.setVisibility(View.INVISIBLE);
    	            	buttonscan.setEnabled(true);
    	            	buttonsearch.setEnabled(true);
		        		editTextquantity.setText("1");
		        		textView4.setText("");
		            	textView5.setText("");
		            	textView6.setText("");
		        		editCode1.setText("");
		                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            		
		        	   	imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		         	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		         	   	editCode1.requestFocus();
        			}
        		}
    	}
	}
	/**
	 * Drops the item on screen without posting and returns the form to code entry.
	 */
	public void onClickBtnCancel(View v){
		linearLayout3.setVisibility(View.INVISIBLE);
		linearLayout6.setVisibility(View.INVISIBLE);
    	buttonscan.setEnabled(true);
    	buttonsearch.setEnabled(true);
		editCode1.setText("");
		editTextquantity.setText("1");
		textView4.setText("");
    	textView5.setText("");
    	textView6.setText("");
		editCode1.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);      		
	   	imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	/**
	 * Lets the code field double as a number pad: a nonzero number typed there becomes the
	 * quantity for the next item, for example typing 6 and pressing this button makes the next
	 * quick-mode post use 6 instead of 1. The code field is cleared either way.
	 */
	public void onClickBtnqty(View v){
		if (!editCode1.getText().toString().equals("") && 
			getdvalue(editCode1.getText().toString(),Double.valueOf(0)) != 0) 
		{
			editTextquantity.setText(editCode1.getText());
			canti=true;
		} else {
	   		Toast toast = Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG);
	   		toast.show();
		}
		editCode1.setText("");
		editCode1.requestFocus();
	}
	/**
	 * Copies the search display options from preferences into VentanaBuscar's static fields before
	 * it opens, since that screen reads them there.
	 */
	public void OnClickBtnSearch(View button) {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            		
 	   	imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
       	pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
       	VentanaBuscar.shorttap = pref.getBoolean("phyinvp3", true);
       	VentanaBuscar.f11showprice = pref.getBoolean("phyinvp4", true);
       	VentanaBuscar.f11showinv=pref.getBoolean("phyinvp5", true);
       	VentanaBuscar.f11showmr=pref.getBoolean("phyinvp6", false);
		// A non-empty code opens the search screen with it as the query, and the choice comes back
		// as request 1.
		if (editCode1.length() > 0) {
           	Intent i3 = new Intent();
           	i3.setClass(this, VentanaBuscar.class);
    		i3.putExtra("host", "http://"+pref.getString("server", "inventory-host.example:6002"));
    		i3.putExtra("consulta",editCode1.getText().toString());
    		i3.putExtra("noprecio", "-1");
    		i3.putExtra("preciodt", "0");
    		i3.putExtra("onl",pref.getBoolean("phyinvp7", true));
           	startActivityForResult(i3, 1);  				
    	}
    	else if (lastenter.length()>0) {
    			editCode1.setText(lastenter);
    			editCode1.requestFocus();
	    		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            		
	    		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
	     	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    		OnClickBtnAccept(buttonsearch);
    	}
	}
	/**
	 * After confirmation, deletes every local count record through deleteAllpic.
	 */
	public void OnClickBtnInit(View button) {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.zapcount)
        .setMessage(R.string.confirmzapcount)
        .setPositiveButton(R.string.Buttonaccept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
	        	db.open();
	        	db.deleteAllpic();
	        	db.close();
           		Toast toast = Toast.makeText(
				getApplicationContext(), 
				R.string.okactiondone, 
				Toast.LENGTH_LONG);
				toast.show();        	     }
        })
        .setNegativeButton(R.string.buttoncancel2, null)
        .show();
	}
	/**
	 * After confirmation, posts every local count record with online mode forced to true, using
	 * each row's own store, code, quantity and description. The loop stops at the first failed
	 * post and shows the server's message.
	 */
	public void OnClickBtnSend(View button) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.sendtosan)
        .setMessage(R.string.confirmsend)
        .setPositiveButton(R.string.Buttonaccept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	db.open();
            	lc=db.getAllItemspic();
		        boolean lzrch;
            	if (lc.moveToFirst()) do {
        			lzrch=rutinas_comunicacion.postAplicaInvFis("http://" + 
           		   			pref.getString("server", "inventory-host.example:6002"),
		           			lc.getString(lc.getColumnIndex("almacen")), 
		           			lc.getString(lc.getColumnIndex("codigo")), 
		           			lc.getString(lc.getColumnIndex("cantidad")),
		           			pref.getString("phoneid",""), 
		           			true,
		           			db,
		           			lc.getDouble(lc.getColumnIndex("cantidad")),
		           			lc.getString(lc.getColumnIndex("descripcion")),
		           			lc.getInt(lc.getColumnIndex("almacen"))
		           			);
		        	if(!lzrch){
						Context context = getApplicationContext();
		        		Toast toast = Toast.makeText(context, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG);
		        		toast.show();
		        		break;
		        	}
				} while (lc.moveToNext());
            	db.close();
           		Toast toast = Toast.makeText(
				getApplicationContext(), 
				R.string.okactiondone, 
				Toast.LENGTH_LONG);
				toast.show();
            }
        })
        .setNegativeButton(R.string.buttoncancel2, null)
        .show();
	}
	/**
	 * Asks for a file name and writes all local count records to that name under sdcard/download,
	 * in the layout chosen by "phyinvp8".
	 */
	public void OnClickBtnText (View button) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout lila1= new LinearLayout(this);
        lila1.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setTextSize(14);
        input.setTypeface(Typeface.DEFAULT_BOLD);
        // Uses an email-address variation, not a file-name type; the text is used as typed.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        lila1.addView(input);
        alert.setView(lila1);

        alert.setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.createtxtfile)
            .setMessage(R.string.enterfilename)
            .setPositiveButton(R.string.Buttonaccept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// A non-numeric format setting becomes 0 through checkint, which selects the
                	// store,code,quantity layout.
                	int fform=checkint(pref.getString("phyinvp8", "0"));
                	db.open();
                	// lc is loaded here because Createfilefromdbrecords reads this cursor
                	// directly; it closes lc only after writing at least one row.
                	lc=db.getAllItemspic();
                	if(Createfilefromdbrecords("sdcard/download/"+input.getText().toString(),fform)) {
   		            	Context context = 
   		                getApplicationContext();
   		        		Toast toast = Toast.makeText(context, R.string.okactiondone, Toast.LENGTH_LONG);
   		        		toast.show();
                	} else {
   		            	Context context = 
   		                getApplicationContext();
   		        		Toast toast = Toast.makeText(context, R.string.actionnotdone, Toast.LENGTH_LONG);
   		        		toast.show();
                	}
                	db.close();
                }
            })
            .setNegativeButton(R.string.buttoncancel2, null)
            .show();
	}
	/**
	 * After confirmation, adds a count of 0 in the current store for every item from
	 * getAllItemsmnlus1 that has no count record yet. Codes already counted are left unchanged, so
	 * running it twice adds nothing new.
	 */
	public void OnClickBtnZero (View button) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.settozero)
        .setMessage(R.string.confirmset2zero)
        .setPositiveButton(R.string.Buttonaccept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
        		// Same store rule as OnClickBtnAccept.
        		String lstore = pref.getBoolean("phlink", true) ? pref.getString("physinstore","1"):pref.getString("servsto", "1"); 
        		int lstorev=checkint(lstore);
        		db.open();
            	lc=db.getAllItemsmnlus1();
            	if (lc.moveToFirst()) do {
            		lc1=db.getItemPicxcode(lc.getString(lc.getColumnIndex("codigo")));
            		// A count of zero or fewer rows for the code means it has not been counted
            		// yet.
            		if (lc1.getCount()<=0){
            			db.insertItempicount(lc.getString(lc.getColumnIndex("codigo")), 
            									lc.getString(lc.getColumnIndex("descripcion")),
            									0.0,
            									lstorev
            									);
            									
            		}
            		lc1.close();
            	}
		        while (lc.moveToNext());
            	lc.close();
        		db.close();
           		Toast toast = Toast.makeText(
				getApplicationContext(), 
				R.string.okactiondone, 
				Toast.LENGTH_LONG);
				toast.show();
            }
        })
        .setNegativeButton(R.string.buttoncancel2, null)
        .show();
	}
	/**
	 * Opens the count report; a code picked there comes back as request 3 and is looked up.
	 */
	public void OnClickBtnListCount (View button) {
		Intent i = new Intent(this, PhysInvReport.class);
		startActivityForResult(i,3);	
	}
/*
 * Manejador de click de boton de regresar del telefono
 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears this screen's active flag before finishing; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	active2=false;
        	finish();
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }
/*
 * Manejadores de eventos de menu del Activity
 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Loads the counting screen's menu; returning true makes it show.
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menuinginvf, menu);
		return true;
	}

/*
 * Manejador de activacion de iniciciacion de menu
 * 
 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The calculator package comes from the "calcpack" preference and opens only if it
		// resolves. The flashlight item runs the same toggle as the "light" gesture. Settings open
		// as request 2 so the mode refreshes on return, and the network and about screens return
		// nothing.
		switch (item.getItemId()) {
			case R.id.calculator:
    			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
    			if (LaunchIntent != null && isCallable(LaunchIntent)) 
    			{
	        		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            		
	        	   	imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
	    			startActivity(LaunchIntent);
    			}else 
    			{
    	        		Toast toast = Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG);
    	        		toast.show();
    			}
				break;
				case R.id.flashlight : 
				    if (TIPSActivity.flashonoff){
				    	TIPSActivity.mCam.release();
						TIPSActivity.flashonoff=false;
				    }
				    else{
				    	boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				    	if (hasFlash) {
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
				break;
			case R.id.config:
				Intent i2 = new Intent(this, Preferencias.class);
				startActivityForResult(i2,2);	
				break;
			case R.id.network:
				Intent i3 = new Intent(this, NetPrefs.class);
				startActivity(i3);	
				break;
			case R.id.acercaDe:
				Intent i = new Intent(this, AcercaDe.class);
				startActivity(i);
				break;
		}
       	return false;
	}

/*
 * Rutinas de apoyo
 */
    private Boolean Createfilefromdbrecords(String outFileName, int ff) {
    	Log.d(TAG, "Creando Archivo de texto");
    	String textrow;
    	Boolean returnCode=false;
    	try {
    		outFile = new File(outFileName);
    		FileWriter fileWriter = new FileWriter(outFile);


    		BufferedWriter out = new BufferedWriter(fileWriter);
    		// moveToFirst on an empty cursor returns false, so the count check below decides
    		// whether anything is written.
    		lc.moveToFirst();
            if (lc.getCount()!=0){
            	do {
            		textrow="";
            		// Any format outside 0 to 4 leaves textrow empty, so nothing is written for
            		// that row.
            		switch (ff) {
            			case 0:
                    		textrow = lc.getString(lc.getColumnIndex("almacen"))+","+
                    				  lc.getString(lc.getColumnIndex("codigo"))+","+
                    				  lc.getString(lc.getColumnIndex("cantidad"))+"\r\n";
                    		
            				break;
            			case 1:
                    		textrow = lc.getString(lc.getColumnIndex("codigo"))+","+
                    				  lc.getString(lc.getColumnIndex("cantidad"))+","+
                    				  lc.getString(lc.getColumnIndex("descripcion"))+"\r\n";
            				break;
                		case 2:
                    		textrow = lc.getString(lc.getColumnIndex("codigo"))+","+
                    				  lc.getString(lc.getColumnIndex("cantidad"))+"\r\n";            			
            				break;
                		case 3:
                    		textrow = lc.getString(lc.getColumnIndex("codigo"))+","+
                    				  lc.getString(lc.getColumnIndex("descripcion"))+","+ 
                    				  lc.getString(lc.getColumnIndex("cantidad"))+"\r\n";            			
            				break;
            			case 4:
                    		textrow = lc.getString(lc.getColumnIndex("almacen"))+","+
                    				  lc.getString(lc.getColumnIndex("codigo"))+","+
                    				  lc.getString(lc.getColumnIndex("descripcion"))+","+
                    				  lc.getString(lc.getColumnIndex("cantidad"))+"\r\n";
            				break;
            		}
	    			out.write(textrow);		
    			} while (lc.moveToNext());
    			lc.close();
    			out.close();
    			returnCode=true;		
    		}
    	} catch (IOException e) {
  			returnCode=false;
    		Log.d(TAG, "IOException: " + e.getMessage());
    	} 		
    	Log.d(TAG, "Saliendo de crear archivo");
    	return returnCode;
    }
	/**
	 * Stops the current sound if it is still playing, releases its player and replaces mp with a
	 * new player for the given sound, so a later call can stop and release this one.
	 */
	public void plays(int sound) {
		if (mp.isPlaying()) mp.stop();
		mp.release();
		mp = MediaPlayer.create(this,sound);
		mp.start();
	}
	/**
	 * True when at least one activity matches the intent, so starting it will not fail for lack of
	 * a handler.
	 */
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
									intent,PackageManager.MATCH_DEFAULT_ONLY);
    	return list.size() > 0;
		}
	/**
	 * Turns commas into dots and then parses an integer, returning 0 for anything that is not a
	 * whole number: "3" gives 3, and "1,5" becomes "1.5" and gives 0.
	 */
	public int checkint (String myns) {
    	String s=myns.replace(',', '.');
    	int myNum = 0;
        try {
            myNum = Integer.parseInt(s);
        } catch(NumberFormatException e) {
        }
        return myNum;	
	}
	/**
	 * Parses a double and returns def when the text is not a number; for example "2.5" gives 2.5,
	 * and "" or "abc" give def.
	 */
	public Double getdvalue (String val, Double def) {
    	Double myNum = 0d;
        try {
            myNum = Double.parseDouble(val);
        } catch(NumberFormatException e) {
        	myNum=def;
        }
        return myNum;	
	}
}
