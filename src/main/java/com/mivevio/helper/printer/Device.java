/*
 * A found printer's name and address, as BtService's scan builds and lists them.
 */
package com.mivevio.helper.printer;

public class Device {
	public String deviceName;
	public String deviceAddress;

	public Device(String deviceName, String deviceAddress) {
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
	}
}
