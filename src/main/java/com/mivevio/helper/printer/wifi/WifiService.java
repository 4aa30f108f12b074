package com.mivevio.helper.printer.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.mivevio.helper.printer.StreamService;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A network printer: raw TCP to its address and port (9100 style), bytes sent as they are. */
public class WifiService extends StreamService {

	public WifiService(Context context, Handler mhandler, Handler handler) {
		this.mHandler = mhandler;
	}

	/** A network printer can be reached while the device has a connected network. */
	@Override
	public boolean HasDevice(Context context) {
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	@Override
	protected Closeable openLink(String address, int port) throws Exception {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(address, port), 5000);
		in = s.getInputStream();
		out = s.getOutputStream();
		return s;
	}
}
