package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The launcher activity, built anew before each test; most tests open their screen from its
	 * menu.
	 */
	TIPSActivity tips;

	@Before
	public void launcher() {
		Screens.device();
		tips = Robolectric.buildActivity(TIPSActivity.class).setup().get();
	}

	@After
	public void server() {
		// Stopping does nothing when the test started no server.
		Screens.stopServer();
	}

	/** Opens the screen that a menu item of the activity starts. */
	static <T extends Activity> T menu(Activity from, int item, Class<T> screen) {
		// The activity handles the item as if a user chose it. The intent it started is then used
		// to build and set up the target screen, so any extras it carries reach that screen.
		from.onOptionsItemSelected(new RoboMenuItem(item));
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Taps the preference with this key in the list of a preference screen. */
	static Preference tap(PreferenceActivity screen, String key) {
		// Idling first lets the preference list be bound before its adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object p = list.getAdapter().getItem(i);
			if (p instanceof Preference && key.equals(((Preference) p).getKey())) {
				// A null view is passed because the click is dispatched by position and id alone.
				// Idling afterwards lets a dialog or a stored change appear before the preference
				// is returned.
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return (Preference) p;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void networkServerChangesAndTitlesFollow() {
		NetPrefs net = menu(tips, R.id.network, NetPrefs.class);
		EditTextPreference server = (EditTextPreference) tap(net, "server");
		// The text goes into the dialog's field, and the positive button then saves it, as when a
		// user types and accepts.
		server.getEditText().setText("127.0.0.1:6010");
		((AlertDialog) server.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.1:6010", Screens.prefs().getString("server", ""));
		// Saving the server also stores servsto as "1".
		assertEquals("1", Screens.prefs().getString("servsto", ""));
		// The register screen shows the new server in its title.
		assertEquals("Servidor: 127.0.0.1:6010", menu(tips, R.id.register, Register.class).getTitle().toString());
	}

	@Test
	public void moduleOptionIsReadByItsScreen() {
		Continua hub = Robolectric.buildActivity(Continua.class).setup().get();
		Screens.click(hub, "OnClickBtnReception");
		Mreception reception = Robolectric.buildActivity(Mreception.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		// Before any option changes, the reception screen's title is NetPrefs.servertitle.
		assertEquals(NetPrefs.servertitle, reception.getTitle().toString());
		reception.onOptionsItemSelected(new RoboMenuItem(R.id.config));
		Intent config = shadowOf(reception).getNextStartedActivity();
		// The intent that the reception screen started builds the preference screen, and it is
		// passed back below as the request of the returned result.
		Preferencias prefs = Robolectric.buildActivity(Preferencias.class, config).setup().get();
		tap(prefs, "merchrecp7");
		// The value is read with true as the fallback, so a false proves that the tap stored it.
		assertFalse(Screens.prefs().getBoolean("merchrecp7", true));
		// the defaults of the readers are stored too
		assertTrue(Screens.prefs().getBoolean("saleroutep26b", false));
		assertEquals("13", Screens.prefs().getString("saleroutep28b", ""));
		shadowOf(reception).receiveResult(config, Activity.RESULT_CANCELED, null);
		// Once the cancelled result comes back, the title reads Fuera de línea.
		assertEquals("Fuera de línea", reception.getTitle().toString());
	}

	@Test
	public void aboutShowsVersionAndServiceOpens() {
		AcercaDe about = menu(tips, R.id.acercaDe, AcercaDe.class);
		assertEquals("TIPS\nVersión 1.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		Tservice service = menu(tips, R.id.tservice, Tservice.class);
		// Tservice's text is the first child of the content view, since it has no id of its own to
		// find it by.
		TextView text = (TextView) ((ViewGroup) service.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(service.getString(R.string.tservice_text), text.getText().toString());
	}

	@Test
	public void registerSendsNameAndClosesOnAcceptance() throws Exception {
		// The first send goes to port 1 on the loopback host; it gives the notservercoms toast and
		// leaves the screen open.
		Screens.prefs().edit().putString("server", "127.0.0.1:1").commit();
		Register register = menu(tips, R.id.register, Register.class);
		((EditText) register.findViewById(R.id.editText1)).setText("Ruta 7");
		Screens.click(register, "OnClickBtnSend");
		assertEquals(register.getString(R.string.notservercoms), ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		Screens.startServer();
		Screens.click(register, "OnClickBtnSend");
		assertTrue(register.isFinishing());
		assertEquals("Telefono registrado a nombre de Ruta 7", ShadowToast.getTextOfLatestToast());
		// The row is looked up by the device id that Screens.device stored, which the screen sent
		// along with the name.
		Cursor c = Screens.onServer("select nombre from telefonos where id=?", "a1b2c3d4");
		assertTrue(c.moveToFirst());
		assertEquals("Ruta 7", c.getString(0));
		c.close();
	}

	@Test
	public void scannerSettingsReopenWithTheSavedChoices() {
		SpecialSettings settings = menu(tips, R.id.specialsettings, SpecialSettings.class);
		((Spinner) settings.findViewById(R.id.spinner1)).setSelection(2);
		((Spinner) settings.findViewById(R.id.spinner2)).setSelection(3);
		Screens.click(settings, "OnKeyBtnAccept");
		// Position 3 of the second spinner is expected to be stored as 9600 baud once accepted.
		assertEquals(9600, Screens.prefs().getInt("scannerrs232baud", 0));
		settings = menu(tips, R.id.specialsettings, SpecialSettings.class);
		// Reopening builds a new screen, so the selections it shows come from the saved
		// preferences.
		assertEquals(2, ((Spinner) settings.findViewById(R.id.spinner1)).getSelectedItemPosition());
		assertEquals("9600", ((Spinner) settings.findViewById(R.id.spinner2)).getSelectedItem().toString());
	}

	@Test
	public void calculatorChosenIsStartedFromTheMenu() {
		ComponentName calc = new ComponentName("org.example.calc", "org.example.calc.Main");
		// The calculator package gets a launcher activity, so the calculator menu item can find it
		// and start it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(calc);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(calc, launcher);

		Calcdef calcdef = menu(tips, R.id.calcdef, Calcdef.class);
		((EditText) calcdef.findViewById(R.id.editText1)).setText("org.example.calc");
		Screens.click(calcdef, "OnClickBtnAccept");
		assertTrue(calcdef.isFinishing());
		assertEquals("org.example.calc", Screens.prefs().getString("calcpack", ""));

		Continua hub = Robolectric.buildActivity(Continua.class).setup().get();
		hub.onOptionsItemSelected(new RoboMenuItem(R.id.calculator));
		// The hub starts the launcher component of the package saved in calcpack.
		assertEquals(calc, shadowOf(hub).getNextStartedActivity().getComponent());

		// A package with no launcher registered gives the calcna toast instead.
		Screens.prefs().edit().putString("calcpack", "org.example.none").commit();
		hub.onOptionsItemSelected(new RoboMenuItem(R.id.calculator));
		assertEquals(hub.getString(R.string.calcna), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailAccountIsSaved() {
		SendEmailAccProp acc = menu(tips, R.id.sendemailacc, SendEmailAccProp.class);
		((EditText) acc.findViewById(R.id.editText1)).setText("ventas@example.com");
		((EditText) acc.findViewById(R.id.editText2)).setText("clave");
		Screens.click(acc, "OnClickBtnSave");
		assertEquals("ventas@example.com", Screens.prefs().getString("emailsenderacc", ""));
		assertEquals("clave", Screens.prefs().getString("sendemailpswd", ""));
	}
}
