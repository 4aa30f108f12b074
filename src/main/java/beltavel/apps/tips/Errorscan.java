package beltavel.apps.tips;

import android.app.Activity;

public class Errorscan extends Activity {

}
