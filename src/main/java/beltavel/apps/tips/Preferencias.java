package beltavel.apps.tips;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The options of each module, in the app's default preferences; the screens that open it read
 * them again when it returns.
 */
public class Preferencias extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}
