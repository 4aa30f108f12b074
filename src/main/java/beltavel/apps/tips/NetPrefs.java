package beltavel.apps.tips;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Edits the server ("server", host:port without http://) and the general store ("servsto") in the
 * app's default preferences, beltavel.apps.tips_preferences.
 */
public class NetPrefs extends PreferenceActivity {
	public static String servertitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.netprefs);
		// TIPSActivity works the title out only at start, so it follows a new server here.
		findPreference("server").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				servertitle = getResources().getText(R.string.servert) + newValue.toString();
				return true;
			}
		});
	}
}
