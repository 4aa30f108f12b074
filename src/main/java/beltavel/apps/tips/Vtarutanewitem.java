/*
 * Runs the screen that adds one sale line or edits one, and returns it to the calling activity as
 * result extras. The user enters a product code by typing it, scanning it or picking it in search.
 * The code is looked up through rutinas_comunicacion, either on the server or offline depending on
 * "saleroutep26", and every later step reads the fetched fields back through regresa_valor.
 * OnClickBtnAccept moves through three steps chosen by which field has focus: code lookup, then
 * quantity check and price fill, then price check and finish. A gesture and a menu item also
 * toggle a torch through the camera fields held statically by TIPSActivity.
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
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Vtarutanewitem extends Activity {  
	
	
	/**
	 * Product codes from the lookup (or from the caller when editing), sent back as "codigo" and
	 * "codsol".
	 */
	String codigo;
	String codsol;
	/**
	 * Mode flag kept as the strings "true" (editing an existing line) or "false" (adding a new
	 * one); compared with equals throughout.
	 */
	String editsts;
	/**
	 * Tax factor string; "0" shows the description plain, any other value prefixes it with "*".
	 */
	String factax;
	/**
	 * Last scanned value and its barcode type, filled in onActivityResult.
	 */
	public String contents;
	public String format;
	
	EditText editText1;
    EditText editText2;
    EditText editText3;
    TextView textView4;    
    TextView textView5;
    TextView textView6;
    TextView textView9;
    TextView textView11;
    View linearLayout2;
    View linearLayout4;
    View linearLayout5;
    View linearLayout6;
    View linearLayout7;
    Button buttonaccept;
    Button button1;
    Button button4;
    Button button5;
    GestureOverlayView gestureOverlayView1;
    
    private GestureLibrary gestureLib;
    
    /**
     * Mirrors the "saleroutep26" setting and is passed to the search screen.
     */
    boolean online = true;  
    /**
     * Opened and closed only around the duplicate check in OnClickBtnAccept.
     */
    DBAdapter db = new DBAdapter(this);  
    Cursor lc1;  
    
    SurfaceTexture mPreviewTexture;
    
    Camera.Parameters p;
    /**
     * Tells OnClickBtnAccept's failure branch whether to show the "already in list" message or the
     * lookup's own message.
     */
    Boolean duplicate;
    
    /**
     * Price level index from the caller; null or "-1" lets funpxmr choose one. cpindexfijo keeps
     * the caller's value for the search screen.
     */
    String cpindex;
    String cpindexfijo;
    
    Double itemqty=0.0;
    Double extprice=0.0;
    /**
     * Quantity times multiplier, used only by the minimum-quantity check.
     */
    Double cantsol = 0.0;
    Double rmult;
    Double rmr;
    Double runitp = 0.0;
    /**
     * Reference price for the lower-price and higher-price checks, set by funpxmr, by the edit
     * path or by the change-price button.
     */
    Double poriginal = 0.0;
    
    /**
     * Five quantity limits (rup_p1..rup_p5) that funpxmr scans to choose a price level.
     */
    Double[] vrrup;
    
    SharedPreferences pref;
    
    /**
     * True when the lookup succeeded and, for a new line, the code is not already listed.
     */
    Boolean resp;
    
    /**
     * US currency format, for example 15.5 formats as "$15.50" and "$15.50" parses back to 15.5.
     */
    NumberFormat cformat = NumberFormat.getCurrencyInstance(Locale.US);
    
    public String preca = "";
    /**
     * Index cycled by OnClickBtnChangep; it starts at 0, so the first press shows level index 1.
     */
    int prind = 0;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.vtarutanewitem);
        
        
        // Every toggle below is read from this private preferences file.
        pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
        
        if ( pref.getBoolean("saleroutep26", true))
        {
        	online = true;
        	setTitle(NetPrefs.servertitle); 
        }else
        {
        	online = false;
        	setTitle(getResources().getText(R.string.offline).toString());
        	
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
     	button1 =(Button)findViewById(R.id.button1);
     	button4 =(Button)findViewById(R.id.button4);
     	button5 = (Button)findViewById(R.id.button5);
     	gestureOverlayView1 = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
     	
     	codigo ="";
        codsol ="";
     	
        // "changpbe" controls the change-price button and "editpe" whether the price can be typed;
        // when both are off, the quantity step skips the price stop.
        if (pref.getBoolean("changpbe", true))
        {
        	
        	button5.setEnabled(true);
        }else
        {
        	
        	button5.setEnabled(false);        	
        }
        
        if (pref.getBoolean("editpe", true))
        {        	
        	editText3.setEnabled(true);            		
        }else
        {       	
        	editText3.setEnabled(false);
        }
     	
        // The caller must supply these extras: codigo.length() and editsts.equals() below throw
        // NullPointerException if "codig" or "edit" is absent.
        Bundle extras = getIntent().getExtras();
        editText1.setText(extras.getString("codsol"));
        textView4.setText(extras.getString("descrip"));
        textView5.setText(extras.getString("multip"));
        editText2.setText(extras.getString("cantid"));
        editText3.setText(extras.getString("preciou"));
        
        codigo =extras.getString("codig");
        codsol =extras.getString("codsol"); 
        editsts = extras.getString("edit");
        factax  = extras.getString("ittax");
        
        cpindex = extras.getString("cpricei");
        cpindexfijo = cpindex;
        
       	
       //*************************************pressing enter key on the edit texts***********************
       	View.OnKeyListener ok1    = new View.OnKeyListener(){

       		// Enter acts like Accept, after cleaning the fields. For example, a price "$1,234.50"
       		// becomes "1234.50", which cf2numstring later reformats.
       		public boolean onKey(View v, int keyCode, KeyEvent event) {
       			// If the event is a key-up event on the "enter" button
       		    	if (event.getAction() == KeyEvent.ACTION_UP &&
       			        (keyCode == KeyEvent.KEYCODE_ENTER)) {
       			      // Perform action on key press
                        
       			      editText1.setText(editText1.getText().toString().replaceAll("\\W", ""));
       			      editText2.setText(editText2.getText().toString().replaceAll("[^0-9.]", ""));
       			      editText3.setText(editText3.getText().toString().replaceAll("[^0-9.]", ""));
       			    	
       			      OnClickBtnAccept(buttonaccept);
       			      return true;
       			    }
       		    	
       			    // Other keys return false so they still reach the field.
       			    return false;

       		}};
       		
           editText1.setOnKeyListener(ok1);
           editText2.setOnKeyListener(ok1);
           editText3.setOnKeyListener(ok1);
           
           // Hiding the price row when quantity gains focus makes the user pass through the
           // quantity step again before the price shows.
           editText2.setOnFocusChangeListener(new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				
				linearLayout5.setVisibility(View.INVISIBLE);
				
				
			    
			}
			
		}
           	   
           });
          //*********************************************************** 
       	
       	
       	
           
          //*****************************************************************************************
           
           gestureLib = GestureLibraries.fromRawResource(this,R.raw.gestures);
           // Without the gesture set the screen cannot work as built, so it closes.
           if(!gestureLib.load()) {
        	   finish();
           }
           
           
           
           GestureOverlayView.OnGesturePerformedListener handleGestureListener =
                   new GestureOverlayView.OnGesturePerformedListener() {

                     public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                         ArrayList<Prediction> predictions = gestureLib.recognize(gesture); 
                         // Only the best prediction counts, and it must score above 1.0 and be
                         // named "light".
                         if(predictions.size()>0){
                             Prediction prediction = predictions.get(0);
                             if(prediction.score>1.0 && prediction.name.equals("light")){
                            	 
                            	 // The torch state lives in static TIPSActivity fields, so it
                            	 // stays correct across screens; turning off releases the camera.
                            	 if (TIPSActivity.flashonoff){
                        			 TIPSActivity.mCam.release();
                       		  		 TIPSActivity.flashonoff = false;
                        		 }else{
                        			 
                        			 boolean hasFlash = getApplicationContext().getPackageManager()
                        					   .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                        					 if (hasFlash){
                        					  
                        						 TIPSActivity.mCam = Camera.open();
                        						
                        						 // Camera.open returns null when there is no back
                        						 // camera; the toggle is then abandoned and
                        						 // flashonoff stays false.
                        						 if ( TIPSActivity.mCam ==null) return;
                        						 
                        					  p = TIPSActivity.mCam.getParameters();
                        					  p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        					  TIPSActivity.mCam.setParameters(p);
                        					  mPreviewTexture = new SurfaceTexture(0);
                        					 // The preview is started on a throwaway texture with
                        					 // torch mode set; a failure to attach the texture is
                        					 // ignored and the preview still starts.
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
                   };
                   gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);
           
           
           //*****************************************************************************************
           if (editsts.equals("true"))
           {
        	   
               textView9.setText(extras.getString("multip"));
               rmr= getdvalue(textView9.getText().toString(),1.0);
               rmult = getdvalue(textView5.getText().toString(),1.0);
               // The line's own price is the reference for the lower and higher price checks.
               poriginal = getdvalue(cf2numstring(editText3.getText().toString()),0.0);
               editText1.requestFocus();
           	   OnClickBtnAccept(buttonaccept);
           }
           else
           {
        	   // For a new line with a preset code, the code is looked up at once, as if typed and
        	   // accepted.
        	   editText1.requestFocus();
        	   if (codigo.length()>0) {    		   
        		 editText1.setText(codigo);
        		 OnClickBtnAccept(buttonaccept);
            	}
           }
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		 // Request 0 comes from OnClickBtnScan and request 1 from OnClickBtnSearchrec1.
		 if (requestCode == 0) { 
	        		
	        	    // Any non-null result intent is treated as a scan, whatever the result code.
	        	    if (intent != null) {
	        	    	if (Build.MANUFACTURER.equals("SUNMI")) {
	        	    		ArrayList<HashMap<String,String>> result =  (ArrayList<HashMap<String,String>>) intent.getExtras().getSerializable("data");
	        	    		// The scanner returns a list of maps; only the last entry's VALUE and
	        	    		// TYPE remain. An empty list leaves the previous values in place.
	        	    		for(HashMap<String, String> hashMap : result){
	        	    			contents = hashMap.get("VALUE");
	        	    			format = hashMap.get("TYPE");
	        	    		}
	        	    	} else {
	        	    		contents = intent.getStringExtra("SCAN_RESULT");
	        	    		format = intent.getStringExtra("SCAN_RESULT_FORMAT");
	        	    	}
	        	    	// Accept only looks the code up if the code field still has focus.
	        	    	editText1.setText(contents);
	        	    	OnClickBtnAccept(buttonaccept);
	        	    	
	        	   // Handle successful scan
	        	    } else if (resultCode == RESULT_CANCELED) {
	        	        // Handle cancel
	        	    	
	        	    	  Toast.makeText(
	      	                   this,
	      	                   R.string.scanerror, 
	      	                   Toast.LENGTH_LONG).show(); 
	      	              InputMethodManager imm = (InputMethodManager)getSystemService(
	      	                      Context.INPUT_METHOD_SERVICE);
	      	              imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
	      	              imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	        	    }	
	        	    
	        	
	        }
		if(requestCode==1){
			
			// The search screen returns the chosen code with RESULT_OK, or a message with result
			// code 1.
			if ( resultCode == RESULT_OK){
				editText1.setText(intent.getStringExtra("codigo")); 
				OnClickBtnAccept(buttonaccept);
			}else if ( resultCode == 1){
				 Toast.makeText(
			                   this,
			                   intent.getStringExtra("mensaje"), 
			                   Toast.LENGTH_LONG).show(); 
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(
  	                Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
	}
    
    public void OnClickBtnScan(View Button) {		
		
			// SUNMI devices use their built-in scanner. Elsewhere the ZXing scanner must be
			// installed, which isCallable checks before launching.
			if (Build.MANUFACTURER.equals("SUNMI")) {
				Intent intent = new Intent("com.summi.scan");
				intent.setPackage("com.sunmi.sunmiqrcodescanner");
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				intent.setPackage("com.google.zxing.client.android");

				if (isCallable(intent))
					startActivityForResult(intent, 0);
				else
					Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG)
							.show();
			}				
    }
    
    
   	/**
   	 * Steps by focus: with the code field focused it looks the item up and moves focus to
   	 * quantity. With quantity focused it checks the multiple and fills the price. Otherwise it
   	 * checks the price and finishes with RESULT_OK. It is called from buttons, Enter, onCreate,
   	 * onActivityResult and from itself.
   	 */
   	public void OnClickBtnAccept(View Button1) {
		//conectarse
		resp = true;
		duplicate =false;
		
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		
		if ( editText1.hasFocus())
		{
			// On success the fetched fields stay available through regresa_valor for this method,
			// funpxmr and OnClickBtnChangep.
			if (rutinas_comunicacion.postgetPrecio("http://" +pref.getString("server", "pos-server.example:6002"),editText1.getText().toString(), pref.getBoolean("saleroutep26", true),db, pref.getString("phoneid", ""), false))
			{
				 
				// Missing or non-numeric limits become 0.0, which no positive quantity is below,
				// so funpxmr never picks those levels.
				vrrup = new Double[5];
				vrrup[0] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p1"),0.0);
				vrrup[1] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p2"),0.0);
				vrrup[2] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p3"),0.0);
				vrrup[3] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p4"),0.0);
				vrrup[4] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p5"),0.0);
				resp = true;
			} else
				resp = false;
			
			
			// Only new lines are checked: a code already in the local transaction table blocks the
			// add and marks it as a duplicate.
			if (editsts.equals("false"))
			   {   
				   db.open();
				   lc1 =db.getItemtranxcodsol(editText1.getText().toString()); 
				   if (lc1!=null && lc1.getCount()>0) 
				   {  
					   resp = false;   
					   duplicate = true;
				   } 
				   db.close();
			   }
		}
		
		if ( editText1.hasFocus())
	    {
	   	 if (resp)
			 {
	   		  	// Only new lines take description, multipliers and codes from the lookup; an edit
	   		  	// keeps what the caller passed.
	   		  	if (editsts.equals("false"))
	   		  	{
					 factax = rutinas_comunicacion.regresa_valor("factorimps");
					 if (factax.equals("0")) 
						 textView4.setText(rutinas_comunicacion.descripcion);
					 else
						 textView4.setText("*"+rutinas_comunicacion.descripcion);
	   		  	
				 textView5.setText(rutinas_comunicacion.regresa_valor("mult"));
				 textView9.setText(rutinas_comunicacion.regresa_valor("mult_art"));
				 codigo =rutinas_comunicacion.regresa_valor("codigo");
				 codsol =rutinas_comunicacion.regresa_valor("codsol");
				 
				 // Here a missing multiplier gives 0.0, unlike 1.0 on the edit path; with 0.0 the
				 // quantity check passes for any quantity.
				 rmult =   getdvalue(textView5.getText().toString(),0.0);
				 
				 rmr = getdvalue(textView9.getText().toString(),1.0);
				 // Clamp: if the article multiplier exceeds the package multiplier or is zero it
				 // becomes 1, so mult 12 with mult_art 24 gives 1.0.
				 if ( rmr>rmult || rmr==0)
					 rmr = 1.0;
				 
				 vrrup = new Double[5];
				 vrrup[0] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p1"),0.0);
				 vrrup[1] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p2"),0.0);
				 vrrup[2] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p3"),0.0);
				 vrrup[3] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p4"),0.0);
				 vrrup[4] = getdvalue(rutinas_comunicacion.regresa_valor("rup_p5"),0.0);
				 
				 
				 String lstore;
				 //************** get item stock ***
	        	 if (pref.getBoolean("rslink", true))
	             	lstore = pref.getString("srstore", "1");
					else
						lstore = pref.getString("servsto", "1");
											
				 // The stock query uses the store from the route link when "rslink" is on, else
				 // the server store; on failure stock shows "0,0".
				 if (rutinas_comunicacion.postInfoArt("http://" +pref.getString("server", "pos-server.example:6002"),lstore, editText1.getText().toString(), pref.getBoolean("saleroutep26", true),db, pref.getString("phoneid", "")))
				 {
					
					 textView11.setText(rutinas_comunicacion.regresa_valor("existencia"));
				 } else
				 {
					 textView11.setText("0,0");				 
				}
				 
				
	    		}
				 // After a successful lookup the rest of the form opens and code entry is locked
				 // until cancel or finish.
				 linearLayout2.setVisibility(View.VISIBLE);
			   	 linearLayout4.setVisibility(View.VISIBLE);    	
			   	 linearLayout6.setVisibility(View.VISIBLE);
				 linearLayout7.setVisibility(View.VISIBLE);
				 editText1.setEnabled(false);
				 button1.setEnabled(false);
				 button4.setEnabled(false);
				 
			   	 if (editText2.getText().toString().equals("")) editText2.setText("1");
				 InputMethodManager imm = (InputMethodManager)getSystemService(
		   	              Context.INPUT_METHOD_SERVICE);
		   	     imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
		   	     imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		   	     // Moving focus here makes the next Accept take the quantity branch.
		   	     editText2.requestFocus();
				}
				else
				{
					// On failure the code fields are cleared and focus returns to the code so the
					// user can retry.
					if (duplicate)
					{
						 Toast.makeText(
						                   this,
						                   R.string.codealreadyinlist, 
						                   Toast.LENGTH_LONG).show();
					} else
					{
						
				    	 Toast.makeText(
				                   this,
				                   rutinas_comunicacion.mensaje, 
				                   Toast.LENGTH_LONG).show(); 
					} 
			    	textView4.setText("");
			    	textView5.setText("");
					editText2.setText("");				
					editText1.setText("");
					editText1.requestFocus();
				}
	     }
	     else if (editText2.hasFocus())
	     {
	    	 // Quantity must give at least one whole multiple: with rmult 12, quantity 0.5 gives 6
	    	 // and is refused, quantity 1 gives 12 and passes. With rmult 1 the check is skipped,
	    	 // so 0 passes.
	    	 itemqty =getdvalue(editText2.getText().toString(),1.0);
				
				cantsol = itemqty * rmult;
				if (rmult!=1 && !(cantsol>=rmult))
				{
					Toast.makeText(
			                   this,
			                   R.string.errorcantpre, 
			                   Toast.LENGTH_LONG).show(); 
				} else
				{
		   	  		// A new line's price comes from funpxmr and becomes the reference price; an
		   	  		// edit keeps the caller's price.
		   	  		if (editsts.equals("false"))
					{ 
		   	  			poriginal = funpxmr();
						editText3.setText(cformat.format(poriginal));
					 
					}
		   	  		
		   	  		linearLayout5.setVisibility(View.VISIBLE);
					 editText3.requestFocus();
					 InputMethodManager imm = (InputMethodManager)getSystemService(
			   	              Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
					 
					 pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
					 
					 // The disabled price field cannot take the focus, so Accept takes it and the
					 // next Accept reaches the final branch instead of this step again.
					 if (!editText3.isEnabled()) buttonaccept.requestFocusFromTouch();
					 // With both price options off there is nothing to enter, so Accept runs again
					 // at once. Focus is now on the Accept button, so that call takes the final
					 // branch and returns the line.
					 if (!pref.getBoolean("editpe", true) && !pref.getBoolean("changpbe", true))
					 {
						OnClickBtnAccept(buttonaccept);
					 }else						 
			   	     imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				}
	     }
	     else if ( !editText2.getText().toString().equals("") & !editText3.getText().toString().equals(""))
	     {
	   		 // check the unit price against the zero, lower and higher price settings
	    	 if (cf2numstring(editText3.getText().toString()).equals("0") && !pref.getBoolean("saleroutep23", true) )
	    	 {
	    		 // cf2numstring returns "0" for any zero price, for example "$0.00", which is
	    		 // refused unless "saleroutep23" allows zero.
	    		 Toast.makeText(
		                   this,
		                   R.string.errorvtaz, 
		                   Toast.LENGTH_LONG).show();
	    		
	    		 
	    	 } else if  (!pref.getBoolean("saleroutep30", true) && getdvalue(cf2numstring(editText3.getText().toString()),0.0) <poriginal)
	    	 {
	    		 // With "saleroutep30" off, a price below the reference is refused: reference
	    		 // 10.00 and typed 9.50 shows this message.
	    		 Toast.makeText(
		                   this,
		                   R.string.errordownp, 
		                   Toast.LENGTH_LONG).show();
	    	 } else if  (!pref.getBoolean("saleroutep31", true) && getdvalue(cf2numstring(editText3.getText().toString()),0.0) > poriginal)
	    	 {
	    		 // With "saleroutep31" off, a price above the reference is refused in the same
	    		 // way.
	    		 Toast.makeText(
		                   this,
		                   R.string.errorupp, 
		                   Toast.LENGTH_LONG).show();
	    	 }else
	    	 {
	    		linearLayout2.setVisibility(View.INVISIBLE);
   	  			linearLayout4.setVisibility(View.INVISIBLE);
	    		linearLayout5.setVisibility(View.INVISIBLE);    	
   	  			linearLayout6.setVisibility(View.INVISIBLE);
   	  			linearLayout7.setVisibility(View.INVISIBLE);
    		   	 
    		   	 
    		   	 Intent data = new Intent();
    		   	 // Quantity and multiplier go back as Double.toString text, for example "2.0"; the
    		   	 // price goes back as a plain number such as "12.5".
    		   	 data.putExtra("codsol",codsol);
    		   	 data.putExtra("cantidad",Double.toString(itemqty));
    		   	 data.putExtra("mult",Double.toString(rmult));
    		   	 data.putExtra("descripcion",textView4.getText().toString());
    		   	 data.putExtra("preciou",cf2numstring(editText3.getText().toString()));
    		   	 data.putExtra("codigo",codigo);
    		   	 data.putExtra("factax",factax);
    			 InputMethodManager imm = (InputMethodManager)getSystemService(
   		   	              Context.INPUT_METHOD_SERVICE);
    			 imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
    			 // The working values are reset before setResult and finish so nothing carries
    			 // over on this instance.
    			 rmult =0.0;
    			 rmr =1.0;
    			 cantsol=0.0;
    			 itemqty =0.0;
    			 runitp =0.0;
    			 cantsol=0.0;
    			 editText1.setEnabled(true);
    			 button1.setEnabled(true);
				 button4.setEnabled(true);
				
    			 setResult(RESULT_OK,data);
    			 finish();
	    	 }
	     } else  
			{
		   		 // Reached when quantity or price is empty while neither entry field has focus.
		   		 Toast.makeText(
			                   this,
			                   R.string.errorcantpre, 
			                   Toast.LENGTH_LONG).show();
			}
    	
	}
   	
public void onClickCalc (View v){
    	
    	
    	// The calculator package name comes from "calcpack"; getLaunchIntentForPackage gives null
    	// when that package is not installed.
    	Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));

    	if (LaunchIntent != null && isCallable(LaunchIntent))
    	{
    	            
    	     
    		InputMethodManager imm = (InputMethodManager)getSystemService(
    	              Context.INPUT_METHOD_SERVICE);
    	     //to hide please use:
    	     imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
    		 startActivity(LaunchIntent);
    	}
    	else
    	{
    		 Toast.makeText(
		                   this,
		                   R.string.calcna, 
		                   Toast.LENGTH_LONG).show();
    	}
    	
    }

/**
 * True when at least one activity answers the intent with the default category, which prevents
 * ActivityNotFoundException on launch.
 */
public boolean isCallable(Intent intent) {
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                                    intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
 }   
 
/**
 * For a new line the form resets to code entry. For an edit the screen closes without setResult,
 * so the caller sees RESULT_CANCELED.
 */
public void onClickBtnCancel1(View v) {
    
	
    if (editsts.equals("false"))
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(
			   	              Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(),0);
   	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    	
    	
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
    else
    	finish();
}

/**
 * Chooses a price level and returns its price. The caller's cpindex wins unless it is null or
 * "-1". Otherwise, with "saleroutep25" on, it takes the first limit above quantity times
 * multiplier, and "preciodf1" is the fallback. With limits 10, 50, 100, 0, 0 and quantity 2 at
 * multiplier 12, 24 picks index 1 (precio2); 200 finds none and uses the default.
 */
public Double funpxmr (){
	pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
   	 
	
	Integer cpi = 0;
	if (cpindex!=null && !cpindex.equals("-1")) 
		cpi =Integer.parseInt(cpindex);
	else if (pref.getBoolean("saleroutep25", false))
	{
		// pick the first price level whose quantity limit is above the requested quantity
		boolean encontrado = false;
		for (int i=0;i<5;i++)
		{
					 
			 if ( itemqty*rmult<vrrup[i]){
				 cpi = i;
				 encontrado = true;
				 break;
			 }					 
		}
		if (!encontrado)
			cpi =Integer.parseInt(pref.getString("preciodf1", "0").toString());	
	} else cpi =Integer.parseInt(pref.getString("preciodf1", "0").toString());
	
		
				
					
	   // Each level is returned only if its toggle (saleroutep18 to saleroutep22) allows it, else
	   // "0". An index outside 0..4 leaves preca from the previous call, which is initially "".
	   switch ( cpi ) {
	   case 0:
			   if (pref.getBoolean("saleroutep18", true))
				   preca = rutinas_comunicacion.regresa_valor("precio1").trim();
			   else
				   preca ="0";
		   break;
	   case 1:
			   if (pref.getBoolean("saleroutep19", true))
				   preca = rutinas_comunicacion.regresa_valor("precio2").trim();
			   else
				   preca ="0";
		   break;
	   case 2:
			   if (pref.getBoolean("saleroutep20", true))
				   preca = rutinas_comunicacion.regresa_valor("precio3").trim();
			   else
				   preca ="0";
		   break;
	   case 3:
			   if (pref.getBoolean("saleroutep21", true))
				   preca = rutinas_comunicacion.regresa_valor("precio4").trim();
			   else
				   preca ="0";
		   break;
	   case 4:
			   if (pref.getBoolean("saleroutep22", true))
				   preca = rutinas_comunicacion.regresa_valor("precio5").trim();
			   else
				   preca ="0";
	   }
	   // Anything unparseable, including "", yields 0.0.
	   try {
	        runitp = new Double (preca);
	    } catch (NumberFormatException nfe) {
	        runitp = 0.0;
	        System.out.println("Nfe:"+nfe.getMessage());
	    } 
   return runitp;
}
   
/**
 * Cycles prind 1, 2, 3, 4, 0, and so on, independent of the level funpxmr chose. The shown price
 * becomes the new reference for the lower and higher checks, and the label shows prind+1.
 */
public void OnClickBtnChangep(View button) {
	      String pricea="";
		  if (prind<4){ 
			  prind ++;  
		  }
		  else{ 
			  prind = 0;  
		  } 	    
		  
		  switch ( prind ) {
		  
		   case 0:
			   if (pref.getBoolean("saleroutep18", true))
				   pricea = rutinas_comunicacion.regresa_valor("precio1").trim();
				else 
				   pricea ="0";
			   	break;
		   case 1:
			   if (pref.getBoolean("saleroutep19", true))
				   pricea = rutinas_comunicacion.regresa_valor("precio2").trim();
			   else
				   pricea ="0";
			   	break;
		   case 2:
			   if (pref.getBoolean("saleroutep20", true))
				   pricea = rutinas_comunicacion.regresa_valor("precio3").trim();
			   else
				   pricea ="0";
		   		break;
		   case 3:
			   if (pref.getBoolean("saleroutep21", true))
				   pricea = rutinas_comunicacion.regresa_valor("precio4").trim();
			   else
				   pricea ="0";
		   		break;
		   case 4:			   
			   if (pref.getBoolean("saleroutep22", true))
				   pricea = rutinas_comunicacion.regresa_valor("precio5").trim();
			   else
				   pricea ="0";
		   
	  	  }
		  editText3.setText(cformat.format(getdvalue(pricea,0.0)));
		   poriginal = getdvalue(pricea,0.0);
		  textView6.setText(getResources().getText(R.string.pricelabel).toString()+ (prind+1) +":");
}

public void OnClickBtnSearchrec1(View button)
{
	SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
	
	// "saleroutep37" disables search. The search screen's display options are static fields, so
	// they must be set before it starts.
	if (!pref.getBoolean("saleroutep37", false))
	{
		VentanaBuscar.shorttap = pref.getBoolean("saleroutep13", true);
		VentanaBuscar.f11showprice =pref.getBoolean("saleroutep14", true);
		VentanaBuscar.f11showinv = pref.getBoolean("saleroutep15", true);
		VentanaBuscar.f11showmr = pref.getBoolean("saleroutep17", false);	
	
		InputMethodManager imm = (InputMethodManager)getSystemService(
  	              Context.INPUT_METHOD_SERVICE);
		//to hide please use:
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			

		Intent intent3 = new Intent(this,VentanaBuscar.class);
		intent3.putExtra("host", "http://"+pref.getString("server", "pos-server.example:6002"));
		intent3.putExtra("consulta", editText1.getText().toString());
		intent3.putExtra("onl", online);
		intent3.putExtra("noprecio", cpindexfijo);
		intent3.putExtra("preciodt", pref.getString("preciodf1", "0").toString());
		
		// The picked code comes back in onActivityResult as request 1.
		startActivityForResult(intent3,1);
		} else Toast.makeText(
                this,
                 R.string.searchfuncdisabled, 
                 Toast.LENGTH_LONG).show();
    
}

/**
 * Returns def when the text is not a number, for example "abc" with def 1.0 gives 1.0.
 */
public Double getdvalue(String val, Double def){
    
	Double resp =0.0;
	try 
    {resp=Double.parseDouble(val);
    }catch (NumberFormatException nfe) 
    {resp =def; }
	
	return resp;
}

/**
 * Turns field text into a plain number string. Text without "$" is first formatted by addcurr,
 * then parsed back. For example "12.5" becomes "$12.50", which parses to 12.5 and yields "12.5",
 * while "$3.00" yields "3". A failed parse yields "0".
 */
public String cf2numstring(String val){
	
	String lval;
	if (val.substring(0, 1).equals("$"))
		lval = val;
	else
		lval = addcurr(val);
	
	String resp="0";
	 try{
		
    	 resp = cformat.parse(lval).toString();
         
     } catch (ParseException e) {
     
         e.printStackTrace();
     }
	
	return resp;
	
}

/**
 * Formats numeric text as US currency through a Float; non-numeric text is returned unchanged.
 */
public String addcurr(String val){
	
	
    Float temp = new Float(0);
    String curr = "";
    
    try {
        	temp = Float.valueOf(val);
        	curr = cformat.format(temp);
        } catch (NumberFormatException nfe) {
        
        System.out.println("Nfe:"+nfe.getMessage());
        curr = val;
    } 
    return curr;
}

//**************get the option menu going **************************************************
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
    

    // Same launch logic as onClickCalc.
    case R.id.calculator:
    	Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));

    	if (LaunchIntent != null && isCallable(LaunchIntent))
    	{
    	   
    		InputMethodManager imm = (InputMethodManager)getSystemService(
    	              Context.INPUT_METHOD_SERVICE);
    	     //to hide please use:
    	     imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
    		 startActivity(LaunchIntent);
    	}
    	else
    	{
    		 Toast.makeText(
		                   this,
		                   R.string.calcna, 
		                   Toast.LENGTH_LONG).show();
    	}
    	
    return false;
    case R.id.acercaDe:
        Intent i = new Intent(this,AcercaDe.class);
        startActivity(i);        
        return false;
    case R.id.network:
        Intent i3 = new Intent(this,NetPrefs.class);
        startActivity(i3);     
        return false;
    // Same torch toggle as the "light" gesture, sharing TIPSActivity's static camera state.
    case R.id.flashlight:
    	         
    		 if (TIPSActivity.flashonoff){
    			 TIPSActivity.mCam.release();
   		  		 TIPSActivity.flashonoff = false;
    		 }else{
    			 boolean hasFlash = getPackageManager()
    					   .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

    					 if (hasFlash){
    					  
    						 TIPSActivity.mCam = Camera.open();
    						 if (TIPSActivity.mCam != null) {
    					  p = TIPSActivity.mCam.getParameters();
    					  p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    					  TIPSActivity.mCam.setParameters(p);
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
       return false;  	
        
    
default:
        return false;
    }
}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    // Returning true makes the inflated menu visible.
    inflater.inflate(R.menu.menusroute, menu);
    
    return true;
}
      
}
