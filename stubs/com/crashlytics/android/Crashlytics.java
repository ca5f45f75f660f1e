// Stand-in for the Crashlytics crash-report kit, which is not served: it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
