package beltavel.apps.tips;

import android.app.Activity;

public class Ordersruta extends Activity {
	public static Boolean active5 = true;
}
