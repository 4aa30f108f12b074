/*
 * Single-method callback that receives a byte array together with a size count.
 */
package com.mivevio.helper.printer.rs232;

public interface SerialPortDataReceived
{
	void onDataReceivedListener(byte[] bytes, int size);
}
