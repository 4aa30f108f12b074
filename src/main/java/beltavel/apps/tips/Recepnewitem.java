/*
 * Lets the user identify an item by typing a code, scanning a barcode or picking one from a search
 * screen, looks that code up on the inventory server, then collects a quantity and returns the
 * item to the caller. Every input path ends in OnClickBtnAccept, which works in two stages chosen
 * by focus: with the code field focused it queries the server and shows the details panel;
 * otherwise it checks the quantity and finishes. The lookup results are read back from static
 * fields of rutinas_comunicacion, so the return stage relies on the lookup that ran just before
 * it.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Recepnewitem extends Activity {
	EditText editText1;
	EditText editText2;
	TextView textView4;
	TextView textView5;
	View    linearLayout2;
	Button  buttonaccept;
	public String contents;
	public String format;
	SharedPreferences pref;
	/**
	 * Set from the merchrecp7 preference in onCreate and passed to the search screen as the onl
	 * extra; OnClickBtnAccept does not read it.
	 */
	boolean onlinemode=true;
	/** The code the shown details were looked up for. */
	String lookedup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recepnewitem);
		pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// Online mode is the default; besides the onl flag, the mode only chooses the window
		// title.
		boolean Toptions = pref.getBoolean("merchrecp7", true);
		if( Toptions ) { onlinemode=true;setTitle(NetPrefs.servertitle); }
		else { onlinemode=false;setTitle(getResources().getText(R.string.offline).toString()); }
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.edCantItem);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		linearLayout2 = findViewById(R.id.linearLayout2);
		buttonaccept = (Button) findViewById(R.id.button2);
		editText1.setOnKeyListener(new View.OnKeyListener() {
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			if(event.getAction() == KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_ENTER ) {
    				// Removing non-word characters (anything but letters, digits and underscore)
    				// before the lookup turns "AB-12 " into "AB12".
    				editText1.setText(editText1.getText().toString().replaceAll("\\W", ""));
    				// Enter on the code field runs the same accept logic as the button, and
    				// because this field has focus that means a server lookup.
    				OnClickBtnAccept(buttonaccept);
    				return true;
    			}
	       		return false;
	        }
 		});
		editText2.setOnKeyListener(new View.OnKeyListener() {
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			if(event.getAction() == KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_ENTER ) {
    				// The quantity keeps only its digits and decimal point.
    				editText2.setText(editText2.getText().toString().replaceAll("[^0-9.]", ""));
    				OnClickBtnAccept(buttonaccept);
    				return true;
    			}
	       		return false;
	        }
 		});
	}
	@Override
	// Comienza controlador de evento que procesa el resultado del escaneo del código de el scanner de barras
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is the scanner started by OnClickBtnScan; any non-null intent is read as
		// a result, whatever the resultCode.
		if(requestCode == 0){ //Debemos tener intent con el resultado del intent anterior
			if(intent!=null){
				// The built-in scanner on this manufacturer's devices returns a serialized list of
				// maps under data, and the loop keeps only the last entry's VALUE and TYPE.
				if (Build.MANUFACTURER.equals("SUNMI")){
					 ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) intent.getExtras().getSerializable(
									"data");
							for (HashMap<String, String> temp : result) {
								contents=temp.get("VALUE");
								format=temp.get("TYPE");
							}
				}
				else{
					// Other scanners return the code and its format as plain string extras.
					contents = intent.getStringExtra("SCAN_RESULT");
					format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				}
				
				// With the quantity field focused, Accept sees the new code and looks it up first.
				editText1.setText(contents);
				OnClickBtnAccept(buttonaccept);
			} else if (resultCode == RESULT_CANCELED){
				Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
			}
		}
		// Request code 1 is the search screen, which returns the chosen code under codigo, or
		// resultCode 1 with an explanation under mensaje.
		if(requestCode == 1){ //Debemos tener intent con el resultado de la ventana de búsqueda
			if (resultCode == RESULT_OK){
				editText1.setText(intent.getStringExtra("codigo"));
				OnClickBtnAccept(buttonaccept);
			}
			else if (resultCode == 1){
				Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
			}
			// This runs for every search outcome, a cancel included.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
		}
	}
	// El evento que provoca la invocación al scanner de barras
	public void OnClickBtnScan(View Button) {
		// Both branches use request code 0, so onActivityResult handles them alike; only the
		// generic scan intent is checked with isCallable first.
		if (Build.MANUFACTURER.equals("SUNMI")){
			Intent un2 = new Intent("com.summi.scan");
			un2.setPackage("com.sunmi.sunmiqrcodescanner");
			startActivityForResult(un2,0);
		}
		else{
		Intent un = new Intent("com.google.zxing.client.android.SCAN");
    	un.setPackage("com.google.zxing.client.android");
    	if(isCallable(un)){
			startActivityForResult(un, 0);
		} else{
			Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();
		}
		}
	}
	// Este método verifica si existe una aplicación que responda a la actividad deseada.
	public boolean isCallable(Intent intent) {
    	// MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which
    	// startActivity needs to launch an implicit intent.
    	List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
    					PackageManager.MATCH_DEFAULT_ONLY);
    		return list.size() > 0;
    }
	// El evento que acepta los datos de la ventana antes de regresarlos a la ventana principal 
	public void OnClickBtnAccept(View Button) {
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		String lstore;
		// The store sent with the lookup comes from mrstore when mrlink is on (its default),
		// otherwise from servsto; both default to "1".
		if(pref.getBoolean("mrlink", true)) lstore=pref.getString("mrstore", "1");else lstore=pref.getString("servsto", "1");
		if(editText1.hasFocus()){
			// The last argument is the device's phoneid preference. On success
			// rutinas_comunicacion holds descripcion and the values regresa_valor reads for mult,
			// loc and existencia.
			if(rutinas_comunicacion.postConsultaInvFis("http://"+pref.getString("server", "inventory.example:6002"),lstore,editText1.getText().toString(),true,null,pref.getString("phoneid", ""))){
				textView4.setText(rutinas_comunicacion.descripcion);
				lookedup=editText1.getText().toString();
				// mult is parsed as a float only for display, so "6" shows as 6.0, and parseFloat
				// throws if the value is not numeric.
				textView5.setText(getString(R.string.labelmult)+" "+Float.parseFloat(rutinas_comunicacion.regresa_valor("mult"))+"      "+getString(R.string.location)+" "+rutinas_comunicacion.regresa_valor("loc")+"     "+getString(R.string.inventorym)+" "+rutinas_comunicacion.regresa_valor("existencia"));
				// Moving focus to the cleared quantity field makes the next accept the return stage.
				linearLayout2.setVisibility(View.VISIBLE); editText2.setText(""); editText2.requestFocus();
			}
			else{
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				// A failed lookup resets every field and puts focus back on the code field, so the
				// user starts over.
				textView4.setText(""); textView5.setText(""); editText2.setText(""); editText1.setText(""); editText1.requestFocus();
			}
		}
		else{
			// A code changed since the last lookup (scanned, searched or typed) is looked up first.
			if(!editText1.getText().toString().equals(lookedup)){
				editText1.requestFocus();
				OnClickBtnAccept(Button);
				return;
			}
			// A blank quantity leaves the activity open, with focus on the quantity field.
			if( editText2.getText().toString().trim() == null || editText2.getText().toString().trim().equals("")){ 
				Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show(); editText2.requestFocus();
				return;
			}
			// mult, descripcion and loc come from the static state of the lookup of this code,
			// not from the screen.
			Intent data = new Intent();
			data.putExtra("codigo", editText1.getText().toString());
			data.putExtra("cantidad", editText2.getText().toString());
			data.putExtra("mult", rutinas_comunicacion.regresa_valor("mult"));
			data.putExtra("descripcion", rutinas_comunicacion.descripcion);
			data.putExtra("loc", rutinas_comunicacion.regresa_valor("loc"));
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
			setResult(RESULT_OK,data);
			finish();
		}
	}
	//Define el evento de boton cancelar
	public void onClickBtnCancel1(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
		// INVISIBLE hides the panel but keeps its space; focus on editText1 makes the next accept
		// a new lookup.
		editText1.setText(""); editText2.setText(""); textView4.setText(""); textView5.setText("");linearLayout2.setVisibility(View.INVISIBLE);editText1.requestFocus();
	}
	// Define el evento del boton de buscar
	public void OnClickBtnSearchrec1(View Button){
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// merchrecp9 turns the search on or off; merchrecp3 to merchrecp6 are copied into static
		// fields of VentanaBuscar, so they must be set before the launch.
		if(pref.getBoolean("merchrecp9",true)){
			VentanaBuscar.shorttap=pref.getBoolean("merchrecp3",true);
			VentanaBuscar.f11showprice=pref.getBoolean("merchrecp4",true);
			VentanaBuscar.f11showinv=pref.getBoolean("merchrecp5",true);
			VentanaBuscar.f11showmr =pref.getBoolean("merchrecp6",false);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			final Intent in3 = new Intent(this, VentanaBuscar.class);
			in3.putExtra("host", "http://"+pref.getString("server", "inventory.example:6002"));
			in3.putExtra("consulta", editText1.getText().toString());
			in3.putExtra("onl", onlinemode);
			in3.putExtra("noprecio", "-1");
			in3.putExtra("preciodt", "0");
			startActivityForResult(in3,1);
		}
		else	Toast.makeText(this, R.string.searchfuncdisabled, Toast.LENGTH_LONG).show();
	}
	// Invoca a las diferentes venta que serán lanzadas desde la parte superior.
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case R.id.network:
			Intent ki = new Intent(this, NetPrefs.class);
			startActivity(ki);
			break;
		case R.id.register:
			Intent kc = new Intent(this, Register.class);
			startActivity(kc);
			break;
		case R.id.config:
			Intent ki1 = new Intent(this, Preferencias.class);
			startActivity(ki1);
			break;
		case R.id.acercaDe:
			Intent i1 = new Intent(this, AcercaDe.class);
			startActivity(i1);
			break;
		case R.id.calculator:
			// The calculator package comes from the calcpack preference, and
			// getLaunchIntentForPackage returns null when that package is not installed.
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
	        if (LaunchIntent!=null && isCallable(LaunchIntent)){
	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				startActivity(LaunchIntent);
	        } else	Toast.makeText(Recepnewitem.this, R.string.calcna, Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	 }
	 // Método invocado para crear el item al apretar el boton menu de android
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        MenuInflater inflater = getMenuInflater();
	        // The item ids in menurecep are the cases handled in onOptionsItemSelected.
	        inflater.inflate(R.menu.menurecep, menu);
	        return true;
	 }

}
