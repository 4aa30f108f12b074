/*
 * Main launcher screen. At creation it loads the layout and stored preferences, works out a print
 * column width and a lasting device identifier that is shown on screen, clears the active flags of
 * the other work screens, and starts a capture service. The torch can be toggled two ways: by
 * drawing the "light" gesture or from a menu item. Both paths share the static camera and the
 * flashonoff flag, so either one can turn off a torch the other turned on. The other menu items
 * only open other screens. Static fields such as contextOfTips, pcolumns and the USB managers are
 * set here for other classes to read once onCreate has run.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.welsalio.sql.SqlScoutServer;
import com.pda3505.Service.CaptureService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class TIPSActivity extends Activity {

	/**
	 * Camera parameters, reused by both torch paths to switch an opened camera into torch mode.
	 */
	Camera.Parameters p;
	SurfaceTexture mPreviewTexture;
    public static UsbManager mUsbManager;
	public static UsbManager printusbmgr;
	/**
	 * Camera kept open while the torch is lit. Release does not clear this field, so flashonoff,
	 * not a null check, tells whether it is open.
	 */
	public static Camera mCam;

	//----------------------- Comm variables
	public static boolean labelp=false;
	//----------------------- Device capabilities
	 Random phoner ;
	 /**
	  * Device identifier, shown in textView4 and saved under the "phoneid" preference.
	  */
	 String androidID;
	//---------------------------------------------
	SharedPreferences pref;
	SharedPreferences.Editor prefed;

	//----------------------------------------------
	TextView textView4;
	private GestureLibrary gestureLib;
	GestureOverlayView gestureOverlayView1;
	// --------------------------------------- Context related

	public static Context contextOfTips;
	public static int qrcsize=13;//This is the default size for generated QRCs
	/**
	 * Characters per printed line, chosen from the "columns" preference in onCreate.
	 */
	public static int pcolumns;

	private static String TAG = "MENUICON";
	//----------------
	public static boolean flashonoff=false;
    public static boolean usbdevconnected=false;
    public static boolean rs232devconnected=false;

    PackageManager packageManager = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// initialize it here
		SqlScoutServer.create(this, getPackageName());
		super.onCreate(savedInstanceState);
         setContentView(R.layout.main);

		// This empties the reused search pattern on every launch. An empty-query search in
		// VentanaBuscar that would reuse it finishes at once while it is empty.
		VentanaBuscar.lastdatosearch = "";
		// The application context is stored rather than the activity, so static readers do not
		// hold this screen in memory.
		contextOfTips=getApplicationContext();
       	packageManager = getPackageManager();
		pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
		// Title for the network settings: a resource label followed by the saved server address,
		// or by the default address when none is saved.
		NetPrefs.servertitle = getResources().getText(R.string.servert) + pref.getString("server", "server.example:6002");
		// Stored values 1 to 4 map to 48, 42, 40 or 32 columns; for example, a stored 3 gives
		// pcolumns 40. Any other value leaves pcolumns unchanged, which is 0 on a first run.
		final int columnv = pref.getInt("columns", 1);
		switch (columnv) {
		  case 1:
			pcolumns=48;
			break;
		  case 2:
			pcolumns=42;
			break;
		  case 3:
			pcolumns=40;
			break;
		  case 4:
			pcolumns=32;
			break;
        }
		//--------- Checks for unique identification, to count devices

		 if (pref.getString("phoneid", "").length()==0 ) {
		 androidID = Settings.Secure.getString(getContentResolver(),
		 Settings.Secure.ANDROID_ID);
		 if (androidID.length()==0)
		 {
		 // Fallback identifier: a random int followed by the current second. For example, -12345
		 // at second 7 gives "-123457".
		 phoner = new Random();
		 Calendar c = Calendar.getInstance();
		 final int nsec=c.get(Calendar.SECOND);
		 final int rande=phoner.nextInt();
		 androidID = String.valueOf(rande)+String.valueOf(nsec);
		 }
		 prefed = pref.edit();
		 prefed.putString("phoneid", androidID);
		 // commit writes synchronously, so the identifier is stored before setup continues.
		 prefed.commit();
		 }
 		 else {
 		 androidID = pref.getString("phoneid","");
  		 }

		printusbmgr=(UsbManager) getSystemService(Context.USB_SERVICE);
        // Get interface reference for the screen
		textView4 = (TextView) findViewById(R.id.textView4);
		gestureOverlayView1 = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		textView4.setText(androidID);

		 		//   Initializes activities
		           Iteminfo.active1 = false;
 		 		   // Together with the Iteminfo line above, this clears the active flag of each
 		 		   // work screen on every creation of this one.
 		 		   Physicalinventry.active2 = false;
 		 		   Priceaudit.active3 = false;
 		 		   Mreception.active4 = false;
 		 		   Ordersruta.active5 = false;
 		 		   CustInfo.active6 = false;
 		 		   Rload.active7 = false;
 		 		   Saleroute1.active8 = false;
 		 		   RouteClose.active9 = false;
 		 		   Transfer.active10 = false;
 		 		   Posruta.active11 = false;
 		 		   Vtaruta.active12 = false;
 		 		   SendOrders.active13 = false;
 		 		   Showorder.active14 = false;
	   //end
		TIPSActivity.mUsbManager=(UsbManager) getSystemService(Context.USB_SERVICE);
		// Must run before the options menu is built so the overflow icon appears.
		makeActionOverflowMenuShown();

	   // If the gesture file fails to load, finish is requested, but onCreate still runs to its
	   // end.
	   gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
       if (!gestureLib.load()) {
         finish();
       }
	  final GestureOverlayView.OnGesturePerformedListener handleGestureListener= new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView gestureView,
					final Gesture gesture) {
				// Only the top prediction counts, and only when its score is above 1.0 and its
				// name is "light". Every other gesture is ignored.
				ArrayList<Prediction> predictions = gestureLib
						.recognize(gesture);
				if (predictions.size() > 0) {
					Prediction prediction = predictions.get(0);
					if (prediction.score > 1.0) {
						if (prediction.name.equals("light")) {
						  // Turning off releases the camera. Turning on opens it only when the
						  // device reports a camera flash feature.
						  if (TIPSActivity.flashonoff) {
							TIPSActivity.mCam.release();
							TIPSActivity.flashonoff=false;
						  }
						  else	{
						    boolean hasFlash = getApplicationContext().getPackageManager()
								   .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
							if (hasFlash) {
								TIPSActivity.mCam = Camera.open();
								if (TIPSActivity.mCam!=null) {
								p = TIPSActivity.mCam.getParameters();
								p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								TIPSActivity.mCam.setParameters(p);
								// A detached SurfaceTexture gives the camera a preview target
								// without a view, since the torch is lit by starting a preview.
								mPreviewTexture = new SurfaceTexture(0);
								// If attaching the texture fails, the exception is dropped and
								// startPreview is still called.
								try {
									TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
								} catch (IOException ex) {}
					            TIPSActivity.mCam.startPreview();
					            flashonoff = true;
								 }
					           }
						  }

					   }
				   }
				}
			}
		 };
   	    gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);

   	    // The sound pool is set up only when the device name equals this exact string.
   	    if (getDeviceName().equals("Alps rlk6735m_65c_1_l1")) {
   	      Util.initSoundPool(this);
   	    }

   	    // Runs on every creation of this screen. Starting a service that is already running does
   	    // not create a second instance.
   	    startService(new Intent(this, CaptureService.class));
   	    
	}
	/**
	 * Returns null until onCreate has run at least once.
	 */
	public static Context getContextOfApplication(){
		return contextOfTips;
	}
	/**
	 * The model is prefixed with the manufacturer unless it already starts with it. For example,
	 * "acme" with "X1" gives "Acme X1", and "acme" with "acme X1" gives "Acme X1".
	 */
	public String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}
	/**
	 * Null or empty input gives "". Only the first character is changed, and only when it is not
	 * already upper case.
	 */
	private String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	}
	/**
	 * The View parameter gives this the shape of a layout onClick handler. It opens the Continua
	 * screen.
	 */
	public void lanzarContinua(View Button) {
		Intent i = new Intent(this, Continua.class);
		startActivity(i);
	}
	// Necessary for overflow icon.
	private void makeActionOverflowMenuShown() {
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				// Clears the private sHasPermanentMenuKey flag so the overflow icon shows even on
				// devices with a hardware menu key. If the field cannot be found or set, only a
				// debug log is written.
				java.lang.reflect.Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception e) {
				Log.d(TAG, e.getLocalizedMessage());
			}
		}

	 //------------------------------------------------- Menu action
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      // Handle item selection
	      switch (item.getItemId()) {
	      // Each item here only opens its screen; the flashlight item toggles the torch instead.
	      case R.id.register:
	    	   Intent i2 = new Intent(this, Register.class);
	    	   startActivity(i2);
	    	   break;  
	        case R.id.network:
	           Intent act2 = new Intent(this, NetPrefs.class);
	           startActivity(act2);
	           break;
	        case R.id.tservice:
	          Intent i5 = new Intent(this, Tservice.class);
	          startActivity(i5);
	          break;	        	  
	        case R.id.acercaDe:
	    		Intent i = new Intent(this, AcercaDe.class);
	    		startActivity(i);
	    		break;
	        case R.id.specialsettings:
	          Intent act = new Intent(this, SpecialSettings.class);
	          startActivity(act);
	          break;
	        case R.id.sendemailacc:
	          Intent i8 = new Intent(this, SendEmailAccProp.class);
	          startActivity(i8);
	          break;
	        case R.id.calcdef:
		          Intent i6 = new Intent(this, Calcdef.class);
	              startActivity(i6);
		          break;
	        case R.id.printer:
		           Intent i4 = new Intent(this, Printer.class);
		           startActivity(i4);
		           break;
	        // Same toggle as in the gesture listener; change both together, since they share mCam
	        // and flashonoff.
	        case R.id.flashlight:
	        	  if (TIPSActivity.flashonoff) {
					TIPSActivity.mCam.release();
					TIPSActivity.flashonoff=false;
				  }
				  else	{
				    boolean hasFlash = getPackageManager()
						   .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
					if (hasFlash) {
						TIPSActivity.mCam = Camera.open();
						if (TIPSActivity.mCam!=null) {
						p = TIPSActivity.mCam.getParameters();
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						TIPSActivity.mCam.setParameters(p);
						mPreviewTexture = new SurfaceTexture(0);
						try {
							TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
						} catch (IOException ex) {}
			            TIPSActivity.mCam.startPreview();
			            flashonoff = true;
						 }
			           }
				  }
		        break;
	      default:
	    	  break;      
	      }
	      // Returns false for every item, including the ones handled above.
	      return false;
	  }
	
	  // Gets the custom menu from the XML document and inflates
	  // it on menu creation.
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  // Returning true lets the inflated menu be shown.
		  super.onCreateOptionsMenu(menu);
		  MenuInflater mi = getMenuInflater();
		  mi.inflate(R.menu.menu, menu);
	      return true;
	  }


}
