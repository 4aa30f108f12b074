/*
 * Lets the user view and change the sender account and password kept under "emailsenderacc" and
 * "sendemailpswd" in the app's private preferences. onCreate loads both fields, and the save
 * button writes them back.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class SendEmailAccProp extends Activity{
	EditText editText1,editText2;
	SharedPreferences pref;
	SharedPreferences.Editor prefed;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendemailaccprop);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		pref=getSharedPreferences("beltavel.apps.tips_preferences",
                Context.MODE_PRIVATE);
		// Both fields show an empty string when nothing has been saved yet.
		editText1.setText(pref.getString("emailsenderacc", ""));
		editText2.setText(pref.getString("sendemailpswd", ""));		
	}

	public void OnClickBtnSave(View v) { 
		prefed=pref.edit();
		prefed.putString("emailsenderacc",editText1.getText().toString());
		prefed.putString("sendemailpswd",editText2.getText().toString());
		// commit writes both values together, synchronously, before the handler returns.
		prefed.commit();
	}

	/**
	 * Leaves without saving, so any unsaved edits are dropped.
	 */
	public void OnClickBtnBack(View v) {
        finish();
    }
}
