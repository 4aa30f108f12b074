/*
 * Checks under Robolectric that the launcher shows the phone id, starts the capture service and
 * reaches the hub, and that each menu item and hub button starts its own screen. opened() is the
 * step that ItemsTest and OrdersTest also use: it takes the intent an activity started last,
 * asserts its target class and builds that screen from the same intent so that its extras arrive.
 * Each test runs after Screens.device() has set up the device.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pda3505.Service.CaptureService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@Before
	public void deviceId() {
		Screens.device();
	}

	/** Starts the screen that the activity started last and checks it is the expected one. */
	static Activity opened(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each started
		// screen can be opened only once; if nothing was started, next is null and the next line
		// throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Building from the started intent keeps its extras; setup() takes the screen through
		// create, start and resume.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void launcherShowsPhoneIdAndOpensMainMenu() {
		TIPSActivity tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		// The id that Screens.device() sets is the one the launcher shows.
		assertEquals("a1b2c3d4", ((TextView) tips.findViewById(R.id.textView4)).getText().toString());
		assertEquals(CaptureService.class.getName(), shadowOf(tips).getNextStartedService().getComponent().getClassName());
		tips.lanzarContinua(null);
		opened(tips, Continua.class);
		// The USB printer's detach, as the system broadcasts it to the receiver the manifest declares.
		UsbBRec.pconn = true;
		tips.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).setPackage(tips.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// pconn was set true just before, so reading false shows that the receiver ran when idle()
		// delivered the broadcast.
		assertFalse(UsbBRec.pconn);
	}

	@Test
	public void mainMenuItemsOpenTheirScreens() {
		TIPSActivity tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
		// Menu ids and screen classes pair by index, so the two arrays must stay the same length
		// and order.
		int[] items = {R.id.register, R.id.network, R.id.tservice, R.id.acercaDe, R.id.specialsettings, R.id.sendemailacc, R.id.calcdef, R.id.printer};
		Class<?>[] screens = {Register.class, NetPrefs.class, Tservice.class, AcercaDe.class, SpecialSettings.class, SendEmailAccProp.class, Calcdef.class, Printer.class};
		for (int i = 0; i < items.length; i++) {
			tips.onOptionsItemSelected(new RoboMenuItem(items[i]));
			opened(tips, screens[i].asSubclass(Activity.class));
		}
		// The hub's own menu also offers the about and network screens.
		Continua hub = Robolectric.buildActivity(Continua.class).setup().get();
		hub.onOptionsItemSelected(new RoboMenuItem(R.id.acercaDe));
		opened(hub, AcercaDe.class);
		hub.onOptionsItemSelected(new RoboMenuItem(R.id.network));
		opened(hub, NetPrefs.class);
	}

	@Test
	public void hubButtonsOpenTheirScreens() throws Exception {
		Screens.startServer();
		Continua hub = Robolectric.buildActivity(Continua.class).setup().get();
		String[] handlers = {"OnClickBtnItemi", "OnClickBtnCusti", "OnClickBtnPie", "OnClickBtnPriceaudit", "OnClickBtnReception", "OnClickBtnSalesroute", "OnClickBtnPosroute", "OnClickBtnLoadc", "OnClickTransfer", "OnClickBtnEditSanDocs"};
		Class<?>[] screens = {Iteminfo.class, CustInfo.class, Physicalinventry.class, Priceaudit.class, Mreception.class, Ordersruta.class, Posruta.class, Loadcats.class, Transfer.class, EditSanDocs.class};
		for (int i = 0; i < handlers.length; i++) {
			// Finds the hub view wired to the named handler and clicks it, so the layout's wiring
			// is tested as well as the handler.
			View button = Screens.withHandler(hub, handlers[i]);
			button.performClick();
			opened(hub, screens[i].asSubclass(Activity.class));
		}
		// This class has no @After, so the test stops its server itself.
		Screens.stopServer();
	}
}
