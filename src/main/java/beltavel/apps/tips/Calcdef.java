/*
 * Lets the user edit the package name of the calculator app, shown in a text field prefilled from
 * shared preferences. Accept stores it under the calcpack key that Continua reads for its
 * calculator menu item, Test tries launching the typed package first, and Cancel leaves the stored
 * value unchanged.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

public class Calcdef extends Activity {
    EditText editText1;
    SharedPreferences.Editor prefed;
    SharedPreferences.Editor prefed1;
    SharedPreferences pref;
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calcdef);

        editText1 = (EditText) findViewById(R.id.editText1);

        // Uses the same preferences file and key as Continua, so a saved value takes effect there;
        // mode 0 keeps the file private to the app.
        pref = getSharedPreferences("beltavel.apps.tips_preferences", 0);
        editText1.setText(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));


        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden and then force-shown, so it opens for the field as the screen
        // appears.
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void OnClickBtnAccept(View Button) {
        prefed = pref.edit();
        prefed.putString("calcpack", editText1.getText().toString());
        // commit writes synchronously before finish, so the value is on disk when Continua next
        // reads it.
        prefed.commit();
        finish();
    }

    public void OnClickBtnCancel(View Button) {
        finish();
    }

    public void OnClickBtnAnother(View v) {
        editText1.setText("");
    }

    public void OnClickBtnTest(View v) {
        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(editText1.getText().toString());
        // A package with no launcher entry gives a null intent, and isCallable also requires some
        // activity to resolve it; either failure shows the calcna message instead.
        if (LaunchIntent != null && isCallable(LaunchIntent)) {
            imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
            this.startActivity(LaunchIntent);
        } else {
            Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
     */
    public boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

}
