package beltavel.apps.tips;

import android.app.Activity;

public class Iteminfo extends Activity {
	public static Boolean active1 = true;
}
