// Stand-in for the Facebook SDK's event logger, which is not rebuilt: it only logs the calls.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String event) {
		Log.d("AppEventsLogger", "logEvent " + event);
	}

	public static void activateApp(Context context) {
		Log.d("AppEventsLogger", "activateApp");
	}

	public static void deactivateApp(Context context) {
		Log.d("AppEventsLogger", "deactivateApp");
	}
}
