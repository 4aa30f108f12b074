package beltavel.apps.tips;

import android.app.Activity;

public class Saleroute1 extends Activity {
	public static Boolean active8 = true;
}
