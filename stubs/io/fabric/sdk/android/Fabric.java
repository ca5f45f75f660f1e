// Stand-in for the Fabric SDK, which is not served: it only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void with(Context context, Object... kits) {
		Log.d("Fabric", "with " + kits.length + " kit(s)");
	}
}
