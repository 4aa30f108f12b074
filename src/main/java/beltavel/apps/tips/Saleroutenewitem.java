/*
 * Lets the user enter one sale line in three steps, all driven by OnClickBtnAccept, which acts on
 * whichever field holds focus: the item code, then the quantity, then the unit price. The code
 * step asks rutinas_comunicacion.postgetPrecio for the item, and later steps read those looked-up
 * values back through rutinas_comunicacion.regresa_valor, so the lookup has to come first. The
 * quantity step checks the quantity against the item multiple and fills the price through funpxmr.
 * The last step hands code, quantity, step, description, price and tax factor back with RESULT_OK.
 * Barcode scans and the search window feed a code in through onActivityResult, and in edit mode
 * the caller's values are kept and no lookup is made.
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
import java.util.Iterator;
import java.util.List;

public class Saleroutenewitem extends Activity {

	EditText editText1,editText2,editText3;
	TextView textView4,textView5,textView6,textView9;
    /**
     * editsts holds the text "true" or "false" and is compared with equals throughout; cpindex is
     * the fixed price level, or "-1" to choose one by quantity breaks.
     */
    String codigo,editsts,factax,cpindex,cpindexfijo,codsol;
    Button button5,buttonaccept,button1,button4;
    public String contents,format,preca="";
    /**
     * Index of the price level last shown by the change-price button; it is incremented before
     * use, so the first press shows level 2.
     */
    int prind=0;
    /**
     * rmult is the item multiple, rmr the chosen quantity step (never above rmult) and cantsol the
     * entered quantity times rmr.
     */
    Double itemqty=0.0,itemprice=0.0,extprice=0.0,rmr,rmult,cantsol=0.0,runitp=0.0;
    /**
     * Five quantity thresholds read from rup_p1 to rup_p5, used by funpxmr to pick a price level.
     */
    Double[] vrrup;
    View linearLayout2,linearLayout4,linearLayout5,linearLayout6;
    SharedPreferences pref;
    DBAdapter db=new DBAdapter(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saleroutenewitem);
        
        //ACTIVITY TITLE
        SharedPreferences serverp=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// The title shows the server when online mode is on and the offline text otherwise.
		boolean serst=serverp.getBoolean("saleroutep26b", true);
		if (serst) setTitle(NetPrefs.servertitle);
		else setTitle(getResources().getText(R.string.offline).toString());
		
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        
        //ACTIVITY VARIABLES
        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        editText3 = (EditText) findViewById(R.id.editText3);
        
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        textView6 = (TextView) findViewById(R.id.textView6);
        textView9 = (TextView) findViewById(R.id.textView9);
        
        linearLayout2=findViewById(R.id.linearLayout2);
        linearLayout4=findViewById(R.id.linearLayout4);
        linearLayout5=findViewById(R.id.linearLayout5);
        linearLayout6=findViewById(R.id.linearLayout6);
        
        buttonaccept=(Button)findViewById(R.id.button2);
        button1=(Button)findViewById(R.id.button1);
        button4=(Button)findViewById(R.id.button4);
        button5=(Button)findViewById(R.id.button5);
        
        //ENABLE CHANGING PRICE BUTTON?
        pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
        // Each price control is enabled only when its preference is set, and both preferences
        // default to off.
        boolean chasprpr=pref.getBoolean("changpbeb",false);
        if (chasprpr) button5.setEnabled(true);
        else button5.setEnabled(false);
        
        //ENABLE EDITING PRICE EDITBOX?
        chasprpr=pref.getBoolean("editpeb",false);
        if (chasprpr) editText3.setEnabled(true);
        else editText3.setEnabled(false);
        
        // The caller must supply the "edit" extra, since editsts is later dereferenced with
        // equals.
        Bundle extras=getIntent().getExtras();
        editText1.setText(extras.getString("codsol"));
        textView4.setText(extras.getString("descrip"));
        textView5.setText(extras.getString("multip"));
        editText2.setText(extras.getString("cantid"));
        editText3.setText(extras.getString("preciou"));
        codigo=extras.getString("codig");
        codsol=extras.getString("codsol");
        editsts=extras.getString("edit");
        factax=extras.getString("ittax");
        cpindex=extras.getString("cpricei");
        cpindexfijo=cpindex;
        // In edit mode Accept runs at once with the code field focused; as no lookup happens, it
        // goes straight to the quantity step with the caller's values.
        if (editsts.equals("true")) {
        	editText1.requestFocus();
        	OnClickBtnAccept(buttonaccept);
        }
        
        //EDITTEXT LISTENER - PRESS ENTER
        View.OnKeyListener ok1=new View.OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release counts, so one Enter press triggers a single Accept.
				if (event.getAction()==KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						OnClickBtnAccept(buttonaccept);
						return true;
					default:
						break;
					}
				}
				return false;
			}
		};
		editText1.setOnKeyListener(ok1);
		editText2.setOnKeyListener(ok1);
		editText3.setOnKeyListener(ok1);
		
		// When the quantity field gains focus, the price row is hidden, so the price is recomputed
		// on the next Accept.
		View.OnFocusChangeListener ofco=new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					linearLayout5.setVisibility(View.INVISIBLE);
				}
			}
		};
		editText2.setOnFocusChangeListener(ofco);
		
    }
    
  //SCAN 
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Request code 0 comes from the scanner started in OnClickBtnScan.
		if (requestCode==0) { //BARCODESCANNER
	    if (intent!=null) {
	    	if (Build.MANUFACTURER.equals("SUNMI")) {
	    
	    		    	Bundle bundle = intent.getExtras();
					    	// The Sunmi scanner returns a list of maps; the loop keeps the VALUE
					    	// and TYPE of the last entry.
					    	ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle.getSerializable("data");
					    	Iterator<HashMap<String, String>>iterator = list.iterator();
					    	while (iterator.hasNext()) {
					    		HashMap<String,String> value = iterator.next();
					    	contents = value.get("VALUE");
							format = value.get("TYPE");
							    	}
					
							}
	else {
	   contents=intent.getStringExtra("SCAN_RESULT");
	   format=intent.getStringExtra("SCAN_RESULT_FORMAT");}
       // The scanned code goes into the code field and Accept looks it up, provided that field
       // still has focus.
       editText1.setText(contents);
       OnClickBtnAccept(buttonaccept);
	    }
           
		    else if (resultCode == RESULT_CANCELED) {
		    	Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
		    	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	mgr.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		    }
		}
	
		// Request code 1 comes from the search window; result code 1 carries an error message to
		// show.
		if (requestCode==1) { //CODESREADER
			if (resultCode==RESULT_OK) {
		        // This local codigo hides the field of the same name; only the text box is set
		        // here.
		        String codigo = intent.getStringExtra("codigo");
		        editText1.setText(codigo);
		        OnClickBtnAccept(buttonaccept);
		    } else if (resultCode==1) {
		    	String mensaje = intent.getStringExtra("mensaje");
		    	Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
		    }
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
	   
	}
	
	//Scan button click
	public void OnClickBtnScan(View Button) {
//		OS Detector barcode reader method
		
		if (Build.MANUFACTURER.equals("SUNMI")) {
			 // Sunmi devices use their built-in scanner, and other devices use the ZXing scanner
			 // if an app can handle its intent.
			 Intent localIntent=new Intent("com.summi.scan");
		        localIntent.setPackage("com.sunmi.sunmiqrcodescanner");
		        startActivityForResult(localIntent,0);
		} else { Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.setPackage("com.google.zxing.client.android");
        if (isCallable(intent)) {
        startActivityForResult(intent, 0);
        } else Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();
    
	}}
	
	//Accept button click
	public void OnClickBtnAccept(View Button1) {
		Boolean resp=true;
		SharedPreferences pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// A price lookup is made only for a new line while the code field has focus; in edit mode
		// resp stays true.
		if (editsts.equals("false") && editText1.hasFocus()) {
			String host="http://"+pref.getString("server","tips-server.example:6002");
			resp=rutinas_comunicacion.postgetPrecio(host, editText1.getText().toString(),
					pref.getBoolean("saleroutep26b",true),db,pref.getString("phoneid",""),false);
		}
		if (editText1.hasFocus()) {
			if (resp) {
				if (editsts.equals("false")) {
				// A tax factor other than "0" marks the description with a leading asterisk.
				factax=rutinas_comunicacion.regresa_valor("factorimps");
				if (factax.equals("0")) textView4.setText(rutinas_comunicacion.descripcion);
				else textView4.setText("*"+rutinas_comunicacion.descripcion);
				textView5.setText(rutinas_comunicacion.regresa_valor("mult"));
				// An empty or "0" step is shown as 1.
				if (rutinas_comunicacion.regresa_valor("mult_art").equals("") || rutinas_comunicacion.regresa_valor("mult_art").equals("0")) textView9.setText("1");
				else textView9.setText(rutinas_comunicacion.regresa_valor("mult_art"));
				codigo=rutinas_comunicacion.regresa_valor("codigo");
				codsol=rutinas_comunicacion.regresa_valor("codsol");
				try { rmult=new Double(textView5.getText().toString()); }
				catch (NumberFormatException nfe){ rmult=0.0;System.out.println("Nfe:"+nfe.getMessage()); }
				try { rmr=new Double(textView9.getText().toString()); }
				catch (NumberFormatException nfe){ rmr=1.0;System.out.println("Nfe:"+nfe.getMessage()); }
				// A step larger than the multiple falls back to 1, for example step 24 with
				// multiple 12.
				if (rmr>rmult) rmr=1.0;
				vrrup=new Double[5];
				vrrup[0]=chkd(rutinas_comunicacion.regresa_valor("rup_p1"));
				vrrup[1]=chkd(rutinas_comunicacion.regresa_valor("rup_p2"));
				vrrup[2]=chkd(rutinas_comunicacion.regresa_valor("rup_p3"));
				vrrup[3]=chkd(rutinas_comunicacion.regresa_valor("rup_p4"));
				vrrup[4]=chkd(rutinas_comunicacion.regresa_valor("rup_p5"));
				}
				linearLayout2.setVisibility(View.VISIBLE);
				linearLayout4.setVisibility(View.VISIBLE);
				linearLayout6.setVisibility(View.VISIBLE);
				// Locking the code field and both search buttons keeps the item fixed until Cancel
				// or the final step.
				editText1.setEnabled(false);
				button1.setEnabled(false);
				button4.setEnabled(false);
				// An empty quantity defaults to 1, while a quantity brought in by the caller in
				// edit mode is kept.
				if (editText2.getText().toString().equals("")) editText2.setText("1");
				editText2.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	mgr.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			} else {
				// On a failed lookup the message from rutinas_comunicacion is shown and the form
				// goes back to an empty code step.
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				textView4.setText("");
				textView5.setText("");
				editText2.setText("");
				editText1.setText("");
				editText1.requestFocus();
			}
		} else if (editText2.hasFocus()) {
			// The quantity step re-reads multiple, step and breaks from the screen and the last
			// lookup before computing.
			try { rmult=new Double(textView5.getText().toString()); }
			catch (NumberFormatException nfe){ rmult=0.0;System.out.println("Nfe:"+nfe.getMessage()); }
			// An empty, zero or unreadable multiple counts as single units, as the price divides by it.
			if (rmult<=0) rmult=1.0;
			try { rmr=new Double(textView9.getText().toString()); }
			catch (NumberFormatException nfe){ rmr=1.0;System.out.println("Nfe:"+nfe.getMessage()); }
			if (rmr>rmult) rmr=1.0;
			vrrup=new Double[5];
			vrrup[0]=chkd(rutinas_comunicacion.regresa_valor("rup_p1"));
			vrrup[1]=chkd(rutinas_comunicacion.regresa_valor("rup_p2"));
			vrrup[2]=chkd(rutinas_comunicacion.regresa_valor("rup_p3"));
			vrrup[3]=chkd(rutinas_comunicacion.regresa_valor("rup_p4"));
			vrrup[4]=chkd(rutinas_comunicacion.regresa_valor("rup_p5"));
			try { itemqty=new Double(editText2.getText().toString());}
			catch (NumberFormatException nfe){itemqty=1.0;System.out.println("Nfe:"+nfe.getMessage());}
			// Example: multiple "12", step "3" and quantity 4 give cantsol 12, which passes;
			// quantity 3 gives 9 and shows the error instead.
			cantsol=itemqty*rmr;
			if (cantsol>=rmult) {
				// An edited line keeps its price: the last lookup may belong to another item.
				if (editsts.equals("false")) editText3.setText(Double.toString(funpxmr()));
				linearLayout5.setVisibility(View.VISIBLE);
				editText3.requestFocus();
				// The disabled price field cannot take the focus, so Accept takes it and the next
				// Accept or Enter reaches the final step.
				if (!editText3.isEnabled()) buttonaccept.requestFocusFromTouch();
			} else Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show();
		} else {
			// The final step needs a non-empty quantity and price, and checkqty must accept the
			// quantity.
			String canti=editText2.getText().toString().trim();
			if (!canti.equals("") && !editText3.getText().toString().equals("") && checkqty(canti)) {
				// A zero price, "0" or "0.0" alike, is rejected unless zero-price sales are allowed.
				if (chkd(editText3.getText().toString())==0 && !pref.getBoolean("saleroutep23b",true))
					Toast.makeText(this, R.string.errorvtaz, Toast.LENGTH_LONG).show();
				else {
					linearLayout2.setVisibility(View.INVISIBLE);
					linearLayout4.setVisibility(View.INVISIBLE);
					linearLayout5.setVisibility(View.INVISIBLE);
					linearLayout6.setVisibility(View.INVISIBLE);
					Intent data = new Intent();
					data.putExtra("codsol",codsol);
					// The quantity returned is itemqty from the quantity step, not the text
					// re-read just above.
					data.putExtra("cantidad",Double.toString(itemqty));
					data.putExtra("mult",Double.toString(rmr));
					data.putExtra("descripcion",textView4.getText().toString());
					data.putExtra("preciou",editText3.getText().toString());
					data.putExtra("codigo",codigo);
					data.putExtra("factax",factax);
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
					// The step values are reset before finish, and Cancel in edit mode finishes
					// without setting a result.
					rmult=0.0;rmr=1.0;cantsol=0.0;itemqty=0.0;runitp=0.0;cantsol=0.0;
					editText1.setEnabled(true);
					button1.setEnabled(true);
					button4.setEnabled(true);
		        	setResult(RESULT_OK,data);
					finish();
				}
			} else Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickCalc(View v) {
		// The calculator is started with request code 2, which onActivityResult does not handle.
		Intent intent=new Intent("org.openintents.action.CALCULATOR");
		if (isCallable(intent)) {
			intent.putExtra("TODO",1);
			startActivityForResult(intent,2);
		} else Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
	}	
	
	//ISCALLABLE?
	public boolean isCallable(Intent intent) {
	    // Returns true when at least one activity can take the intent as a default action.
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(
	            intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	//Cancel button click
	public void onClickBtnCancel1(View v) {
		// For a new line, Cancel clears the form back to the code step; in edit mode it just
		// closes the screen.
		if (editsts.equals("false")) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		editText1.setText("");
		editText2.setText("");
		textView4.setText("");
		textView5.setText("");
		linearLayout2.setVisibility(View.INVISIBLE);
		linearLayout4.setVisibility(View.INVISIBLE);
		linearLayout5.setVisibility(View.INVISIBLE);
		linearLayout6.setVisibility(View.INVISIBLE);
		editText1.setEnabled(true);
		button1.setEnabled(true);
		button4.setEnabled(true);
		editText1.requestFocus();
		} else finish();
	}
	
	//Unit price for the chosen price level (by quantity breaks or default level)
	public Double funpxmr() {
		pref=getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		Integer cpi=0;
		// With level "-1" and quantity breaks turned on, the level is picked by the breaks;
		// otherwise the default level preference "preciodf1b" is used.
		if (cpindex.equals("-1")) {
    		     boolean asigpb=pref.getBoolean("saleroutep25b", false);
                 if (asigpb) {
            // The level is the first break the quantity is below. Example: breaks 10, 50, 100, 0,
            // 0 and quantity 30 stop at index 1, giving precio2; quantity 200 passes all five and
            // falls back to the default level.
            for (cpi=0; cpi<5; cpi++) {
            	if (itemqty*rmr<vrrup[cpi]) break;
            }
            if (cpi>=5) cpi=Integer.parseInt(pref.getString("preciodf1b","0").toString());
            	} else cpi=Integer.parseInt(pref.getString("preciodf1b","0").toString());            
         } else cpi=Integer.parseInt(cpindex);
		// Each level's price is used only if its preference allows it, otherwise it counts as "0".
		// A level outside 0 to 4 leaves preca as it was.
		switch (cpi) {
		case 0:
			if (pref.getBoolean("saleroutep18b",true)) preca=rutinas_comunicacion.regresa_valor("precio1").trim();
			else preca="0";
			break;
		case 1:
			if (pref.getBoolean("saleroutep19b",true)) preca=rutinas_comunicacion.regresa_valor("precio2").trim();
			else preca="0";
			break;
		case 2:
			if (pref.getBoolean("saleroutep20b",true)) preca=rutinas_comunicacion.regresa_valor("precio3").trim();
			else preca="0";
			break;
		case 3:
			if (pref.getBoolean("saleroutep21b",true)) preca=rutinas_comunicacion.regresa_valor("precio4").trim();
			else preca="0";
			break;
		case 4:
			if (pref.getBoolean("saleroutep22b",true)) preca=rutinas_comunicacion.regresa_valor("precio5").trim();
			else preca="0";
			break;
		}
		try { runitp=new Double(preca); }
		catch (NumberFormatException nfe){ runitp=0.0;System.out.println("Nfe:"+nfe.getMessage()); }
		// Scales the price level's unit price to what one entry of the chosen quantity step costs.
		// Example: preca "120", rmult 12 and rmr 3 give 120/12*3 = 30.0. The quantity step keeps
		// rmult above 0.
		runitp=runitp/rmult*rmr;
		return runitp;
	}
	
	//Change price button click
	public void OnClickBtnChangep(View button) {
		String pricea="";
		// The level cycles through 0 to 4 and wraps back to 0.
		if (prind<4) prind++;
		else prind=0;
		switch (prind) {
		case 0:
			if (pref.getBoolean("saleroutep18b",true)) pricea=rutinas_comunicacion.regresa_valor("precio1").trim();
			else pricea="0";
			break;
		case 1:
			if (pref.getBoolean("saleroutep19b",true)) pricea=rutinas_comunicacion.regresa_valor("precio2").trim();
			else pricea="0";
			break;
		case 2:
			if (pref.getBoolean("saleroutep20b",true)) pricea=rutinas_comunicacion.regresa_valor("precio3").trim();
			else pricea="0";
			break;
		case 3:
			if (pref.getBoolean("saleroutep21b",true)) pricea=rutinas_comunicacion.regresa_valor("precio4").trim();
			else pricea="0";
			break;
		case 4:
			if (pref.getBoolean("saleroutep22b",true)) pricea=rutinas_comunicacion.regresa_valor("precio5").trim();
			else pricea="0";
			break;
		}
		editText3.setText(pricea);
		// The label shows the level counting from 1.
		textView6.setText(getResources().getText(R.string.pricelabel).toString()+(prind+1)+":");
	}
	
	//Search button click
	public void OnClickBtnSearchrec1(View button) {
		SharedPreferences pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
		// The search window opens only when preference saleroutep42b is off.
		boolean btsear=pref.getBoolean("saleroutep42b",false);
		if (!btsear) {
			
			// These display options are set as static fields on VentanaBuscar before it starts.
			VentanaBuscar.shorttap=pref.getBoolean("saleroutep13b", true);
			VentanaBuscar.f11showprice=pref.getBoolean("saleroutep14b",true);
			VentanaBuscar.f11showinv=pref.getBoolean("saleroutep15b",true);
			VentanaBuscar.f11showmr=pref.getBoolean("saleroutep17b",false);
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	mgr.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			Intent intent3 = new Intent(this,VentanaBuscar.class);
			intent3.putExtra("host","http://"+pref.getString("server","tips-server.example:6002"));
			intent3.putExtra("consulta",editText1.getText().toString());
			// The search gets the level from the intent, so "-1" reaches it unchanged.
			intent3.putExtra("noprecio",cpindexfijo);
			intent3.putExtra("preciodt",pref.getString("preciodf1b","0").toString());
			intent3.putExtra("onl",pref.getBoolean("saleroutep26b",true));
			
			startActivityForResult(intent3,1);
		} else Toast.makeText(this, R.string.searchfuncdisabled, Toast.LENGTH_LONG).show();
	}

	public double chkd(String myns) {
		  // A decimal comma is accepted, so "12,5" parses as 12.5; anything unparsable becomes
		  // 0.0.
		  String temp1=myns.replace(',','.');
		  Double myNum=0.0;
		   try {
	        myNum = Double.parseDouble(temp1);
		   } catch (NumberFormatException e) {
	        myNum = 0.0;
		   }
		   return myNum;
		}
	
	public boolean checkqty(String qtys) {
		Double lqty=0.0;
		boolean aprvd=true;
		try { lqty=Double.parseDouble(qtys);
			} catch (NumberFormatException nfe){
			aprvd=false;}
		// Quantities above 99999.99 are rejected, and a rejected or unparsable quantity shows a
		// message before returning false.
		if (aprvd) if (lqty>99999.99) aprvd=false;
		if (!aprvd) Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG).show();
		return aprvd;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            MenuInflater inflater=getMenuInflater();
            inflater.inflate(R.menu.menu,menu);
            return true;
    }

    @Override
    	public boolean onOptionsItemSelected(MenuItem item) {
            Intent i3,i;
            switch(item.getItemId()) {
            case R.id.acercaDe:
          	  i=new Intent(this,AcercaDe.class);
              startActivity(i);
            break;
            case R.id.network:
          	  i3=new Intent(this,NetPrefs.class);
              startActivity(i3);
            break;
            case R.id.calculator: //Calculator
            	pref=getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
    			// The calculator is opened by the package name stored in preference calcpack. A
    			// missing or unlaunchable package shows the calculator-unavailable message.
    			Intent LaunchIntent=getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack","com.example.calculator"));
    			if (LaunchIntent!=null) {
        			if (isCallable(LaunchIntent)) {
        				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	    	mgr.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        				startActivity(LaunchIntent);
        			} else Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
    			} else Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
            break;
          
            }
            // Every menu choice returns false once handled.
            return false;
        }
}
