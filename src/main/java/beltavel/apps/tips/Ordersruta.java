/*
 * Route orders menu (module "a"), opened by Continua's sales-route button: take an order (Vtaruta),
 * send the saved orders and the new customers (SendOrders) or view the saved orders (Showorder).
 * Below it, Rutapedidos holds what the module's screens share.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class Ordersruta extends Rutapedidos {
	public static Boolean active5 = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordersruta);
		titulo();
		activos();
		active5 = true;
		if (!gestos()) {
			finish();
		}
	}

	public void OnClickBtnOrder(View button) {
		startActivity(new Intent(this, Vtaruta.class));
	}

	// SendOrders hands active5 back on its back key.
	public void OnClickBtnSendOrders(View button) {
		startActivity(new Intent(this, SendOrders.class));
	}

	public void OnClickBtnShowOrders(View button) {
		startActivity(new Intent(this, Showorder.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			active5 = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/**
 * The route-order screens (Ordersruta, Vtaruta, Showorder) share the title from the online setting
 * saleroutep26, the active flags, the torch (menu item and "light" gesture) and the menusroute items.
 */
abstract class Rutapedidos extends Activity {
	// Target of the torch's camera preview, kept while the torch is on.
	static SurfaceTexture mPreviewTexture;

	// Server alias in the title when the module works online (saleroutep26, default true), else offline.
	void titulo() {
		if (getSharedPreferences("beltavel.apps.tips_preferences", 0).getBoolean("saleroutep26", true)) {
			setTitle(NetPrefs.servertitle);
		} else {
			setTitle(getResources().getText(R.string.offline).toString());
		}
	}

	// Sets every activeN flag false; the screen then sets its own.
	static void activos() {
		Iteminfo.active1 = false;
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
		EditSanDocs.active15 = false;
	}

	// Loads the gesture library and lets the "light" gesture switch the torch; false if it cannot load.
	boolean gestos() {
		final GestureLibrary gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!gestureLib.load()) {
			return false;
		}
		((GestureOverlayView) findViewById(R.id.gestureOverlayView1)).addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				if (predictions.size() > 0 && predictions.get(0).score > 1.0 && predictions.get(0).name.equals("light")) {
					linterna();
				}
			}
		});
		return true;
	}

	// Switches the torch through the camera and flag shared in TIPSActivity.
	void linterna() {
		if (TIPSActivity.flashonoff) {
			TIPSActivity.mCam.release();
			TIPSActivity.flashonoff = false;
		} else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			TIPSActivity.mCam = Camera.open();
			if (TIPSActivity.mCam != null) {
				Camera.Parameters p = TIPSActivity.mCam.getParameters();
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menusroute, menu);
		return true;
	}

	// Config comes back as request 0, so the title follows a changed online setting.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.acercaDe:
			startActivity(new Intent(this, AcercaDe.class));
			break;
		case R.id.config:
			startActivityForResult(new Intent(this, Preferencias.class), 0);
			break;
		case R.id.network:
			startActivity(new Intent(this, NetPrefs.class));
			break;
		case R.id.calculator:
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(
					getSharedPreferences("beltavel.apps.tips_preferences", 0).getString("calcpack", "uk.co.nickfines.RealCalc"));
			if (LaunchIntent != null && getPackageManager().queryIntentActivities(LaunchIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				startActivity(LaunchIntent);
			} else {
				Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.flashlight:
			linterna();
			break;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			titulo();
		}
	}
}
