/*
 * Lets the user look up a customer by number, whether typed, scanned or picked from a search list,
 * and then opens the customer editor filled with that record. Every lookup path ends in
 * OnClickBtnAccept, which calls rutinas_comunicacion.postgetInfoCte2 and then reads each field
 * back through regresa_valor before starting EditCustomer. onActivityResult dispatches on request
 * codes: 0 is the scanner, 1 the search list, 2 the editor and 3 the preferences screen. Request
 * code 4, from the new-customer button, has no branch there. The screen also clears other screens'
 * static active flags, and it toggles the torch camera held in TIPSActivity from either a gesture
 * or a menu item.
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
import android.widget.Toast;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustInfo extends Activity {
  	 /**
  	  * Built with this activity as its context and passed into every postgetInfoCte2 lookup.
  	  */
  	 DBAdapter db=new DBAdapter(this);
     /**
      * Last scanned value and, in format, its type; both are filled in onActivityResult for
      * request code 0.
      */
     public String contents;
	 public String format;
	 Intent intent5,intent6,intent4;
	 Button buttonAccept,button5,button7,button9,buttonScan;
	 EditText editText1;
	 String multip,ittax,preciou;
	 String codigo,descrip,codsol,cantid;
	 private GestureLibrary gestureLib;
	 View linearLayout22;
	 /**
	  * Read from custinfp4 in onCreate and again when the preferences screen returns (request
	  * code 3), together with the title.
	  */
	 Boolean online;
	 SharedPreferences pref;
	 /**
	  * Static flag that is true while this screen is in use; the back key clears it before
	  * finishing.
	  */
	 public static Boolean active6=true;
	 GestureOverlayView gestureOverlayView1;
	 NumberFormat nf =NumberFormat.getCurrencyInstance();
	 /**
	  * Camera parameters and an off-screen texture used only to light the torch; the Camera itself
	  * lives in TIPSActivity.mCam.
	  */
	 Camera.Parameters cameraParams;
	 SurfaceTexture mPreviewTexture;

	 @Override
	 public void onCreate(Bundle savedInstanceState){
	     	super.onCreate(savedInstanceState);
	     	setContentView(R.layout.custinfo);
	     	
	     	pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
	    	// When custinfp4 is absent it defaults to true here, so a fresh install starts online
	    	// with the server title.
	    	if (pref.getBoolean("custinfp4", true)){
	    		this.setTitle(NetPrefs.servertitle);
        		online=true;
        		}
        	else { 
        		this.setTitle(getResources().getText(R.string.offline).toString());
        		online=false;
        		}
	    	
	    	// Clears the static active flags of the other screens so that only active6 reads as
	    	// true.
	    	Iteminfo.active1=false;Physicalinventry.active2=false;Priceaudit.active3=false;
	 		Mreception.active4=false;Ordersruta.active5=false;Rload.active7=false;
	 		Saleroute1.active8=false;RouteClose.active9=false;Transfer.active10=false;Posruta.active11=false;
	 		Vtaruta.active12=false;SendOrders.active13=false;Showorder.active14=false;EditSanDocs.active15=false;
	     	active6=true;
			// Hands EditCustomer the preference key it should consult, as a plain string.
			EditCustomer.upperc="custinfp2";
	    	editText1=(EditText)findViewById(R.id.editText1);
	    	linearLayout22=findViewById(R.id.linearLayout22);
	    	
	    	gestureOverlayView1=(GestureOverlayView)findViewById(R.id.gestureOverlayView1);
	    	button5=(Button)findViewById(R.id.button5);
	        button7=(Button)findViewById(R.id.button7);
	        button9=(Button)findViewById(R.id.button9);
	        buttonScan=(Button)findViewById(R.id.button6);
	        
	        
	     			 
	 		 //key listener for EditText
			 View.OnKeyListener keyListener = new View.OnKeyListener() {
				 // Acts only on key-up, so one press of Enter triggers one lookup. It returns true
				 // only for Enter, and every other key returns false so the EditText still handles
				 // it.
				 public boolean onKey(View v, int keyCode, KeyEvent event) {
				 
					int action = event.getAction();
					if (action == KeyEvent.ACTION_UP) {
					 switch (keyCode) {
				 	  //Enter - 66   Del - 67
					  case KeyEvent.KEYCODE_ENTER:
						pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
						// With saleroutep16 set, Enter is swallowed and does nothing.
						// OnClickBtnAccept ignores its view argument, so whatever is passed has no
						// effect.
						if (!pref.getBoolean("saleroutep16", false)) {OnClickBtnAccept(buttonAccept);}
					    return true;
					  default:
						break;
					 }
					}
				
				 return false;          
				 
				 }
			};
			
			// Gesture that toggles the flashlight
			gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		    // finish() only schedules closing, so the rest of onCreate still runs even when the
		    // gesture resource fails to load.
		    if (!gestureLib.load()) {
		        finish();
		    }
		    GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {

		        public void onGesturePerformed(
		                GestureOverlayView gestureView, Gesture gesture) {
		            ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
		            // Pull out the first prediction (the most likely) ...
		            if (predictions.size() > 0) {
		                Prediction prediction = predictions.get(0);
		                // Only the top prediction counts, and only if it scores above 1.0 and is
		                // named "light". A weaker or different match is ignored.
		                if ((prediction.score > 1.0) && (prediction.name.equals("light"))  ) {
		               	 // The shared flashonoff flag decides direction: when on, the camera is
		               	 // released; when off, it is opened in torch mode.
		               	 if (TIPSActivity.flashonoff) {
		         				TIPSActivity.mCam.release();
		         				TIPSActivity.flashonoff=false;
		         			}
		               	 else{    		                			
		                			
		                			boolean hasFlash=getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		                			
		                			if (hasFlash){   
		                				// The torch is lit by setting FLASH_MODE_TORCH and then
		                				// starting a preview onto a texture that is never shown.
		                				// flashonoff is set only after the preview starts.
		                				TIPSActivity.mCam=Camera.open();
		      							if (TIPSActivity.mCam!=null){  
		      								
		                				 cameraParams = TIPSActivity.mCam.getParameters();
		                			     cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		                			     TIPSActivity.mCam.setParameters(cameraParams);
		                			     
		      						    mPreviewTexture = new SurfaceTexture(0);
		      						    
										try {
											TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
										} catch (IOException e) {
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
		    
	        // custinfp1, default true, decides whether button5 can be pressed.
	        if (pref.getBoolean("custinfp1", true)){
	        button5.setEnabled(true);
	        }
	        else{button5.setEnabled(false);}

	     	 
	     	 editText1.setOnKeyListener(keyListener);
	}

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			     // Result from the scanner started by OnClickBtnScan. A returned intent is
			     // processed whatever the result code is.
			     if (requestCode == 0) {
			    	 	if (intent!=null){
						// On this manufacturer the result is a list of maps. The loop overwrites
						// contents and format on each entry, so only the last entry survives; with
						// two entries, the second VALUE is used.
						if (Build.MANUFACTURER.equals("SUNMI")) 	 {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String,String>> aArr = (ArrayList<HashMap<String,String>>)intent.getExtras().getSerializable("data");    	 
				    	 	for(Iterator<HashMap<String,String>> i = aArr.iterator(); i.hasNext();) {
								HashMap<String,String> hm = i.next();
								contents=hm.get("VALUE");
								format=hm.get("TYPE");
				        	}
						}       
						else{
							contents = intent.getStringExtra("SCAN_RESULT");
							format   = intent.getStringExtra("SCAN_RESULT_FORMAT");						
						}
						
							// The scanned text goes into the field and straight into a lookup, as
							// if typed and accepted.
							editText1.setText(contents);
							OnClickBtnAccept(buttonAccept);
			    	 	}
						else if (resultCode == RESULT_CANCELED) {
				    	  	Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
				    	  	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	  	 						}
			    	 	
			     }
			     // Search list result: on RESULT_OK the chosen codigo is looked up. Result code 1
			     // means the list sent back a message to show.
			     if (requestCode == 1) {
			    	 	if (resultCode == RESULT_OK) {			  	 	
												
				    	 	editText1.setText( intent.getStringExtra("codigo"));
				    	 	OnClickBtnAccept(buttonAccept);
			    	 	}
			    	 	else if (resultCode == 1) {
			    	 		Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
			    	 	}
			     }
			     
			     // Editor return: the field is cleared. linearLayout22 reappears only when the
			     // editor sent back a non-empty cliente; otherwise, or on any other result code,
			     // an error toast shows.
			     if (requestCode == 2) {
			    	 	if (resultCode == RESULT_OK) {			  	 	
												
			    	 		editText1.setText("");
								if (!intent.getStringExtra("cliente").equals("")){
									linearLayout22.setVisibility(linearLayout22.VISIBLE);
			    	 			}
			    	 			else {
			    	 				Toast.makeText(this, R.string.customererrorm, Toast.LENGTH_LONG).show();
			    	 			}
			    	 	}
			    	 	else{
			    	 		Toast.makeText(this, R.string.customererrorm, Toast.LENGTH_LONG).show();
			    	 	}
			     }
			     
			     // Back from Preferencias: the title and online are read again, with a missing
			     // custinfp4 defaulting to true as in onCreate.
			     if (requestCode == 3) {
		    	 		pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		    	 		if (pref.getBoolean("custinfp4", true)){
			    	 		this.setTitle(NetPrefs.servertitle);
			    	 		online=true;
		        		}
		        	else { this.setTitle(getResources().getText(R.string.offline).toString());
		        		online=false;
		        		}
		     }
			}
	 
	 
	/**
	 * Both branches use request code 0, so onActivityResult treats their results the same way.
	 * Only the generic scan intent is checked with isCallable first.
	 */
	public void OnClickBtnScan(View v){
		if (Build.MANUFACTURER.equals("SUNMI"))
		{
			Intent intent = new Intent("com.summi.scan");
			intent.setPackage("com.sunmi.sunmiqrcodescanner");
			startActivityForResult(intent, 0);
		}       
		else{
			// If no installed app answers the generic scan intent, a toast explains this instead
			// of the activity failing to start.
			Intent intent = new Intent( "com.google.zxing.client.android.SCAN");
	    	intent.setPackage("com.google.zxing.client.android");
	    	if (isCallable(intent)){
	    	  	startActivityForResult(intent, 0);
		    }
	    	else{
	    		Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();
	    	  	}
		}

    	}
	     
	
	/**
	 * Hides the keyboard and then forces it back on, so the user is left ready to type into the
	 * now empty field.
	 */
	public void OnClicBtnCancelCst(View v){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		editText1.setText("");	
	}
	
	public void OnClickBtnSearch(View v){
		pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		// VentanaBuscar's static display options are set before it starts; price, inventory and
		// saleroutep17 visibility come from preferences.
		VentanaBuscar.shorttap=true;
		VentanaBuscar.f11showprice=pref.getBoolean("prauditp9", true);
		VentanaBuscar.f11showinv=pref.getBoolean("prauditp10", true);
		VentanaBuscar.f11showmr=pref.getBoolean("saleroutep17", false);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		
		
		Intent intent3 = new Intent(this,VentanaBuscar.class);
		intent3.putExtra("host","http://"+pref.getString("server", "tips-server.example:6002")); 
		intent3.putExtra("tipo","CLIENTES");	
		intent3.putExtra("consulta",editText1.getText().toString());
		intent3.putExtra("onl", pref.getBoolean("custinfp4", true));
		intent3.putExtra("preciodt","0");	
		

		// An empty query is rejected with a toast instead of starting the search; the chosen
		// customer comes back under request code 1.
		if (!editText1.getText().toString().equals("")){
	 		startActivityForResult(intent3, 1);
		}
		else{
			Toast.makeText(this,R.string.errorcodelen, Toast.LENGTH_LONG).show();
		}	     
	}
	
	public void OnClickBtnAccept(View v){

		// Does nothing unless the field has focus. A scan or search result is therefore looked up
		// only when focus is still on editText1.
		if (editText1.hasFocus()){
		pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		// postgetInfoCte2 returns true on success. The regresa_valor calls that follow read fields
		// from that same lookup, so they must come after it.
		if (rutinas_comunicacion.postgetInfoCte2("http://"+pref.getString("server", "tips-server.example:6002"),editText1.getText().toString(),pref.getString("phoneid", "1234567890"),online,db,true)){
			linearLayout22.setVisibility(linearLayout22.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);

			intent6 = new Intent(this,EditCustomer.class);
			intent6.putExtra("cliente", rutinas_comunicacion.regresa_valor("nombre"));
			intent6.putExtra("direccion", rutinas_comunicacion.regresa_valor("direccion"));	
			intent6.putExtra("noext", rutinas_comunicacion.regresa_valor("num_ext"));
			intent6.putExtra("noint", rutinas_comunicacion.regresa_valor("num_int"));	
			intent6.putExtra("colonia", rutinas_comunicacion.regresa_valor("colonia"));
			intent6.putExtra("ciudad", rutinas_comunicacion.regresa_valor("ciudad"));	
			intent6.putExtra("estado", rutinas_comunicacion.regresa_valor("estado"));
			intent6.putExtra("codigop", rutinas_comunicacion.regresa_valor("codigopostal"));	
			intent6.putExtra("telefono", rutinas_comunicacion.regresa_valor("telefono"));
			intent6.putExtra("rfc", rutinas_comunicacion.regresa_valor("rfc"));	
			intent6.putExtra("curp", rutinas_comunicacion.regresa_valor("curp"));
			intent6.putExtra("email", rutinas_comunicacion.regresa_valor("email"));	
			intent6.putExtra("contacto1", rutinas_comunicacion.regresa_valor("contacto1"));
			intent6.putExtra("clienteno", editText1.getText().toString());
			intent6.putExtra("online", pref.getBoolean("custinfp4", true));
			intent6.putExtra("editsts", pref.getBoolean("custinfp3", true));
			// A missing saldo is sent as "0" so the editor always receives a balance string.
			if (rutinas_comunicacion.regresa_valor("saldo")!=null){
				intent6.putExtra("saldo", rutinas_comunicacion.regresa_valor("saldo"));}
			else {intent6.putExtra("saldo", "0");}
			// Request code 2 routes the editor's answer to the branch that clears the field.
			startActivityForResult(intent6, 2);
		}
		else{
			// On failure, the message left in rutinas_comunicacion.mensaje is shown, the layout is
			// made visible again, and focus returns to the field with the keyboard forced open.
			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
			linearLayout22.setVisibility(linearLayout22.VISIBLE);
			editText1.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		}
		
		
	}
	
	/**
	 * Opens the editor with blank fields and clienteno "-1" under request code 4, which
	 * onActivityResult does not handle. contacto1 is not sent here.
	 */
	public void OnClickBtnNewc(View v){
		pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		intent6 = new Intent(this,EditCustomer.class);
		intent6.putExtra("cliente", "");
		intent6.putExtra("direccion", "");	
		intent6.putExtra("noext", "");
		intent6.putExtra("noint", "");	
		intent6.putExtra("colonia", "");
		intent6.putExtra("ciudad", "");	
		intent6.putExtra("estado", "");
		intent6.putExtra("codigop", "");	
		intent6.putExtra("telefono", "");
		intent6.putExtra("rfc", "");	
		intent6.putExtra("curp", "");
		intent6.putExtra("email", "");	
		intent6.putExtra("clienteno", "-1");
		intent6.putExtra("online", pref.getBoolean("custinfp4", true));
		intent6.putExtra("editsts", pref.getBoolean("custinfp3", true));
		intent6.putExtra("saldo", "0");
		startActivityForResult(intent6, 4);
	}
	
	/**
	 * Same request as OnClickBtnSearch but with an empty consulta and no empty check. It uses
	 * request code 1, so a pick is looked up just like a search result.
	 */
	public void OnClickBtnallc(View v){
		pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		VentanaBuscar.shorttap=true;
		VentanaBuscar.f11showprice=pref.getBoolean("prauditp9", true);
		VentanaBuscar.f11showinv=pref.getBoolean("prauditp10", true);
		VentanaBuscar.f11showmr=pref.getBoolean("saleroutep17", false);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		
		
		Intent intent3 = new Intent(this,VentanaBuscar.class);
		intent3.putExtra("host","http://"+pref.getString("server", "tips-server.example:6002")); 
		intent3.putExtra("tipo","CLIENTES");	
		intent3.putExtra("consulta","");
		intent3.putExtra("onl", pref.getBoolean("custinfp4", true));
		intent3.putExtra("preciodt","0");
		startActivityForResult(intent3, 1);
	}

	 /**
	  * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, so callers can
	  * avoid starting an intent nothing can handle.
	  */
	 public boolean isCallable(Intent intent) {
	    	
	    	@SuppressWarnings("deprecation")
	    	List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );
	    	return list.size() > 0;
	    	
	    	}
	 
	 @Override
 	 public boolean onOptionsItemSelected(MenuItem item) {
 	   switch (item.getItemId()) {
 	   case R.id.config:
 	        // es la opcion de configuracin
 	        Intent i = new Intent(this, Preferencias.class);
 	        // Request code 3 lets onActivityResult refresh the title and online after preferences change.
 	        startActivityForResult(i, 3);
 	        break;
 	   case R.id.calculator:
	     	 // The calculator package comes from the calcpack preference. A null launch intent and
	     	 // an unresolvable one both show the same toast.
	     	 Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "com.example.calc"));
	     	 if(LaunchIntent!=null){	    		
	     		if (isCallable(LaunchIntent)){
	     			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	     			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
	     			startActivity(LaunchIntent);
	     		}else{Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();}
	        }else{Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();}
 	        break;
 	   case R.id.acercaDe:
 	        
	        Intent i2 = new Intent(this, AcercaDe.class);
	        startActivity(i2);
	        break;

 	   case R.id.network:
       	 
       	 Intent i3 = new Intent(this, NetPrefs.class);
       	 startActivity(i3);
       	 break;

 	   case R.id.flashlight:
 		   // Same torch toggle as the "light" gesture, and it shares TIPSActivity's camera and
 		   // flag, so either control can turn off what the other turned on.
 		   if (TIPSActivity.flashonoff) {
 				TIPSActivity.mCam.release();
 				TIPSActivity.flashonoff=false;
 			}else{
 				boolean hasFlash=getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        			if (hasFlash){   
        				TIPSActivity.mCam=Camera.open();
      					if (TIPSActivity.mCam!=null){  
        				 cameraParams = TIPSActivity.mCam.getParameters();
        			     cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        			     TIPSActivity.mCam.setParameters(cameraParams);
        			     
      						    mPreviewTexture = new SurfaceTexture(0);
      						    
							try {
								TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
							} catch (IOException e) {
							}
        			    TIPSActivity.mCam.startPreview();
        			    TIPSActivity.flashonoff=true;
        				}
        			    }

            	}
 	        break;
 	    	}
 	 return false;
 	 }
	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      MenuInflater inflater=getMenuInflater();
      inflater.inflate(R.menu.menuvtaruta, menu);
      return true;
     }

	
	 @Override
 	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back clears active6 before finishing and consumes the key; every other key goes to
			// the default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK)){
				active6=false;
				finish();
			return true;}
			
			return super.onKeyDown(keyCode, event); 
 	 }
	 
	 
}
