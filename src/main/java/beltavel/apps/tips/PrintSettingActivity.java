package beltavel.apps.tips;

import com.mivevio.helper.printer.Device;

import java.util.List;

public class PrintSettingActivity {
	// Printers found by a scan, filled by Print.handler.
	public static List<Device> deviceList;
}
