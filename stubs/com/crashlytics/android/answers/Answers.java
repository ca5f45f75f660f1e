// Stand-in for the Answers analytics kit, which is not served: it only logs the events.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logCustom(CustomEvent event) {
		Log.d("Answers", "logCustom " + event.name);
	}
}
