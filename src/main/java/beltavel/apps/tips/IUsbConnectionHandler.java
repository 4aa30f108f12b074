/*
 * Callbacks for a USB connection that stopped, whose looper was already running, or whose device
 * was not found.
 */
package beltavel.apps.tips;

public interface IUsbConnectionHandler {
	void onUsbStopped();

	void onErrorLooperRunningAlready();

	void onDeviceNotFound();
}
