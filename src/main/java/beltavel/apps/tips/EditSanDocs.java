package beltavel.apps.tips;

import android.app.Activity;

public class EditSanDocs extends Activity {
	public static Boolean active15 = true;
}
