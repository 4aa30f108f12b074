// Stand-in for the StarIO SDK (Star printers): a port whose writes go to a capture stream.
// StarIOPort.capture receives every byte written to any port (a ByteArrayOutputStream unless
// replaced, e.g. by a FileOutputStream); the printer it stands for is always online with paper.
package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StarIOPort {
	public static OutputStream capture = new ByteArrayOutputStream();

	public static StarIOPort getPort(String portName, String portSettings, int timeout, Context context) throws StarIOPortException {
		return new StarIOPort();
	}

	public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
		return new StarPrinterStatus();
	}

	public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
		try {
			capture.write(data, offset, length);
			capture.flush();
		} catch (IOException e) {
			throw new StarIOPortException(e.getMessage());
		}
	}

	public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
		return new StarPrinterStatus();
	}

	public static void releasePort(StarIOPort port) throws StarIOPortException {
	}
}
