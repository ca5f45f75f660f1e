/*
 * Looks up a device location once, when the tracker is built, and keeps it so callers can read the
 * coordinates or prompt the user to enable location. The constructor fills location;
 * canGetLocation reports whether that worked; the getters read it back. A caller checks
 * canGetLocation first and, on false, may call showSettingsAlert.
 */
package com.pridelin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known location from the GPS or network provider, whichever is on.
 */
public class GPSTracker {

	/**
	 * Kept only so showSettingsAlert can build its dialog and start the settings screen.
	 */
	Context mContext;
	/**
	 * Stays null when neither provider is enabled, when neither has a last fix, or when the
	 * permission is missing.
	 */
	Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS is tried first; the network provider is asked only while location is still null,
			// so a GPS fix wins over a network one.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				if (location == null && lm.isProviderEnabled(provider))
					location = lm.getLastKnownLocation(provider);
			}
		} catch (SecurityException e) {
		}
	}

	/**
	 * Must be true before getLatitude or getLongitude is called, since both read the stored
	 * location directly.
	 */
	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/**
	 * Asks the user to turn location on, and opens the location settings on Settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle("Location is off");
		alert.setMessage("Turn on location to see the Rifs around you.");
		// Settings starts the system location settings screen; Cancel has no listener and only
		// closes the dialog.
		alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}
}
