/*
 * Picks the printer transport class for a numeric device type: 1 builds UsbService, 2 WifiService,
 * 3 BtService and 4 Rs232Service. Any other value returns null, so callers must check the result.
 * USB and RS-232 get only the message handler, while Wi-Fi and Bluetooth also get the context and
 * the second handler.
 */
package com.mivevio.helper.printer;

import android.content.Context;
import android.os.Handler;

import com.mivevio.helper.printer.bt.BtService;
import com.mivevio.helper.printer.rs232.Rs232Service;
import com.mivevio.helper.printer.usb.UsbService;
import com.mivevio.helper.printer.wifi.WifiService;

public class PrinterClassFactory {

	public static PrinterClass create(int deviceType,Context _context,Handler _mhandler,Handler _handler) {
		if(deviceType==1){//usb
			return new UsbService(
					_mhandler);
		}else if(deviceType==2){//wifi
			return new WifiService(_context, _mhandler,_handler);
		}else if(deviceType==3){//bt
			return new BtService(_context, _mhandler,_handler);
		}else if(deviceType==4){//rs232
			return new Rs232Service(
					_mhandler);
		}else{
			return null;
		}
	}

}
