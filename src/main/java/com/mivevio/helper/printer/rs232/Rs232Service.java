package com.mivevio.helper.printer.rs232;

import android.content.Context;
import android.os.Handler;

import com.mivevio.helper.printer.StreamService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A serial printer: the device file named in pref rs232portno (e.g. /dev/ttyMT0), written and read
 * as a file. The line speed is the device's own; the port number passed to connect is not used.
 */
public class Rs232Service extends StreamService {

	public Rs232Service(Handler mhandler) {
		this.mHandler = mhandler;
	}

	@Override
	public boolean HasDevice(Context context) {
		return true;
	}

	@Override
	protected Closeable openLink(String address, int port) throws Exception {
		final FileOutputStream o = new FileOutputStream(new File(address), true);
		final FileInputStream i = new FileInputStream(address);
		in = i;
		out = o;
		return new Closeable() {
			@Override
			public void close() throws java.io.IOException {
				o.close();
				i.close();
			}
		};
	}
}
