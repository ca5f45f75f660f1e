/*
 * Robolectric tests for the profile screen, each run under a fresh device id that TestRig.setUp
 * installs after clearing the app's shared lists. Tests seed rifs, votes and favourites straight
 * through TestRig's HTTP calls. open() then clicks the main screen's profile button and builds
 * ProfileActivity from the intent that click started. Helpers find list rows by rif text, switch
 * pager tabs and confirm dialogs, and they poll through TestRig.waitFor, which idles the main
 * looper and draws the window until a condition holds. Assertions check the screen first and then
 * what the server reports.
 */
package com.pridelin.rif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.pridelin.holder.ListData;
import com.pridelin.util.G;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * NATIVE graphics gives decoded and cropped bitmaps real pixels, which the camera test reads back
 * by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {

	String me;
	ProfileActivity profile;
	ListView list;

	@Before
	public void setUp() throws Exception {
		// The nanoTime suffix gives each test its own device id, so its profile starts with none
		// of the rifs or favourites that earlier tests posted.
		me = "profile-" + System.nanoTime();
		TestRig.setUp(me);
	}

	/**
	 * Created on the first open() only and reused by later calls, so a reopened profile is started
	 * from the same main screen.
	 */
	MainActivity main;

	void open() throws Exception {
		if (main == null)
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ivProfileButton).performClick();
		// getNextStartedActivity removes the intent it returns, so a second open() receives only
		// the intent from its own click.
		Intent next = shadowOf(main).getNextStartedActivity();
		profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
		list = (ListView) profile.findViewById(R.id.lv_list);
		// The votes label holding any text, even "0", is taken as the sign that the profile's
		// server data has loaded.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return votes().length() > 0;
			}
		});
	}

	/**
	 * Each pass draws the profile's window, so layout and Ion loads make progress; TestRig gives
	 * up after 300 passes with 100 ms sleeps, about 30 s.
	 */
	void until(Callable<Boolean> done) throws Exception {
		TestRig.waitFor(profile.getWindow().getDecorView(), done);
	}

	String votes() {
		return ((TextView) profile.findViewById(R.id.tvVotes)).getText().toString();
	}

	/**
	 * Returns an adapter index, not a screen index, for the first ListData with this text; returns
	 * -1 when there is no match or no adapter yet.
	 */
	int position(String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListData && ((ListData) item).getRif_text().equals(text))
				return i;
		}
		return -1;
	}

	/**
	 * Waits until the row is an attached child, then converts adapter index to child index; for
	 * example, item 5 with first visible position 3 is child 2. A row scrolled off screen never
	 * passes the wait and times out.
	 */
	View row(final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int p = position(text) - list.getFirstVisiblePosition();
				return p >= 0 && p < list.getChildCount();
			}
		});
		return list.getChildAt(position(text) - list.getFirstVisiblePosition());
	}

	/**
	 * Idling lets the pager's page-change work run before the caller inspects views.
	 */
	void tab(final int tab) throws Exception {
		((android.support.v4.view.ViewPager) profile.findViewById(R.id.ppager)).setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Needs a dialog that is already showing; with none, getLatestDialog returns null and the cast
	 * call throws.
	 */
	void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks the rif up by text in the server's "new" list and returns null when no row matches,
	 * which is how the tests detect a deletion.
	 */
	String rifId(String text) throws Exception {
		org.json.JSONArray rows = TestRig.call("rifs/getrif", "filter_status", "new", "limit", "0")
				.getJSONArray("rif_list");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("rif_text").equals(text))
				return rows.getJSONObject(i).getString("rif_id");
		}
		return null;
	}

	/**
	 * Two rifs, the first upvoted by two other devices, give a total of 2. Upvoting the second
	 * raises it to 3 on screen and then on the server. Deleting the first leaves 1.
	 */
	@Test
	public void showsTotalsAndTabsThenVotesAndDeletesOnMyRifs() throws Exception {
		TestRig.post(me, "my first", "", "", "meme-reaction.gif");
		TestRig.post(me, "my second", "", "", "meme-reaction.gif");
		TestRig.call("rifs/action", "device_id", "fan", "tab_status", "1", "rif_id", rifId("my first"));
		TestRig.call("rifs/action", "device_id", "fan2", "tab_status", "1", "rif_id", rifId("my first"));
		open();
		assertEquals("2", votes());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivDefPick).getVisibility());
		row("my second").findViewById(R.id.ivUpVote).performClick();
		assertEquals("3", votes());
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return TestRig.call("my_profile/profile_view", "device_id", me).getString("up_votes").equals("3");
			}
		});

		// On the user's own rifs the report control deletes the rif, after a confirmation dialog.
		row("my first").findViewById(R.id.ivRep).performClick();
		confirm();
		assertEquals("1", votes());
		// No view is passed, because only server state is polled here and frame() skips a null
		// view.
		TestRig.waitFor(null, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return rifId("my first") == null;
			}
		});

		// Tab 1 lists favourites, and this device has favourited nothing.
		tab(1);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return profile.findViewById(R.id.tvWhich).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("No Rifs found.", ((TextView) profile.findViewById(R.id.tvWhich)).getText().toString());

		profile.findViewById(R.id.ivRightSide).performClick();
		assertTrue(profile.isFinishing());
	}

	/**
	 * The favourites tab holds two rifs by another device. One is deleted on the server before its
	 * upvote is sent, and the test requires only that the progress overlay closes. The other is
	 * reported and then unfavourited. A reopened profile then deletes the user's own rif.
	 */
	@Test
	public void favoritesVoteReportAndUnfavouriteThenAReopenedProfileDeletesOnMyRifs() throws Exception {
		TestRig.post("someone", "liked one", "", "", "movie-reaction.gif");
		TestRig.post("someone", "gone one", "", "", "movie-reaction.gif");
		TestRig.post(me, "my own", "", "", "movie-reaction.gif");
		TestRig.call("rif_detail/get_fav", "fav_device_id", me, "fav_status", "1", "rif_id", rifId("liked one"));
		TestRig.call("rif_detail/get_fav", "fav_device_id", me, "fav_status", "1", "rif_id", rifId("gone one"));
		open();
		tab(1);
		View gone = row("gone one");
		// its poster deletes it before the vote reaches the server
		TestRig.call("rif_detail/del_rif", "device_id", "someone", "rif_id", rifId("gone one"));
		gone.findViewById(R.id.ivUpVote).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the vote request on the deleted rif to end, whatever the server
				// answered.
				return !profile.progressHud.isShowing();
			}
		});
		row("liked one").findViewById(R.id.ivRep).performClick();
		// Reporting another device's rif shows a toast with no confirmation dialog.
		assertEquals("Rif Reported!", TestRig.untilToast(profile.getWindow().getDecorView()));

		row("liked one").findViewById(R.id.ivFav).performClick();
		TestRig.frame(profile.getWindow().getDecorView());
		assertEquals(-1, position("liked one"));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestRig.toast().equals("Removed from favorites");
			}
		});
		// The server's favourites list for this device must now be empty too.
		assertEquals(0, TestRig.call("my_profile/my_fav_rifs", "device_id", me).getJSONArray("rif_list").length());

		// Leaving by back and calling open() again builds a new profile with freshly loaded data
		// from the same main screen.
		profile.onBackPressed();
		open();
		row("my own").findViewById(R.id.ivRep).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper tasks one at a time, up to 20, stopping as soon as the row
		// leaves the adapter; if 20 are not enough, the assertion below fails.
		for (int i = 0; i < 20 && position("my own") >= 0; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(-1, position("my own"));
		TestRig.frame(profile.getWindow().getDecorView());
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return rifId("my own") == null;
			}
		});
	}

	/**
	 * Opens the picture-source dialog from the default picture and clicks a list item; the tests
	 * use 0 for camera capture and 1 for gallery pick.
	 */
	void choose(int item) {
		profile.findViewById(R.id.ivDefPick).performClick();
		ShadowDialog.getLatestDialog();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the crop screen that the profile started and hands its result back. */
	String crop() throws Exception {
		// peek leaves the crop intent queued. The crop activity is only created, and whatever
		// result it set by then is handed back to the profile as its activity result.
		Intent cropIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(eu.janmuller.android.simplecropimage.CropImage.class, cropIntent)
				.create().get();
		shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return shadowOf(crop).getResultIntent().getStringExtra("image-path");
	}

	/**
	 * A gallery picture is cropped square, shown and uploaded. Three reopens follow: with a
	 * directory at the download target the picture stays visible, once that is removed it
	 * downloads under the server's name, and a last reopen still shows it.
	 */
	@Test
	public void aGalleryPictureIsCroppedUploadedAndKeptForTheNextLaunch() throws Exception {
		open();
		choose(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.fromFile(new File("src/main/res/drawable/help2.png").getAbsoluteFile());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		String path = crop();
		Bitmap cropped = BitmapFactory.decodeFile(path);
		assertEquals(cropped.getWidth(), cropped.getHeight());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivProfilePic).getVisibility());
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !TestRig.call("my_profile/profile_view", "device_id", me).getString("Profile_pic").equals("null");
			}
		});
		String name = TestRig.call("my_profile/profile_view", "device_id", me).getString("Profile_pic");

		// a download that can't be written keeps the cropped picture
		File target = G.createRifFile(G.profilePicPath + name, false);
		// A directory at the file's own path cannot be opened for writing, so the download fails.
		target.mkdirs();
		open();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends once Ion has no requests pending for this profile, meaning the
				// failed download is over.
				return Ion.getDefault(profile).getPendingRequestCount(profile) == 0;
			}
		});
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivProfilePic).getVisibility());
		// Removing the directory lets the next open() write the download.
		target.delete();
		open();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Index 1 is compared with the server's picture name, and index 0 is read as a
				// local file that must be nonempty.
				return profile.getUserProfilePic()[1].equals(name);
			}
		});
		assertTrue(new File(profile.getUserProfilePic()[0]).length() > 0);
		open();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivProfilePic).getVisibility());
	}

	@Test
	public void aCameraPictureIsTurnedUprightThenCropped() throws Exception {
		open();
		choose(0);
		Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent carries an output URI, and the test writes a JPEG to it through the
		// content resolver.
		java.io.OutputStream shot = profile.getContentResolver().openOutputStream(output);
		shot.write(Files.readAllBytes(Paths.get("src/test/resources/camera.jpg")));
		shot.close();
		// The result intent is null, so the app must read the shot from the output URI it
		// supplied.
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
		Bitmap cropped = BitmapFactory.decodeFile(crop());
		assertEquals(40, cropped.getWidth());
		assertEquals(40, cropped.getHeight());
		// the shot's left half (red) is its top once it is upright
		assertTrue(Color.red(cropped.getPixel(20, 5)) > 200);
		assertTrue(Color.blue(cropped.getPixel(20, 35)) > 200);
	}
}
