package beltavel.apps.tips;

import android.app.Activity;

public class Preferencias extends Activity {

}
