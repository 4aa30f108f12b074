package beltavel.apps.tips;

import android.app.Activity;

public class Tservice extends Activity {

}
