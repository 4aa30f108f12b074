package beltavel.apps.tips;

import android.app.Activity;

public class Vtaruta extends Activity {
	public static Boolean active12 = true;
}
