// Stand-in for the "3505" handheld's barcode-capture service, which TIPSActivity starts at every launch.
// A plain Service that does nothing: no scanner hardware here.
package com.pda3505.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CaptureService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
