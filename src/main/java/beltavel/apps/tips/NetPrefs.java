package beltavel.apps.tips;

import android.app.Activity;

public class NetPrefs extends Activity {
	public static String servertitle;
}
