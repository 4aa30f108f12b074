/*
 * Finds an attached USB device whose vendor and product IDs match a configured pair and gets
 * permission for it. It then keeps a background thread that writes Print.canvasp to the device's
 * bulk OUT endpoint each time flush() is called. GetPdev is the entry point: with permission
 * already held it stops any old thread, starts a new UsbRunnable and flushes; otherwise it
 * requests permission, and mUsbReceiver1 does the same steps when the grant arrives. Callers and
 * the thread coordinate through the sSendLock monitor, the mStop flag and the static
 * Print.usbready flag.
 */
package beltavel.apps.tips;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public class Psetup {
	private static String TAG = "USBPRINT";
	private static UsbManager lUsbManager;
	private static UsbRunnable mLoop;
	private static Thread mUsbThread;
	protected static final String ACTION_USB_PERMISSION = "beltavel.apps.poslite.USB_PERMISSION";
	/**
	 * Runs when the user answers the permission request made in GetPdev. A grant for a non-null
	 * device repeats GetPdev's stop, start and flush steps without the 400 ms pause; a denial is
	 * only logged.
	 */
	private static final BroadcastReceiver mUsbReceiver1  = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	        if (ACTION_USB_PERMISSION.equals(action)) {
	            synchronized (this) {
	                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	                    if(device != null){
	                    	 stop();
	                    	 logDebug("Paro realizado");
	                    	 startHandler(device);
	                    	 logDebug("Manejador Iniciado xyz");
	                    	 flush();
	                    	 logDebug("Flush realizado");
	                    }
	                } 
	                else {
	                    logDebug("permission denied for device " + device);
	                }
	            }
	        }
	    }
	};

	/**
	 * Registers mUsbReceiver1 on ctx at each call, then tests every attached device against each
	 * configured ID pair. Returns true at the first match, whether sending has started or only
	 * permission was requested. Returns false after notifying the handler when nothing matches.
	 */
	public static boolean GetPdev( Context ctx, SharedPreferences pref) {
		lUsbManager=TIPSActivity.mUsbManager;
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
	    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
	    ctx.registerReceiver(mUsbReceiver1, filter);
		logDebug("Buscando Dispositivo");
	    HashMap<String, UsbDevice> devlist = lUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = devlist.values().iterator();
        // Both lists are comma-separated decimal numbers paired by position, so the fifth vendor
        // ID, 1208, goes with the fifth product ID, 3605. A non-numeric entry throws
        // NumberFormatException, and a product list shorter than the vendor list throws
        // ArrayIndexOutOfBoundsException.
        String ptvids = pref.getString("usbvidl","7358,1208,1305,6790,1208,1208");
        String [] laud = ptvids.split(",");
		int[] vids= new int[laud.length];
		for (int i = 0; i < vids.length; i++) {
			vids[i]=Integer.parseInt(laud[i]);  	       	
        }
		String ptpids = pref.getString("usbpidl","2,514,11,30084,3605,514");
        String [] lperi = ptpids.split(",");		
		// one product id per vendor id
		int[] pids  = new int[laud.length];
		for (int i = 0; i < pids.length; i++) {
			pids[i]=Integer.parseInt(lperi[i]);  	       	
        }
		
        while(iterator.hasNext()) {
            UsbDevice d = iterator.next();
            logDebug("Found device: "+String.format("%04X:%04X", d.getVendorId(), d.getProductId()));
            // The toast shows the IDs in decimal, the form the two preference lists are read in,
            // while the log line above shows them in hex.
            if(pref.getBoolean("showvpid", false))Toast.makeText(ctx,"Found device: "+String.format("%d:%d", d.getVendorId(), d.getProductId()), Toast.LENGTH_LONG).show();  
        	for(int i = 0; i<vids.length;i++){
    	        if(d.getVendorId()==vids[i] && d.getProductId()==pids[i]){
        			logDebug("Device under: " + d.getDeviceName());
        			// Without permission the method returns right after the request and leaves any
        			// running thread untouched; mUsbReceiver1 starts a new one once access is
        			// granted.
        			if(!lUsbManager.hasPermission(d)){
    		       		logDebug("Solicitando Permiso de Acceso");
    		    		lUsbManager.requestPermission(d, mPermissionIntent);
    		    		return true;
    	    		}
    	        	logDebug("Permiso Otorgado");
        			// stop must come first, because startHandler refuses to start while mLoop is
        			// still set from an earlier thread.
        			stop();
        	        startHandler(d);        
        	        logDebug("Manejador Iniciado");
        	       	try {Thread.sleep(400);} catch (InterruptedException e) {e.printStackTrace();}
        	       	flush();		    		
                    return true;
        		}
        	}
        }
        logDebug("Dispositivo no encontrado");
        mConnectionHandler.onDeviceNotFound();
        return false;
	}
	
	/**
	 * Sets mStop and wakes the send thread so it can exit, then joins it. mStop and usbready are
	 * reset afterwards so the next thread starts clean and flush() waits for it.
	 */
	private static void stop() {
		mStop = true;
		synchronized (sSendLock) {
			sSendLock.notify();
		}
		try {
			if (mUsbThread != null)
				mUsbThread.join();
		} catch (InterruptedException e) {
			logError(e);
		}
		mStop = false;
		Print.usbready = false;
		mLoop = null;
		mUsbThread = null;
	}


	private static void logDebug(Object msg) {
		Log.d(TAG, ">==< " + msg.toString() + " >==<");
	}
    
	private static void logError(Object msg) {
		Log.e(TAG, ">==< " + msg.toString() + " >==<");
	}
	
	private static void startHandler(UsbDevice d) {
		if (mLoop != null) {
			mConnectionHandler.onErrorLooperRunningAlready();
			return;
		}

		mLoop = new UsbRunnable(d);
		mUsbThread = new Thread(mLoop);
		mUsbThread.start();
	}
	
	
	/**
	 * Clearing usbready before notifying makes the next flush wait until the thread has sent this
	 * data and gone back to waiting.
	 */
	public static void flush() {
		// busy-waits until the USB thread is ready to send
		while(!Print.usbready);
		Print.usbready = false;
		synchronized (sSendLock) {
			Log.d(TAG, "Entering  Flush");
			sSendLock.notify();
		}
	}
	
    private static class Waitpresp extends AsyncTask<Void, Void, Void> {
  	  protected Void doInBackground(Void... pars ) {
  	      while(!UsbBRec.pconn);
  	      return null;
  	   }
    }
    
	/**
	 * A zero-length array used only as the monitor for wait and notify between flush, stop and the
	 * send thread.
	 */
	private static final Object[] sSendLock = new Object[0];
	private static boolean mStop = false;
	private static class UsbRunnable implements Runnable {
		private final UsbDevice mDevice;

		public UsbRunnable(UsbDevice dev) {
			mDevice = dev;
		}

		@Override
		public void run() {
			UsbDeviceConnection conn = lUsbManager.openDevice(mDevice);
			// If the device cannot be opened or its interface claimed, the thread ends but mLoop
			// stays set. startHandler then refuses to start again until stop() runs. usbready is
			// set so that flush() does not spin on a thread that will never wait.
			if (conn == null || !conn.claimInterface(mDevice.getInterface(0), true)) {
				if (conn != null)
					conn.close();
				Print.usbready = true;
				return;
			}

			UsbEndpoint epIN = null;
			UsbEndpoint epOUT = null;

			UsbInterface usbIf = mDevice.getInterface(0);

			for (int i = 0; i < usbIf.getEndpointCount(); i++) {
				if (usbIf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbIf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
						epIN = usbIf.getEndpoint(i);
					} 
					else {
						epOUT = usbIf.getEndpoint(i);
					}
				}
			}
			  UsbBRec.pconn=true;
			while (true){
				synchronized (sSendLock) {
					Log.d(TAG, "Entering wait state");
					// usbready is set while sSendLock is held, and the lock is released only by
					// wait, so a flush that sees usbready cannot notify before the thread is
					// waiting.
					Print.usbready = true;
					try {
						sSendLock.wait();
					} catch (InterruptedException e) {
						if (mStop) {
							conn.close();
							mConnectionHandler.onUsbStopped();
							return;
						} else {
							e.printStackTrace();
						}
					}	
				}
				Log.d(TAG, "Leaving wait state");
				// stop() wakes the thread through notify, so a stop is checked before sending.
				if (mStop) {
					conn.close();
					mConnectionHandler.onUsbStopped();
					return;
				}
				Log.d(TAG, "Sending data to USB port");
				// ISO-8859-1 maps each char to one byte and is supported by every Java runtime, so
				// the zero-filled buffer allocated first is only a fallback.
				byte[] mybuffer = new byte[Print.canvasp.length()];  
				try {
					mybuffer = Print.canvasp.getBytes("ISO-8859-1");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// bulkTransfer waits up to 1000 ms and returns the number of bytes sent, or a
				// negative value on failure. A failure is only logged, and the thread goes back to
				// waiting.
				int sres = conn.bulkTransfer(epOUT, mybuffer, mybuffer.length, 1000);
					if (sres<0) {
						logDebug("No fue posible enviar información al puerto USB");
					}else{
						logDebug("Información enviada al puerto USB:"+sres);
					}
				// A stop() during the send finds no thread waiting, so it is checked again here.
				if (mStop) {
					conn.close();
					mConnectionHandler.onUsbStopped();
					return;
				}
			}
			}
			
		}


	private static final IUsbConnectionHandler mConnectionHandler = new IUsbConnectionHandler() {
		@Override
		public void onUsbStopped() {
			L.e("Usb stopped!");
		}
		@Override
		public void onErrorLooperRunningAlready() {
			L.e("Looper already running!");
		}
		@Override
		public void onDeviceNotFound() {
			L.e("Device not found");
		}
	};	
}
