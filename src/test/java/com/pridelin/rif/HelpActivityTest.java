/*
 * Walks the help walkthrough with its Next and Back labels, checking the title of each of the
 * three pages and the visibility of Back. It then checks that pressing Next on the last page
 * starts MainActivity and finishes the help screen.
 */
package com.pridelin.rif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void walkthroughStepsThroughThreePagesAndOpensTheFeed() {
		// setup() drives the activity through create, start and resume, so the views and their
		// click handlers exist.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		TextView title = (TextView) help.findViewById(R.id.tvHelpTextTitle);
		TextView back = (TextView) help.findViewById(R.id.tvHelpTextBack);
		TextView next = (TextView) help.findViewById(R.id.tvHelpTextNext);

		assertEquals("Browse.", title.getText().toString());
		// Back is hidden on the first page and shown on every later page.
		assertEquals(View.GONE, back.getVisibility());

		next.performClick();
		assertEquals("Vote.", title.getText().toString());
		assertEquals(View.VISIBLE, back.getVisibility());

		back.performClick();
		assertEquals("Browse.", title.getText().toString());

		next.performClick();
		next.performClick();
		// On the third page Next reads "Done".
		assertEquals("Build.", title.getText().toString());
		assertEquals("Done", next.getText().toString());

		// Pressing Done opens the feed and finishes the help screen, so Back does not return to
		// it.
		next.performClick();
		Intent started = shadowOf(help).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(true, help.isFinishing());
	}
}
