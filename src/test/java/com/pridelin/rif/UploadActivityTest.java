/*
 * Robolectric tests for the upload screen, reached the way a user would: setUp clicks the main
 * screen's upload button, stops main, and builds UploadActivity from the started intent. Tests
 * pick a gif by category, by typed search or from the gallery. They submit it with a description,
 * restart main, and wait for New to list the post first. Others cover a refused non-gif, an empty
 * description, a failed download, back navigation through the screen's levels, and the
 * abusive-word check.
 */
package com.pridelin.rif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.pridelin.holder.New;
import com.pridelin.util.AbusingWords;
import com.pridelin.util.G;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UploadActivityTest {

	/**
	 * Kept so that submit() can restart and resume main once the upload screen finishes.
	 */
	ActivityController<MainActivity> mainController;
	UploadActivity upload;

	@Before
	public void setUp() throws Exception {
		TestRig.setUp("uploader-" + System.nanoTime());
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		mainController.get().findViewById(R.id.ivUpload).performClick();
		Intent next = shadowOf(mainController.get()).getNextStartedActivity();
		// Main goes to the background while the upload screen is in front, which is the state
		// restart() expects later.
		mainController.pause().stop();
		upload = Robolectric.buildActivity(UploadActivity.class, next).setup().get();
	}

	void until(Activity activity, Callable<Boolean> done) throws Exception {
		TestRig.waitFor(activity.getWindow().getDecorView(), done);
	}

	/** Submits the previewed gif with the description and returns to the feed. */
	void submit(String description) throws Exception {
		((EditText) upload.findViewById(R.id.et_desc)).setText(description);
		upload.findViewById(R.id.btSubmit).performClick();
		// The activity finishing marks the end of the upload; only then is the success toast
		// checked and main brought back.
		until(upload, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return upload.isFinishing();
			}
		});
		assertEquals("Rif posted successfully!", TestRig.toast());
		mainController.restart().resume();
	}

	/**
	 * Polls New.daList, the shared list behind the feed, until its first rif has this text. It
	 * then checks that main shows the NEW area and that the ListView's adapter starts with the
	 * same rif.
	 */
	void untilNewShowsFirst(final String text) throws Exception {
		final MainActivity main = mainController.get();
		until(main, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return New.daList.size() > 0 && New.daList.get(0).getRif_text().equals(text);
			}
		});
		assertEquals(G.NEW, MainActivity.whichArea);
		ListView list = (ListView) main.findViewById(R.id.lv_list);
		assertEquals(text, ((com.pridelin.holder.ListData) list.getAdapter().getItem(0)).getRif_text());
	}

	/** Waits until the grid's first cell shows its gif and taps it. */
	void tapFirstGif(final StaggeredGridView grid) throws Exception {
		// The first cell can be attached before its image view exists, so both are checked.
		until(upload, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.ivImage) != null;
			}
		});
		grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
	}

	@Test
	public void searchPickAndSubmitPostsTheRifFirstOnNew() throws Exception {
		final ListView cats = (ListView) upload.findViewById(R.id.lv_cats);
		final StaggeredGridView grid = (StaggeredGridView) upload.findViewById(R.id.stgv);
		cats.performItemClick(null, 18, 18);
		// The grid counts as loaded once it has an adapter and more than one child.
		until(upload, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && grid.getChildCount() > 1;
			}
		});
		assertEquals(View.GONE, cats.getVisibility());
		// Each poll drags the grid upward from y=300 to 0 in 20-pixel steps so it pages in more
		// results. Polling ends past 25 gifs, and the count must then equal the number of files in
		// stubs/gifs.
		until(upload, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				long t = SystemClock.uptimeMillis();
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
				for (int y = 280; y > 0; y -= 20)
					grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 0, 0));
				return upload.mAdapter.getCount() > 25;
			}
		});
		assertEquals(new File("stubs/gifs").list().length, upload.mAdapter.getCount());
		// Scrolling back to the start attaches the first cell again before it is tapped.
		grid.setSelection(0);
		tapFirstGif(grid);
		assertEquals(View.VISIBLE, upload.findViewById(R.id.llSubmit).getVisibility());
		submit("so true");
		untilNewShowsFirst("so true");
	}

	@Test
	public void aTypedSearchShowsItsFewMatchesAndAFailedDownloadReturnsToThem() throws Exception {
		final StaggeredGridView grid = (StaggeredGridView) upload.findViewById(R.id.stgv);
		((EditText) upload.findViewById(R.id.et_search)).setText("happy");
		upload.findViewById(R.id.tv_search).performClick();
		until(upload, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Stops on either results or a toast, so a search that fails ends without a
				// timeout; the count assertion then tells the two outcomes apart.
				return upload.mAdapter.getCount() > 0 || ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(1, upload.mAdapter.getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());

		// the gif's download target can't be written
		G.createRifFile(TestRig.server + "gifs/happy-reaction.gif", false).mkdirs();
		tapFirstGif(grid);
		((EditText) upload.findViewById(R.id.et_desc)).setText("so happy");
		upload.findViewById(R.id.btSubmit).performClick();
		assertEquals("Image upload failed. Please try again later ..", TestRig.untilToast(upload.getWindow().getDecorView()));
		assertEquals(View.GONE, upload.findViewById(R.id.llSubmit).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	/** Taps the gallery control and hands back the file as the picked image. */
	void pick(int control, String file) {
		upload.findViewById(control).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		Uri image = Uri.fromFile(new File(file).getAbsoluteFile());
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aGalleryGifPostsTheSameWay() throws Exception {
		pick(R.id.ivUpload, "stubs/gifs/gaming-reaction.gif");
		assertEquals(View.VISIBLE, upload.findViewById(R.id.llSubmit).getVisibility());
		submit("from my phone");
		untilNewShowsFirst("from my phone");
	}

	@Test
	public void anEmptyDescriptionOrANonGifIsRefused() throws Exception {
		pick(R.id.tv_upload, "src/main/res/drawable/help1.png");
		assertEquals("Please select gif image only.", TestRig.toast());
		assertEquals(View.GONE, upload.findViewById(R.id.llSubmit).getVisibility());

		UploadActivity.showSubmitDialog(new File("stubs/gifs/tv-reaction.gif").getAbsolutePath(), false);
		upload.findViewById(R.id.btSubmit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(false, upload.isFinishing());
	}

	@Test
	public void abusiveWordsMarkTheTextUnsafe() {
		assertEquals("1", AbusingWords.isSafe("what a day"));
		assertEquals("0", AbusingWords.isSafe("I HATE mondays"));
		assertEquals("1", AbusingWords.isSafe("whatever"));
	}

	@Test
	public void typedSearchFillsTheGridOrSaysNoGifsAndBackStepsOutToTheFeed() throws Exception {
		final ListView cats = (ListView) upload.findViewById(R.id.lv_cats);
		final StaggeredGridView grid = (StaggeredGridView) upload.findViewById(R.id.stgv);
		EditText search = (EditText) upload.findViewById(R.id.et_search);
		search.setText("unicorn");
		upload.findViewById(R.id.tv_search).performClick();
		assertEquals("No Gifs found", TestRig.untilToast(upload.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, cats.getVisibility());

		search.setText("reaction");
		upload.findViewById(R.id.tv_search).performClick();
		until(upload, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null
						&& grid.getChildCount() > 1;
			}
		});
		grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
		upload.findViewById(R.id.btCancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, upload.findViewById(R.id.llSubmit).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());

		grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
		upload.onBackPressed();
		assertEquals(View.VISIBLE, grid.getVisibility());
		upload.onBackPressed();
		assertEquals(View.VISIBLE, cats.getVisibility());
		upload.onBackPressed();
		assertTrue(upload.isFinishing());
	}
}
