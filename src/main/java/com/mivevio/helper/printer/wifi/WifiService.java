package com.mivevio.helper.printer.wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.mivevio.helper.printer.Device;
import com.mivevio.helper.printer.PrintService;
import com.mivevio.helper.printer.PrinterClass;

import java.util.List;

public class WifiService extends PrintService implements PrinterClass {
	public WifiService(Context context, Handler mhandler, Handler handler) {
	}

	public boolean open(Context context) { return false; }
	public boolean close(Context context) { return false; }
	public void scan() { }
	public List<Device> getDeviceList() { return null; }
	public void stopScan() { }
	public boolean connect(String deviceAddress, int port) { return false; }
	public boolean disconnect() { return false; }
	public int getState() { return 0; }
	public void setState(int state) { }
	public boolean IsOpen() { return false; }
	public boolean write(byte[] buffer) { return false; }
	public boolean printText(String textStr) { return false; }
	public boolean printImage(Bitmap bitmap) { return false; }
	public boolean printUnicode(String textStr) { return false; }
	public String printImage1(Bitmap bitmap) { return ""; }
	public boolean HasDevice(Context context) { return false; }
}
