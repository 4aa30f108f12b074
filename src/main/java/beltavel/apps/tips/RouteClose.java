package beltavel.apps.tips;

import android.app.Activity;

public class RouteClose extends Activity {
	public static Boolean active9 = true;
	DBAdapter db;
	boolean gresult;
}
