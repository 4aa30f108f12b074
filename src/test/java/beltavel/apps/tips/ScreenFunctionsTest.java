/*
 * Drives the torch, the barcode scan and the amount-in-words converter through Robolectric, and
 * checks TIPSActivity's static state, toasts and fields rather than drawn pixels. Each screen test
 * builds a customer screen with CustomerTest.custInfo. It then acts on that screen through a menu
 * item, the gesture overlay's listeners or a button handler, and reads flashonoff, mCam, the
 * latest toast or a field. The setUp steps come before any screen is built, because the torch
 * tests need the camera-flash feature reported and flashonoff starting false.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.hardware.Camera;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 13: the torch (menu and gesture), the scanner and the amount in words. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFunctionsTest {
	@Before
	public void setUp() {
		// Gives the device id and the playable sounds that the screens expect on a new install.
		Screens.device();
		// flashonoff is static, so it is cleared before every test so that each one starts with
		// the torch recorded as off.
		TIPSActivity.flashonoff = false;
		// Reports a camera flash so that the torch can be switched on; torchFromTheMenu turns this
		// off later to check that nothing happens without one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	/**
	 * The torch counts as on only when three statics of TIPSActivity agree: the flag is set, the
	 * camera's flash mode is torch, and its preview is running.
	 */
	static void assertTorchOn() {
		assertTrue(TIPSActivity.flashonoff);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, TIPSActivity.mCam.getParameters().getFlashMode());
		assertTrue(shadowOf(TIPSActivity.mCam).isPreviewing());
	}

	@Test
	public void torchFromTheMenu() {
		CustInfo cust = CustomerTest.custInfo();
		shadowOf(cust).clickMenuItem(R.id.flashlight);
		assertTorchOn();
		// The camera is kept before the second click, because switching off is proven by this same
		// camera being released.
		Camera cam = TIPSActivity.mCam;
		shadowOf(cust).clickMenuItem(R.id.flashlight);
		assertFalse(TIPSActivity.flashonoff);
		assertTrue(shadowOf(cam).isReleased());
		// a device with a camera but no flash: nothing happens
		shadowOf(cust.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(cust.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		shadowOf(cust).clickMenuItem(R.id.flashlight);
		// Without a flash the click leaves the flag false, even though a camera is present.
		assertFalse(TIPSActivity.flashonoff);
	}

	@Test
	public void torchFromTheLightGesture() {
		CustInfo cust = CustomerTest.custInfo();
		GestureLibrary gestures = GestureLibraries.fromRawResource(cust, R.raw.gestures);
		assertTrue(gestures.load());
		Gesture light = gestures.getGestures("light").get(0);
		GestureOverlayView overlay = (GestureOverlayView) cust.findViewById(R.id.gestureOverlayView1);
		// GestureOverlayView has no public getter for its listeners, so the framework's private
		// list is read. Each listener is then handed the stored gesture, which skips stroke
		// recognition.
		List<GestureOverlayView.OnGesturePerformedListener> listeners = ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
		for (GestureOverlayView.OnGesturePerformedListener l : listeners) {
			l.onGesturePerformed(overlay, light);
		}
		assertTorchOn();
		// Kept for the same reason as in the menu test: the second gesture must release this
		// camera.
		Camera cam = TIPSActivity.mCam;
		for (GestureOverlayView.OnGesturePerformedListener l : listeners) {
			l.onGesturePerformed(overlay, light);
		}
		assertFalse(TIPSActivity.flashonoff);
		assertTrue(shadowOf(cam).isReleased());
	}

	@Test
	public void scanResultIsLookedUp() {
		// Stored before the customer screen is built.
		Screens.prefs().edit().putBoolean("custinfp4", false).commit();
		// The code 7 is what the scan returns below, and this name is what the look-up is expected
		// to put in the field.
		CustomerTest.local("7", "Abarrotes Luna");
		CustInfo cust = CustomerTest.custInfo();
		// no scanner app
		Screens.click(cust, "OnClickBtnScan");
		assertEquals(cust.getText(R.string.scanna), ShadowToast.getTextOfLatestToast());
		// With no activity resolving the scan intent, only the scanna toast appears and nothing is
		// started.
		assertNull(shadowOf(cust).getNextStartedActivity());
		// the scanner app installed: its result fills the field and runs the look-up
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").setPackage("com.google.zxing.client.android");
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		// Registers an activity for the scan intent, so that the package manager resolves it and
		// the button starts it for a result.
		shadowOf(cust.getPackageManager()).addResolveInfoForIntent(scan, scanner);
		Screens.click(cust, "OnClickBtnScan");
		IntentForResult started = shadowOf(cust).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		assertEquals(0, started.requestCode);
		// Delivers the scanner's reply with the code in SCAN_RESULT; idling the main looper next
		// lets any work posted by the result run before the field is read.
		shadowOf(cust).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Abarrotes Luna", CustomerTest.field(CustomerTest.editor(cust, 2), R.id.editText1));
		// the scan cancelled
		Screens.click(cust, "OnClickBtnScan");
		// A cancelled scan comes back with no data intent and gives the scanerror toast.
		shadowOf(cust).receiveResult(shadowOf(cust).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(cust.getText(R.string.scanerror), ShadowToast.getTextOfLatestToast());
	}

	/** The amount in words, a case for each group of digits, with cents; spacing aside. */
	@Test
	public void amountsInWords() {
		// The amounts cover cents under one peso, the singular UN PESO, tens joined by Y, whole
		// hundreds, thousands, hundred thousands, one and several millions, and a negative amount
		// prefixed MENOS. For example, 1.01 gives UN PESO 01/100 M.N., with the cents written as
		// two digits over 100 in every case.
		double[] amounts = {0.5, 1.01, 45.10, 300.25, 1523.99, 1100, 100500, 250000.75, 1000000, 1345678.90, 2000000, -2.5};
		String[] words = {
			"CERO PESOS 50/100 M.N.",
			"UN PESO 01/100 M.N.",
			"CUARENTA Y CINCO PESOS 10/100 M.N.",
			"TRESCIENTOS PESOS 25/100 M.N.",
			"UN MIL QUINIENTOS VEINTITRES PESOS 99/100 M.N.",
			"UN MIL CIEN PESOS 00/100 M.N.",
			"CIEN MIL QUINIENTOS PESOS 00/100 M.N.",
			"DOSCIENTOS CINCUENTA MIL PESOS 75/100 M.N.",
			"UN MILLON PESOS 00/100 M.N.",
			"UN MILLON TRESCIENTOS CUARENTA Y CINCO MIL SEISCIENTOS SETENTA Y OCHO PESOS 90/100 M.N.",
			"DOS MILLONES PESOS 00/100 M.N.",
			"MENOS DOS PESOS 50/100 M.N.",
		};
		CurrencytoWords ctw = new CurrencytoWords();
		for (int i = 0; i < amounts.length; i++) {
			// Runs of spaces collapse to one and the ends are trimmed, so only the words and their
			// order are compared.
			assertEquals(words[i], ctw.currtowords(amounts[i]).replaceAll(" +", " ").trim());
		}
	}
}
