/*
 * The operations a printer transport offers: turning it on, scanning for devices, connecting to an
 * address and port, tracking an int state, and writing raw bytes, text or bitmaps.
 */
package com.mivevio.helper.printer;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public interface PrinterClass {
	boolean open(Context context);

	boolean close(Context context);

	void scan();

	List<Device> getDeviceList();

	void stopScan();

	boolean connect(String deviceAddress, int port);

	boolean disconnect();

	int getState();

	void setState(int state);

	boolean IsOpen();

	boolean write(byte[] buffer);

	boolean printText(String textStr);

	boolean printImage(Bitmap bitmap);

	boolean printUnicode(String textStr);

	String printImage1(Bitmap bitmap);

	boolean HasDevice(Context context);
}
