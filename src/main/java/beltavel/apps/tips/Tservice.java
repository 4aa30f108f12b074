package beltavel.apps.tips;

import android.app.Activity;
import android.os.Bundle;

/**
 * Technical service: shows whom to contact for support.
 */
public class Tservice extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tservice);
	}
}
