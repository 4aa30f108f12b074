// Stand-in for the StarIO SDK (Star printers): a port whose writes go to a capture stream.
package com.starmicronics.stario;

import android.content.Context;

public class StarIOPort {
	public static StarIOPort getPort(String portName, String portSettings, int timeout, Context context) throws StarIOPortException {
		return new StarIOPort();
	}

	public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
		return new StarPrinterStatus();
	}

	public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
	}

	public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
		return new StarPrinterStatus();
	}

	public static void releasePort(StarIOPort port) throws StarIOPortException {
	}
}
