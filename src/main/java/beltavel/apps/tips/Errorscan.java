package beltavel.apps.tips;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Muestra el mensaje de error recibido en "msj" hasta que el usuario regresa.
 */
public class Errorscan extends Activity {
	TextView textView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorscan);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(getIntent().getStringExtra("msj"));
	}
}
