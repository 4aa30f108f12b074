/*
 * Sends a registration request to the configured server, carrying the phoneid preference and the
 * text the user typed, and closes the screen when the server accepts it. Enter in the text field
 * triggers the same send as the button.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Register extends Activity {
	EditText editText1;
	Button button2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setTitle(NetPrefs.servertitle);
		editText1 = (EditText) findViewById(R.id.editText1);
		View.OnKeyListener okl = new View.OnKeyListener() {
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			if(event.getAction() == KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_ENTER ) {
    				// OnClickBtnSend never reads its View argument, so the value of button2 has no
    				// effect here.
    				OnClickBtnSend(button2);
    				return true;
    			}
	       		return false;
	        }
 		};
		editText1.setOnKeyListener(okl);
	}
	public void OnClickBtnSend(View Button){
		if (!editText1.getText().toString().equals("")){
				SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
				// The message is cleared first, so that after a failure an empty message can be
				// told apart from text set by postRegistrar.
				rutinas_comunicacion.mensaje="";
				if((rutinas_comunicacion.postRegistrar("http://"+pref.getString("server", "192.168.1.15:6002"),"Registrar",pref.getString("phoneid", ""),editText1.getText().toString() ))){
					Toast.makeText(this, rutinas_comunicacion.mensaje, 1).show();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
					finish();
				}
				else{
					// An empty message means no reply text was set, and a generic communication
					// error is shown instead.
					if(rutinas_comunicacion.mensaje.equals("")) Toast.makeText(this, R.string.notservercoms, 1).show();
					else Toast.makeText(this, rutinas_comunicacion.mensaje, 1).show();
				}
		}
		else{
			Toast.makeText(this, R.string.iderror, 1).show();
		}
	}
	public void OnClickBtnCancel(View Button){
		// Cancel only clears the field; the screen stays open.
		editText1.setText("");
	}
}
