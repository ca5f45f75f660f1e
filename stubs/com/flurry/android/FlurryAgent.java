// Stand-in for the Flurry analytics SDK, which is not served: it only logs the calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	public static void init(Context context, String apiKey) {
		Log.d("FlurryAgent", "init");
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "onEndSession");
	}
}
