/*
 * End-to-end Robolectric tests of the main feed against the server that TestRig sets up. Each test
 * seeds rifs with TestRig.post or raw TestRig.call, starts MainActivity, and switches area with
 * button31 (Hot), button32 (New) or button33 (Local). It then waits for rows, acts on them, and
 * checks both the list and the server's own rows. The helpers give the device a location, wait on
 * the decor view until a condition holds, and find a row view by its text, scrolling it into view.
 */
package com.pridelin.rif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pridelin.util.G;

import java.time.Duration;
import java.util.Arrays;

import java.util.concurrent.Callable;

/**
 * Native graphics lets the thumb and gif drawables decode with real sizes, which the open-row test
 * waits on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	MainActivity main;
	ListView list;

	@Before
	public void setUp() throws Exception {
		// A name built from nanoTime keeps every test's registration, votes and favourites apart
		// from the others.
		TestRig.setUp("device-" + System.nanoTime());
	}

	/**
	 * Static, so the count carries across tests in one run and each locate call lands on a new
	 * latitude.
	 */
	static int place = 0;

	void start() throws Exception {
		// The list is read after setup, once the activity has inflated R.id.lv_list.
		main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		list = (ListView) main.findViewById(R.id.lv_list);
	}

	/** Gives the device a location of its own, far from every other test's, and returns it. */
	String[] locate() {
		// Latitudes go 2, 4, 6 and so on, while the longitude stays 10.0. They are returned as
		// strings to pass straight to TestRig.post and rifOf.
		String[] at = { String.valueOf(++place * 2), "10.0" };
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(at[0]));
		location.setLongitude(10.0);
		// Granting the permission lets GPSTracker read the GPS fix set below instead of catching a
		// SecurityException.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		return at;
	}

	void tap(int id) throws Exception {
		main.findViewById(id).performClick();
		// Idling runs the work the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void until(Callable<Boolean> done) throws Exception {
		TestRig.waitFor(main.getWindow().getDecorView(), done);
	}

	void untilShown(final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return position(text) >= 0;
			}
		});
	}

	String text(int position) {
		return ((com.pridelin.holder.ListData) list.getAdapter().getItem(position)).getRif_text();
	}

	int position(String text) {
		// The adapter is checked on every pass because it can be absent, as after
		// setAdapter(null). Items that are not ListData are skipped. The first matching index is
		// returned, or -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof com.pridelin.holder.ListData && text(i).equals(text))
				return i;
		}
		return -1;
	}

	View row(final String text) throws Exception {
		final View[] found = new View[1];
		TestRig.waitFor(main.getWindow().getDecorView(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A row outside the visible range is scrolled in first, since only visible rows
				// have child views to search.
				if (position(text) > list.getLastVisiblePosition() || position(text) < list.getFirstVisiblePosition())
					list.setSelection(position(text));
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.textView1);
					if (tv != null && tv.getText().toString().equals(text))
						found[0] = list.getChildAt(i);
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void firstLaunchRegistersTheDeviceAndShowsTheHotFeed() throws Exception {
		// Posted by another device, so the row shows in Hot as a fresh rif.
		TestRig.post("poster", "hot one", "", "", "wow-reaction.gif");
		start();
		View row = row("hot one");
		assertEquals("Just now", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
		// A status of -1 for this device means starting the screen already registered it; an
		// offline start still gets 1.
		assertEquals(-1, TestRig.call("user/add_user", "device_id", com.pridelin.util.G.deviceID).getInt("status"));
	}

	@Test
	public void newIsNewestFirstAndLocalShowsOnlyRifsNearTheDevice() throws Exception {
		String[] at = locate();
		// Two rifs sit at the device's spot, and one is half a world away.
		TestRig.post("poster", "near older", at[0], at[1], "sad-reaction.gif");
		TestRig.post("poster", "far away", "-40", "100", "sad-reaction.gif");
		TestRig.post("poster", "near newer", at[0], "10.1", "yes-reaction.gif");
		start();
		tap(R.id.button32);
		untilShown("far away");
		// New lists all three, with the later post higher.
		assertTrue(position("near newer") < position("near older"));

		tap(R.id.button33);
		untilShown("near older");
		assertTrue(position("near newer") >= 0);
		// Local keeps only the rifs near the device.
		assertTrue(position("far away") < 0);

		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Clearing the adapter makes untilShown wait for the list the month tab fills; tab index 2
		// sets G.time to "month".
		list.setAdapter(null);
		untilShown("near newer");
		assertEquals("month", G.time);
	}

	@Test
	public void localWithLocationOffOffersTheLocationSettings() throws Exception {
		// locate is not called, so there is no last fix and Local shows the location prompt.
		start();
		tap(R.id.button33);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void localWithLocationOffCancelledShowsItsOwnEmptyList() throws Exception {
		TestRig.post("poster", "hot row", "", "", "wow-reaction.gif");
		start();
		int[] at = new int[2];
		// The up-vote icon's window position is saved while Hot is showing.
		row("hot row").findViewById(R.id.ivUpVote).getLocationInWindow(at);
		tap(R.id.button33);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A tap at the saved spot after Cancel must land on Local's empty list, not on the old Hot
		// row.
		long t = SystemClock.uptimeMillis();
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(position("hot row") < 0);
		assertEquals(G.notFound, ((TextView) main.findViewById(R.id.tvWhich)).getText().toString());
	}

	@Test
	public void openingARowShowsTheThumbThenTheGif() throws Exception {
		String[] at = locate();
		TestRig.post("poster", "open me", at[0], at[1], "laugh-reaction.gif");
		start();
		tap(R.id.button33);
		final View row = row("open me");
		// The hidden bar shows on the click itself, before any image loads.
		row.findViewById(R.id.llOpenLayout).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.hiddenBar).getVisibility());
		// The test waits until the thumb and the gif have both decoded to real images.
		TestRig.waitFor(main.getWindow().getDecorView(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView thumb = (ImageView) row.findViewById(R.id.ivGifThumb);
				ImageView gif = (ImageView) row.findViewById(R.id.ivInList);
				return thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > 0
						&& gif.getDrawable() != null && gif.getDrawable().getIntrinsicWidth() > 0;
			}
		});
		ViewGroup frame = (ViewGroup) row.findViewById(R.id.ivInList).getParent();
		// The loading view comes earlier in the frame than the gif, so the gif draws over it.
		assertTrue(frame.indexOfChild(row.findViewById(R.id.ivLoading)) < frame.indexOfChild(row.findViewById(R.id.ivInList)));
	}

	View openRow(String text) throws Exception {
		View row = row(text);
		row.findViewById(R.id.llOpenLayout).performClick();
		return row;
	}

	@Test
	public void voteUpCountsOnTheServerAndMovesTheRowAboveTheOneItPassed() throws Exception {
		String[] at = locate();
		TestRig.post("poster", "lower", at[0], at[1], "no-reaction.gif");
		TestRig.post("poster", "upper", at[0], at[1], "no-reaction.gif");
		// One vote each from separate voters makes the two rifs tie at 1, with upper just above
		// lower.
		for (String rif : new String[] { "lower", "upper" })
			TestRig.call("rifs/action", "device_id", "voter-" + rif, "tab_status", "1", "rif_id", idOf(rif, at));
		start();
		tap(R.id.button33);
		untilShown("lower");
		assertEquals(position("upper") + 1, position("lower"));

		// This device's up-vote takes lower to 2, which moves it above upper. The server then
		// reports 2 votes and is_up_vote 1 for this device, and down-vote is disabled.
		row("lower").findViewById(R.id.ivUpVote).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return position("lower") < position("upper");
			}
		});
		assertEquals("2", rifOf("lower", at).getString("total_votes"));
		assertEquals("1", rifOf("lower", at).getString("is_up_vote"));
		assertEquals(false, row("lower").findViewById(R.id.ivDownVote).isEnabled());
	}

	org.json.JSONObject rifOf(String text, String[] at) throws Exception {
		// Asks the server directly, Local when a location is given and New otherwise. Passing
		// G.deviceID makes is_up_vote and is_fav refer to this device. A null return shows the rif
		// is gone.
		org.json.JSONArray rows = TestRig.call("rifs/getrif", "filter_status", at == null ? "new" : "local", "period", "today",
				"device_id", G.deviceID, "limit", "0", "latitude", at == null ? "" : at[0], "longitude", at == null ? "" : at[1])
				.getJSONArray("rif_list");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("rif_text").equals(text))
				return rows.getJSONObject(i);
		}
		return null;
	}

	String idOf(String text, String[] at) throws Exception {
		return rifOf(text, at).getString("rif_id");
	}

	@Test
	public void favouriteOnAndOffToastsTheServersMessage() throws Exception {
		String[] at = locate();
		TestRig.post("poster", "fav me", at[0], at[1], "happy-reaction.gif");
		start();
		tap(R.id.button33);
		final View fav = openRow("fav me").findViewById(R.id.ivFav);
		// The first tap adds the favourite and the second removes it; each toasts the server's
		// message and changes is_fav on the server.
		fav.performClick();
		assertEquals("Added to favorites", TestRig.untilToast(main.getWindow().getDecorView()));
		assertEquals("1", rifOf("fav me", at).getString("is_fav"));

		fav.performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestRig.toast().equals("Removed from favorites");
			}
		});
		assertEquals("0", rifOf("fav me", at).getString("is_fav"));
	}

	@Test
	public void reportsAnothersRifAndDeletesOwnAfterTheConfirmAndFromLocalsCacheToo() throws Exception {
		String[] at = locate();
		// Two rifs are owned by this device and one by another poster.
		TestRig.post(G.deviceID, "mine", at[0], at[1], "angry-reaction.gif");
		TestRig.post("poster", "not mine", at[0], at[1], "angry-reaction.gif");
		TestRig.post(G.deviceID, "far mine", "-40", "100", "angry-reaction.gif");
		start();
		tap(R.id.button33);
		// Reporting another poster's rif toasts at once, with no confirm dialog.
		openRow("not mine").findViewById(R.id.ivRep).performClick();
		assertEquals("Rif Reported!", TestRig.untilToast(main.getWindow().getDecorView()));

		// deleted on New, "mine" is the last row of Local's cache and "far mine" was never in it
		tap(R.id.button32);
		for (final String text : new String[] { "mine", "far mine" }) {
			// On an own rif the same button asks for confirmation first. The wait passes only once
			// the server and the list both lack the rif.
			openRow(text).findViewById(R.id.ivRep).performClick();
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestRig.waitFor(null, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return rifOf(text, null) == null && position(text) < 0;
				}
			});
		}
		// The reported rif is still on the server.
		assertNotNull(rifOf("not mine", at));
		tap(R.id.button33);
		untilShown("not mine");
		assertTrue(position("mine") < 0);
	}

	@Test
	public void shareDownloadsTheGifAndOffersEveryTextTarget() throws Exception {
		String[] at = locate();
		TestRig.post("poster", "share me", at[0], at[1], "wow-reaction.gif");
		// Two text/plain targets are registered, so the chooser must offer both as initial
		// intents.
		for (String app : new String[] { "com.facebook.katana", "org.mail" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app;
			info.activityInfo.name = app + ".Share";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		start();
		tap(R.id.button33);
		// MainActivity is reported as the top task while the share runs.
		ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
		own.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(own));
		openRow("share me").findViewById(R.id.ivShare).performClick();
		final Intent[] chooser = new Intent[1];
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				chooser[0] = shadowOf(main).getNextStartedActivity();
				return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
			}
		});
		Parcelable[] targets = chooser[0].getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(2, targets.length);
		Intent mail = (Intent) targets[1];
		// The shared text is the rif text, two spaces and the hashtag. The stream is the
		// downloaded gif file, and the clipboard holds the same text.
		assertEquals("share me  #RifApp", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new java.io.File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("share me  #RifApp", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The first registered package is made the top task; after two seconds the copy hint toast
		// shows.
		ActivityManager.RunningTaskInfo facebook = new ActivityManager.RunningTaskInfo();
		facebook.topActivity = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(facebook));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(G.msgCopeid, TestRig.toast());
	}

	@Test
	public void pullingNewDownPutsNewerRifsOnTop() throws Exception {
		TestRig.post("poster", "before pull", "", "", "yes-reaction.gif");
		start();
		tap(R.id.button32);
		untilShown("before pull");
		// The wait puts the second post at least a second later, since times are kept to the
		// second.
		Thread.sleep(1100);
		TestRig.post("poster", "after pull", "", "", "yes-reaction.gif");
		long t = SystemClock.uptimeMillis();
		// Down near the top, then move and up further down, makes a pull-down gesture on the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		row("after pull");
		assertEquals(0, position("after pull"));
		assertEquals(1, position("before pull"));
	}

	@Test
	public void scrollingToTheEndOfNewLoadsTheNextPage() throws Exception {
		for (int i = 0; i < 55; i++)
			TestRig.post("poster", "page " + i, "", "", "no-reaction.gif");
		// Five votes put "page 5" first in Hot.
		for (int v = 0; v < 5; v++)
			TestRig.call("rifs/action", "device_id", "voter" + v, "tab_status", "1", "rif_id", idOf("page 5", null));
		start();
		untilShown("page 54");
		list.setSelection(49);
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling Hot to row 49 leaves G.limit at 0, so Hot loads no further page here.
		assertEquals(0, G.limit);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		tap(R.id.button32);
		untilShown("page 54");
		// New shows 50 rifs plus one extra item that is not a rif.
		assertEquals(50, list.getAdapter().getCount() - 1);
		list.setSelection(49);
		// Reaching row 49 loads the next 50, bringing in the oldest post and setting G.limit to
		// 50.
		untilShown("page 0");
		assertEquals(50, G.limit);

		tap(R.id.button31);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 1 && text(0).equals("page 5");
			}
		});
	}

	@Test
	public void offlineShowsTheNoNetworkToastOnceAndCallsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping New only shows the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		tap(R.id.button32);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(G.noNet, TestRig.toast());
		// Status 1 here shows that the offline start never registered the device.
		assertEquals(1, TestRig.call("user/add_user", "device_id", G.deviceID).getInt("status"));
	}

	@Test
	public void aVoteThatOnlyTiesKeepsTheOrderAndADownVoteBelowTheNextResorts() throws Exception {
		String[] at = locate();
		// Low, mid and top get 0, 1 and 2 votes.
		String[][] rifs = { { "low", "0" }, { "mid", "1" }, { "top", "2" } };
		for (String[] rif : rifs) {
			TestRig.post("poster", rif[0], at[0], at[1], "sport-reaction.gif");
			for (int v = 0; v < Integer.parseInt(rif[1]); v++)
				TestRig.call("rifs/action", "device_id", "voter" + v, "tab_status", "1", "rif_id", idOf(rif[0], at));
		}
		start();
		tap(R.id.button33);
		untilShown("low");
		row("low").findViewById(R.id.ivUpVote).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "1".equals(rifOf("low", at).getString("total_votes"));
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Up-voting low only ties it with mid at 1, so low stays right below mid.
		assertEquals(position("mid") + 1, position("low"));

		// Down-voting mid takes it to 0, under low, which then sits right below top.
		row("mid").findViewById(R.id.ivDownVote).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return position("low") < position("mid");
			}
		});
		assertEquals(position("top") + 1, position("low"));
	}
}
