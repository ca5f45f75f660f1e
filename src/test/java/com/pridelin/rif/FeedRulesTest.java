/*
 * Robolectric tests of rules shared across the feed. The first test checks that the age label on a
 * rif is measured against the server's clock. The second checks that parsing a reply sets the
 * static ApiResult flags. The third checks that API objects built ahead of time each reach their
 * own address when executed later.
 */
package com.pridelin.rif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norratec.api.GetRifAPI;
import com.norratec.api.VoteApi;
import com.norratec.api.WebAPI;
import com.norratec.model.GetRifModel;
import com.norratec.model.VoteModel;
import com.norratec.result.ApiResult;
import com.norratec.result.GetRifResult;
import com.norratec.result.VoteResult;
import com.pridelin.holder.ListData;
import com.pridelin.util.DateLogic;
import com.pridelin.util.G;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	/**
	 * The same pattern formats both the server's current time and each rif's time, so the two
	 * strings can be compared.
	 */
	static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Test
	public void rifAgeFallsInItsBucketOnTheServersClock() {
		// The activity is built only so getRifAge can be called on it.
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		// the server's clock runs an hour ahead of the device's
		long server = System.currentTimeMillis() + 3600 * 1000L;
		// Passing G.ct to DateLogic records the device moment at which this server time arrived.
		G.ct = FORMAT.format(new Date(server));
		DateLogic.setDateLogic(G.ct);
		// Ages are in seconds, each paired with its expected label, and the labels round down to
		// whole units: 90 s gives "1m", 4000 s gives "1h" (4000 / 3600 is about 1.1), and 100 days
		// gives "3 months".
		long[] ages = { 3, 30, 90, 600, 4000, 3 * 3600, 2 * 86400, 15 * 86400, 40 * 86400,
				100 * 86400, 400 * 86400, 800 * 86400 };
		String[] expected = { "Just now", "30s", "1m", "10m", "1h", "3h", "2d", "2w", "1 month",
				"3 months", "1 year", "2 years" };
		for (int i = 0; i < ages.length; i++)
			assertEquals(expected[i], activity.getRifAge(FORMAT.format(new Date(server - ages[i] * 1000))));
		// A time string that cannot be parsed gives "n/a".
		assertEquals("n/a", activity.getRifAge("yesterday"));
	}

	@Test
	public void resultStatusesSetTheSharedFlags() throws Exception {
		// Each parse overwrites the static flags. Status 1 means ok and not a duplicate, -1 means
		// ok and a duplicate, 0 means not ok, and 2 marks a new user.
		new VoteResult(new JSONObject("{\"status\":1,\"message\":\"Voted\"}"));
		assertEquals(true, ApiResult.RESULT_OK);
		assertEquals(false, ApiResult.RESULT_DUPLICATE);
		assertEquals("Voted", ApiResult.MESSAGE);

		new VoteResult(new JSONObject("{\"status\":-1,\"message\":\"Already voted\"}"));
		assertEquals(true, ApiResult.RESULT_OK);
		assertEquals(true, ApiResult.RESULT_DUPLICATE);

		new VoteResult(new JSONObject("{\"status\":0,\"message\":\"Rif not found\"}"));
		assertEquals(false, ApiResult.RESULT_OK);
		assertEquals("Rif not found", ApiResult.MESSAGE);

		new VoteResult(new JSONObject("{\"status\":2,\"message\":\"New\"}"));
		assertEquals(true, ApiResult.IS_NEW_USER);

		// A reply with an empty rif_list and no time field leaves rifs null instead of empty.
		GetRifResult noTime = new GetRifResult(new JSONObject("{\"status\":1,\"message\":\"\",\"rif_list\":[]}"));
		assertNull(noTime.rifs);
	}

	@Test
	public void eachCallGoesToItsOwnAddressWhenAnotherIsBuiltBeforeItRuns() throws Exception {
		TestRig.setUp("rules-" + System.nanoTime());
		TestRig.post(G.deviceID, "built first", "", "", "no-reaction.gif");
		// Both GetRifAPI objects are built before either runs. The one with a far-future cutoff
		// returns no rows, while the other returns the rif just posted.
		WebAPI hot = new GetRifAPI(new GetRifModel("new", "today", "2999-01-01 00:00:00"), true);
		WebAPI all = new GetRifAPI(new GetRifModel("new", "today"), false);
		assertEquals(0, ((GetRifResult) hot.execute()).rifs.size());
		ListData mine = ((GetRifResult) all.execute()).rifs.get(0);
		assertEquals("built first", mine.getRif_text());

		// The delete call is built first, then a vote call is built but never run; executing the
		// delete still produces the server's delete message.
		WebAPI delete = new VoteApi(new VoteModel(G.deviceID, mine.getRif_id()), true);
		new VoteApi(new VoteModel(G.deviceID, "1", mine.getRif_id()));
		delete.execute();
		assertEquals("Rif deleted", ApiResult.MESSAGE);
	}
}
