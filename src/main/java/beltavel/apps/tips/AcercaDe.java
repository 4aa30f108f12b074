/*
 * Fills the about screen's only text view from the acercade_text format string, passing the
 * application label and the package's version name as its two arguments.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version as the manifest gives them.
 */
public class AcercaDe extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		PackageManager pm = getPackageManager();
		String version = "";
		try {
			// A failed package lookup leaves version empty, and the text is still shown with a
			// blank version.
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		textView1.setText(getString(R.string.acercade_text, pm.getApplicationLabel(getApplicationInfo()), version));
	}
}
