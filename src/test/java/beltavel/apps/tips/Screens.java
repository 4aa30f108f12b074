package beltavel.apps.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: the app's preferences, the buttons of a screen, and the server stand-in of stubs/server. */
final class Screens {
	static Process server;
	static File serverDb;
	static Process printer;
	static File printed;

	/** The host's part on a new install: the device id that the system gives, and sounds that play. */
	static void device() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("beltavel.apps.tips_preferences", 0);
	}

	/** The view whose android:onClick names this handler. */
	static View withHandler(Activity activity, String handler) {
		View v = find(activity.getWindow().getDecorView(), handler);
		if (v == null) {
			throw new AssertionError("no view calls " + handler);
		}
		return v;
	}

	static void click(Activity activity, String handler) {
		withHandler(activity, handler).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clicks the view that calls this handler and starts the screen it opened, as the app does. */
	static <T extends Activity> T open(Activity from, String handler, Class<T> screen) {
		click(from, handler);
		return screen.cast(NavigationTest.opened(from, screen));
	}

	/** A screen of the route-selling menu (Posruta), reached from the main menu. */
	static <T extends Activity> T fromPosruta(String handler, Class<T> screen) {
		Posruta pos = open(Robolectric.buildActivity(Continua.class).setup().get(), "OnClickBtnPosroute", Posruta.class);
		return open(pos, handler, screen);
	}

	private static View find(View v, String handler) {
		View.OnClickListener l = shadowOf(v).getOnClickListener();
		if (l != null) {
			try {
				Field f = l.getClass().getDeclaredField("mMethodName");
				f.setAccessible(true);
				if (handler.equals(f.get(l))) {
					return v;
				}
			} catch (ReflectiveOperationException e) {
				// a listener set by code, not by android:onClick
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), handler);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Starts the server stand-in afresh on a free loopback port and points the "server" setting at it. */
	static void startServer() throws Exception {
		stopServer();
		serverDb = File.createTempFile("tips_server", ".db");
		serverDb.delete();
		server = new ProcessBuilder("python3", "stubs/server/tips_server.py", "0", serverDb.getPath()).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		prefs().edit().putString("server", line.substring(line.lastIndexOf(' ') + 1)).commit();
	}

	static void stopServer() {
		if (server != null) {
			server.destroy();
			server = null;
		}
	}

	/** Starts the network printer stand-in of stubs/printer on a free loopback port, writing to Screens.printed; returns the port. */
	static String startPrinter() throws Exception {
		stopPrinter();
		printed = File.createTempFile("netprinter", ".bin");
		printed.deleteOnExit();
		printer = new ProcessBuilder("python3", "stubs/printer/netprinter.py", "0", printed.getPath()).start();
		String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
		return line.substring(line.lastIndexOf(':') + 1);
	}

	/** What the printer stand-in has received once it holds the text, or after 5 s. */
	static String printed(String text) throws Exception {
		String got = "";
		for (int i = 0; i < 100 && !got.contains(text); i++) {
			Thread.sleep(50);
			got = new String(Files.readAllBytes(printed.toPath()), "ISO-8859-1");
		}
		return got;
	}

	static void stopPrinter() {
		if (printer != null) {
			printer.destroy();
			printer = null;
		}
	}

	/** A query on the server stand-in's own data. */
	static Cursor onServer(String sql, String... args) {
		return SQLiteDatabase.openDatabase(serverDb.getPath(), null, SQLiteDatabase.OPEN_READONLY).rawQuery(sql, args);
	}
}
