/*
 * Runs a screen that builds a list of items to load onto a route, one scanned or typed code and
 * quantity at a time. Each line is stored through DBAdapter's rload methods, and the whole list is
 * sent to the server as a single CargaRuta XML document. Lines reach the table in three ways: the
 * two-step Accept flow (look the code up, then confirm a quantity), a CSV file picked in the
 * system chooser, and documents downloaded for a date range; a long click removes a line. After a
 * successful send, each line's quantity times its multiplier is added to a local inventory row and
 * the table is emptied. Other handlers print the list or a route inventory preview through Print
 * and PrintDoc, toggle the torch, and open the search, settings and calculator screens, whose
 * results come back through onActivityResult keyed by request codes 0 to 3.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fields hold the widget references looked up in onCreate, plus the state shared between the two
 * Accept steps, the list toggle and the print routines; the public methods that take a View are
 * click callbacks.
 */
public class Rload extends Activity {

	ScrollView scrollView1;
	View linearLayout1;
	View linearLayout2;
	View linearLayout3;
	View linearLayout6;
	View linearLayout8;
	View linearLayout10;
	EditText editCode1;
	EditText editTextquantity;
	int batchrecfail;
	TextView textView2;
	TextView textView4;
	TextView textView6;
	TextView textView11;
	Button button2;
	Button button4;
	Button button5;
	Button button3;
	Button buttonscan;
	Button buttonsearch;
	Button buttonaccept;
	/**
	 * Scratch strings reused by the print routines: aux2 holds a run of spaces that sets a
	 * column's width, aux1 the value placed in that column, and aux3 the line being assembled.
	 */
	String aux1 = "";
	String aux2 = "";
	String aux3 = "";
	/**
	 * Becomes true after onClickBtnqty has moved typed text into the quantity field; while it is
	 * true, Enter only returns focus to the code field and clears this flag instead of accepting.
	 */
	public Boolean canti = false;
	/**
	 * Toggle for onClickBtnshowl: true means the next press shows the saved list, false means it
	 * goes back to the entry panels.
	 */
	public Boolean shlist = true;
	private Print mprint = new Print();
	PrintDoc mprintdoc = new PrintDoc();
	ListView listView1;
	String canvasprintant = "";
	String canvasprint = "";
	/**
	 * Created with this activity as its context; handlers open it before their queries.
	 */
	DBAdapter db = new DBAdapter(this);
	private GestureLibrary gestureLib;
	/**
	 * Rows of the last CSV file read by readCsv; during import, cells 1 to 5 of each row become
	 * one rload line.
	 */
	List<String[]> TransList = null;
	ContentResolver cR;
	Cursor lc;
	GestureOverlayView gestureOverlayView1;
	Uri fileUri;
	private InputMethodManager imm;
	public String multiplier;
	/**
	 * Static flag that other screens can read; onCreate sets it true after clearing the other
	 * screens' flags, and the back-key confirmation sets it false before finishing.
	 */
	public static Boolean active7 = true;
	/**
	 * Reloaded from the same beltavel.apps.tips_preferences file at the start of most handlers, so
	 * settings changed on other screens are read fresh.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor prefed;
	SurfaceTexture mPreviewTexture;
	Camera.Parameters p;
	EditText input5;
	/**
	 * Store number taken from preferences: srstoreb when rslinkb is on, otherwise servsto, each
	 * defaulting to "1".
	 */
	public String lstore;

