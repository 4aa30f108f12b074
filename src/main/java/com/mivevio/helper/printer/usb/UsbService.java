/*
 * Drives a USB-host printer. open matches attached devices by vendor:product ID against a resource
 * list, then either asks for permission or calls connect. Both connect and the permission receiver
 * open the device and pick the bulk IN and OUT endpoints of interface 0. The device, connection,
 * endpoints, state and handler are static, so every instance and the static receiver share them.
 * Status is posted to the handler as message what 1 with a state code in arg1. The print methods
 * encode content into bytes and pass them to write, which blocks until one bulk transfer finishes.
 */
package com.mivevio.helper.printer.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.mivevio.helper.printer.Device;
import com.mivevio.helper.printer.PrintService;
import com.mivevio.helper.printer.PrinterClass;

import beltavel.apps.tips.R;
import beltavel.apps.tips.TIPSActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbService extends PrintService implements PrinterClass {

	private final static String TAG = "UsbService";
	/**
	 * Copied once when the class is initialized, so a later change to the activity's field is not
	 * seen here.
	 */
	private static UsbManager lprintusbmgr = TIPSActivity.printusbmgr;

	private static Handler mHandler;
	protected static final String ACTION_USB_PERMISSION = "beltavel.apps.poslite.USB_PERMISSION";

	public static boolean usbbusy=false;

	private static int mState=0;
	public static UsbDevice lusbd;
	private static UsbDeviceConnection lusbconn;
	private static UsbInterface lusbintf;
	public byte[] lbuff;
	private static UsbEndpoint lusbendpin;
	private static UsbEndpoint lusbendpout;


	/**
	 * The handler is static, so each new instance redirects messages from all instances and from
	 * the receiver to its own handler.
	 */
	public UsbService(Handler _mHandler) {
		this.mHandler = _mHandler;
	}

	@Override
	public boolean HasDevice(Context context) {

		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_USB_HOST);
	}

	/**
	 * Encoder used by printText, printImage and printUnicode; printImage1 uses the inherited
	 * getImage instead.
	 */
	PrintService printservice = new PrintService();

	@Override
	public boolean open(Context context) {
		boolean lresp = true;
		HashMap<String, UsbDevice> lusblist;
		// When a device is already marked connected, no scan is done and open returns true.
		if (!TIPSActivity.usbdevconnected) {// only 1 open once

			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

			// 注册USB权限监听器
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			// The permission result is broadcast with ACTION_USB_PERMISSION, and this registration
			// lets mUsbReceiver1 handle it.
			context.registerReceiver(mUsbReceiver1, filter);

			lusblist = TIPSActivity.printusbmgr.getDeviceList();// gets usbdevice

			Iterator<UsbDevice> deviceIterator = lusblist.values().iterator();
			UsbDevice d;
			boolean foundd = false;
			while (deviceIterator.hasNext()) {// iterate through connected usb devices

				d = deviceIterator.next();
				// Builds an ID such as vendor 0x1A2B and product 0x0C3D into "1A2B:0C3D", which
				// must equal an entry of the resource array exactly.
				String pid = String.format("%04X:%04X", d.getVendorId(), d.getProductId());
				String pavs[] = context.getResources().getStringArray(R.array.printer_array_vusb);
				for (int i = 0; i < pavs.length; i++) {
					if (pid.equals(pavs[i])) {
						// Asking for permission leaves foundd false, so open reports state 5 and
						// returns false even though the receiver may connect later.
						if (!lprintusbmgr.hasPermission(d)) {
							lprintusbmgr.requestPermission(d, mPermissionIntent);// 没有权限询问用户是否授予权限
						} else {
							TIPSActivity.usbdevconnected = true;
							UsbService.lusbd = d;
							connect("",0);
							foundd = true;
						}
						// Stops at the first matching entry, but the outer loop continues, so with
						// several permitted matches the last one becomes lusbd.
						break;
					}
				}

			}
			// Reached when nothing matched or when every match is still waiting for permission.
			if (!foundd) {// no Pos device
				setState(5);
				mHandler.obtainMessage(1, 5, -1).sendToTarget();
				TIPSActivity.usbdevconnected = false;
				lresp = false;
			}
		}

		return lresp;
	}

	/**
	 * Static receiver that repeats connect's setup, because it cannot call instance methods; it
	 * writes mState directly and posts through the static handler.
	 */
	private static final BroadcastReceiver mUsbReceiver1 = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {//user was asked for permission

							TIPSActivity.usbdevconnected = true;
							UsbService.lusbd = device;

                            lusbconn = UsbService.lprintusbmgr.openDevice(UsbService.lusbd);
                            lusbintf = UsbService.lusbd.getInterface(0);// this is the interface that our device is listening on
                            // Every bulk endpoint is sorted by direction; if there are several in
                            // one direction, the last one found is kept.
                            for (int i = 0; i < lusbintf.getEndpointCount(); i++) {// ok we are connected to the device, iterate through the interface endpoints to work
                                // out what it can send and receive
                                if (lusbintf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    if (lusbintf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                                        lusbendpin = lusbintf.getEndpoint(i);

                                    } else {
                                        lusbendpout = lusbintf.getEndpoint(i);

                                    }
                                }

                            }
                            if(lusbconn!=null) {
                                Log.e(TAG, " Conectado");
                                // Sets mState directly because setState is an instance method
                                // and this receiver is static.
                                mState = 3;
                                mHandler.obtainMessage(1, 3, -1).sendToTarget();
                            }
							else {
                                mState = 5;
                                mHandler.obtainMessage(1, 5, -1).sendToTarget();
                            }
						}

					} else {
						// A denial changes no state and posts no message.
						Log.e(TAG, "permission denied for device " + device);
						// user didn't give permission
					}

				}
			}
		}
	};
    char[] readBuffer;
    int size;
    public boolean READ_ENABLE=false;

    protected final Object ThreadLock = new Object();
    boolean iswrite = false;
    boolean canWrite = false;

	@Override
	public boolean close(Context context) {
		boolean lresp = false;

		// Returns false when no connection was ever opened; afterwards the next open looks the
		// device up again.
		if (lusbconn != null) {
			// Closing does not touch mState or post a message; it clears the flag so the next open
			// scans again.
			lusbconn.close();
			lusbconn = null;
			TIPSActivity.usbdevconnected = false;
			lresp = true;
		}
		return lresp;
	}

	/**
	 * 扫描设备 usb无此功能
	 */
	@Override
	public void scan() {

	}

	/**
	 * 获取设备列表 usb无此功能
	 */
	@Override
	public List<Device> getDeviceList() {
		return null;
	}

	/**
	 * 停止扫描
	 */
	@Override
	public void stopScan() {

	}

	/**
	 * 连接usb
	 */
	@Override
	public boolean connect(String deviceadd,int port) {
		boolean lresp = false;

		// The flag is set by open or by the receiver before this point; the arguments are ignored
		// and lusbd is used instead.
		if (TIPSActivity.usbdevconnected) {// it should be since we were notified

			lusbconn = UsbService.lprintusbmgr.openDevice(UsbService.lusbd);
			lusbintf = UsbService.lusbd.getInterface(0);// this is the interface that our device is listening on

			for (int i = 0; i < lusbintf.getEndpointCount(); i++) {				// ok we are connected to the device, iterate through the interface endpoints to work
				// out what it can send and receive

				if (lusbintf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (lusbintf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
						lusbendpin = lusbintf.getEndpoint(i);

					} else {
						lusbendpout = lusbintf.getEndpoint(i);

					}
				}
			}

			// Only a null connection counts as failure; missing endpoints are not checked here.
			if (lusbconn!=null) {
				Log.e(TAG, " Conectado");
				setState(3);
				mHandler.obtainMessage(1, 3, -1).sendToTarget();
				lresp = true;
			} else {
				setState(5);
				mHandler.obtainMessage(1, 5, -1).sendToTarget();

			}
		} else {
			setState(5);
			mHandler.obtainMessage(1, 5, -1).sendToTarget();

		}

		return lresp;
	}

	/**
	 * Posts arg1 4 but stores state 0, and it leaves the connection and usbdevconnected as they
	 * are, so IsOpen keeps returning true until close.
	 */
	@Override
	public boolean disconnect() {

		setState(0);
		mHandler.obtainMessage(1, 4, -1).sendToTarget();
		return true;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public void setState(int state) {
		Log.i(TAG, "setState:" + state);
		mState = state;
	}

	@Override
	public boolean IsOpen() {
		return TIPSActivity.usbdevconnected;
	}

	/**
	 * Returns false with no connection or when the transfer fails.
	 */
	@Override
	public boolean write(byte[] buffer) {
		// One-element array so the worker thread can hand back its result; it stays -1 when there
		// is no connection, which makes write return false.
		final int[] transferred = {-1};
		if (lusbconn != null) {

			// Passing true forces the kernel driver off the interface if one holds it.
			lusbconn.claimInterface(lusbintf, true);
			final byte[] lbuff1 = buffer;
			Thread usbwt = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "in run thread");

					// One bulk transfer of the whole buffer with a 10000 ms timeout; transferred
					// is the byte count or negative on error.
					transferred[0] = lusbconn.bulkTransfer(lusbendpout, lbuff1, lbuff1.length,
							10000);

					Log.i(TAG, "bytes transmitidos-->" + transferred[0]);


				}
			});

			usbwt.start();
			try {
				// Joining makes write synchronous; if the join is interrupted, the result is read
				// before the transfer ends and may still be -1.
				usbwt.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Any non-negative count counts as success, so sending 20 of 100 bytes still returns true.
		return transferred[0] >= 0;
	}

	@Override
	public boolean printText(String textStr) {
		byte[] buffer = printservice.getText(textStr);
		return write(buffer);
	}

	@Override
	public boolean printImage(Bitmap bitmap) {
		byte[] buffer = printservice.getImage(bitmap);
		return write(buffer);
	}

	@Override
	public boolean printUnicode(String textStr) {
		byte[] buffer = printservice.getTextUnicode(textStr);
		return write(buffer);
	}

	/**
	 * Builds the image bytes without printing them; ISO-8859-1 maps each byte to one char from 0
	 * to 255, so the bytes can be recovered from the string.
	 */
	@Override
	public String printImage1(Bitmap bitmap) {
		byte[] resp = getImage(bitmap);
		String s = "";
		try {
			s = new String(resp, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return s;
	}



	/**
	 * Writes each of the first lenth bytes as two uppercase hex digits separated by spaces, so
	 * {0x1B, 0x40} with lenth 2 gives "1B 40". Masking with 0xFF turns -1 into "ff" rather than
	 * "ffffffff". A lenth larger than b.length throws.
	 */
	public static String byte2HexStr(byte[] b, int lenth)
	{
		StringBuilder sb = new StringBuilder("");
		String stmp="";
		for (int n=0; n<lenth; n++)
		{
			stmp=Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length()==1)? "0"+stmp : stmp);
			sb.append(" ");
		}
		return sb.toString().toUpperCase().trim();
	}

}
