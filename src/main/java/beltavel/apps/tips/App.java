/*
 * Publishes the application context through the static App.context when the process's Application
 * is created; any read before onCreate runs sees null.
 */
package beltavel.apps.tips;

import android.app.Application;
import android.content.Context;

public class App extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
