package beltavel.apps.tips;

import android.app.Activity;

public class Posruta extends Activity {
	public static Boolean active11 = true;
}