	/**
	 * Cleared only after a send that did not fail, and checked by onKeyDown; the back-key
	 * confirmation appears only while it holds entries.
	 */
	List<HashMap<String, String>> listloadr = new ArrayList< HashMap<String, String>>();
	public String contents;
    public String format;
    String pswdresp;
    MediaPlayer mp;
    /**
     * Currency formatter fixed to the US locale, so 1234.5 formats as $1,234.50. nfnum below is
     * held at exactly two decimals from onCreate on, so 12 prints as 12.00.
     */
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	
	/**
	 * Looks up every widget, hides the quantity and detail panels (linearLayout3 and
	 * linearLayout6), sets the quantity to 1, loads the gesture library and the beep sound, and
	 * attaches one shared Enter-key listener to both fields. If the gesture library fails to load,
	 * the activity finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rload);
		// The title shows the server name when saleroutep26b is on and the offline string
		// otherwise; the same check runs again on return from settings (request code 2).
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		if (pref.getBoolean("saleroutep26b", false))
			setTitle(NetPrefs.servertitle);
		else
			setTitle(getResources().getText(R.string.offline).toString());
		
		// Setting both the minimum and the maximum fraction digits to 2 keeps every quantity
		// printed through nfnum the same shape, so 3 becomes 3.00 and 2.456 becomes 2.46.
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);

		// Clears the static active flags of the other screens; active7 is reset along with them
		// and then set true last, so among these flags only this screen's is true while it runs.
		Iteminfo.active1 = false;
		Physicalinventry.active2 = false;
		Priceaudit.active3 = false;
		Mreception.active4 = false;
		Ordersruta.active5 = false;
		CustInfo.active6 = false;
		active7 = false;
		Saleroute1.active8 = false;
		RouteClose.active9 = false;
		Transfer.active10 = false;
		Posruta.active11 = false;
		Vtaruta.active12 = false;
        SendOrders.active13 = false;
        Showorder.active14 = false;
        EditSanDocs.active15 = false;
		active7 = true;
		
		editCode1 = (EditText) findViewById(R.id.editCode1);
		editTextquantity = (EditText) findViewById(R.id.editTextquantity);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView11 = (TextView) findViewById(R.id.textView11);
		linearLayout1 = findViewById(R.id.linearLayout1);
		linearLayout2 = findViewById(R.id.linearLayout2);
		linearLayout3 = findViewById(R.id.linearLayout3);
		linearLayout6 = findViewById(R.id.linearLayout6);
		linearLayout8 = findViewById(R.id.linearLayout8);
		linearLayout10 = findViewById(R.id.linearLayout10);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		gestureOverlayView1 = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
		buttonaccept = (Button) findViewById(R.id.buttonaccept);
		buttonscan = (Button) findViewById(R.id.buttonscan);
		buttonsearch = (Button) findViewById(R.id.buttonsearch);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		button5 = (Button) findViewById(R.id.button5);
		listView1 = (ListView) findViewById(R.id.listView1);
		linearLayout3.setVisibility(View.GONE);
		linearLayout6.setVisibility(View.GONE);

		// The quantity defaults to 1, so accepting a code without typing a quantity loads one
		// unit.
		editTextquantity.setText("1");
		// Hides the keyboard for the code field and then forces it shown; the same
		// hide-then-toggle pair recurs after dialogs and resets throughout the class.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		//Code for Enter/Return key press. 66 for enter button.
		View.OnKeyListener ok1 = new View.OnKeyListener() {
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // Acts only on the key-up of Enter, so one press triggers one action, and returns
			    // true to mark the event handled. The code is first cut down to letters, digits
			    // and underscores, the quantity to its digits and decimal point.
			    if ((event.getAction() == KeyEvent.ACTION_UP)&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Strip non-word characters from the code
					editCode1.setText(editCode1.getText().toString().replaceAll("\\W", ""));	
					
					// Strip all but digits and the decimal point from the quantity
					editTextquantity.setText(editTextquantity.getText().toString().replaceAll("[^0-9.]", ""));

					//Check if the is at quantity mode
					if (canti){
						//User has presed enter during quantity inout
						
						editCode1.requestFocus();
						// In quantity mode, Enter only ends that mode and hides the quantity
						// panel; the line is not accepted until the next Enter or Accept press.
						canti=false;
						linearLayout3.setVisibility(View.GONE);
					} else
					{
						// Outside quantity mode, Enter acts exactly like the Accept button, whose
						// first or second step is chosen by which field has focus.
						OnClickBtnAccept(buttonaccept);
					}
					
					return true;
			    }
			    return false;
			  }
			};
		

		// item long click listener to delete an item
        final AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
		// A long click asks for confirmation, then deletes the row by its adapter row id (the _id
		// column) and rebuilds the list from a fresh cursor, because the adapter's old cursor
		// still holds the deleted row.
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
          	public boolean onItemLongClick(AdapterView< ? > parent,final View view,int position, final long id) {
          	      // Copies the row id into a final local so that the nested dialog listener, whose
          	      // own parameter is also named id, can still reach it.
          	      final long localid = id;
          	      alertdialog1.setMessage(R.string.deleteitem)
          	      .setCancelable(false)
          	      .setPositiveButton(R.string.yesm,
          	            new DialogInterface.OnClickListener() {
          	        	public void onClick(DialogInterface dialog, int id) {

          	      			db.open();
          	      			db.deleteItemrload(localid);
          	      			Cursor m1 = db.getAllItemsrload();
        		  			// This column-to-view mapping matches onClickBtnshowl's: _id, rldesc,
        		  			// rlcant and rlcodsol go to textView4, textView1, textView2 and
        		  			// textView3 of rloadlist.
        		  			SimpleCursorAdapter adapter1 = new SimpleCursorAdapter(getApplicationContext(),
        		  					          R.layout.rloadlist,
        		  					          m1,
        		  					          new String[] {"_id", "rldesc", "rlcant","rlcodsol"},
        		  					          new int[] {R.id.textView4, R.id.textView1, R.id.textView2,R.id.textView3 }, 0);
        		  			listView1.setAdapter(adapter1);
          	      			db.close();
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

		// Gestures initalization
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// load() returns false when the raw gestures resource cannot be read, and the activity is
		// then finished.
		if (!gestureLib.load()) {
			finish();
		}
		// Add a listeneer to detect a gesture
		GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
			public void onGesturePerformed(GestureOverlayView gestureView,Gesture gesture) {
				
				//Initialize an array (predictions) of possible prediction based on recognize(gesture) method 
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
										
				// Only the best match is used, and only when its score is above 1.0; light is the
				// only name acted on, and it toggles the torch.
				if (predictions.size() > 0) {
				//get the info of the first position of gesture array (predictions)
				Prediction prediction = predictions.get(0);
				// checking prediction.score > 1.0 prevent accidental gestures
					if (prediction.score > 1.0) {
					
						if (prediction.name.equals("light")){ 
							
							// Torch state lives in TIPSActivity's static mCam and flashonoff,
							// which the flashlight menu item also uses, so both paths see the same
							// camera; switching off releases the camera.
							if (TIPSActivity.flashonoff){
								TIPSActivity.mCam.release();
								TIPSActivity.flashonoff=false; 
							}else {
								// Checks that the device reports a flash before
								// Camera.open is tried.
								boolean hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
								if (hasFlash){
									//turned on the flash
									TIPSActivity.mCam = Camera.open();
									if (TIPSActivity.mCam!=null){
										p = TIPSActivity.mCam.getParameters();
										p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
										TIPSActivity.mCam.setParameters(p);
										// With torch mode set, a SurfaceTexture with texture name
										// 0 is attached as the preview target and the preview is
										// started; an IOException from attaching it is ignored and
										// the preview starts anyway.
										mPreviewTexture = new SurfaceTexture(0);
										try {
											TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
										} catch (IOException ioe) {/*Ignore*/}
										TIPSActivity.mCam.startPreview();  
										TIPSActivity.flashonoff=true;
									}	
								}
							}  	
						}		
					}
				}
			}
		};
		gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);
		// To play a sound on scan successful
		mp = MediaPlayer.create(this, R.raw.beep8);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				mp.stop();
			}
		});
		// The same listener is on both fields, so Enter in either one goes through the
		// quantity-mode check.
		editCode1.setOnKeyListener(ok1);
		editTextquantity.setOnKeyListener(ok1);
		editCode1.requestFocus();
	}
	
	

	// method to check the result of the activity
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 0 is the barcode scanner. A non-null intent carries a result, and the scanned
		// text is put in the code field and passed to Accept as if it had been typed.
		if (requestCode == 0) {
			if (intent != null) {
				// On devices whose Build.MANUFACTURER matches this check, results arrive as a
				// serialized list of maps under data; the loop keeps the VALUE and TYPE of the
				// last map, so when several codes are read only the final one is used.
				if(Build.MANUFACTURER.equals("SUNMI")){
					ArrayList<HashMap<String,String>> list = (ArrayList<HashMap<String,String>>) intent.getExtras().getSerializable("data");
					Iterator<HashMap<String,String>> it = list.iterator();
					while (it.hasNext()) {
						HashMap<String, String> MapValue  = it.next();
						contents = MapValue.get("VALUE");
						format = MapValue.get("TYPE");
					}
				}else {
					contents = intent.getStringExtra("SCAN_RESULT");
					format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				}
				// adding to the edit displaying the contents of a variable
				editCode1.setText(contents);
				// Accept performs the server lookup only when the code field has focus; otherwise
				// this call goes to the quantity-confirmation branch.
				OnClickBtnAccept(buttonaccept);
			}
			// if resultCode is equal to 0 indicates that the user has not apply the read of barcode
			else if (resultCode == 0) {
				// A null intent with result code 0 (RESULT_CANCELED) means the scan was abandoned,
				// and only in that case is the scan error shown.
				Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				
			}
		}
		// check if requestCode is equal to 1 the activity is a return from the search of product
		if (requestCode == 1) {
			// RESULT_OK means that a product was selected
			if (resultCode == Activity.RESULT_OK) {
				// info that was sent from the VentaBuscar is displayed
				editCode1.setText(intent.getStringExtra("codigo"));
				//Get the instance of the inputmethodmanager
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				//toggle the soft keyboard
		          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				// A product picked in the search screen comes back under codigo and goes through
				// Accept like a typed code.
				OnClickBtnAccept(buttonaccept);
			} else {
				// check the resultcode  1
				if (resultCode == 1) {
					// show a message about the result of activity
					Toast.makeText(this, intent.getStringExtra("mensaje"),Toast.LENGTH_LONG).show();
				}
				// The keyboard is forced back for every result other than RESULT_OK, whether or
				// not a mensaje was shown.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				//toggle the soft keyboard
		          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);						
			}
		}
		// check if request code is 2 come from that activity the user return
		if (requestCode == 2) {
			// Refresh the title with the server in use
			pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
			// Preferences may have changed on the settings screen, so the title is worked out
			// again from saleroutep26b.
			if (pref.getBoolean("saleroutep26b", false))
				setTitle(NetPrefs.servertitle); 
			else
				setTitle(getResources().getText(R.string.offline).toString());
		}
		
		// Return from the file picker
		if (requestCode == 3) {
			// If the resultCode is Activity.RESULT_OK then get the URI of selected local file (.CSV).
	        if(resultCode== Activity.RESULT_OK)
	        {
	            // Request 3 is the file chooser opened by OnClickBtnLoadFile, which has already
	            // emptied the rload table if that was needed.
	            cR= getContentResolver();
	            fileUri=intent.getData();
	 	        try {
					InputStream fileStream = cR.openInputStream(fileUri);
					// A null MIME type from the content resolver is treated as an unusable file,
					// and nothing is read.
					final String mime = cR.getType(fileUri);
					//check mimetype
					if (mime!=null){
						
						pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
						// readCsv collects every row into TransList before any insert; if an
						// IOException stops the reading, the rows read up to that point are still
						// imported.
						readCsv(fileStream,mime);
				        
						batchrecfail=0;
				        db.open();
				        // Cell 0 of each row is skipped. Cells 1 to 5 follow the argument order
				        // Accept uses for insertItemrload (entered code, looked-up codigo,
				        // quantity, multiplier, description), and a non-numeric quantity or
				        // multiplier becomes 0.0. For example, the row 7,ABC,123,2,12,Soap stores
				        // ABC, 123, 2.0, 12.0 and Soap. Every row is inserted, a header line
				        // included.
				        for (int i=0;i<TransList.size();i++)
				        {
				        	db.insertItemrload(TransList.get(i)[1], TransList.get(i)[2], getdvalue(TransList.get(i)[3],0.0), getdvalue(TransList.get(i)[4],0.0),TransList.get(i)[5]);
				        }
					}
					else{
						Toast.makeText(this,getString(R.string.errorfilename), Toast.LENGTH_LONG).show();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this,getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
				}
	        }
	        else
	        {
	        	// Any result from the chooser other than RESULT_OK, backing out included, only
	        	// shows the cancel message.
	        	Toast.makeText(this, getString(R.string.cancelop), Toast.LENGTH_LONG).show();
	        }
		}
	}

	/**
	 * Picks the scanner by device maker: on the checked maker its scanner package is started
	 * directly; otherwise the ZXing scan intent is started only if some installed activity
	 * resolves it, and a toast is shown if none does. Both paths return with request code 0.
	 */
	public void OnClickBtnScan(View button) {
		if(Build.MANUFACTURER.equals("SUNMI")) {
			Intent intent = new Intent("com.summi.scan");
			intent.setPackage("com.sunmi.sunmiqrcodescanner");
			startActivityForResult(intent, 0);
		}else {
			// boton of scanning intent that calls to aplication barcode scanner
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			// check that a scanner app can handle the intent
			if (isCallable(intent)) {
				// start the activity acording to the intent
				startActivityForResult(intent, 0);
			} else {
				// show a message that indicates that the package is not installed
				Toast.makeText(this, R.string.scanna,Toast.LENGTH_LONG).show();
			}
		}
	}
	
	//Accept button functionality 	
	public void OnClickBtnAccept(View button1) 
		{
			// Accept runs in two steps, chosen by focus. With the code field focused, it looks the
			// code up for store lstore and, if found, opens the quantity panel and moves focus to
			// the quantity. With focus elsewhere, it checks the quantity and inserts the line.
			pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
			if (pref.getBoolean("rslinkb", true)) 
				lstore = pref.getString("srstoreb","1");
			else 
				lstore = pref.getString("servsto","1");
							
			if (editCode1.hasFocus()) {
				// postConsultaInvFis also receives the online flag saleroutep26b, the database
				// adapter and phoneid. On success, descripcion and the regresa_valor values are
				// read here and read again in the insert step, so no other lookup may run between
				// the two steps.
				if (rutinas_comunicacion.postConsultaInvFis(
						"http://"
								+ pref.getString("server",
										"tips-server.example:6002"),
						lstore, editCode1
								.getText().toString(), pref.getBoolean("saleroutep26b", false), db, pref.getString("phoneid", ""))) {
					
									linearLayout6.setVisibility(View.VISIBLE);
									linearLayout3.setVisibility(View.VISIBLE);
									// Scan and search stay disabled while a looked-up item waits
									// for its quantity, so a new code cannot replace the pending
									// lookup result.
									buttonscan.setEnabled(false);
									buttonsearch.setEnabled(false);
									textView4
											.setText(rutinas_comunicacion.descripcion);
									// The multiplier label is the labelmult text, a space, and the
									// lookup's mult value, for example followed by 12.
									textView6.setText(getResources().getText(
											R.string.labelmult)
											+ " "
											+ rutinas_comunicacion
													.regresa_valor("mult"));
									editTextquantity.requestFocus();	
									
				} else {						
						// When the lookup fails, the error beep plays,
						// rutinas_comunicacion.mensaje is shown, and the entry resets to an empty
						// code with quantity 1.
						plays(R.raw.beep10);
						Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
						editTextquantity.setText("1");
						textView6.setText("");
						editCode1.setText("");
						editCode1.requestFocus();
					}
				}else{					
					// This local canti hides the Boolean field of the same name; here it is the
					// trimmed quantity text.
					String canti = editTextquantity.getText().toString().trim();
					/* quantity and code filters */
					if (!(canti.equals("")) && checkqty(canti)
							&& !(editCode1.getText().toString().trim().equals(""))) {
								plays(R.raw.beep8);
								
								/* database insertion */
								db.open();
								// The stored multiplier is the mult from the preceding lookup, and
								// getdvalue turns unparseable text into 0.0. For example, quantity
								// 3 with mult 12 stores 3.0 and 12.0, which SendRload later
								// multiplies to 36 units.
								db.insertItemrload(editCode1.getText().toString(),
										rutinas_comunicacion.regresa_valor("codigo"),
										getdvalue(editTextquantity.getText().toString()),getdvalue(rutinas_comunicacion.regresa_valor("mult")),
										textView4.getText().toString());
								
								/* controls visibility */
								linearLayout3.setVisibility(View.GONE);
								// Returns to the first step: panels hidden, scan and search
								// enabled again, quantity back to 1, and focus on the code field
								// so the next Accept performs a lookup.
								linearLayout6.setVisibility(View.GONE);
								buttonscan.setEnabled(true);
								buttonsearch.setEnabled(true);
								editTextquantity.setText("1");
								/* labels entry */
								textView4.setText("");
								textView6.setText("");
								editCode1.setText("");
								editCode1.requestFocus();								
					} else {
						Toast.makeText(this,R.string.quantityerror, Toast.LENGTH_LONG).show();
					}
				}
		}
	
	/**
	 * Drops a pending lookup and returns the screen to the first Accept step without touching the
	 * database.
	 */
	public void onClickBtnCancel(View v){
		/* controls visibility */
		linearLayout3.setVisibility(View.GONE);
		linearLayout6.setVisibility(View.GONE);
		buttonscan.setEnabled(true);
		buttonsearch.setEnabled(true);
		
		editCode1.setText("");
		editTextquantity.setText("1");
		textView4.setText("");
		textView6.setText("");
		editCode1.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Moves whatever was typed in the code field into the quantity field and enters quantity mode,
	 * so the user can type the quantity first and the code second. For example, typing 6, pressing
	 * this button, then typing a code keeps 6 in the quantity field through the lookup, and the
	 * insert step uses it.
	 */
	public void onClickBtnqty(View v){
		editTextquantity.setText(editCode1.getText());
		editCode1.setText("");
		linearLayout3.setVisibility(View.VISIBLE);
		editCode1.requestFocus();
		canti = true;
	}
	
 	/**
 	 * Switches between the entry panels and the saved list. The list is shown only when the rload
 	 * table has at least one row; otherwise a toast appears and shlist stays true.
 	 */
 	public void onClickBtnshowl(View v){
 		if (shlist) {
 		db.open();	
		Cursor m = db.getAllItemsrload();
		if (m.moveToFirst()) {	
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout6.setVisibility(View.GONE);
				linearLayout8.setVisibility(View.VISIBLE);
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					          R.layout.rloadlist,
					          m,
					          new String[] {"_id", "rldesc", "rlcant","rlcodsol"},
					          new int[] {R.id.textView4, R.id.textView1, R.id.textView2,R.id.textView3 }, 0);

			listView1.setAdapter(adapter);				
			listView1.setVisibility(View.VISIBLE);
				shlist = false;
			
		} else  {			
			Toast.makeText(this, R.string.norecordsf,Toast.LENGTH_LONG).show();
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		db.close();
 		} else {
 			   // Going back restores the entry panels and the detail panel linearLayout6, while
 			   // the quantity panel stays hidden.
 			   linearLayout1.setVisibility(View.VISIBLE);
 			   linearLayout2.setVisibility(View.VISIBLE);
 			   linearLayout3.setVisibility(View.GONE);
 			   linearLayout6.setVisibility(View.VISIBLE);
 			   linearLayout8.setVisibility(View.GONE);
 			listView1.setVisibility(View.GONE);
 			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
 		shlist=true;
 		}
 	}
 	
	/**
	 * Puts up to two dialogs in front of SendRload: a supervisor password when saleroutep43b is
	 * on, compared with saleroutep45b (default sup), then a starting-mileage prompt when
	 * saleroutep36b is on. A wrong password only shows a toast.
	 */
	public void onClickBtnsendl(View v) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		if (pref.getBoolean("saleroutep43b",false)) {
			// supervisor password
			final AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
				builder0.setTitle(R.string.supervisor);
				builder0.setIcon(R.drawable.policeface);
				builder0.setMessage(R.string.supervisorhlp);
				final EditText input0 = new EditText(this);
				input0.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				input0.setSelectAllOnFocus(true);
				builder0.setView(input0);
				builder0.setPositiveButton(R.string.okm,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								
							if (input0.getText().toString().equals(pref.getString("saleroutep45b","sup"))) {
								
								if (pref.getBoolean("saleroutep36b", false)) {
										
									final AlertDialog.Builder builder = new AlertDialog.Builder(Rload.this);
										builder.setTitle(R.string.mileage);
										builder.setIcon(R.drawable.mileage);
										builder.setMessage(R.string.inimileage);
									final EditText input = new EditText(Rload.this);
									input.setInputType(InputType.TYPE_CLASS_NUMBER);
									// Prefilled with the last stored endkms, so confirming without
									// typing copies it into initkms; checkint turns empty or
									// non-integer input into 0.
									input.setText("" + pref.getInt("endkms", 0));
										input.setSelectAllOnFocus(true);
										builder.setView(input);
										builder.setPositiveButton(R.string.okm,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
													prefed = pref.edit();
													prefed.putInt("initkms",checkint(input.getText().toString()));
													prefed.commit();
													dialog.dismiss();
													// The send starts only after initkms is committed,
													// so the mileage stays stored even if the send then
													// fails.
													SendRload();
											}
										});
										builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
														dialog.cancel();
												}
										});
										InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
									builder.show();
								}else{
									SendRload();
								}				
							} else {
									Toast.makeText(Rload.this,
											getResources().getText(R.string.pswdnotok),
											Toast.LENGTH_LONG).show();
							}
						}
		        	});
						builder0.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input0.getWindowToken(), 0);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						builder0.show();
					} else {
						// Without the supervisor password, the same mileage step runs directly;
						// the two copies of this dialog have to be kept in step by hand.
						if (pref.getBoolean("saleroutep36b", false)) {
									
							final AlertDialog.Builder builder = new AlertDialog.Builder(Rload.this);
							builder.setTitle(R.string.mileage);
								builder.setIcon(R.drawable.mileage);
									builder.setMessage(R.string.inimileage);
									final EditText input = new EditText(Rload.this);
									input.setInputType(InputType.TYPE_CLASS_NUMBER);
									input.setText("" + pref.getInt("endkms", 0));
									input.setSelectAllOnFocus(true);
									builder.setView(input);
									builder.setPositiveButton(R.string.okm,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													prefed = pref.edit();
													prefed.putInt("initkms", checkint(input.getText().toString()));
													prefed.commit();
													dialog.dismiss();
													SendRload();
												}
										});
										builder.setNegativeButton(R.string.cancel,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.cancel();
												}
										});
										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
									builder.show();
								} else {			
						SendRload();
					}
				}
			}

	 	public void SendRload()
		{
			// Sends every rload row in one CargaRuta request. Only if the server accepts it are
			// the lines added to local inventory and the table emptied; on failure the rows stay
			// for another try. The screen is reset in both cases.
			boolean error = false;
			
			// This local lstore hides the field, so the store chosen here does not change the
			// field's value.
			String lstore;
			// open database
			db.open();		
			// validation of the cursor
			Cursor m = db.getAllItemsrload();
						
			if (m.getCount() > 0) {
				if(pref.getBoolean("rslinkb", true))
					lstore=pref.getString("srstoreb", "1");
				else
					lstore=pref.getString("servsto", "1");
				
				// The tiendao attribute carries the origin store saleroutep27b and tiendad the
				// destination lstore; every value passes through xmlEncode, so characters such as
				// an ampersand or a less-than sign in a code do not break the document.
				String dstore=pref.getString("saleroutep27b", "1");

				// String of data xml
				String xml = "<CargaRuta tiendao=\"" + xmlEncode(dstore) + "\" tiendad=\"" + xmlEncode(lstore) + "\">";
				// One Registro element per row, with codigo, cantidad and mult copied from the
				// stored text and importe always 0.
				do {
					// collating the data into the chain
					xml += "<Registro><codigo>"
							+ xmlEncode(m.getString(m.getColumnIndex("rlcode")))
							+ "</codigo><cantidad>"
							+ xmlEncode(m.getString(m.getColumnIndex("rlcant")))
							+ "</cantidad><mult>"
							+ xmlEncode(m.getString(m.getColumnIndex("rlmult")))
							+ "</mult><importe>0</importe></Registro>";
				} while (m.moveToNext());
				
				xml += "</CargaRuta>";

				// call to the function to send the data to the server			
				if (rutinas_comunicacion.postGral("http://"
						+ pref.getString("server", "tips-server.example:6002"),
						"CargaRuta", xml, pref.getString("phoneid", ""), true)) {
					// show
					Toast.makeText(this, rutinas_comunicacion.mensaje,Toast.LENGTH_LONG).show();
					Double exist= 0.0;
					Double canti= 0.0;
					Double multi= 0.0;
					// Rewinds the cursor that built the XML, so the same rows drive the inventory
					// update.
					m.moveToFirst();
					do {
						// Each line is matched by rlcode through getItemmnluscod1. The new value
						// is column 21 of the match plus quantity times multiplier (for example 10
						// plus 3 times 12 gives 46), written through updateinvrutaandini keyed by
						// the match's first column.
						Cursor c1=db.getItemmnluscod1(m.getString(m.getColumnIndex("rlcode")));
						if(c1.moveToFirst()){
							canti = Double.parseDouble(m.getString(m.getColumnIndex("rlcant")));
							multi = Double.parseDouble(m.getString(m.getColumnIndex("rlmult")));
							exist = Double.valueOf(c1.getDouble(21) + (canti * multi));
							if(!db.updateinvrutaandini(c1.getString(0), exist))
								Toast.makeText(this,"ERROR AL ESCRIBIR EN BASE DE DATOS MNLUS", Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(this,"ERROR AL BUSCAR REGISTRO", Toast.LENGTH_LONG).show();
					} while (m.moveToNext());
					Toast.makeText(this,"INVENTARIO LOCAL ACTUALIZADO", Toast.LENGTH_LONG).show();
					
					// The table is emptied even when some lines failed the local update above;
					// those failures are reported only by toast.
					db.deleteAllrload();
				} else {
					Toast.makeText(this, rutinas_comunicacion.mensaje,Toast.LENGTH_LONG).show();
					error = true;
				}
			} else {
				Toast.makeText(this, R.string.norecordsf,Toast.LENGTH_LONG).show();
			}
			db.close();
			editCode1.setText("");
			editTextquantity.setText("1");
			// listloadr is cleared unless the send failed; an empty table also counts as no error.
			if (!(error))
				listloadr.clear();
			editCode1.requestFocus();
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.VISIBLE);
			linearLayout3.setVisibility(View.GONE);
			linearLayout6.setVisibility(View.VISIBLE);
			linearLayout8.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
		}
	
	/**
	 * Builds a route inventory report into Print.canvasp, shows it in textView11 inside
	 * scrollView1 in place of linearLayout10, and leaves it buffered for onClickPrintInv. Clearing
	 * canvasp first keeps an earlier preview from being added to. Rows come from
	 * getAllItemsmnlusselflds or getAllItemsmnlusInvnotZ, as saleroutep29b selects.
	 */
	public void OnClickPrintInvPrev(View button){	
		
		Print.canvasp = "";
		linearLayout10.setVisibility(View.GONE);
		scrollView1.setVisibility(View.VISIBLE);
		double totcant=0;
		double totamt=0;
		int pcolumns;
		
		// column header and positions  
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// codigo works as a switch: 0 leaves the code column out of each item's second line, and
		// values above 20 are capped at 20 but otherwise act like any other nonzero value.
		int codigo = checkint(pref.getString("saleroutep28b","13"));
		// The price column index is the preciodf1b setting plus 1 and is read at that index plus
		// 2, so the default 1 reads cursor column 4; checkint turns a non-numeric setting into 0,
		// which gives column 3.
		int priceindex = checkint(pref.getString("preciodf1b","1"))+1; 
	    
	    if (codigo>20){
	    	codigo=20;
	    }
	    // Printer width in characters. Layouts exist for 48, 32, 42 and 40; any other width prints
	    // no column headers and leaves the width strings empty, so those fields come out empty.
	    pcolumns = TIPSActivity.pcolumns;
	    
		// print the header of printing Note
		mprintdoc.AddHeader(pref, true);
		mprint.addtext(1, getResources().getText(R.string.invrouteexit).toString());
		mprintdoc.PrintSep(); // Line
		mprint.addtext(0, "FECHA/HORA: " + gfdate());
		mprintdoc.PrintSep(); // Line
		switch (pcolumns) {
		case 48:			
			mprint.addtext(0, "DESCRIPCION                 CANT.         IMP.P1");
			break;
		case 32:
			mprint.addtext(0, "DESCRIPCION      CANT.    IMP.P1");
			break;
		case 42:
			mprint.addtext(0, "DESCRIPCION           CANT.         IMP.P1");
			break;
		case 40:
			mprint.addtext(0, "DESCRIPCION         CANT.         IMP.P1");
			break;
		}
		// With saleroutep30b on, each item gets a second line with an optional code, the MR value
		// and the unit price, and this extra header line labels it.
		if (pref.getBoolean("saleroutep30b", true)){	
			if (codigo == 0){
				switch (pcolumns) {
				case 48:
					mprint.addtext(0, "                  MR           P.UNIT           ");
					break;
				case 32:
					mprint.addtext(0, "             MR         P.UNIT  ");
					break;
				case 42:
					mprint.addtext(0, "                  MR           P.UNIT     ");
					break;
				case 40:
					mprint.addtext(0, "                  MR           P.UNIT   ");
					break;
				}
				
			}else{
				switch (pcolumns) {
				case 48:
					mprint.addtext(0, "CODIGO            MR          P.UNIT            ");
					break;
				case 32:
					mprint.addtext(0, "CODIGO       MR         P.UNIT  ");
					break;
				case 42:
					mprint.addtext(0, "CODIGO            MR          P.UNIT      ");
					break;
				case 40:
					mprint.addtext(0, "CODIGO            MR        P.UNIT     ");
					break;
				}
			}
		}
		
		mprintdoc.PrintSep();
	
	
		//print the info products
		db.open();
		Cursor c;
		if (pref.getBoolean("saleroutep29b", false))
			c = db.getAllItemsmnlusselflds();	
		else
			c = db.getAllItemsmnlusInvnotZ();
		if (c.moveToFirst()) {
			// Each item's first line holds the description (left-aligned and cut to its column),
			// the invruta quantity (right-aligned in 9) and the amount (right-aligned). On 32
			// columns the description field is 11 wide, so a 15-character description keeps its
			// first 11 characters, and quantity 12 prints as four spaces then 12.00.
			for( int i = 0 ; i<c.getCount() ; i++) {
				aux1 = "";
		 		aux2 = "";
		 		aux3 = "";
		 		switch (pcolumns) {
		 		case 48:
		 			aux2 = "                        ";
		 			break;
		 		case 32:
		 			aux2 = "           ";
		 			break;
		 		case 42:
		 			aux2 = "                  ";
		 			break;
		 		case 40:
		 			aux2 = "                ";
		 			break;
		 		}
		 		aux1=c.getString(c.getColumnIndex("descripcion"));
				// Shorter descriptions are padded on the right with spaces to the column width;
				// longer ones are cut.
				if (aux1.length()>aux2.length())
		 			aux3=aux3+aux1.substring(0,aux2.length())+" ";
		 		else
		 			aux3=aux3+aux1.concat(aux2.substring(0,aux2.length()-aux1.length()))+" ";
				aux2 = "         ";
		 		aux1 = nfnum.format(c.getDouble(c.getColumnIndex("invruta"))); 
		 		if (aux1.length() > aux2.length())
		 			aux3 = aux3 + aux1.substring(0, aux2.length())+" ";
		 		else
		 			aux3 =aux3+ aux2.substring(0, aux2.length() - aux1.length()).concat(aux1)+" ";
		 		switch (pcolumns) {
		 		case 48:
		 			aux2 = "             ";
		 			break;
		 		case 32:
		 			aux2 = "          ";
		 			break;
		 		case 42:
		 			aux2 = "             ";
		 			break;
		 		case 40:
		 			aux2 = "             ";
		 			break;
		 		}
		 		// The amount is quantity times the selected price column, formatted as US
		 		// currency; on 32 columns dollar signs and commas are removed, so $1,234.50 prints
		 		// as 1234.50.
		 		aux1 = addcurrDouble(c.getDouble(c.getColumnIndex("invruta"))*c.getDouble(priceindex+2));
		 		if (pcolumns ==32){
		 			aux1 = aux1.replaceAll("[$,]", "");
		 		}  
		 		if (aux1.length() > aux2.length())
		 			aux3 =aux3+ aux1.substring(0, aux2.length());
		 		else
		 			aux3 = aux3+aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
		 		mprint.addtext(0, aux3);
		 		// Totals add every row's full quantity and amount, whatever the display cut off.
		 		totcant+=c.getDouble(c.getColumnIndex("invruta"));
		 		totamt+=c.getDouble(c.getColumnIndex("invruta"))*c.getDouble(priceindex+2);
		 		aux1 = "";
		 		aux2 = "";
		 		aux3 = "";
		 		if (pref.getBoolean("saleroutep30b", true)) {
		 			if (codigo != 0) {	
		 				switch (pcolumns) {
		 				case 48:
		 					aux2 = "                          ";
		 					break;
		 				case 32:
		 					aux2 = "             ";
		 					break;
		 				case 42:
		 					aux2 = "                    ";
		 					break;
		 				case 40:
		 					aux2 = "                  ";
		 					break;
		 				}
		 				aux1 = c.getString(c.getColumnIndex("codigo"));
		 				if (aux1.length() > aux2.length())
		 					aux3 = aux3 + aux1.substring(0, aux2.length())+" ";
		 				else
		 					aux3 = aux3 + aux1.concat(aux2.substring(0, aux2.length()	- aux1.length()))+" ";
		 			}
		 			switch (pcolumns) {
		 			case 48:
		 				aux2 = "        ";
		 				break;
		 			case 32:
		 				aux2 = "       ";
		 				break;
		 			case 42:
		 				aux2 = "        ";
		 				break;
		 			case 40:
		 				aux2 = "        ";
		 				break;
		 			}
		 			// MR is printed with two decimals and right-aligned in 7 or 8 characters,
		 			// depending on the width.
		 			aux1 = String.format("%.2f",c.getDouble(c.getColumnIndex("mr"))); 
		 			if (pcolumns==32){
		 				aux1=aux1.replaceAll("[$,]", "");
		 			}     
		 			if (aux1.length() > aux2.length())
		 				aux3 = aux3 + aux1.substring(0, aux2.length())+" ";
		 			else
		 				aux3 = aux3 + aux2.substring(0, aux2.length()	- aux1.length()).concat(aux1)+" ";
		 			switch (pcolumns) {
		 			case 48:
		 				aux2 = "            ";
		 				break;
		 			case 32:
		 				aux2 = "          ";
		 				break;
		 			case 42:
		 				aux2 = "            ";
		 				break;
		 			case 40:
		 				aux2 = "            ";
		 				break;
		 			}
		 			aux1 = addcurrDouble(c.getDouble(priceindex+2));
		 			if (pcolumns==32){
		 				aux1=aux1.replaceAll("[$,]", "");
		 			}     
		 			if (aux1.length() > aux2.length())
		 				aux3 =aux3 + aux1.substring(0, aux2.length());
		 			else
		 				aux3 =aux3 +aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
		 			mprint.addtext(0, aux3);
		 		}
		 		// The cursor is moved by hand because the loop counts up to getCount instead of
		 		// testing moveToNext.
		 		c.moveToNext();
			}				
			} else {
				// With no rows, a single notice replaces the items, and the totals still print as
				// zero.
				mprint.addtext(1, getResources().getText(R.string.noregsindb).toString());
			}	
		db.close();
		mprintdoc.PrintSep(); // Line
		switch (pcolumns) {
		case 48:
			aux3 = "TOTAL .............. ";
			break;
		case 32:
			aux3 = "TOT. ";
			break;
		case 42:
			aux3 = "TOTAL ........ ";
			break;
		case 40:
			aux3 = "TOTAL ...... ";
			break;
		}
		// The total quantity is right-aligned in 12 characters and the total amount in 14.
		aux2 = "            ";
		aux1 = nfnum.format(totcant);
		if (aux1.length() > aux2.length())
			aux3 = aux3 + aux1.substring(0, aux2.length())+" ";
		else
			aux3 = aux3+ aux2.substring(0, aux2.length() - aux1.length()).concat(aux1)+" ";
		aux2 = "              ";
 		aux1 = addcurrDouble(totamt);
 		// This amount is not cut to its field, so the formatted total has to fit in 14 characters;
 		// for example, $123,456.78 uses 11.
 		aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
 		aux3 =aux3+ aux2;
 		mprint.addtext(0, aux3);
 		mprintdoc.PrintSep(); 
 		// The footer names the origin store saleroutep27b and the route store srstoreb, the same
 		// preferences SendRload uses as tiendao and, when rslinkb is on, as tiendad.
 		mprint.addtext(0, "ALMACEN ORIGEN:" + pref.getString("saleroutep27b", "1"));
 		mprint.addtext(0, "ALMACEN DE RUTA:" + pref.getString("srstoreb", "1"));
 		mprintdoc.PrintSep();
 		mprintdoc.AddFooter(pref);	
 		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
 		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
 		// The preview shows the same buffered text that onClickPrintInv later prints, so that
 		// button prints whatever this method built last.
 		textView11.setText(Print.canvasp);		
 	}
	
	/**
	 * Prints the current rload lines straight to the printer: a header, one row per line with
	 * rlcodsol, rldesc and rlcant, the store footer, then a paper cut and a flush. Unlike the
	 * inventory preview, code and description here are right-aligned and cut to their columns.
	 */
	public void onClickBtnprintl(View v) {
		db.open();
		Cursor m = db.getAllItemsrload();
		if (m.getCount() > 0) {
			
			pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
			
			mprintdoc.AddHeader(pref,true);
			mprint.addtext(1,getResources().getText(R.string.listroute).toString());
			mprintdoc.PrintSep(); // Line
			mprint.addtext(0,"FECHA/HORA: " + gfdate());
			mprintdoc.PrintSep(); // Line
			switch (TIPSActivity.pcolumns) {
				case 48:			
					mprint.addtext(0," CODIGO          DESCRIPCION            CANTIDAD");
					break;
				case 32:
					mprint.addtext(0,"CODIGO   DESCRIPCION    CANTIDAD");
					break;
				case 42:
					mprint.addtext(0," CODIGO       DESCRIPCION         CANTIDAD");
					break;
				case 40:
					mprint.addtext(0,"CODIGO      DESCRIPCION         CANTIDAD");
					break;
			}
			mprintdoc.PrintSep();
			do {
				aux1 = "";
				aux2 = "";
				aux3 = "";
				switch (TIPSActivity.pcolumns) {
					case 48:
						aux2 = "                ";
						break;
					case 32:
						aux2 = "           ";
						break;
					case 42:
						aux2 = "              ";
						break;
					case 40:
						aux2 = "             ";
						break;
				}
				// On 48 columns the code field is 16 wide, so code 123 gets 13 leading spaces and
				// a 20-character code keeps its first 16 characters.
				aux1 = m.getString(m.getColumnIndex("rlcodsol"));
				if (aux1.length() > aux2.length())
					aux2 = aux1.substring(0, aux2.length());
				else
					aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
				aux3 = aux3 + aux2 + " ";
				switch (TIPSActivity.pcolumns) {
					case 48:
						aux2 = "                      ";
						break;
					case 32:
						aux2 = "           ";
						break;
					case 42:
						aux2 = "                  ";
						break;
					case 40:
						aux2 = "               ";
						break;
				}
				aux1 = m.getString(m.getColumnIndex("rldesc"));
				if (aux1.length() > aux2.length())
					aux2 = aux1.substring(0, aux2.length());
				else
					aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
				aux3 = aux3 + aux2 + " ";
				switch (TIPSActivity.pcolumns) {
					case 48:
						aux2 = "        ";
						break;
					case 32:
						aux2 = "        ";
						break;
					case 42:
						aux2 = "        ";
						break;
					case 40:
						aux2 = "        ";
						break;
				}
				// The quantity is stored as text and formatted again with two decimals, so 2
				// prints as 2.00, right-aligned in 8.
				Double tempd = Double.valueOf(m.getString(m.getColumnIndex("rlcant")));
					aux1 = nfnum.format(tempd);
					if (TIPSActivity.pcolumns == 32) {
						aux1 = aux1.replaceAll("[$,]", "");
					}
					if (aux1.length() > aux2.length())
						aux2 = aux1.substring(0, aux2.length());
					else
						aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(aux1);
					aux3 = aux3 + aux2;
					mprint.addtext(0, aux3);
			} while (m.moveToNext());
			mprintdoc.PrintSep(); // Line
			mprint.addtext(0,"ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1"));
			mprint.addtext(0,"ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
			mprintdoc.PrintSep();
			mprintdoc.AddFooter(pref);
			// cutpaper is called before FlushPrint, the same order onClickPrintInv uses.
			mprint.cutpaper(this,pref);
			mprint.FlushPrint(this,pref);
    	} else  {
 			Toast.makeText(this, R.string.norecordsf,Toast.LENGTH_LONG).show();
 			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
 			imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
 			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
 		}
 		db.close();
	}
	
	/**
	 * Prints the buffer built by OnClickPrintInvPrev, with Print.forcep set to true before the cut
	 * and the flush.
	 */
	public void onClickPrintInv(View v) {
		 
		 pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// Force the print
		Print.forcep = true;
		mprint.cutpaper(getApplicationContext(),pref);
		mprint.FlushPrint(this,pref);
	}
	
	/**
	 * Stops the current sound if it is still playing, then plays the given raw resource on a new
	 * player, so a quick second scan cuts off the earlier beep instead of waiting for it.
	 */
	public void plays(int sound) {
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp = MediaPlayer.create(this, sound);
		mp.start();
	}
	
	public void readCsvwrite2db(InputStream is, String lmime ) {

		    try {
		        InputStreamReader csvStreamReader = new InputStreamReader(is);
		        
		        CSVReader reader = new CSVReader(csvStreamReader);

		        while (reader.readNext() != null) {
		        }       
		    } catch (IOException e) {
		        e.printStackTrace();
		    }  

	}
	
	public String gfdate() {
		// Returns the local time as yyyy-MM-dd followed by hour:minute:second. substring(0,11)
		// keeps the space after the date, and each time part is padded to two digits, so hour 9
		// becomes 09.
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss",new Date()).toString();
		String byspace[] = mydate.split("\\ ");
		String fecha = mydate.substring(0,11);
		String time[] = byspace[1].split("\\:");
		String hora = time[0];
		String minuto = time[1];
		String segundo = time[2];
		if (hora.length() == 1) {
			hora = "0" + hora;
		}
		if (minuto.length() == 1) {
			minuto = "0" + minuto;
		}
		if (segundo.length() == 1) {
			segundo = "0" + segundo;
		}				
		return fecha + hora + ":" + minuto + ":" + segundo;

	}
	
	public boolean isCallable(Intent intent) {
		// True when at least one activity accepts the intent with MATCH_DEFAULT_ONLY, so callers
		// can show a message instead of starting an intent no activity can handle.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Opens VentanaBuscar with request code 1, after copying four phyinvp display options into its
	 * static fields, which must be set before that activity starts. The typed code goes as the
	 * query, noprecio is -1 and preciodt is preciodf1b; the chosen product returns under codigo.
	 */
	public void OnClickBtnSearch(View button) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
		// get info product and the price that was entered 
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		VentanaBuscar.shorttap=pref.getBoolean("phyinvp3", true);
		VentanaBuscar.f11showprice=pref.getBoolean("phyinvp4", true);
		VentanaBuscar.f11showinv=pref.getBoolean("phyinvp5", true);
		VentanaBuscar.f11showmr=pref.getBoolean("phyinvp6", false);
		Intent intent3 = new Intent(this, VentanaBuscar.class);
		intent3.putExtra("host", "http://"+ pref.getString("server","tips-server.example:6002"));
		//code captured at the editcodigo
		intent3.putExtra("consulta", editCode1.getText().toString());
		intent3.putExtra("noprecio", "-1");
		intent3.putExtra("preciodt", pref.getString("preciodf1b","0"));
		intent3.putExtra("onl", pref.getBoolean("saleroutep26b", true));
		startActivityForResult(intent3, 1);
	}
	
	public void OnClickBtnReturnfinv(View button) {
		// Leaves the print preview and shows linearLayout10 again.
		linearLayout10.setVisibility(View.VISIBLE);
 		scrollView1.setVisibility(View.GONE);
 		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);   
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public String addcurrDouble(Double val) {
    	// Uses the US currency formatter nf, so 1234.5 gives $1,234.50.
    	return nf.format(val);
    }

	// encode a value for use as XML text or attribute content
	private static String xmlEncode(String val) {
		// Null passes through unchanged; other text has ampersands, angle brackets and quote
		// characters replaced by their entities.
		return val == null ? null : TextUtils.htmlEncode(val);
	}
	
	// method for obtain a double value and return 0.0 in case of no value
	public Double getdvalue(String val){
		  // Only NumberFormatException is caught, so non-numeric text such as 3x gives 0.0, while
		  // 2.5 gives 2.5.
		  Double resp=0.0;
		 try {
			 resp = Double.parseDouble(val);
		  } catch (NumberFormatException e) {
			  resp=0.0;
		  }

		return resp;
	}
	
	// qty validation
	public boolean checkqty(String qtys) {
		// value for initialization
		Double aux1 = 0.0;
		// flag of validation
		boolean aprvd = true;
		// conversion string to double
		try {
			aux1 = Double.parseDouble(qtys);
			aux1 = Double.parseDouble(qtys);
		} catch (NumberFormatException e) {
			aprvd = false;
		}
		// second validation verify the maximum value otherwise the value is invalid
		if (aprvd) {
			// Anything Double.parseDouble reads passes if it is not above 99999.99, so 100000
			// fails and 99999.99 passes; zero and negative values also pass this check.
			if (aux1 > 99999.99)
				aprvd = false;
		}
		// if the value is invalid return false and send a message 
		if (!aprvd) {
			Toast.makeText(this, R.string.quantityerror, Toast.LENGTH_LONG).show();
		}
		// if the value is valid return true
		return aprvd;
	}
	//simple rutine for chek passed string is a valid conversion to integer
		public int  checkint(String myns) {
			// Returns 0 for empty, non-integer or out-of-range text, so 12.5 gives 0; mileage
			// input and numeric settings rely on this default.
			int myNum=0;
			try {
		           myNum = Integer.parseInt(myns);
		    } catch(NumberFormatException nfe) {			    	
		    }
		return myNum;
		}
		
	/**
	 * With lines already in the table, the user must confirm their deletion before the chooser
	 * opens; declining leaves the table as it was and opens nothing. The chooser returns through
	 * request code 3.
	 */
	public void OnClickBtnLoadFile(View button) 
	{
		//an existing load is deleted before importing a file
		db.open();
		lc = db.getAllItemsrload();
		if (lc.moveToFirst()) {
			// The database is closed before the dialog shows, so the confirm handler opens it
			// again for the deletion.
			db.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.importfile));
			builder.setMessage(getString(R.string.loadwillbedeleted))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yesm),
            	new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
            		db.open();
					db.deleteAllrload();
					db.close();
            		Toast.makeText(getApplicationContext(),getString(R.string.selectfile),Toast.LENGTH_LONG).show();
            		Intent	intent2Browse = new Intent();
            		intent2Browse.addCategory(Intent.CATEGORY_OPENABLE);
            		intent2Browse.setType("application/*");
            		intent2Browse.setAction(Intent.ACTION_GET_CONTENT);
            		startActivityForResult(intent2Browse, 3);	
            	}
	    }).setNegativeButton(getString(R.string.nom), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		dialog.cancel();
        		}
	    	});
	    AlertDialog alert = builder.create();
	    alert.show();
		}else {
			db.close();
    		Toast.makeText(this,getString(R.string.selectfile),Toast.LENGTH_LONG).show();
    		Intent	intent2Browse = new Intent();
    		intent2Browse.addCategory(Intent.CATEGORY_OPENABLE);
    		intent2Browse.setType("application/*");
    		intent2Browse.setAction(Intent.ACTION_GET_CONTENT);
    		startActivityForResult(intent2Browse, 3);
		}
	}
	
	public void OnClickBtnGenerateFile(View button) 
	{	
		// The rload cursor, already on its first row, is passed to DbInfo2TxtFile.WriteTransFile,
		// and the database is closed only after that returns; an empty table only shows a toast.
		db.open();
		lc = db.getAllItemsrload();
		if (lc.moveToFirst()) {
			DbInfo2TxtFile lgentransfile = new DbInfo2TxtFile();
			lgentransfile.WriteTransFile(this,lc);
		}else{
			 Toast.makeText(this, getString(R.string.norecords2genf), Toast.LENGTH_LONG).show();
		}
		db.close();
	}
	
	/**
	 * Asks for a date range and downloads the documents for store lstore between those dates,
	 * saving each document line twice: once through insertItemsanordersfrs and once as an rload
	 * line. The dialog is built in code from two labels, two read-only date fields defaulting to
	 * today, and one DatePicker.
	 */
	public void OnClickBtnLoadDocsSan(View button) 
	{
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		if(pref.getBoolean("rslinkb", true))
			lstore=pref.getString("srstoreb", "1");
		else
			lstore=pref.getString("servsto", "1");
		
		 imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isAcceptingText()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.datesrange);
		builder.setIcon(R.drawable.calendar2);
    	builder.setCancelable(false);
        // create the scrollview programatically 
    	ScrollView scrollView1      = new ScrollView(this);
        LinearLayout linearLayout1  = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayout2  = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout linearLayout3  = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        final TextView label1 = new TextView(this);
        final TextView label2 = new TextView(this);
        final EditText input1 = new EditText(this);
		final EditText input2 = new EditText(this);
    	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
    	label1.setLayoutParams(layoutParams1);
    	label2.setLayoutParams(layoutParams1);    	
    	input1.setLayoutParams(layoutParams1);
    	input2.setLayoutParams(layoutParams1);
    	label1.setTextAppearance(this, R.style.instructions5);
    	label2.setTextAppearance(this, R.style.instructions5);
    	input1.setTextAppearance(this, R.style.campomediano5);
    	input2.setTextAppearance(this, R.style.campomediano5);
    	final DatePicker datePicker = new DatePicker(this);
		label1.setText(getResources().getText(R.string.initdate1));
        label2.setText(getResources().getText(R.string.enddate1));
		// TYPE_NULL keeps the soft keyboard from editing the dates, so they change only through
		// the picker.
		input1.setInputType(InputType.TYPE_NULL);
		input2.setInputType(InputType.TYPE_NULL);
        // gfodate returns the date with a trailing space, so a field left untouched sends that
        // space, while a date picked in the picker has none.
        input1.setText(gfodate());
		input2.setText(gfodate());
		final Calendar c = Calendar.getInstance();
		// One picker serves both fields: a change goes to the start field while it has focus and
		// to the end field otherwise, as yyyy-MM-dd with zero-padded parts, so month index 2 and
		// day 5 give -03-05.
		DatePicker.OnDateChangedListener mydcl = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker dp0, int newYear,	int newMonth, int newDay) {
				if (input1.hasFocus()) {
					String day = "" + datePicker.getDayOfMonth();
					String month = "" + (datePicker.getMonth() + 1);
					if (day.length() == 1) {
						day = "0" + day;
					}
					if (month.length() == 1) {
						month = "0" + month;
					}
					input1.setText(datePicker.getYear() + "-" + month + "-"+ day);
				} else {
					String day = "" + datePicker.getDayOfMonth();
					String month = "" + (datePicker.getMonth() + 1);
					if (day.length() == 1) {
						day = "0" + day;
					}
					if (month.length() == 1) {
						month = "0" + month;
					}
					input2.setText(datePicker.getYear() + "-" + month + "-"+ day);
				}
			}
		};
		// The picker starts at today, matching the defaults set in both fields.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), mydcl);
		// Label layout
		linearLayout2.addView(label1);
		linearLayout2.addView(label2);
		linearLayout3.addView(input1);
		linearLayout3.addView(input2);
		// Add layout
		linearLayout1.addView(linearLayout2);
		linearLayout1.addView(linearLayout3);
		// Add the datepicker
		linearLayout1.addView(datePicker);
		// Add all to scroll & window
		scrollView1.addView(linearLayout1);
		builder.setView(scrollView1);
		// Focus on first editview
		input1.requestFocus();
		
		builder.setPositiveButton(R.string.okm,
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				String respuesta;
				int docno,cust,sts,docs;
				Document doc;
				String ref,fechaent;
				
					// Sends the store, -1, both dates, phoneid and si; on success the reply XML is
					// left in res_xml.
					if (rutinas_comunicacion.postReceiveDocVtaRuta(
							"http://"+ pref.getString("server","192.168.1.15:6002"),
							lstore, "-1",input1.getText().toString(),
							input2.getText().toString(),
							pref.getString("phoneid", ""),"si")) {
						
						respuesta=rutinas_comunicacion.res_xml;
						
						doc = rutinas_comunicacion.XMLfromString(respuesta);
						// The num_docs attribute of the docs element decides how many docGral
						// elements are read, so it must not be larger than the number present;
						// each child of a docGral is read as one line through getValue.
						Element e = (Element) doc.getElementsByTagName("docs").item(0);
						docs=checkint(e.getAttribute("num_docs"));
						db.open();
						for(int j=0;j<docs;j++){
							Element e1 = (Element) doc.getElementsByTagName("docGral").item(j);
							docno=checkint(e1.getAttribute("numdoc"));	
							sts=checkint(e1.getAttribute("status"));
							cust=checkint(e1.getAttribute("numcte"));
							ref=e1.getAttribute("referencia");
							fechaent=e1.getAttribute("fechaent");
							NodeList nodes1 = e1.getChildNodes();
							nodes1.getLength();
							for (int i=0;i<nodes1.getLength();i++) {
								Element e11 = (Element) nodes1.item(i);
								// The line total stored is importe plus tax1 to tax9, with missing
								// or non-numeric values counted as 0, so importe 100 and tax1 16
								// store 116. The nine taxes are also stored one by one, and the
								// document's status, customer, reference and delivery date are
								// repeated on every line.
								db.insertItemsanordersfrs(docno, cust, gfodate(), rutinas_comunicacion.getValue(e11, "codigo"),rutinas_comunicacion.getValue(e11, "codsol"), 
										getdvalue(rutinas_comunicacion.getValue(e11, "mult"),0.0),
										getdvalue(rutinas_comunicacion.getValue(e11, "cantidad"),0.0), 
										getdvalue(rutinas_comunicacion.getValue(e11, "importe"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax1"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax2"),0.0)+ 
										getdvalue(rutinas_comunicacion.getValue(e11, "tax3"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax4"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax5"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax6"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax7"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax8"),0.0)+
										getdvalue(rutinas_comunicacion.getValue(e11, "tax9"),0.0),
										rutinas_comunicacion.getValue(e11, "descrip"), "", ref, "", "", "", sts, fechaent, getdvalue(rutinas_comunicacion.getValue(e11, "tax1"),0.0), 
										getdvalue(rutinas_comunicacion.getValue(e11, "tax2"),0.0), 
										getdvalue(rutinas_comunicacion.getValue(e11, "tax3"),0.0),
										getdvalue(rutinas_comunicacion.getValue(e11, "tax4"),0.0),
										getdvalue(rutinas_comunicacion.getValue(e11, "tax5"),0.0), 
										getdvalue(rutinas_comunicacion.getValue(e11, "tax6"),0.0), 
										getdvalue(rutinas_comunicacion.getValue(e11, "tax7"),0.0), 
										getdvalue(rutinas_comunicacion.getValue(e11, "tax8"),0.0),
										getdvalue(rutinas_comunicacion.getValue(e11, "tax9"),0.0),checkint(rutinas_comunicacion.getValue(e11, "salesman"))
										);	
								// Each downloaded line is also added to the route load, with
								// codsol and codigo in the same argument order as the CSV import
								// and Accept, so it is sent by the next SendRload.
								db.insertItemrload(rutinas_comunicacion.getValue(e11, "codsol"), rutinas_comunicacion.getValue(e11, "codigo"), getdvalue(rutinas_comunicacion.getValue(e11, "cantidad"),0.0), getdvalue(rutinas_comunicacion.getValue(e11, "mult"),0.0), rutinas_comunicacion.getValue(e11, "descrip"));
								}
							}
						db.close();
						// The count shown is num_docs, not the number of lines inserted.
						Toast.makeText(getApplicationContext(), getString(R.string.recdocs)+" "+docs,Toast.LENGTH_LONG).show();
					} else{
					Toast.makeText(getApplicationContext(), rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
					}
			}
		});
				builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});	
				builder.show();		
	}
	
	public List<String[]> readCsv(InputStream is, String lmime ) {
		// Replaces TransList with a new list and adds each row in file order, with quoted cells
		// containing commas kept as one cell by CSVReader; the stream is read with the platform
		// default charset.
		TransList = new ArrayList<String[]>();
		    try {
		        InputStreamReader csvStreamReader = new InputStreamReader(is);
		        CSVReader reader;
		        String[] line;
		        reader = new CSVReader(csvStreamReader);
		                
		        while ((line = reader.readNext()) != null) {
		        	TransList.add(line);
		        }       
		    } catch (IOException e) {
		        e.printStackTrace();
		    }

		    return TransList;  
	}
	
	//Parse a double, returning def when the string is not a number
		public Double getdvalue(String val,Double def){
			// Works like the one-argument form but returns def for non-numeric text, so
			// getdvalue("abc", 0.0) gives 0.0 and getdvalue("4.5", 0.0) gives 4.5.
			Double resp=0.0;
			try {
				 resp = Double.parseDouble(val);
			  } catch (NumberFormatException e) {
				  resp=def;
			  }
			return resp;
		}
		
		public String gfodate() {
			
			// Returns today's date as yyyy-MM-dd followed by one space, which substring(0,11)
			// keeps.
			String fecha = DateFormat.format("yyyy-MM-dd ",new Date()).toString().substring(0,11);
			
			return fecha;
		}
		
		/**
		 * Handles the menusroute items and always returns false, passing the item on to the
		 * framework's normal handling.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {
	    	 switch (item.getItemId()) {
		      	case R.id.acercaDe:
			  					Intent i = new Intent(this, AcercaDe.class);
			  					startActivity(i);
			  					break;
		      	case R.id.config:
			  					Intent i2 = new Intent(this, Preferencias.class);				  					
			        			// Settings return with request code 2, so onActivityResult can
			        			// refresh the title.
			        			startActivityForResult(i2, 2);			        			 
			  					break;
		      	case R.id.calculator:
		      						// The calculator package is read from calcpack; a missing
		      						// package, or one with no launch intent or no matching
		      						// activity, shows calcna.
		      						Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
					      			if(LaunchIntent!=null){
					      				if (isCallable(LaunchIntent)) {
						      			   InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						      			   imm.hideSoftInputFromWindow(editCode1.getWindowToken(),0);
						      			   startActivity(LaunchIntent);
					      				}
					      				else
					      					Toast.makeText(this, R.string.calcna,Toast.LENGTH_LONG).show();
					      			}else{
					      				Toast.makeText(this, R.string.calcna,Toast.LENGTH_LONG).show();
					      			}
		      	      	 break;
				case R.id.flashlight:
								// The same torch toggle as the light gesture, sharing
								// TIPSActivity's camera and flag.
								if (TIPSActivity.flashonoff) {
									TIPSActivity.mCam.release();
									TIPSActivity.flashonoff=false; 
								}else {
									boolean hasFlash = getPackageManager()
											.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
									if (hasFlash){
										//turned on the flash
										TIPSActivity.mCam = Camera.open();
										if (TIPSActivity.mCam!=null){
											p = TIPSActivity.mCam.getParameters();
											p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
											TIPSActivity.mCam.setParameters(p);
											mPreviewTexture = new SurfaceTexture(0);
											try {
												TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
											} catch (IOException ioe) {/*Ignore*/}
											TIPSActivity.mCam.startPreview(); 
											TIPSActivity.flashonoff=true;
										}	
									}
								} 
							break;
				case R.id.network:
						Intent i3 = new Intent(this,NetPrefs.class);
						startActivity(i3);
						break;
			 }	     
	      	return false;
	}
	public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menusroute, menu);
	        return true;
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation only while listloadr has entries; otherwise the default back
        // handling runs. Confirming clears active7 before finishing.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(listloadr.size()>0)) {
        	new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.quit)
            .setMessage(R.string.losslist)
            .setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	active7 = false;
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
