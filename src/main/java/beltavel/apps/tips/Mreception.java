/*
 * Runs a goods-receiving screen: the operator enters or scans a vendor code, OnClickBtnAccept
 * looks the vendor up through rutinas_comunicacion, and items added through Recepnewitem collect
 * in fillMaps, which backs listView1. The finished list can be posted to the server as XML, saved
 * as a CSV under external storage Tips/Recep, or reloaded from such a file. onActivityResult
 * dispatches on request code: 0 scanner, 1 vendor search, 2 new item, 3 preferences, 4 file
 * choice. Screen progress is held only in the text fields, fillMaps and layout visibility, and the
 * torch state is shared through the static TIPSActivity.mCam and TIPSActivity.flashonoff.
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
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Mreception extends Activity {
	/**
	 * Loaded from the raw gestures resource in onCreate and queried by the gesture listener.
	 */
	private GestureLibrary gestureLib;
	SharedPreferences pref;
	Button buttonAccept, buttonScan;
	ListView listView1;
	/**
	 * Hold the last scan result; only contents is copied into editText1.
	 */
	public String contents, format;
	TextView textView18, textView4, textView6, textView8, textView10, textView12, textView14, textView16, textView21, textView23;
	View linearLayout1, linearLayout8, linearLayout9, linearLayout11, linearLayout13;
	AlertDialog.Builder dialogalert, alertdialog1;
	/**
	 * One map per received item, with keys rowid and dat_1 to dat_5; the same list feeds the
	 * adapter, the XML send and the CSV save, and is cleared by every form reset.
	 */
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
    EditText editText1, editText2;
    Integer recordsused = 0;
    /**
     * Static flag: set true in onCreate, set false only when the user confirms quitting with the
     * back key.
     */
    public static Boolean active4 = true;
    GestureOverlayView gestureOverlayView1;
    /**
     * p and mPreviewTexture are reused by both torch toggles, the gesture one and the menu one.
     */
    Camera.Parameters p;
    SurfaceTexture mPreviewTexture;	
    /**
     * Rebuilt whenever rows are added or loaded; the delete handler resets this same instance to
     * refresh the list.
     */
    private ListAdapter adapter = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreception);
        
		pref = this.getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
 		// The merchrecp7 preference (default true) selects the server title; otherwise the offline
 		// text is shown.
 		if(pref.getBoolean("merchrecp7", true))
 			setTitle(NetPrefs.servertitle);
 		else
 			setTitle(getResources().getText(R.string.offline).toString());
 		// Clears the static active flags of the other screens and sets this one's, so only this
 		// screen is marked active.
 		Iteminfo.active1=false;
 		Physicalinventry.active2=false;
		Priceaudit.active3=false;
		active4=true;
		Ordersruta.active5=false;
		CustInfo.active6=false;
		Rload.active7=false;
		Saleroute1.active8=false;
		RouteClose.active9=false;
		Transfer.active10=false;
		Posruta.active11=false;
		Vtaruta.active12=false;
		SendOrders.active13=false;
		Showorder.active14=false;
		EditSanDocs.active15=false;
		    
        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        textView18 = (TextView) findViewById(R.id.textView18);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView6 = (TextView) findViewById(R.id.textView6);
        textView8 = (TextView) findViewById(R.id.textView8);
        textView10 = (TextView) findViewById(R.id.textView10);
        textView12 = (TextView) findViewById(R.id.textView12);
        textView14 = (TextView) findViewById(R.id.textView14);
        textView16 = (TextView) findViewById(R.id.textView16);
        textView21 = (TextView) findViewById(R.id.textView21);
        textView23 = (TextView) findViewById(R.id.textView23);
        
        linearLayout1 = findViewById(R.id.linearLayout1);
        linearLayout8 = findViewById(R.id.linearLayout8);
        linearLayout9 = findViewById(R.id.linearLayout9);
        linearLayout11 = findViewById(R.id.linearLayout11);
        linearLayout13 = findViewById(R.id.linearLayout13);
        
        listView1 = (ListView) findViewById(R.id.listView1);
        gestureOverlayView1 = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        final Button buttonaccept = (Button) findViewById(R.id.buttonaccept);
        
        // Enter key-up in either edit text acts as the accept button; other keys return false and
        // go on to the view.
        View.OnKeyListener okl = new View.OnKeyListener() {
    	 public boolean onKey(View v, int keyCode, KeyEvent event) {
        	// If the event is a key-up event on the "enter" button
       		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
	            // Perform action on key press
    	        OnClickBtnAccept(buttonaccept);
        	    return true;
       		}
       		return false;
       	}
       	};
       	editText1.setOnKeyListener(okl);
       	editText2.setOnKeyListener(okl);
        
    	 // If the gesture library cannot be loaded, finish() is requested.
    	 gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
         if (!gestureLib.load()) {
             finish();
         }
    	OnGesturePerformedListener handleGestureListener =  new OnGesturePerformedListener() {
		       @Override
		       public void onGesturePerformed(GestureOverlayView gestureView, Gesture gesture) {
		    	   ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
		    	   // Only the top prediction is used, and only when its score exceeds 1.0 and its
		    	   // name is "light"; it then toggles the torch.
		    	   if (predictions.size() > 0) {
			                Prediction prediction = predictions.get(0);
			                if (prediction.score > 1.0 ) {
			                	if(prediction.name.equals("light"))
			                		if(TIPSActivity.flashonoff) {
			                			// Turning the torch off releases the camera held in the
			                			// shared static field, so a later toggle must open it
			                			// again.
			                			TIPSActivity.mCam.release();    
			                			TIPSActivity.flashonoff=false;
			                		}
			                		else {
			                			// FEATURE_CAMERA_FLASH reports a flash;
			                			// Camera.open() may still return null, which is checked
			                			// next.
			                			boolean hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
					                	if(hasFlash) {
					                		TIPSActivity.mCam = Camera.open();
					                		if(TIPSActivity.mCam!=null) {
					                			p = TIPSActivity.mCam.getParameters();
					                			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					                			TIPSActivity.mCam.setParameters(p);
					                			// The preview is started on an offscreen
					                			// SurfaceTexture so torch mode can run without any
					                			// visible preview.
					                			mPreviewTexture = new SurfaceTexture(0);
					                			try
					                			{
					                				TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
					                			}
					                			catch (IOException ioe) {}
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

        // Hides any keyboard, then forces it shown, so the operator can type a vendor code into
        // the focused editText1 at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        editText1.requestFocus();
    }

	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 0 is the barcode scanner; a null intent with RESULT_CANCELED shows the scan
		// error and reopens the keyboard.
		if (requestCode == 0) {
		    if (intent != null)
		    {
		    	// On the device maker checked here the scanner returns a serializable list of
		    	// maps; the loop keeps only the last entry, so with two codes scanned the second
		    	// one is used.
		    	if(android.os.Build.MANUFACTURER.equals("SUNMI"))
		    	{
		    		ArrayList<HashMap<String,String>> result = (ArrayList<HashMap<String,String>>)intent.getExtras().getSerializable("data");
		    		Iterator<HashMap<String,String>> it = result.iterator();
		    		while (it.hasNext()) 
		    		{
		    			HashMap<String,String> hs = it.next();
		    			contents = hs.get("VALUE");
		    			format = hs.get("TYPE");
		    		}
		    	}
		    	else
		    	{
		    		contents = intent.getStringExtra("SCAN_RESULT");
		    		format = intent.getStringExtra("SCAN_RESULT_FORMAT");
		    	}
		        // The scanned code is handled as if typed: OnClickBtnAccept does the lookup only
		        // while editText1 has focus.
		        editText1.setText(contents);
		        OnClickBtnAccept(buttonScan);
		    }
		    else 
		    if (resultCode == RESULT_CANCELED) {
		    	Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		    }
		  }
	    // Request 1 is the vendor search; RESULT_OK returns "codigo", which is accepted at once,
	    // while result code 1 returns a "mensaje" to show and makes the code field visible again.
	    if (requestCode == 1) {
	      	if (resultCode == RESULT_OK) {
	   	        	editText1.setText(intent.getStringExtra("codigo"));
		        	OnClickBtnAccept(buttonAccept);
	        }
	        else
	        if (resultCode == 1) {
	       		Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
	       		editText1.setVisibility(View.VISIBLE);
	       		editText1.requestFocus();
	       	}
	    }

	    if (requestCode == 2) {
	      	if (resultCode == RESULT_OK) {
	      		// New row number is the list size plus one, e.g. with 3 rows the new one gets
	      		// rowid "4"; the same number goes to textView23 as the item count.
	      		Integer ind = fillMaps.size() + 1;
	      		HashMap<String, String> map = new HashMap<String, String>();
	      		map.put("rowid", ind.toString());
	   			// Row columns: dat_1 codigo, dat_2 cantidad, dat_3 mult, dat_4 descripcion, dat_5
	   			// loc.
	   			map.put("dat_1", intent.getStringExtra("codigo"));
	   			map.put("dat_2", intent.getStringExtra("cantidad"));
	   			map.put("dat_3", intent.getStringExtra("mult"));
	   			map.put("dat_4", intent.getStringExtra("descripcion"));
	   			map.put("dat_5", intent.getStringExtra("loc"));
	   			fillMaps.add(map);
	      		textView23.setText(ind.toString());
	      		
		      	// Binds dat_1 to textView1, dat_2 to textView4, dat_3 to textView2, dat_4 to
		      	// textView3 and dat_5 to textView5 in mreceplistlay.
		      	adapter = new SimpleAdapter(Mreception.this, fillMaps, R.layout.mreceplistlay, new String[] {"dat_1", "dat_2", "dat_3", "dat_4", "dat_5"}, new int[] {R.id.textView1, R.id.textView4, R.id.textView2, R.id.textView3, R.id.textView5});
				listView1.setAdapter(adapter);
		        final AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
		        // Detecta el clic sobre un item de la lista
		        listView1.setOnItemClickListener(new OnItemClickListener() {
		      	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	final int recpos=position;
		            	alertdialog1 
		                    .setMessage(R.string.deleteitem)
		                    .setCancelable(false)
		                    .setPositiveButton(R.string.yesm,new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,int id) {
		                        	// Removes by list position; the remaining rows keep their
		                        	// existing rowid values.
		                        	fillMaps.remove(recpos);
		                         	listView1.setAdapter(adapter);
		                        }
		                    })
		                    .setNegativeButton(R.string.nom,new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,int id) {
		                        	dialog.cancel();
		                        }
		                    });
		            	AlertDialog alert1 = alertdialog1.create();
		            	alert1.show();
		      	  	}
		        });
	      	}
	      	else
	      	if (resultCode == 0) {
	       		Toast.makeText(this, R.string.itemnotadded, Toast.LENGTH_LONG).show();
	       	}
	    }
	    // Request 3 returns from the preferences screen; the title is chosen again because
	    // merchrecp7 may have changed.
	    if (requestCode == 3) {
	    	pref = this.getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
	 		if(pref.getBoolean("merchrecp7", true))
	 			setTitle(NetPrefs.servertitle);
	 		else
	 			setTitle(getResources().getText(R.string.offline).toString());
	 	}

	    // Request 4 returns the chosen file reference as "ref"; it is read from <external
	    // storage>/Tips/Recep/<ref>.csv and also becomes the reference in editText2.
	    if (requestCode == 4) {
		    if (resultCode == RESULT_OK) {
		    	pref = this.getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		    	String fname = intent.getStringExtra("ref");
		    	String rootdir = Environment.getExternalStorageDirectory().toString();
			    File archivo = new File(rootdir + "/Tips/Recep/" + fname + ".csv");
			    editText2.setText(fname);
			    try {
			    	BufferedReader reader = new BufferedReader(new FileReader(archivo));
			    	try {
				    	String line ;
				    	// The first line holds the vendor code in its first comma field; every
				    	// later line is rowid,dat_1,dat_2,dat_3 with optional dat_4 and dat_5, the
				    	// layout OnClickBtnSaveFile writes.
				    	boolean flg=true;
				    	while (( line = reader.readLine() ) != null) {
				    		if (flg) {
				    			String[] RowData = line.split(",");
				    			editText1.setText(RowData[0]);
				    			flg=false;
				    		}
				    		else {
				        		String[] RowData = line.split(",");
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("rowid", RowData[0]);
					    		map.put("dat_1",RowData[1]);
					    		map.put("dat_2",RowData[2]);
					    		map.put("dat_3",RowData[3]);
					    		// Lines with only four or five fields leave dat_4 and dat_5 out of
					    		// the map.
					    		if(RowData.length>4)
					    			map.put("dat_4",RowData[4]);
					    		if(RowData.length>5)
					    			map.put("dat_5",RowData[5]);
					    		fillMaps.add(map);
					       	}					
				    	}
				    	// Loaded rows are appended to any rows already in fillMaps, and the count
				    	// covers them all.
				    	textView23.setText(fillMaps.size()+"");
			        	// With merchrecp8 set (default false), the file is deleted once it has
			        	// been read.
			        	if(pref.getBoolean("merchrecp8", false))
			        		archivo.delete();
				    	// editText1 gets focus first so OnClickBtnAccept runs the vendor lookup
				    	// with the loaded code instead of only revealing the list.
				    	editText1.requestFocus();
				    	OnClickBtnAccept(buttonAccept);
			   			adapter = new SimpleAdapter(Mreception.this, fillMaps, R.layout.mreceplistlay, new String[] {"dat_1", "dat_2", "dat_3", "dat_4", "dat_5"}, new int[] {R.id.textView1, R.id.textView4, R.id.textView2, R.id.textView3, R.id.textView5});
						listView1.setAdapter(adapter);
				        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
				        linearLayout8.setVisibility(View.VISIBLE);
				        listView1.setVisibility(View.VISIBLE);
				        linearLayout9.setVisibility(View.VISIBLE);
			    	} 
			    	catch (IOException e) {
			    		Toast.makeText(this, R.string.errorreadingfile, Toast.LENGTH_LONG).show();
			        }
			    }
			    catch (FileNotFoundException e) {
			    	e.printStackTrace();
	    		}
		    }
	    }
    }		    	
	
	// Escapes a value for use inside the XML document; null stays "null"
	private static String xmlEscape(String value) {
		// TextUtils.htmlEncode turns &, <, > and quote characters into entities, so values can sit
		// inside the double-quoted attributes and element text.
		return value == null ? "null" : TextUtils.htmlEncode(value);
	}
	
	public void OnClickBtnSend(View Button) {
		String lstore;
	    // With an empty list only a toast is shown, but the form reset below still runs.
	    if(fillMaps.size()>0) {
			pref = this.getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		    // With mrlink set (default true) the store comes from mrstore, otherwise from servsto;
		    // both default to "1".
		    if(pref.getBoolean("mrlink", true))
		    	lstore = pref.getString("mrstore","1");
	    	else
	    		lstore = pref.getString("servsto", "1");
	    	
	        HashMap<String, String> map = new HashMap<String, String>();
	        // Builds e.g. <Recepcion tienda="1" referencia="R1"
	        // numprov="V9"><Registro><recno>1</recno><codigo>A</codigo><cantidad>5</cantidad></Registro></Recepcion>;
	        // numprov is the vendor code kept in textView21.
	        String xml = "<Recepcion tienda=\"" + xmlEscape(lstore) + "\" referencia=\"" + xmlEscape(editText2.getText().toString()) + "\" numprov=\"" + xmlEscape(textView21.getText().toString()) + "\">";
	 	    for (int i = 0; i < fillMaps.size(); i++) {
	 	        // Obtiene el HashMap en la posición especificada de lista
	 	        map = fillMaps.get(i);
	 	        // Only rowid, dat_1 and dat_2 are sent; mult, description and location stay on the
	 	        // device.
	 	        xml +=  "<Registro>" + "<recno>" + xmlEscape(map.get("rowid")) + "</recno><codigo>" + xmlEscape(map.get("dat_1")) + 
	 	        		"</codigo>" + "<cantidad>" + xmlEscape(map.get("dat_2")) + "</cantidad></Registro>";
	 	    }
	        xml +=  "</Recepcion>";
	
	 	    // Posts to the configured server with the store, the XML and the phoneid preference;
	 	    // success hides the vendor panel and shows the server message, failure opens Errorscan
	 	    // with the message.
	 	    if(rutinas_comunicacion.postEnvioDocRecMcia("http://" + pref.getString("server","tipsserver.example:6002"), lstore, xml, pref.getString("phoneid",""))) {
	 	    	linearLayout13.setVisibility(View.GONE);
	 	    	editText1.requestFocus();
	 	    	Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
	 	    }
	 	    else {
	 	    	Intent i = new Intent(this, Errorscan.class);
	       	    i.putExtra("msj", "   !!!! ERROR !!!!   \n" + rutinas_comunicacion.mensaje + "\n" + this.getString(R.string.pressret));
	  	        this.startActivity(i);
	  	        return;
	  	    }
	   	}
   	    else
    		Toast.makeText(this, "NO EXISTEN REGISTROS", Toast.LENGTH_LONG).show();
				
		// The reset runs after a successful send or with an empty list; a failed send returns above
		// and keeps the list. It is the same reset used by cancel and by save.
		editText1.setText("");
		editText2.setText("");
		textView18.setText("");
		textView4.setText("");
		textView6.setText("");
		textView8.setText("");
		textView10.setText("");
		textView12.setText("");
		textView14.setText("");
		textView16.setText("");
		textView21.setText("");
		textView23.setText("");
		fillMaps.clear(); 
		linearLayout1.setVisibility(View.INVISIBLE);
		linearLayout8.setVisibility(View.GONE);
		linearLayout9.setVisibility(View.INVISIBLE);
		linearLayout11.setVisibility(View.VISIBLE);
		linearLayout13.setVisibility(View.GONE);
		listView1.setVisibility(View.GONE);
		editText1.setVisibility(View.VISIBLE);
	 	editText1.clearFocus();
    	editText1.requestFocus();
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void OnClickBtnScan(View Button) {
		// On the device maker checked here the built-in scanner package is launched without an
		// availability check; elsewhere the ZXing scan intent is used only if an activity resolves
		// it. Both return through request 0.
		if(android.os.Build.MANUFACTURER.equals("SUNMI"))
		{
			Intent intent = new Intent("com.summi.scan");
			intent.setPackage("com.sunmi.sunmiqrcodescanner");
			startActivityForResult(intent, 0);
		}
		else
		{
		    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		    intent.setPackage("com.google.zxing.client.android");
		    if (isCallable(intent)) {
		    	startActivityForResult(intent, 0);
		    } else {
		    	Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();
		    }
		}
	}
	    
	public void OnClickBtnSearch(View button) {
		pref = this.getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		// VentanaBuscar reads these options from static fields, so they must be set before it is
		// started.
		VentanaBuscar.shorttap = true;
		VentanaBuscar.f11showprice = pref.getBoolean("prauditp9", true);
		VentanaBuscar.f11showinv = pref.getBoolean("prauditp10", true);
		VentanaBuscar.f11showmr = pref.getBoolean("merchrecp6", false);
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
		
		Intent intent3 = new Intent(this, VentanaBuscar.class);
		// Asks for a vendor search (tipo PROVEEDORES) using the text in editText1; merchrecp7
		// decides whether the lookup is online.
		intent3.putExtra("host", "http://" + pref.getString("server","tipsserver.example:6002"));
		intent3.putExtra("tipo", "PROVEEDORES");
		intent3.putExtra("consulta", editText1.getText().toString());
		intent3.putExtra("onl", pref.getBoolean("merchrecp7", true));  // Consulta ONLine
		intent3.putExtra("preciodt", "0");
		// An empty query is refused with a toast; otherwise the result comes back as request 1.
		if(!editText1.getText().toString().equals(""))
			startActivityForResult(intent3, 1);
		else 
			Toast.makeText(this,R.string.errorcodelen, Toast.LENGTH_LONG).show();
	}
	    
	public void OnClickBtnAccept(View button) {
		// Two modes chosen by focus: with editText1 focused the vendor is looked up; otherwise, as
		// after a vendor has been accepted, the item list areas are revealed. An empty editText1
		// does nothing.
		if(editText1.hasFocus()) {
			if(!editText1.getText().toString().equals("")) {
				pref = this.getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
				// On success the vendor fields are read back with regresa_valor; on failure its
				// "mensaje" value is shown.
				if (rutinas_comunicacion.postgetInfoProv("http://" + pref.getString("server","tipsserver.example:6002"), editText1.getText().toString(), pref.getString("phoneid",""))) { 
						textView18.setText(rutinas_comunicacion.regresa_valor("nombre"));
						textView4.setText(rutinas_comunicacion.regresa_valor("direccion"));
						textView6.setText(rutinas_comunicacion.regresa_valor("ciudad"));
						textView8.setText(rutinas_comunicacion.regresa_valor("estado"));
						textView10.setText(rutinas_comunicacion.regresa_valor("codigopostal"));
						textView12.setText(rutinas_comunicacion.regresa_valor("telefono"));
						textView14.setText(rutinas_comunicacion.regresa_valor("rfc"));
						textView16.setText(rutinas_comunicacion.regresa_valor("curp"));
						// textView21 keeps the accepted vendor code for the XML numprov attribute.
						textView21.setText(editText1.getText().toString());
							
						// Hides code entry, shows the vendor details and panel, and moves focus to
						// the reference field so the next accept reveals the list.
						editText1.setVisibility(View.GONE);
						linearLayout11.setVisibility(View.GONE);
						linearLayout1.setVisibility(View.VISIBLE);
						linearLayout13.setVisibility(View.VISIBLE);
						editText2.requestFocus();
				        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
				        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
					else 
						Toast.makeText(this, rutinas_comunicacion.regresa_valor("mensaje"), Toast.LENGTH_LONG).show();
			}
		}
		else {
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);

			linearLayout8.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.VISIBLE);
			linearLayout9.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the vendor code and returns to code entry; vendor details, reference and item list
	 * are left as they are.
	 */
	public void OnClickBtnCancelVendor(View button) {
        editText1.setText("");
        linearLayout11.setVisibility(View.VISIBLE);
        linearLayout13.setVisibility(View.GONE);
        editText1.setVisibility(View.VISIBLE);
    	editText1.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	    
    public void OnClickBtnHideShow(View Button) {
    	// isShown also checks the ancestors, so a panel inside a hidden parent counts as hidden
    	// and becomes VISIBLE.
    	if(linearLayout13.isShown())
    		linearLayout13.setVisibility(View.GONE);
    	else
    		linearLayout13.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the vendor panel only once the item list area (linearLayout9) is showing.
     */
    public void OnClickCustLayout(View Button) {
    	if (linearLayout9.isShown())
    		OnClickBtnHideShow(Button);
    }

    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
     */
    public boolean isCallable(Intent intent) {
    	List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
	    
    /**
     * The new item returns through request 2 in onActivityResult.
     */
    public void OnClickBtnAdd(View Button) {
   		Intent i1 = new Intent(this, Recepnewitem.class);
	    startActivityForResult(i1, 2);
    }

    
    /* Boton Cancelar recepcion */
    public void onClickBtnCancel(View v)
	{
    	// Only the Yes button resets the form, list and layouts to the starting state; No closes
    	// the dialog and keeps everything.
    	dialogalert = new AlertDialog.Builder(Mreception.this);
    	dialogalert
            .setMessage(R.string.confirmcancelm)
            .setCancelable(false)
            .setPositiveButton(R.string.yesm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                	editText1.setText("");
            		editText2.setText("");
            		textView18.setText("");
            		textView4.setText("");
            		textView6.setText("");
            		textView8.setText("");
            		textView10.setText("");
            		textView12.setText("");
            		textView14.setText("");
            		textView16.setText("");
            		textView21.setText("");
            		textView23.setText("");
            		fillMaps.clear(); 
            		linearLayout1.setVisibility(View.INVISIBLE);
            		linearLayout8.setVisibility(View.GONE);
            		linearLayout9.setVisibility(View.INVISIBLE);
            		linearLayout11.setVisibility(View.VISIBLE);
            		linearLayout13.setVisibility(View.GONE);
            		listView1.setVisibility(View.GONE);
            		editText1.setVisibility(View.VISIBLE);
            	 	editText1.clearFocus();
                	editText1.requestFocus();
                	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                }
            })
            .setNegativeButton(R.string.nom, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                	dialog.cancel();
                }
            });
        AlertDialog alert = dialogalert.create();
        alert.show();
	}
    
    /**
     * Needs at least one row and a non-empty reference, which becomes the file name; an existing
     * file of that name is overwritten.
     */
    public void OnClickBtnSaveFile(View v) 
    {
   	 	if(fillMaps.size()>0)
   	 	{
   	 		if(editText2.getText().toString().length()>0)
   	 		{
   	 			HashMap<String, String> map = new HashMap<String, String>();
   	 			String line_file;
   	 			File archivo;

   	 			try
   	 			{
   	 				String rootdir = Environment.getExternalStorageDirectory().toString();
   	 				File recepfilesDir = new File(rootdir + "/Tips/Recep");
   	 				if(!recepfilesDir.exists())
   	 					recepfilesDir.mkdirs();
   	 				archivo = new File(rootdir + "/Tips/Recep/" + editText2.getText().toString() + ".csv");
   	 				FileWriter writer = new FileWriter(archivo);
      			
   	 				for (int i = 0; i < fillMaps.size(); i++) 
   	 				{
   	 					// The vendor code is written once as the first line, before the first row,
   	 					// which is the layout the request 4 reader expects.
   	 					if(i==0)
   	 						writer.write(editText1.getText().toString() + "\n");
   	 					map = fillMaps.get(i);
   	 					// String concatenation writes a missing value as "null", e.g. a row
   	 					// without description gives "1,A,5,1,null,null", and reading it back
   	 					// stores the text "null".
   	 					line_file = map.get("rowid") + "," + map.get("dat_1") + "," + map.get("dat_2") + "," + 
   	 					map.get("dat_3") + "," + map.get("dat_4") + "," + map.get("dat_5") + "\n";
   	 					writer.write(line_file);
   	 				}
   	 				writer.flush();
   	 				writer.close();

   	 				// The form is reset only after the file has been written and closed; on an
   	 				// IOException the form and list stay as they were.
   	 				editText1.setText(""); 
   	 				editText2.setText("");
		    	 	textView18.setText("");
		    	 	textView4.setText("");
		    		textView6.setText("");
		        	textView8.setText("");
		        	textView10.setText("");
		        	textView12.setText("");
			        textView14.setText("");
			        textView16.setText("");
			        textView21.setText("");
			        textView23.setText("");
			        fillMaps.clear(); 
			        linearLayout1.setVisibility(View.INVISIBLE);
			        linearLayout8.setVisibility(View.GONE);
			        linearLayout9.setVisibility(View.INVISIBLE);
			        linearLayout11.setVisibility(View.VISIBLE);
	            	linearLayout13.setVisibility(View.GONE);
	            	listView1.setVisibility(View.GONE);
	            	editText1.setVisibility(View.VISIBLE);
	            	editText1.clearFocus();
	            	editText1.requestFocus();
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	            	Toast.makeText(this, R.string.okfilesaved, Toast.LENGTH_LONG).show();
   	 			} 
   	 			catch(IOException e) 
   	 			{
   	 				e.printStackTrace();
   	 				Toast.makeText(this, R.string.filenotsaved, Toast.LENGTH_LONG).show();
   	 			}
   	 		} 
   	 		else 
   	 			Toast.makeText(this, R.string.refnotblank, Toast.LENGTH_LONG).show();
   	 	}
   	 	else
   	 		Toast.makeText(this, R.string.noitemsinreceplist, Toast.LENGTH_LONG).show();
    }
    
    /**
     * The chosen file is loaded when request 4 returns.
     */
    public void OnClickBtnReadFile(View v) 
    {
    	Intent ReadFileIntent = new Intent(this, ReadRecepFile.class);
	    startActivityForResult(ReadFileIntent, 4);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
			
		switch (item.getItemId()){         
			case R.id.acercaDe:
				   i = new Intent(this, AcercaDe.class);
				   startActivity(i);
				   break;     			        
			case R.id.calculator:
					// The calculator package comes from the calcpack preference; pref was already
					// set in onCreate, so it is not null here.
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
					if (LaunchIntent != null)
						if(isCallable(LaunchIntent))
						{
					        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
							startActivity(LaunchIntent);
						}	
						else
						    Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
					else
					    Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
					break;
			// Opened for a result (request 3) so the title can be refreshed on return.
			case R.id.config:
					Intent i2 = new Intent(this, Preferencias.class);
				    startActivityForResult(i2, 3);
    		        break;     			        
			// Same torch toggle as the "light" gesture, sharing TIPSActivity.mCam and flashonoff.
			case R.id.flashlight:
					if(TIPSActivity.flashonoff) {
						TIPSActivity.mCam.release();    
						TIPSActivity.flashonoff=false;
					}
					else {
						boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
						if(hasFlash) {
							TIPSActivity.mCam = Camera.open();
							if(TIPSActivity.mCam!=null) {
								p = TIPSActivity.mCam.getParameters();
					        	p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					        	TIPSActivity.mCam.setParameters(p);
					        	mPreviewTexture = new SurfaceTexture(0);
					        	try
					        	{
					        		TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
					        	}
					        	catch (IOException ioe) {}
					        	TIPSActivity.mCam.startPreview();
								TIPSActivity.flashonoff=true;
							}
						}
					}
    		        break;     
			case R.id.network:
					i = new Intent(this, NetPrefs.class);
					startActivity(i);
					break;     			        
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu); 
	
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menurecep, menu);
		
		return true;
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	 			// Back is always consumed; the activity closes only after Yes, which also clears
	 			// active4.
	 			new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.quit)
	            .setMessage(R.string.really_quit)
	            .setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
	                @Override public void onClick(DialogInterface dialog, int which) {
	                    active4=false;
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
