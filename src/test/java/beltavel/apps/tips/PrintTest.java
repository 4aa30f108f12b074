package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mivevio.helper.printer.usb.UsbService;
import com.starmicronics.stario.StarIOPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** Printing: the Printer screen, a ticket from a screen, and each way to the printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.UsbCapture.class)
public class PrintTest {
	/** What the USB printer receives: every bulk transfer on any connection. */
	@Implements(UsbDeviceConnection.class)
	public static class UsbCapture extends ShadowUsbDeviceConnection {
		static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			synchronized (sent) {
				sent.write(buffer, 0, length);
			}
			return length;
		}

		/** Set to refuse the interface, as when another driver holds it. */
		static boolean refuse;
		static int closed;

		@Implementation
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			return !refuse && super.claimInterface(intf, force);
		}

		@Implementation
		protected void close() {
			closed++;
		}
	}

	String port;
	SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		Screens.device();
		pref = Screens.prefs();
		Print.pl = null;
		Print.canvasp = "";
		Print.forcep = false;
		TIPSActivity.usbdevconnected = false;
		port = Screens.startPrinter();
	}

	@After
	public void tearDown() {
		if (Print.pl != null) {
			Print.pl.disconnect();
			Print.pl = null;
		}
		Screens.stopPrinter();
	}

	/** The Printer screen as the main screen's menu opens it. */
	Printer printerScreen() {
		TIPSActivity tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		tips.onOptionsItemSelected(new RoboMenuItem(R.id.printer));
		return (Printer) NavigationTest.opened(tips, Printer.class);
	}

	@Test
	public void printerScreenSavesEverySettingAndTestPrintsToNetworkPrinter() throws Exception {
		Printer screen = printerScreen();
		((RadioButton) screen.findViewById(R.id.radio01)).setChecked(true);
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(2);
		((RadioButton) screen.findViewById(R.id.radio22)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.radio31)).setChecked(true);
		int[] boxes = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};
		for (int id : boxes) {
			((CheckBox) screen.findViewById(id)).toggle();
		}
		((CheckBox) screen.findViewById(R.id.checkBox2)).setChecked(true);
		int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6, R.id.editText7, R.id.editText8};
		String[] values = {"127.0.0.1", port, "MI TIENDA", "VUELVA PRONTO", "00:11:22:33:44:55", "3", "/dev/ttyS1", "9600"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) screen.findViewById(fields[i])).setText(values[i]);
		}
		Screens.click(screen, "OnClickBtnAccept");

		assertEquals(screen.getString(R.string.okvaluessaved), ShadowToast.getTextOfLatestToast());
		assertEquals(2, pref.getInt("printerif", 0));
		assertEquals(2, pref.getInt("printermod", 0));
		assertEquals(3, pref.getInt("justif", 0));
		assertEquals(2, pref.getInt("columns", 0));
		assertEquals(42, TIPSActivity.pcolumns);
		String[] flags = {"pw57mm", "printdocs", "btchop", "pdoubleh", "pgraphic"};
		boolean[] set = {true, true, false, false, false};
		for (int i = 0; i < flags.length; i++) {
			assertEquals(flags[i], set[i], pref.getBoolean(flags[i], !set[i]));
		}
		String[] keys = {"printerip", "printerport", "printerhdr", "printerftr", "printerbd", "adv2cut", "rs232portno", "rs232baudrate"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], pref.getString(keys[i], ""));
		}

		Screens.click(screen, "onClickBtnTest");
		String got = Screens.printed("\r\n\r\n\r\n");
		// header centred in 42 columns, the EAN-13 test code, a 42-wide separator, the QR notice
		// of a model without QR, then the 3 lines fed before the cut (adv2cut)
		String pad = "                ";
		assertTrue(got, got.startsWith(pad + "MI TIENDA" + pad + "\n2201004006601\0"));
		assertTrue(got, got.contains("\n" + new String(new char[42]).replace('\0', '-') + "\n"));
		assertTrue(got, got.contains(screen.getString(R.string.prnsfqrc)));
		assertTrue(got, got.endsWith("\r\n\r\n\r\n"));
		assertEquals("", Print.canvasp);

		// No printer listening: saving drops the link, the next print fails to connect (state 5).
		Process printer = Screens.printer;
		Screens.stopPrinter();
		printer.waitFor();
		Screens.click(screen, "OnClickBtnAccept");
		Screens.click(screen, "onClickBtnTest");
		assertEquals(screen.getString(R.string.printernotready), ShadowToast.getTextOfLatestToast());
		assertEquals(5, Print.pl.getState());
	}

	@Test
	public void transferListPrintsThroughFlushPrintOrStaysAPreviewWithPrintingOff() throws Exception {
		pref.edit().putInt("printerif", 2).putString("printerip", "127.0.0.1").putString("printerport", port)
				.putString("printerftr", "FIN DEL TRASPASO").commit();
		TIPSActivity.pcolumns = 48;
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertItemStotransfer(1, "1001", "1001", "ARTICULO UNO", 2.0, 1.0);
		db.close();
		Transfer transfer = Screens.open(Robolectric.buildActivity(Continua.class).setup().get(), "OnClickTransfer", Transfer.class);

		Screens.click(transfer, "onClickBtnprintl");
		String got = Screens.printed("FIN DEL TRASPASO");
		assertTrue(got, got.contains("ARTICULO UNO\n"));
		assertTrue(got, got.contains("ALMACEN ORIGEN:1\nALMACEN DESTINO:2\n"));
		assertTrue(got, got.contains("FIN DEL TRASPASO"));
		assertEquals("", Print.canvasp);

		// With printing off the ticket is kept (Print.prevcanvasp) and nothing more is sent.
		pref.edit().putBoolean("printdocs", false).commit();
		int before = got.length();
		Screens.click(transfer, "onClickBtnprintl");
		Thread.sleep(300);
		assertEquals(before, Files.readAllBytes(Screens.printed.toPath()).length);
		assertTrue(Print.prevcanvasp, Print.prevcanvasp.contains("FIN DEL TRASPASO"));
		assertTrue(Print.forcep);
		Print.forcep = false;
	}

	@Test
	public void bluetoothAndUsbPrintersCarryTheTestPrint() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothDevice bt = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// The shadow hands out one socket for every device; read what the app writes to it.
		final InputStream fromApp = shadowOf(bt.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
		final ByteArrayOutputStream btGot = new ByteArrayOutputStream();
		Thread btPrinter = new Thread(() -> {
			try {
				for (int b; (b = fromApp.read()) >= 0; ) {
					synchronized (btGot) {
						btGot.write(b);
					}
				}
			} catch (Exception ignored) {
			}
		});
		btPrinter.setDaemon(true);
		btPrinter.start();
		pref.edit().putInt("printerif", 3).putInt("printermod", 1).putString("printerbd", bt.getAddress()).putString("printerhdr", "BT").commit();
		Printer screen = printerScreen();
		Screens.click(screen, "onClickBtnTest");
		String got = "";
		for (int i = 0; i < 100 && !got.contains("2201004006601"); i++) {
			Thread.sleep(50);
			synchronized (btGot) {
				got = btGot.toString("ISO-8859-1");
			}
		}
		assertTrue(got, got.contains(" BT ") && got.contains("2201004006601"));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		// USB: a printer whose vendor:product id is in printer_array_vusb, permission granted.
		Print.pl.disconnect();
		Print.pl = null;
		UsbInterface intf = new UsbInterface(0, 0, "printer", 7, 1, 2);
		intf.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration conf = new UsbConfiguration(1, "conf", 0, 50);
		conf.setInterfaces(new UsbInterface[] {intf});
		UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0519, 0x000B, 0, 0, 0, "Star", "TSP", "1.0",
				new UsbConfiguration[] {conf}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
		pref.edit().putInt("printerif", 1).putInt("printermod", 0).putString("printerhdr", "USB").commit();
		UsbCapture.sent.reset();
		Screens.click(screen, "onClickBtnTest");
		synchronized (UsbCapture.sent) {
			got = UsbCapture.sent.toString("ISO-8859-1");
		}
		assertTrue(got, got.contains(" USB ") && got.contains("2201004006601"));
	}

	@Test
	public void starModelThreePrintsRasterThroughStarIO() throws Exception {
		ByteArrayOutputStream star = new ByteArrayOutputStream();
		StarIOPort.capture = star;
		pref.edit().putInt("printerif", 1).putInt("printermod", 3).commit();
		Screens.click(printerScreen(), "onClickBtnTest");
		String got = star.toString("ISO-8859-1");
		assertTrue(got, got.startsWith("\u001b*rA\u001b*rQ1\u0000\u001b*rT2\u0000"));
		assertTrue(got, got.contains("\u001b*rE9\u0000b"));
		assertTrue(got, got.endsWith("\u001b\u000c\u0004\u001b*rB\u0007"));
	}

	@Test
	public void serialPrinterGetsTheTestPrintOnItsDeviceFile() throws Exception {
		File device = File.createTempFile("ttyMT0", "");
		pref.edit().putInt("printerif", 4).putInt("printermod", 12).putString("rs232portno", device.getPath()).putString("printerhdr", "SERIE").commit();
		Screens.click(printerScreen(), "onClickBtnTest");
		String got = "";
		for (int i = 0; i < 100 && !got.contains("SERIE"); i++) {
			Thread.sleep(50);
			got = new String(Files.readAllBytes(device.toPath()), "ISO-8859-1");
		}
		assertTrue(got, got.contains(" SERIE "));
		device.delete();
	}

	/** A USB printer of this vendor:product id, attached with permission granted. */
	static void usbPrinter(int vid, int pid) {
		UsbInterface intf = new UsbInterface(0, 0, "printer", 7, 1, 2);
		intf.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration conf = new UsbConfiguration(1, "conf", 0, 50);
		conf.setInterfaces(new UsbInterface[] {intf});
		UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", vid, pid, 0, 0, 0, "Star", "TSP", "1.0",
				new UsbConfiguration[] {conf}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
	}

	/** UsbService: a closed printer takes no write and reports it, and the next open finds the printer again. */
	@Test
	public void usbPrinterTakesNoWriteAfterCloseAndOpensAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		printerScreen();
		usbPrinter(0x0519, 0x000B);
		UsbService usb = new UsbService(Print.mhandler);
		assertTrue(usb.open(app));
		assertTrue(usb.close(app));
		UsbCapture.sent.reset();
		assertFalse(usb.write("A".getBytes("ISO-8859-1")));
		assertTrue(usb.open(app));
		assertTrue(usb.write("B".getBytes("ISO-8859-1")));
		assertEquals("B", UsbCapture.sent.toString("ISO-8859-1"));
	}

	/** Psetup: each ticket goes out once and the connection it replaces is closed; a refused interface does not hang the print. */
	@Test
	public void usbSetupSendsEachTicketOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		printerScreen();
		usbPrinter(7358, 2);
		UsbCapture.sent.reset();
		UsbCapture.closed = 0;
		Print.canvasp = "A";
		assertTrue(Psetup.GetPdev(app, pref));
		Thread.sleep(200);
		Print.canvasp = "B";
		assertTrue(Psetup.GetPdev(app, pref));
		Thread.sleep(200);
		assertEquals("AB", UsbCapture.sent.toString("ISO-8859-1"));
		assertEquals(1, UsbCapture.closed);

		UsbCapture.refuse = true;
		Thread print = new Thread(() -> {
			Psetup.GetPdev(app, pref);
			Psetup.GetPdev(app, pref);
		});
		print.setDaemon(true);
		print.start();
		print.join(5000);
		UsbCapture.refuse = false;
		assertFalse(print.isAlive());
		assertEquals("AB", UsbCapture.sent.toString("ISO-8859-1"));
		assertEquals(4, UsbCapture.closed);
	}

	/** With the 57 mm limit an image wider than 450 dots goes out as its 450 left columns, read at the image's own width. */
	@Test
	public void wideImageIsCutToTheNarrowPaper() {
		pref.edit().putBoolean("pw57mm", true).putInt("printermod", 4).commit();
		Bitmap img = Bitmap.createBitmap(500, 8, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.WHITE);
		for (int y = 0; y < 8; y++) {
			img.setPixel(y, y, Color.BLACK);
		}
		new Print().print_imagebmp(RuntimeEnvironment.getApplication(), img, pref);
		String band = Print.canvasp;
		// mode, width 450 as nL nH, one byte a column, line end
		assertEquals(3 + 450 + 1, band.length());
		assertEquals("\u0001" + (char) (450 % 256) + (char) (450 / 256), band.substring(0, 3));
		for (int x = 0; x < 8; x++) {
			assertEquals(0x80 >> x, band.charAt(3 + x));
		}
	}
}
