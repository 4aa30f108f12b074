package beltavel.apps.tips;

import android.app.Activity;

public class AcercaDe extends Activity {

}
