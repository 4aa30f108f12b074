package beltavel.apps.tips;

import android.app.Activity;

public class EditCustomer extends Activity {
	public static String upperc;
}
