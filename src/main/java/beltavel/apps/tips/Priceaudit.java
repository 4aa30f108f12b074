package beltavel.apps.tips;

import android.app.Activity;

public class Priceaudit extends Activity {
	public static Boolean active3 = true;
}
