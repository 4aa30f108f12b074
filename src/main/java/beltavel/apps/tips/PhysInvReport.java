package beltavel.apps.tips;

import android.app.Activity;

public class PhysInvReport extends Activity {

}
