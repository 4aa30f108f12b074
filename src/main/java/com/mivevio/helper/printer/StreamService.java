package com.mivevio.helper.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * What the network, Bluetooth and serial printers share: a byte stream to the printer, opened and
 * written on threads of their own as UsbService does. State changes go to mHandler as
 * obtainMessage(1, state, -1) (2 connecting, 3 connected, 4 connection lost, 5 failed) and what
 * the printer sends back as obtainMessage(2, length, -1, bytes).
 */
public abstract class StreamService extends PrintService implements PrinterClass {
	private final static String TAG = "StreamService";
	protected Handler mHandler;
	protected InputStream in;
	protected OutputStream out;
	private Closeable link;
	private volatile int mState = 0;

	/** Opens the link to the printer and sets in and out; the link returned is closed on disconnect. */
	protected abstract Closeable openLink(String address, int port) throws Exception;

	@Override
	public boolean open(Context context) {
		return true;
	}

	@Override
	public boolean IsOpen() {
		return true;
	}

	@Override
	public boolean close(Context context) {
		return closeLink();
	}

	@Override
	public void scan() {
	}

	@Override
	public List<Device> getDeviceList() {
		return null;
	}

	@Override
	public void stopScan() {
	}

	/** Connects on a thread that then reads what the printer sends until the link closes. */
	@Override
	public boolean connect(final String address, final int port) {
		closeLink();
		post(2);
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream lin;
				try {
					link = openLink(address, port);
					lin = in;
				} catch (Exception e) {
					Log.e(TAG, "connect " + address + ": " + e);
					post(5);
					return;
				}
				post(3);
				byte[] buf = new byte[256];
				try {
					for (int n; lin != null && (n = lin.read(buf)) > 0; ) {
						byte[] got = new byte[n];
						System.arraycopy(buf, 0, got, 0, n);
						mHandler.obtainMessage(2, n, -1, got).sendToTarget();
					}
				} catch (IOException e) {
					Log.i(TAG, "read ended: " + e);
				}
			}
		}).start();
		return true;
	}

	/** Stores state 0 and reports 4, as UsbService does; the next print connects again. */
	@Override
	public boolean disconnect() {
		closeLink();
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

	/** Writes on a thread and waits for it; a failed write closes the link and reports it lost. */
	@Override
	public boolean write(final byte[] buffer) {
		final boolean[] ok = {false};
		Thread wt = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(buffer);
					out.flush();
					ok[0] = true;
				} catch (Exception e) {
					Log.e(TAG, "write: " + e);
				}
			}
		});
		wt.start();
		try {
			wt.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!ok[0]) {
			closeLink();
			post(4);
		}
		return ok[0];
	}

	@Override
	public boolean printText(String textStr) {
		return write(getText(textStr));
	}

	@Override
	public boolean printImage(Bitmap bitmap) {
		return write(getImage(bitmap));
	}

	@Override
	public boolean printUnicode(String textStr) {
		return write(getTextUnicode(textStr));
	}

	@Override
	public String printImage1(Bitmap bitmap) {
		try {
			return new String(getImage(bitmap), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private void post(int state) {
		setState(state);
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}

	private boolean closeLink() {
		Closeable l = link;
		link = null;
		if (l == null) {
			return false;
		}
		try {
			l.close();
		} catch (IOException e) {
			Log.e(TAG, "close: " + e);
		}
		return true;
	}
}
