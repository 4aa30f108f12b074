/*
 * Runs the app's start-up under Robolectric with native graphics. It resolves the launcher
 * activity through the package manager, builds it with the launch intent, clicks the first button
 * found and then builds the activity that click started. show lays each screen out at 480 by 800,
 * writes a PNG of it and prints its visible texts by walking the view tree. button walks the same
 * tree depth first.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, under Robolectric: `mvn -B -q test -Dtest=Start`.
 * It opens the manifest's launcher activity, then the main menu its button opens; for each it saves a
 * screenshot in target/screens and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The system's part: the device id that a phone has.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("beltavel.apps.tips");
		// Class.forName turns the manifest's component name into the class to build, so no screen
		// class is named in the test.
		Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(first);
		// The first Button in depth-first order is the one clicked, and the screen it opens is
		// read from the shadow's record of started activities.
		button(first.getWindow().getDecorView()).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 by 800 before drawing, so it
		// fills a bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ") -> " + png);
		texts(root);
	}

	/**
	 * The search is pre-order, so a Button outside any group, or earlier in a group's children,
	 * wins over one nested deeper later.
	 */
	private static View button(View v) {
		if (v instanceof Button) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static void texts(View v) {
		// Only non-empty texts of shown views are printed, which skips hidden views and empty
		// labels.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
