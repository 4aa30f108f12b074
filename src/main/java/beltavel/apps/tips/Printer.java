/*
 * Shows the printer settings, fills each widget from the shared preferences, and writes them all
 * back in one commit when Accept is pressed. The interface choice (preference printerif, values 1
 * to 4) picks one of the four radios in radioGroup0 and decides which of linearLayout5 to
 * linearLayout8 are visible, both at load time and whenever the selection changes. Accept also
 * disconnects and clears the connection held in Print.pl and updates TIPSActivity.pcolumns from
 * the column choice. The test button prints a sample receipt through Print and PrintDoc using the
 * saved preferences, not the values currently on screen.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Settings screen for the receipt printer. Values are loaded from and saved to the
 * "beltavel.apps.tips_preferences" file, so the keys used here must match those read by the printing
 * code.
 */
public class Printer extends Activity {
	EditText editText1,editText2,editText3,editText4,editText5,editText6,editText7,editText8;
	View linearLayout5,linearLayout6,linearLayout7,linearLayout8,relativeLayout1,scrollView1;
	CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5;
	RadioButton radio0,radio1,radio2,radio3,radio20,radio21,radio22,radio30,radio31,radio32,radio33;
	RadioGroup radioGroup0;
	ArrayAdapter<CharSequence> adapter;
	Spinner spinner1;
	Button button1;
	SharedPreferences pref;
	SharedPreferences.Editor prefed;
	static String servertitle;
	private Print mprint = new Print();
	PrintDoc mprintdoc = new PrintDoc();
	public static UsbController sUsbController;
	String canvasprint ="";
	String imgpath="";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer);
        
        editText1 =   (EditText) findViewById(R.id.editText1);
        editText2 =   (EditText) findViewById(R.id.editText2);
        editText3 =   (EditText) findViewById(R.id.editText3);
        editText4 =   (EditText) findViewById(R.id.editText4);
        editText5 =   (EditText) findViewById(R.id.editText5);
        editText6 =   (EditText) findViewById(R.id.editText6);
        editText7 =   (EditText) findViewById(R.id.editText7);
        editText8 =   (EditText) findViewById(R.id.editText8);
        
        linearLayout5 = findViewById(R.id.linearLayout5);
        linearLayout6 = findViewById(R.id.linearLayout6);
        linearLayout7 = findViewById(R.id.linearLayout7);
        linearLayout8 = findViewById(R.id.linearLayout8);
        relativeLayout1 = findViewById( R.id.relativeLayout1 );
        scrollView1 = findViewById(R.id.scrollView1);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
        radioGroup0 = (RadioGroup) findViewById(R.id.radioGroup0);
        radio0 = (RadioButton) findViewById(R.id.radio00);
        radio1 = (RadioButton) findViewById(R.id.radio01);
        radio2 = (RadioButton) findViewById(R.id.radio02);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        radio20 = (RadioButton) findViewById(R.id.radio20);
        radio21 = (RadioButton) findViewById(R.id.radio21);
        radio22 = (RadioButton) findViewById(R.id.radio22);
        radio30 = (RadioButton) findViewById(R.id.radio30);
        radio31 = (RadioButton) findViewById(R.id.radio31);
        radio32 = (RadioButton) findViewById(R.id.radio32);
        radio33 = (RadioButton) findViewById(R.id.radio33);
        
        pref = getSharedPreferences("beltavel.apps.tips_preferences",Activity.MODE_PRIVATE);
        
        // Each box is only ever set to checked here, so a stored false leaves the box in whatever
        // state the layout gives it. All of these keys except pw57mm default to true when they
        // have never been saved.
        if(pref.getBoolean("pw57mm", false)) checkBox1.setChecked(true);
        if(pref.getBoolean("printdocs", true)) checkBox2.setChecked(true);
        if(pref.getBoolean("btchop", true))    checkBox3.setChecked(true);
        if(pref.getBoolean("pdoubleh", true))  checkBox4.setChecked(true);
        if(pref.getBoolean("pgraphic", true))  checkBox5.setChecked(true);
        // The defaults apply only when a key is absent. An empty string saved by Accept is shown
        // as empty, not replaced by the default.
        editText1.setText(pref.getString("printerip","192.168.1.66"));
        editText2.setText(pref.getString("printerport","9100"));
        editText3.setText(pref.getString("printerhdr","ENCABEZADO"));
        editText4.setText(pref.getString("printerftr","GRACIAS POR SU COMPRA"));
        editText5.setText(pref.getString("printerbd","00:19:01:30:68:5D"));
        editText6.setText(pref.getString("adv2cut","2"));
        editText7.setText(pref.getString("rs232portno","/dev/ttyMT0"));
        editText8.setText(pref.getString("rs232baudrate","115200"));
        
        // printerif uses the same 1 to 4 numbering that OnClickBtnAccept writes: 1 hides all four
        // optional layouts, 2 shows linearLayout5 and linearLayout7, 3 shows linearLayout6, and 4
        // shows linearLayout8. Any other stored value checks no radio and leaves the layouts as
        // inflated.
        switch (pref.getInt("printerif", 1)) {
        case 1:
			 radio0.setChecked(true);
			 linearLayout5.setVisibility(View.GONE);
             linearLayout6.setVisibility(View.GONE);
             linearLayout7.setVisibility(View.GONE);
             linearLayout8.setVisibility(View.GONE);
			break;
        case 2:
			 radio1.setChecked(true);
			 linearLayout5.setVisibility(View.VISIBLE);
             linearLayout6.setVisibility(View.GONE);
             linearLayout7.setVisibility(View.VISIBLE);
             linearLayout8.setVisibility(View.GONE);
             editText1.requestFocus();
			break;
			
        case 3:
			 radio2.setChecked(true);
			 linearLayout5.setVisibility(View.GONE);
             linearLayout6.setVisibility(View.VISIBLE);
             linearLayout7.setVisibility(View.GONE);
             linearLayout8.setVisibility(View.GONE);
			 editText5.requestFocus();
			break;
        case 4:
             radio3.setChecked(true);
             linearLayout5.setVisibility(View.GONE);
             linearLayout6.setVisibility(View.GONE);
             linearLayout7.setVisibility(View.GONE);
             linearLayout8.setVisibility(View.VISIBLE);
             editText5.requestFocus();
        }
		
		adapter = ArrayAdapter.createFromResource(this,
				R.array.printer_array, R.layout.my_spinner);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		// printermod is the spinner position, stored as a zero-based index into
		// R.array.printer_array, so reordering that array changes which entry an already saved
		// index selects.
		spinner1.setSelection(pref.getInt("printermod",0));
        // justif and columns are stored as 1-based radio positions. A value outside these cases
        // checks no radio, and OnClickBtnAccept then falls back to 1 for it.
        switch (pref.getInt("justif", 1)) {
        case 1:
        	radio20.setChecked(true);
        	break;
        case 2:
        	radio21.setChecked(true);
        	break;
        case 3:
        	radio22.setChecked(true);
        	break;
        }
        switch (pref.getInt("columns", 1)) {
        case 1:
        	radio30.setChecked(true);
        	break;
        case 2:
        	radio31.setChecked(true);
        	break;
        case 3:
        	radio32.setChecked(true);
        	break;
        case 4:
        	radio33.setChecked(true);
        	break;
        }
        // Repeats the visibility mapping of the printerif switch above, so the two must be edited
        // together. Each branch tests isChecked on its radio rather than using checkedId.
        radioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	 if(radio0.isChecked()) {linearLayout5.setVisibility(View.GONE);linearLayout6.setVisibility(View.GONE);linearLayout7.setVisibility(View.GONE);linearLayout8.setVisibility(View.GONE);}
            	 if(radio1.isChecked()) {linearLayout5.setVisibility(View.VISIBLE);linearLayout6.setVisibility(View.GONE);linearLayout7.setVisibility(View.VISIBLE);linearLayout8.setVisibility(View.GONE);editText1.requestFocus();}
            	 if(radio2.isChecked()) {linearLayout5.setVisibility(View.GONE);linearLayout6.setVisibility(View.VISIBLE);linearLayout7.setVisibility(View.GONE);linearLayout8.setVisibility(View.GONE);editText5.requestFocus();}
                 if(radio3.isChecked()) {linearLayout5.setVisibility(View.GONE);linearLayout6.setVisibility(View.GONE);linearLayout7.setVisibility(View.GONE);linearLayout8.setVisibility(View.VISIBLE);editText5.requestFocus();}
            }
        });
    }
	
	public void onClickBtnTest(View view) {
			// Fetches the preferences again, so the test uses what Accept last committed. Edits on
			// screen that have not been accepted have no effect on the test print.
			pref = getSharedPreferences("beltavel.apps.tips_preferences",Activity.MODE_PRIVATE);
			mprint.clearcp();
			mprintdoc.AddHeader(pref, true);
			mprint.PrintBarCode(this,pref,"2201004006601",1);
			mprint.addtext(1, "\n");
			mprintdoc.PrintSep();
			mprint.PrintQrCode(this,pref,"www.receipt-test.example");
			mprintdoc.PrintSep();
			// Here pgraphic defaults to false when the key is absent, while onCreate checks the
			// box by default. The image is printed only after the key has been saved as true.
			if(pref.getBoolean("pgraphic", false)){
		    	Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ecr1);
				mprint.print_imagebmp(this,icon,pref);
				mprintdoc.PrintSep();
			}
			mprint.cutpaper(this,pref);
			mprint.opencd(this,pref);
			mprint.FlushPrint(this,pref);
	}
    
    /**
     * Closes without writing anything, so any unsaved edits are discarded. The soft keyboard is
     * hidden first, using editText1's window token.
     */
    public void onClickBtnCancel(View view){
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( editText1.getWindowToken(), 0);
		pref = getSharedPreferences("beltavel.apps.tips_preferences",Activity.MODE_PRIVATE);
        finish();
    }

    
    public void OnClickBtnAccept(View view){
    	// Each value starts at 1 and is overwritten by whichever radio in its set is checked. The
    	// numbers match the cases that onCreate reads.
    	int pif = 1,pm,pj = 1,pc=1;
    	
    	 if(radio0.isChecked()) pif=1;
    	 if(radio1.isChecked()) pif=2;
    	 if(radio2.isChecked()) pif=3;
         if(radio3.isChecked()) pif=4;
         
         // The spinner's zero-based position, or AdapterView.INVALID_POSITION (-1) when nothing is
         // selected.
         pm = spinner1.getSelectedItemPosition();
         if(radio20.isChecked()) pj = 1;
         if(radio21.isChecked()) pj = 2;
         if(radio22.isChecked()) pj = 3;
         if(radio30.isChecked())	pc = 1;
         if(radio31.isChecked())	pc = 2;
         if(radio32.isChecked())	pc = 3;
         if(radio33.isChecked())	pc = 4;
         
         prefed = pref.edit();
         
         prefed.putInt("printerif", pif);
         prefed.putInt("printermod", pm);
         prefed.putInt("justif", pj);
         prefed.putInt("columns", pc);
         prefed.putBoolean("pw57mm", checkBox1.isChecked());
         prefed.putBoolean("printdocs", checkBox2.isChecked());
         prefed.putBoolean("btchop", checkBox3.isChecked());
         prefed.putBoolean("pdoubleh", checkBox4.isChecked());
         prefed.putBoolean("pgraphic", checkBox5.isChecked());
         prefed.putString("printerbd",editText5.getText().toString());
         prefed.putString("printerip", editText1.getText().toString());
         prefed.putString("printerport", editText2.getText().toString());
         prefed.putString("printerhdr", editText3.getText().toString());
         prefed.putString("printerftr", editText4.getText().toString());
         prefed.putString("adv2cut", editText6.getText().toString());
         prefed.putString("rs232portno", editText7.getText().toString());
         prefed.putString("rs232baudrate", editText8.getText().toString());
         // commit writes synchronously and returns whether it succeeded. The toast below is shown
         // without checking that result.
         prefed.commit();
         
         // The shared Print.pl connection is disconnected and cleared after every save, so any
         // later print finds it null instead of one opened before the change.
         if(Print.pl!=null){
        	Print.pl.disconnect();
 			Print.pl=null; 
       	 }
         // Maps the column choice to the character width kept in TIPSActivity.pcolumns. For
         // example, radio32 gives pc = 3 and a width of 40. This screen sets the width only on
         // Accept, not when it loads.
         switch (pc) {
         case 1:
         	TIPSActivity.pcolumns=48; 
         	break;
         case 2:
         	TIPSActivity.pcolumns=42; 
         	break;       	 
         case 3:
         	TIPSActivity.pcolumns=40;
         	break;
         case 4:
         	TIPSActivity.pcolumns=32;
         	break;
         }
         Toast.makeText(this, getResources().getText(R.string.okvaluessaved).toString(), Toast.LENGTH_SHORT).show();
    }
    
    
}
