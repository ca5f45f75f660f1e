// Stand-in for the Facebook SDK, which is not rebuilt: it only logs the call.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
		Log.d("FacebookSdk", "sdkInitialize");
	}
}
