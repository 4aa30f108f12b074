/*
 * Connects to a Bluetooth printer over an RFCOMM socket and finds printers to list. openLink runs
 * on StreamService's connect thread: it stops any discovery, connects the socket and sets the
 * shared in and out streams that writes and reads then use. scan first reports the bonded devices,
 * then registers the receiver and starts discovery, so each ACTION_FOUND broadcast adds one more
 * device. stopScan unregisters that receiver, so it belongs after a scan.
 */
package com.mivevio.helper.printer.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.mivevio.helper.printer.Device;
import com.mivevio.helper.printer.StreamService;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A Bluetooth printer: the serial port profile (SPP) to the address in pref printerbd. A scan
 * hands each paired or discovered printer to handler as obtainMessage(1, Device).
 */
public class BtService extends StreamService {
	/**
	 * The service record UUID the RFCOMM socket asks the remote device for.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Null on a device without Bluetooth, in which case HasDevice, open and IsOpen return false.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Context context;
	private final Handler handler;
	private final List<Device> devices = new ArrayList<Device>();

	public BtService(Context context, Handler mhandler, Handler handler) {
		this.context = context;
		this.mHandler = mhandler;
		this.handler = handler;
	}

	@Override
	public boolean HasDevice(Context context) {
		return adapter != null;
	}

	/** Turns Bluetooth on. */
	@Override
	public boolean open(Context context) {
		return adapter != null && (adapter.isEnabled() || adapter.enable());
	}

	@Override
	public boolean IsOpen() {
		return adapter != null && adapter.isEnabled();
	}

	@Override
	protected Closeable openLink(String address, int port) throws Exception {
		// Discovery left running by scan is stopped before the socket connects.
		adapter.cancelDiscovery();
		BluetoothSocket s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
		// Blocks until connected or throws; StreamService turns a throw into state 5.
		s.connect();
		in = s.getInputStream();
		out = s.getOutputStream();
		return s;
	}

	@Override
	public void scan() {
		for (BluetoothDevice d : adapter.getBondedDevices()) {
			found(d);
		}
		context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		adapter.startDiscovery();
	}

	@Override
	public void stopScan() {
		adapter.cancelDiscovery();
		context.unregisterReceiver(receiver);
	}

	@Override
	public List<Device> getDeviceList() {
		return devices;
	}

	private void found(BluetoothDevice d) {
		Device dev = new Device(d.getName(), d.getAddress());
		// Devices are appended without a check for duplicates, so a bonded printer that discovery
		// also finds is listed twice.
		devices.add(dev);
		handler.obtainMessage(1, dev).sendToTarget();
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (d != null) {
				found(d);
			}
		}
	};
}
