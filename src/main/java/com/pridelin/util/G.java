package com.pridelin.util;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Shared state, constants, server addresses and small helpers used by every screen.
 */
public class G {

	// Areas and periods, in the order of the segment buttons and the tabs.
	public static final int HOT = 0, NEW = 1, LOCAL = 2;
	public static final int TODAY = 0, WEEK = 1, MONTH = 2;

	/**
	 * The one setting: the system property rif.server points every address below at another
	 * server, such as the stub server on this machine. Without it the app's own hosts stay.
	 */
	static final String SERVER = System.getProperty("rif.server");

	public static String host(String named) {
		return SERVER == null ? named : SERVER;
	}

	static final String WEB = host("http://api.service.example/") + "rif_web/";
	public static final String imgPath = WEB + "uploads/rifs/";
	public static final String liveGifThumbPath = WEB + "uploads/thumbs/";
	public static final String profilePicPath = WEB + "uploads/profile/";
	public static final String uploadImageAPi = WEB + "apis/rifs/add_rif";
	public static final String uploadProfilePic = WEB + "apis/my_profile/upload_pic";
	static final String GIPHY = host("http://api.giphy.com/") + "v1/gifs/search";

	// Gifs of this many bytes or more are left out of the search grid.
	public static final long sizeLimit = 2 * 1024 * 1024;

	public static final String FB_LaunchApp = "LaunchApp", FB_ShareRif = "ShareRif",
			FB_DoFavorite = "DoFavorite", FB_ReportRif = "ReportRif",
			FB_DoVote = "DoVote", FB_AddRif = "AddRif";
	public static final String msgCopeid = "Rif text copied, paste it in your post.";
	public static final String noNet = "No network connection.";
	public static final String notFound = "No Rifs found.";

	public static String deviceID = "";
	// The empty literal: MainActivity.setInfo tells "no location yet" by reference.
	public static String clat = "", clong = "";
	public static String ct = "";
	public static String area = "hot", time = "today";
	public static int limit = 0;

	public static int lastOpenPos = 0, lastChildPos = 0;
	public static boolean lastOpen = false;
	public static int MPlastOpenPos1 = 0, MPlastOpenPos2 = 0;
	public static boolean MPlastOpen1 = false, MPlastOpen2 = false;

	public static boolean IS_MY_PROFILE_ACTIVITY = false;
	public static boolean UploadedNowShowNOW = false;
	public static boolean isShareCanceld = false;
	public static boolean isAppLaunchedFirstTime = false;
	public static boolean shouldRefreshList = false;
	public static boolean recountHotVotes = false;

	public static String getGiphyApi(String query, int offset) {
		// Pages of 25, so offset goes 0, 25, 50. query is inserted as given, with no encoding
		// here.
		return GIPHY + "?q=" + query + "&offset=" + offset + "&limit=25&api_key=YOUR_API_KEY";
	}

	/**
	 * Null, blank, non-numeric or out-of-int-range text all give 0; surrounding spaces are
	 * allowed.
	 */
	public static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * ("12", -1) gives "11"; an unreadable total counts as 0, so ("x", 1) gives "1".
	 */
	public static String getNewTotal(String total, int change) {
		return String.valueOf(toInt(total) + change);
	}

	public static int dpToPx(int dp) {
		// Uses the system display density, not an activity's; at density 2.0, 8 dp is 16 px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static void setBGColorActionBar(ActionBar bar) {
		// The bar is null when the window has no action bar.
		if (bar != null)
			bar.setBackgroundDrawable(new ColorDrawable(0xff1565c0));
	}

	/**
	 * The local file that a download of url is written to, named after the url's last segment,
	 * in the app's folder on external storage. fresh deletes an earlier copy first.
	 */
	public static File createRifFile(String url, boolean fresh) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Rif");
		dir.mkdirs();
		// Two urls ending in the same segment map to the same file.
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		// Without fresh, an existing file of that name is returned as it is.
		if (fresh)
			file.delete();
		return file;
	}
}
