package beltavel.apps.tips;

import android.app.Activity;

public class Showorder extends Activity {
	public static Boolean active14 = true;
}
