/*
 * Acts as the main menu screen. Each button handler starts one fixed activity. The options menu
 * opens the about and network screens, launches the calculator package saved by Calcdef, or
 * toggles the torch, and a light gesture drawn on the overlay toggles the torch too. The torch
 * state lives in the static fields TIPSActivity.mCam and TIPSActivity.flashonoff, so both torch
 * paths share one camera handle and one on/off flag. Turning off releases that camera, and turning
 * on opens a fresh one.
 */
package beltavel.apps.tips;

import android.app.Activity;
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
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Continua extends Activity{
    TextView textView1;
    GestureOverlayView gestureOverlayView1;
    /**
     * Opened in onCreate and read by the calculator menu item for the calcpack package name.
     */
    SharedPreferences	pref;
	/**
	 * Replaced by a new texture on every switch-on; it only gives the camera preview a target.
	 */
	SurfaceTexture		mPreviewTexture;
    /**
     * Loaded from the raw gestures resource; prediction names from it are compared with the string
     * light.
     */
    private GestureLibrary gestureLib;
    /**
     * Parameters from the last switch-on, shared by the gesture path and the menu path.
     */
    Parameters p;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continua);

        textView1=(TextView)findViewById(R.id.textView1);
        gestureOverlayView1=(GestureOverlayView)findViewById(R.id.gestureOverlayView1);
	    pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);

        // load gesture library
        gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
        // finish does not return from onCreate, so the listener below is still registered when
        // loading fails.
        if (!gestureLib.load()) {
            finish();
        }


        GestureOverlayView.OnGesturePerformedListener handleGestureListener =
                new GestureOverlayView.OnGesturePerformedListener() {
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
                    // recognize returns predictions best first, so only the top one is tested, and
                    // only if its score is above 1.0.
                    if (predictions.size() > 0) {
                        Prediction prediction = predictions.get(0);
                        if (prediction.score > 1.0) {
                            if (prediction.name.equals("light")) {
                                // When flashonoff is true, TIPSActivity.mCam holds an open camera
                                // with the torch lit; releasing it turns the light off and frees
                                // the camera for the next Camera.open.
                                if (TIPSActivity.flashonoff) {
                                    
                                    TIPSActivity.mCam.release();
                                    
                                    TIPSActivity.flashonoff=false;
                                } else {
                                    // Checks for a flash, so a device without one never reaches
                                    // setFlashMode.
                                    boolean hasFlash=getApplicationContext()
                                            .getPackageManager()
                                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                                    if (hasFlash) {
                                    	
                                    	// A new camera is opened on every switch-on; Camera.open
                                    	// returns null when the device has no back-facing camera,
                                    	// which the check below handles.
                                    	TIPSActivity.mCam = Camera.open();
                                    	
                                        
                                        
                                        if (TIPSActivity.mCam != null) {
                                            p = TIPSActivity.mCam.getParameters();
                                            // Torch mode keeps the flash lit for as long as the
                                            // preview runs.
                                            p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                                            TIPSActivity.mCam.setParameters(p);
                                            // the surface texture is needed to start the camera preview.
                                            mPreviewTexture = new SurfaceTexture(0);
                                            try {
                                            	// If setting the texture throws, the exception is
                                            	// ignored and the preview is still started.
                                            	TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
                                            } catch (IOException ioe) {
                                                // Something bad happened
                                            }
                                            TIPSActivity.mCam.startPreview();
                                            // The flag is set only after the preview starts, so
                                            // without a flash or a camera the state stays off.
                                            TIPSActivity.flashonoff=true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };

        // The listener only receives gestures completed on this overlay.
        gestureOverlayView1.addOnGesturePerformedListener(handleGestureListener);



    }

    public void OnClickBtnItemi(View Button) {
        // Each OnClick handler below starts one fixed activity with an explicit intent, leaving
        // this screen underneath it on the back stack.
        Intent k = new Intent(this, Iteminfo.class);
        startActivity(k);
    }

    public void OnClickBtnCusti(View Button) {
        Intent k = new Intent(this, CustInfo.class);
        startActivity(k);
    }

    public void OnClickBtnPie(View Button) {
        Intent k = new Intent(this, Physicalinventry.class);
        startActivity(k);
    }

    public void OnClickBtnPriceaudit(View Button) {
        Intent k = new Intent(this, Priceaudit.class);
        startActivity(k);
    }

    public void OnClickBtnReception(View Button) {
        Intent k = new Intent(this, Mreception.class);
        startActivity(k);
    }

    public void OnClickBtnSalesroute(View Button) {
        Intent k = new Intent(this, Ordersruta.class);
        startActivity(k);
    }

    public void OnClickBtnPosroute(View Button) {
        Intent k = new Intent(this, Posruta.class);
        startActivity(k);
    }

    public void OnClickBtnLoadc(View Button) {
        Intent k = new Intent(this, Loadcats.class);
        startActivity(k);
    }

    public void OnClickTransfer(View Button) {
        Intent k = new Intent(this, Transfer.class);
        startActivity(k);
    }

    public void OnClickBtnEditSanDocs(View Button) {
        Intent k = new Intent(this, EditSanDocs.class);
        startActivity(k);
    }

    /**
     * Used by the calculator item, so an intent is started only when some activity can take it.
     */
    public boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The menu is built from the menuaplic resource; returning true lets it be shown.
        inflater.inflate(R.menu.menuaplic, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent k;
        // Item ids not listed here fall through with no action.
        switch (item.getItemId()){
            case R.id.acercaDe:
                k = new Intent(this, AcercaDe.class);
                startActivity(k);
                break;
            case R.id.network:
                k = new Intent(this, NetPrefs.class);
                startActivity(k);
                break;
            case R.id.calculator:
                // Reads the package saved by Calcdef under calcpack, or the built-in default
                // package name when nothing has been saved.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
                if (LaunchIntent != null && isCallable(LaunchIntent)) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the calculator opens over this screen.
                    imm.hideSoftInputFromWindow(textView1.getWindowToken(), 0);
                    this.startActivity(LaunchIntent);
                } else {
                    Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.flashlight:
                // Same toggle as the light gesture, but the flash check uses this activity's
                // package manager; both paths write the same static fields, so a torch lit by one
                // path is turned off by the other.
                if (TIPSActivity.flashonoff) {
                    
                    TIPSActivity.mCam.release();
                    
                    TIPSActivity.flashonoff=false;
                } else {
                    boolean hasFlash=getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                    if (hasFlash) {
                        
                    	TIPSActivity.mCam = Camera.open();
                        
                        if (TIPSActivity.mCam != null) {
                            p = TIPSActivity.mCam.getParameters();
                            p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                            TIPSActivity.mCam.setParameters(p);
                            // the surface texture is needed to start the camera preview.
                            mPreviewTexture = new SurfaceTexture(0);
                            try {
                            	TIPSActivity.mCam.setPreviewTexture(mPreviewTexture);
                            } catch (IOException ioe) {
                                // Something bad happened
                            }
                            TIPSActivity.mCam.startPreview();
                            TIPSActivity.flashonoff=true;
                        }
                    }
                }
                break;
        }
        // false is returned for every item, including the ones handled above.
        return false;
    }


}
