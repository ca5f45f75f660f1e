/*
 * Shows a pull-to-refresh list of rifs picked by an area segment (hot, new or local) and a time
 * tab (today, week or month), fetches them through API tasks and draws each row with the nested
 * adapter. The selection lives in static fields, and getDaList/setDaList plus the last-open
 * accessors send each read and write to a different backing list for each combination, so
 * whichArea and whichTime must be set before any of them is called. setInfo resets paging state
 * and calls getRifs, which reuses cached rows or fetches; fetch callbacks feed fillList, which
 * drops deleted ids, rebuilds the adapter and restores the scroll position saved by getLVAbsPos.
 * Scrolling near the end calls fetchMoreRifs, a pull calls onRefresh, and row buttons vote,
 * favourite, share, report or delete, where a vote can re-sort the list and reselect the voted
 * row.
 */
package com.pridelin.rif;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.viewpagerindicator.TabPageIndicator;
import com.pridelin.holder.ListData;
import com.pridelin.holder.Month;
import com.pridelin.holder.New;
import com.pridelin.holder.RifTimeAdapter;
import com.pridelin.holder.Today;
import com.pridelin.holder.Week;
import com.pridelin.util.G;
import com.pridelin.util.ListUtils;
import com.pridelin.util.ProgressHUD;
import com.norratec.api.ApiCallBack;
import com.norratec.api.GetProfileApi;
import com.norratec.api.GetRifAPI;
import com.norratec.api.VoteApi;
import com.norratec.model.GetProfileModel;
import com.norratec.model.GetRifModel;
import com.norratec.model.VoteModel;
import com.norratec.result.ApiResult;
import com.norratec.result.GetRifResult;

import eu.erikw.PullToRefreshListView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for pager page changes, which pick the time, segmented radio
 * changes, which pick the area, list scrolling, which drives paging, and pull-to-refresh.
 */
public class MainActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener,
		AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener {

	SegmentedGroup seg;
	/**
	 * Static, so the selection is shared with the adapter's click handlers and keeps its value
	 * across instances in the same process; onCreate resets both through defaultStaticVars.
	 */
	public static int whichTime = 0;
	public static int whichArea = 0;
	ViewPager pager;
	TabPageIndicator indicator;

	TextView tvInfo;

	PullToRefreshListView lvList;
	ImageView ivUpload;
	ImageView ivProfileButton;

	/**
	 * previousTotal, vtHold and loading are the infinite-scroll counters read by onScroll; setInfo
	 * resets all three whenever the area or time changes.
	 */
	int previousTotal = 0;
	int vtHold = 0;
	/**
	 * Counts segment changes; onCheckedChanged calls setInfo only from the second change on, so
	 * the initial check made in findAllViews (count 1) starts no fetch.
	 */
	int allowRifLoading = 0;
	int setInfoCallCounter = 0;

	/**
	 * Set from the "open" intent extra or from G.UploadedNowShowNOW; while true, setInfo only runs
	 * for the New area, and the fetchRifs callbacks clear it and dismiss rifSubmitted.
	 */
	boolean comingFromUpload = false;
	/**
	 * Stays true until onScroll sees the item count grow past previousTotal, which keeps a second
	 * page request from starting before the first one has landed.
	 */
	boolean loading = true;

	public static final String[] CONTENT = new String[] { "Today", "Week", "Month" };

	/**
	 * Backing list for the Hot area, and for any area value other than Local and New, as chosen in
	 * getDaList.
	 */
	ArrayList<ListData> daList = new ArrayList<ListData>();

	LinearLayout llListContainer;
	/**
	 * Progress HUD shown in onResume after an upload; the fetchRifs callback dismisses it once the
	 * new list has arrived.
	 */
	ProgressHUD rifSubmitted = null;
	/**
	 * Keeps onScroll from starting another page fetch until the callback of fetchMoreRifs has
	 * appended its rows.
	 */
	public boolean isStillLoading = false;
	/**
	 * Set by voteUpDown so the next fillList keeps the list container visible and skips restoring
	 * the saved scroll position; fillList then clears it.
	 */
	public boolean isVoted = false;
	/**
	 * Lets the very first fillList set an adapter even on an empty list instead of showing the
	 * not-found text.
	 */
	public boolean isTheAppLaunchFirstTime = true;
	/**
	 * Set when a Hot list is filled or pulled, cleared when the posted runnable in
	 * selectPositionInListview finishes.
	 */
	public boolean isHotGotPulled = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_AppCompat_Light);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_view);
		getAndroidDeviceID();
		defaultStaticVars();
		isAppInstalled();
		isComingFromUpload();
		findAllViews();
		setListeners();
		if (G.isAppLaunchedFirstTime) {
			addUserToRif();
		}
		// Checking button32 sets the area to New through onCheckedChanged, but that path skips
		// setInfo while comingFromUpload is true, so setInfo is called here directly.
		if (comingFromUpload) {
			seg.check(R.id.button32);
			setInfo();
		}

	}

	private void defaultStaticVars() {
		// Static fields keep values from earlier instances, so each creation starts again from Hot
		// and Today.
		whichArea = G.HOT;
		whichTime = G.TODAY;
	}

	/**
	 * An "open" extra equal to "new", ignoring case, selects the New area and marks the launch as
	 * coming from an upload.
	 */
	private void isComingFromUpload() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("open").equalsIgnoreCase("new")) {
				comingFromUpload = true;
				whichArea = G.NEW;
				G.area = "new";
			}
		}
	}

	/**
	 * Sends a profile request only when the network is available; its result is ignored by the
	 * empty callback.
	 */
	private void addUserToRif() {

		if (checkNet()) {
			GetProfileModel mModel = new GetProfileModel();
			GetProfileApi mApi = new GetProfileApi(mModel, true);
			runApiTask(mApi, "Loading", this, new ApiCallBack() {

				@Override
				public void runApiCallBack(ApiResult result) {

				}
			}, false);
		}

	}

	private void setListeners() {
		indicator.setOnPageChangeListener(this);
		lvList.setOnScrollListener(this);
		intiatePullToRefresh();
		ivUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, UploadActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.hold);
			}
		});

		ivProfileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, ProfileActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.hold);
			}
		});

	}

	/**
	 * Binds the time pager to the tab indicator, adds a footer and attaches the segment listener
	 * before the first check, so that check passes through onCheckedChanged.
	 */
	private void findAllViews() {
		llListContainer = (LinearLayout) findViewById(R.id.llListContainer);
		tvInfo = (TextView) findViewById(R.id.tvWhich);
		ivUpload = (ImageView) findViewById(R.id.ivUpload);
		ivProfileButton = (ImageView) findViewById(R.id.ivProfileButton);

		FragmentPagerAdapter adapter = new RifTimeAdapter(
				getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		lvList = (PullToRefreshListView) findViewById(R.id.lv_list);

		View padding = new View(this);
		// An 8-pixel footer view that keeps space under the last row.
		padding.setMinimumHeight(8);
		lvList.addFooterView(padding);
		seg = (SegmentedGroup) findViewById(R.id.segmented3);

		seg.setOnCheckedChangeListener(this);
		seg.check(R.id.button31);
	}

	/**
	 * Scrolling is locked while a refresh runs, and pulls are delivered to onRefresh on this
	 * activity.
	 */
	public void intiatePullToRefresh() {
		lvList.setLockScrollWhileRefreshing(true);
		lvList.setOnRefreshListener(this);
		registerForContextMenu(lvList);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain and loss, not only when the activity first appears.
		getLatLong(false);
	}

	/**
	 * Builds a map from each row index to its parsed vote total, takes the entries in the order
	 * getSortedMap gives, and rebuilds the list from those indices before redrawing; for totals 3,
	 * 7, 5 returned as (1,7),(2,5),(0,3) the new list holds rows 1, 2, 0. A total that is not a
	 * number makes parseInt throw.
	 */
	public void sortArrayByVotes() {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i = 0; i < getDaList().size(); i++) {
			int totalVotes = Integer
					.parseInt(getDaList().get(i).getTotal_votes());
			map.put(i, totalVotes);
		}

		ArrayList<ListData> sorted = new ArrayList<ListData>();

		List<Map.Entry<Integer, Integer>> nmap = getSortedMap(map);

		for (Map.Entry<Integer, Integer> entry : nmap) {
			sorted.add(getDaList().get(entry.getKey()));

		}
		setDaList(sorted);

		fillList(null, false, false);
	}

	/**
	 * After an upload the list is always fetched without a progress dialog; otherwise a non-empty
	 * cached list is reused only for Local and New (needCall false), and Hot is always fetched
	 * with progress.
	 */
	private void getRifs(String time, String period) {
		if (checkNet()) {
			if (comingFromUpload) {
				fetchRifs(time, period, false);
			} else if (getDaList().size() > 0 && !needCall()) {
				fillList(null, false, false);
			} else {
				fetchRifs(time, period, true);
			}

		}

	}

	/**
	 * Picks the list for the current selection: Local uses the Today, Week or Month list for its
	 * time, New uses one list for every time, and everything else uses this activity's own daList;
	 * for example Local with Week returns Week.daList.
	 */
	public ArrayList<ListData> getDaList() {
		return whichArea == G.LOCAL && whichTime == G.TODAY ? Today.daList
				: whichArea == G.LOCAL && whichTime == G.WEEK ? Week.daList
						: whichArea == G.LOCAL && whichTime == G.MONTH ? Month.daList
								: whichArea == G.NEW ? New.daList : daList;
	}

	/**
	 * True only for areas other than Local and New, that is the Hot feed, which getRifs never
	 * serves from cache.
	 */
	public boolean needCall() {
		return (whichArea != G.LOCAL && whichArea != G.NEW);

	}

	/**
	 * Mirrors getDaList, so a list stored here is the one the same selection reads back.
	 */
	public void setDaList(ArrayList<ListData> list) {
		if (whichArea == G.LOCAL && whichTime == G.TODAY)
			Today.daList = list;
		else if (whichArea == G.LOCAL && whichTime == G.WEEK)
			Week.daList = list;
		else if (whichArea == G.LOCAL && whichTime == G.MONTH)
			Month.daList = list;
		else if (whichArea == G.NEW)
			New.daList = list;
		else
			daList = list;
	}

	/**
	 * Unlike the lists, New and Hot share one slot here, G.lastOpenPos.
	 */
	public int getLastOpenPos() {
		return whichArea == G.LOCAL && whichTime == G.TODAY ? Today.lastOpenPos
				: whichArea == G.LOCAL && whichTime == G.WEEK ? Week.lastOpenPos
						: whichArea == G.LOCAL && whichTime == G.MONTH ? Month.lastOpenPos
								: G.lastOpenPos;
	}

	public void setLastOpenPos(int pos) {
		if (whichArea == G.LOCAL && whichTime == G.TODAY)
			Today.lastOpenPos = pos;
		else if (whichArea == G.LOCAL && whichTime == G.WEEK)
			Week.lastOpenPos = pos;
		else if (whichArea == G.LOCAL && whichTime == G.MONTH)
			Month.lastOpenPos = pos;
		else
			G.lastOpenPos = pos;
	}

	public boolean isLastOpen() {
		return whichArea == G.LOCAL && whichTime == G.TODAY ? Today.lastOpen
				: whichArea == G.LOCAL && whichTime == G.WEEK ? Week.lastOpen
						: whichArea == G.LOCAL && whichTime == G.MONTH ? Month.lastOpen
								: G.lastOpen;
	}

	public void setLastOpen(boolean val) {
		if (whichArea == G.LOCAL && whichTime == G.TODAY)
			Today.lastOpen = val;
		else if (whichArea == G.LOCAL && whichTime == G.WEEK)
			Week.lastOpen = val;
		else if (whichArea == G.LOCAL && whichTime == G.MONTH)
			Month.lastOpen = val;
		else
			G.lastOpen = val;
	}

	/**
	 * Both branches clear the current list before calling fillList, because fillList only adds new
	 * rows when the list is empty or when loading more. The callbacks call getDaList when the
	 * reply arrives, so if the selection changed meanwhile the rows go into the newly selected
	 * list. The New request also passes G.ct to the model.
	 */
	private void fetchRifs(String time, String period, boolean showprog) {
		if (checkNet()) {
			if (whichArea == G.NEW) {

				GetRifModel mModel = new GetRifModel(time, period, G.ct);
				GetRifAPI mApi = new GetRifAPI(mModel, false);
				runApiTask(mApi, "Loading", this, new ApiCallBack() {

					@Override
					public void runApiCallBack(ApiResult result) {
						GetRifResult res = (GetRifResult) result;
						getDaList().clear();
						fillList(res.rifs, false, false);
						if (comingFromUpload) {
							comingFromUpload = false;
							if (rifSubmitted != null)
								rifSubmitted.dismiss();
						}

					}
				}, showprog);
			} else {
				GetRifModel mModel = new GetRifModel(time, period);
				GetRifAPI mApi = new GetRifAPI(mModel, false);
				runApiTask(mApi, "Loading", this, new ApiCallBack() {

					@Override
					public void runApiCallBack(ApiResult result) {
						GetRifResult res = (GetRifResult) result;
						getDaList().clear();
						fillList(res.rifs, false, false);
						if (comingFromUpload) {
							comingFromUpload = false;
							if (rifSubmitted != null)
								rifSubmitted.dismiss();
						}

					}
				}, showprog);
			}

		}

	}

	/**
	 * Reads the position saved by getLVAbsPos and posts the work so it runs after the adapter
	 * change has been laid out, then reapplies the position, restores the list height and fades in
	 * the container that fillList hid.
	 */
	public void selectPositionInListview() {
		final int[] pos = ListUtils.getThatPos();
		lvList.requestFocusFromTouch();
		lvList.post(new Runnable() {
			@Override
			public void run() {

				lvList.clearFocus();
				foolProofSel(pos[0], pos[1]);
				lvList.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				llListContainer.setVisibility(View.VISIBLE);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.fadein);
				llListContainer.startAnimation(fadeInAnimation);
				isHotGotPulled = false;

			}

		});

	}

	// Re-applies the selection repeatedly for a short while so later layout
	// passes do not reset the scroll position.
	public void foolProofSel(final int index, final int top) {
		lvList.setSelectionFromTop(index, top);
		// A 1100 ms timer with a 1 ms interval, so the selection is set again on every tick the
		// main looper delivers and once more at the end.
		new CountDownTimer(1100, 1) {

			public void onTick(long millisUntilFinished) {
				lvList.setSelectionFromTop(index, top);
			}

			public void onFinish() {
				lvList.setSelectionFromTop(index, top);
			}
		}.start();

	}

	/**
	 * After an upload, New rows already cached are shown at once and a HUD is displayed while
	 * setInfo fetches the fresh list; checking button32 does not fetch here because
	 * comingFromUpload is already true.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if (G.UploadedNowShowNOW) {

			llListContainer.setVisibility(View.GONE);
			comingFromUpload = true;
			G.UploadedNowShowNOW = false;
			whichArea = G.NEW;
			G.area = "new";

			if (getDaList().size() > 0) {
				lvList.setAdapter(new ListAdapter(this, getDaList()));
				llListContainer.setVisibility(View.VISIBLE);
			}
			rifSubmitted = ProgressHUD.show(this, "", true, false, null);

			seg.check(R.id.button32);
			setInfo();

		} else {
			// A cancelled share uses up its flag and skips exactly one refresh; any other resume
			// redraws the list from memory.
			if (!G.isShareCanceld) {

				refreshList();

			} else {
				G.isShareCanceld = false;

			}

		}

	}

	/**
	 * Same repeated reapplication as the two-argument version, but it only selects the row,
	 * without a pixel offset; voteProcdure uses it after re-sorting.
	 */
	public void foolProofSel(final int pos) {

		lvList.setSelection(pos);
		new CountDownTimer(1100, 1) {

			public void onTick(long millisUntilFinished) {
				lvList.setSelection(pos);
			}

			public void onFinish() {
				lvList.setSelection(pos);
			}
		}.start();

	}

	/**
	 * Used by pulls in the New and Local areas: sends the current area, time and the current time,
	 * then stops the refresh indicator and puts the returned rows on top.
	 */
	private void fetchMoreNewList() {
		if (checkNet()) {
			GetRifModel mModel = new GetRifModel(G.area, G.time,
					ListUtils.getCurruntTime());
			GetRifAPI mApi = new GetRifAPI(mModel, true);
			runApiTask(mApi, "Loading", this, new ApiCallBack() {

				@Override
				public void runApiCallBack(ApiResult result) {
					lvList.onRefreshComplete();
					GetRifResult res = (GetRifResult) result;
					addToNewList(res.rifs);
				}
			}, false);
		}

	}

	/**
	 * Copies the rows into a new list before prepending; a null list changes nothing, and any
	 * exception is swallowed.
	 */
	private void addToNewList(ArrayList<ListData> list) {
		try {
			if (list != null) {
				ArrayList<ListData> mlist = new ArrayList<ListData>();
				for (int i = 0; i < list.size(); i++) {
					mlist.add(list.get(i));
				}
				appendTopDaList(mlist);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Inserts from the last element back to index 0 so the new rows keep their server order above
	 * the old ones: old [a,b] with new [x,y] becomes [y,a,b] and then [x,y,a,b]. No id check is
	 * made, so a row returned again is inserted again. Local is then re-sorted by votes, while New
	 * is redrawn in arrival order.
	 */
	private void appendTopDaList(ArrayList<ListData> mlist) {
		try {
			ArrayList<ListData> list = getDaList();
			for (int i = mlist.size() - 1; i >= 0; i--) {
				list.add(0, mlist.get(i));
			}

			setDaList(list);
			if (whichArea != G.NEW)
				sortArrayByVotes();
			else
				fillList(null, false, false);
		} catch (Exception e) {
		}

	}

	/**
	 * New and Local prepend newer rows; Hot reloads the whole list without a progress dialog,
	 * after onRefresh has set G.limit back to 0.
	 */
	private void refreshRifs() {
		if (checkNet()) {
			if (whichArea == G.NEW || whichArea == G.LOCAL)
				fetchMoreNewList();
			else {
				fetchRifs(G.area, G.time, false);
			}
		}
	}

	/**
	 * Stops the refresh indicator, remembers the first visible row, appends, rebuilds the adapter
	 * and reselects that row; null rifs leave the list as it was.
	 */
	protected void appendToList(ArrayList<ListData> rifs) {

		try {
			lvList.onRefreshComplete();
			int lastPos = lvList.getFirstVisiblePosition();
			if (rifs != null) {
				ArrayList<ListData> newList = getDaList();
				for (int i = 0; i < rifs.size(); i++) {
					ListData rif = rifs.get(i);
					newList.add(rif);
				}
				setDaList(newList);
				lvList.setAdapter(new ListAdapter(this, getDaList()));
				lvSetSel(lastPos);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Posted so the selection is applied after the list has laid out its new adapter.
	 */
	public void lvSetSel(final int p) {
		lvList.requestFocusFromTouch();
		lvList.post(new Runnable() {
			@Override
			public void run() {

				lvList.setSelection(p);
			}

		});

	}

	/**
	 * Saves the scroll position, blocks further page requests and raises G.limit by 50 before
	 * building the request, so after setInfo the first extra page uses 50, the next 100. The
	 * callback appends and then reapplies the saved position for about a second.
	 */
	private void fetchMoreRifs() {
		if (checkNet()) {
			getLVAbsPos();
			isStillLoading = true;
			G.limit += 50;
			GetRifModel mModel = new GetRifModel(G.area, G.time);
			GetRifAPI mApi = new GetRifAPI(mModel, false);
			runApiTask(mApi, "Loading", this, new ApiCallBack() {

				@Override
				public void runApiCallBack(ApiResult result) {
					GetRifResult res = (GetRifResult) result;
					appendToList(res.rifs);
					isStillLoading = false;
					final int[] pos = ListUtils.getThatPos();
					foolProofSel(pos[0], pos[1]);
				}
			}, true);
		}

	}

	/**
	 * Redraws the list for the current selection. With isLoadMore, rows are skipped when the last
	 * returned id equals the current last id, since that page is already shown; an empty page
	 * under isLoadMore throws in that check and the catch leaves the view unchanged. Otherwise new
	 * rows are added only when the list is empty or when loading more, so callers that replace
	 * data must clear first, as fetchRifs does, or pass refresh.
	 */
	public void fillList(ArrayList<ListData> rifs, boolean isLoadMore,
			boolean refresh) {
		try {
			if (checkNet()) {
				lvList.onRefreshComplete();
				if (!isVoted)
					llListContainer.setVisibility(View.INVISIBLE);
				if (rifs != null
						&& isLoadMore
						&& rifs.get(rifs.size() - 1).getRif_id()
								.equalsIgnoreCase(
										getDaList().get(getDaList().size() - 1)
												.getRif_id()))
					;
				else {

					lvList.getFirstVisiblePosition();
					// The list is switched to an empty adapter before its data is changed and
					// filtered.
					lvList.setAdapter(new ListAdapter(this,
							new ArrayList<ListData>()));
					if (refresh)
						getDaList().clear();

					if (getDaList().size() <= 0 || isLoadMore) {
						if (rifs != null) {
							for (int i = 0; i < rifs.size(); i++) {
								ListData rif = rifs.get(i);
								getDaList().add(rif);
							}

						}
					}

					// After a removal the row that moves into index i is checked next.
					for (int i = 0; i < getDaList().size(); i++) {

						for (int j = 0; j < ListUtils.deletedRifs.size(); j++) {
							if (G.toInt(getDaList().get(i).getRif_id()) == ListUtils.deletedRifs
									.get(j)) {
								getDaList().remove(i--);
								break;
							}

						}

					}

					if (whichArea == G.HOT) {
						isHotGotPulled = true;
					}

					// An empty result shows G.notFound, except on the first fill, when an empty
					// adapter is set instead.
					if (getDaList().size() > 0 || isTheAppLaunchFirstTime) {
						tvInfo.setVisibility(View.GONE);
						lvList.setAdapter(new ListAdapter(this, getDaList()));
					} else {
						tvInfo.setVisibility(View.VISIBLE);
						tvInfo.setText(G.notFound);
					}
					isTheAppLaunchFirstTime = false;
					// A refill caused by a vote keeps the current scroll; any other refill
					// restores the saved position.
					if (isVoted) {
						isVoted = false;
					} else
						selectPositionInListview();

					lvList.requestFocus();
				}

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Saves the scroll position first, redraws from the current list without fetching and then
	 * restores it.
	 */
	public void refreshList() {
		getLVAbsPos();
		fillList(null, false, false);

		selectPositionInListview();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * A cancel event ends any touch still going on the list before the tab switch. The page index
	 * becomes whichTime, so pages 0, 1 and 2 must equal the G.TODAY, G.WEEK and G.MONTH values
	 * that setInfo switches on; after an upload the time is left unchanged.
	 */
	@Override
	public void onPageSelected(int position) {
		lvList.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
		preSetInfo();
		if (!comingFromUpload)
			whichTime = position;

		setInfo();
	}

	/**
	 * New hides the time tabs because getDaList uses one New list for every time.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		preSetInfo();
		allowRifLoading++;
		switch (checkedId) {
		case R.id.button31:

			indicator.setVisibility(View.VISIBLE);
			whichArea = G.HOT;

			break;
		case R.id.button32:

			whichArea = G.NEW;
			indicator.setVisibility(View.GONE);

			break;

		case R.id.button33:

			indicator.setVisibility(View.VISIBLE);
			whichArea = G.LOCAL;

			break;

		}

		if (allowRifLoading >= 2 && !comingFromUpload)
			setInfo();

	}

	/**
	 * Saves the scroll position only when the current list has more than five rows; otherwise the
	 * earlier saved position stays.
	 */
	public void preSetInfo() {
		try {
			if (getDaList().size() > 5)
				getLVAbsPos();
		} catch (Exception ex) {
		}
	}

	/**
	 * Saves the first visible index and its top offset inside the padding; a row 12 scrolled 30
	 * pixels up with no padding gives (12, -30), which setSelectionFromTop later restores exactly.
	 */
	public void getLVAbsPos() {
		View v;
		int index = lvList.getFirstVisiblePosition();

		v = lvList.getChildAt(0);
		ListUtils.setThatPos(index, (v == null) ? 0 : v.getTop()
				- lvList.getPaddingTop());
	}

	/**
	 * Returns [time, area] in lower case, for example ["week", "local"], after storing the same
	 * values in G.time and G.area and loading the list. When coming from an upload with an area
	 * other than New, it returns null and does nothing. A whichTime outside the three cases leaves
	 * the time empty.
	 */
	public String[] setInfo() {

		String[] arg = comingFromUpload && whichArea != G.NEW ? null
				: new String[] { "", "" };
		String time = "";
		String type = "";

		switch (whichTime) {
		case G.TODAY:
			time = "Today";
			break;
		case G.WEEK:
			time = "Week";
			break;
		case G.MONTH:
			time = "Month";
			break;
		}

		if ((comingFromUpload && whichArea == G.NEW) || !comingFromUpload) {

			arg[0] = time.toLowerCase();

			switch (whichArea) {
			case G.HOT:
				type += "Hot";
				break;
			case G.NEW:
				type += "New";
				break;
			case G.LOCAL:
				type += "Local";
				break;
			}

			// The infinite-scroll counters and the page limit are reset for the new area and time,
			// so onScroll starts counting again from the first page.
			previousTotal = 0;
			loading = true;
			vtHold = 0;
			G.limit = 0;
			G.area = type.toLowerCase();
			G.time = time.toLowerCase();
			arg[1] = type.toLowerCase();

			tvInfo.setText("");
			if (whichArea == G.LOCAL) {
				// Without a stored latitude the location is requested and the list is redrawn from
				// memory instead of being fetched.
				if (G.clat == "") {
					getLatLong(true);
					fillList(null, false, false);
				} else
					getRifs(type.toLowerCase(), time.toLowerCase());
			} else
				getRifs(type.toLowerCase(), time.toLowerCase());

			setInfoCallCounter++;
		}
		return arg;
	}

	/**
	 * Once loading is false, a fetch starts when the last rows reach the screen: with vtHold 0, 50
	 * items, 8 visible and the first visible at 42, 50 - 8 <= 42 triggers it. Only areas other
	 * than Hot page, only with at least 50 rows, and never while a page is still loading.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (vtHold + firstVisibleItem)
				&& (whichArea != G.HOT && getDaList().size() >= 50 && !isStillLoading)) {

			fetchMoreRifs();
			loading = true;
			lvList.requestFocus();
			lvList.requestFocusFromTouch();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Resets the page limit and saves the scroll position before the refresh, so the rebuilt list
	 * can return to the same place.
	 */
	@Override
	public void onRefresh() {
		if (whichArea == G.HOT)
			isHotGotPulled = true;
		lvList.requestFocus();
		G.limit = 0;
		getLVAbsPos();
		refreshRifs();

	}

	@Override
	protected void onPause() {
		// Clears focus from the focused view when the activity is paused.
		super.onPause();
		View current = getCurrentFocus();
		if (current != null) {
			current.clearFocus();
		}
	}

	/**
	 * Keeps the list it is given rather than a copy, so rows removed in getView also leave the
	 * activity's list when that list came from getDaList.
	 */
	public class ListAdapter extends BaseAdapter {

		ArrayList<ListData> daList;
		/**
		 * Positions opened by tapping in this adapter instance; a new adapter starts empty, while
		 * ListUtils keeps the open ids across rebuilds.
		 */
		ArrayList<Integer> wasItOpen = new ArrayList<Integer>();
		private LayoutInflater mInflater;
		public ListAdapter thisCtx;
		Context ctx;

		public ListAdapter(Context context, ArrayList<ListData> data) {
			daList = data;
			mInflater = LayoutInflater.from(context);
			pkgName = context.getPackageName();
			ctx = context;
			thisCtx = this;

		}

		@Override
		public int getCount() {
			return daList.size();
		}

		@Override
		public Object getItem(int position) {
			return daList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void removeFromWasItOpen(int position) {
			try {
				wasItOpen.remove(new Integer(position));
				// Both calls remove the position by value, so no other row's entry is dropped.
				wasItOpen.remove(Integer.valueOf(position));
			} catch (Exception e) {
			}

		}

		/**
		 * Reuses the ViewHolder stored in the tag, binds the text, age and votes, attaches click
		 * handlers that capture this position and row, and then restores vote, favourite, open and
		 * deleted state from ListUtils. Any exception returns the view as it is.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_row, parent,
							false);
					holder = new ViewHolder();
					convertView.setTag(holder);
					holder.ivPic = (ImageView) convertView
							.findViewById(R.id.ivInList);
					holder.tv = (TextView) convertView
							.findViewById(R.id.textView1);
					holder.tvTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					holder.llLayout = (LinearLayout) convertView
							.findViewById(R.id.hiddenBar);
					holder.ivLoading = (ImageView) convertView
							.findViewById(R.id.ivLoading);
					holder.ivUp = (ImageView) convertView
							.findViewById(R.id.ivUpVote);
					holder.ivDown = (ImageView) convertView
							.findViewById(R.id.ivDownVote);
					holder.ivFav = (ImageView) convertView
							.findViewById(R.id.ivFav);
					holder.tvVotes = (TextView) convertView
							.findViewById(R.id.tvVotes);
					holder.ivReport = (ImageView) convertView
							.findViewById(R.id.ivRep);
					holder.ivShare = (ImageView) convertView
							.findViewById(R.id.ivShare);
					holder.llOpenGifView = (LinearLayout) convertView
							.findViewById(R.id.llOpenLayout);
					holder.ivThumb = (ImageView) convertView
							.findViewById(R.id.ivGifThumb);
					holder.rlContainer = (RelativeLayout) convertView
							.findViewById(R.id.rlContainer);
					holder.ivZeroBull = (ImageView) convertView
							.findViewById(R.id.ivZeroBull);

				} else {
					holder = (ViewHolder) convertView.getTag();

				}

				final ListData job = daList.get(position);
				holder.llLayout.setVisibility(View.GONE);
				holder.tv.setText(job.getRif_text());
				holder.tvTime.setText(getRifAge(job.getRif_time()));
				holder.tvVotes.setText(job.getTotal_votes());
				changeVoteCounts(holder, job.getTotal_votes());

				holder.ivReport.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// On the user's own row, matched by device id, the button deletes after
						// confirmation; on anyone else's row it reports.
						if (G.deviceID.equalsIgnoreCase(job.getDevice_id()
								.trim())) {
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:

										// Removes the row at the captured position and closes its
										// id before asking the server to delete it.
										getDaList().remove(position);
										ListUtils.closeRif(job.getRif_id());
										deleteMyRif(job.getRif_id(), thisCtx);

										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this);
							builder.setMessage(
									"Are you sure you want to delete this Rif?")
									.setPositiveButton("Yes",
											dialogClickListener)
									.setNegativeButton("Cancel",
											dialogClickListener).show();

						} else {
							reportRif(job.getRif_id());
						}
					}
				});

				holder.ivShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						shareTheRif(job.getRif_text(), job.getImage(),
								job.getRif_id());

					}
				});

				holder.ivFav.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String fstatus;

						// The favourite flag and icon are flipped locally before the request is
						// sent, and no callback is given.
						if (job.getIs_fav().trim().equals("1")) {
							job.setIs_fav("0");
							fstatus = "0";
							holder.ivFav.setImageResource(R.drawable.fav);
						} else {

							job.setIs_fav("1");
							fstatus = "1";
							holder.ivFav.setImageResource(R.drawable.fav_sel);
						}

						favUnfavRif(job.getRif_id(), job.getDevice_id(),
								fstatus, null);
					}
				});

				holder.ivUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In Hot and Local the vote is applied to the row at once, with one added
						// to its total and the id stored as the last open position; New rows wait
						// for syncVotes after the reply.
						if (whichArea == G.HOT || whichArea == G.LOCAL) {
							setLastOpenPos(G.toInt(job.getRif_id()));
							getDaList().get(position).setIs_up_vote("1");
							String newTotal = G.getNewTotal(
									job.getTotal_votes(), 1);
							getDaList().get(position).setTotal_votes(newTotal);

						}
						String vCur = getDaList().get(position)
								.getTotal_votes();
						// The total of the row above is passed so voteProcdure can decide whether
						// the row now outranks it; the first row passes an empty string.
						String vPrev = position == 0 ? ""
								: getDaList().get(position - 1)
										.getTotal_votes();
						voteUpDown(job.getRif_id(), "1", job.getTotal_votes(),
								holder, job, vCur, vPrev);

					}
				});
				holder.ivDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (whichArea == G.HOT || whichArea == G.LOCAL) {
							setLastOpenPos(G.toInt(job.getRif_id()));
							getDaList().get(position).setIs_down_vote("1");
							String newTotal = G.getNewTotal(
									job.getTotal_votes(), -1);
							getDaList().get(position).setTotal_votes(newTotal);

						}

						String vCur = getDaList().get(position)
								.getTotal_votes();
						// The total of the row below, or an empty string for the last row, is
						// compared after a down vote.
						String vNext = position < getDaList().size() - 1 ? getDaList()
								.get(position + 1).getTotal_votes() : "";

						voteUpDown(job.getRif_id(), "0", job.getTotal_votes(),
								holder, job, vCur, vNext);

					}
				});

				if (job.getIs_fav().trim().equals("1")) {
					holder.ivFav.setImageResource(R.drawable.fav_sel);
				} else
					holder.ivFav.setImageResource(R.drawable.fav);

				boolean isUp = job.getIs_up_vote().trim()
						.equalsIgnoreCase("1") ? true : false;
				boolean isDown = job.getIs_down_vote().equalsIgnoreCase("1") ? true
						: false;

				holder.ivUp.setImageResource(R.drawable.up_unsel);
				holder.ivDown.setImageResource(R.drawable.down_unsel);

				// Once either vote flag is set both buttons are disabled, so each row takes a
				// single vote.
				if (isUp || isDown) {
					if (isUp)
						holder.ivUp.setImageResource(R.drawable.up_sel);
					if (isDown)
						holder.ivDown.setImageResource(R.drawable.down_sel);
					holder.ivUp.setEnabled(false);
					holder.ivDown.setEnabled(false);

				} else {
					holder.ivUp.setEnabled(true);
					holder.ivDown.setEnabled(true);
				}

				// Recycled views are reset to the collapsed state before deciding whether this row
				// is open.
				holder.ivLoading.setVisibility(View.VISIBLE);
				holder.ivThumb.setVisibility(View.VISIBLE);
				holder.llLayout.setVisibility(View.GONE);
				holder.ivReport.setImageResource(R.drawable.rep);

				try {
					// The row is treated as open when any id in ListUtils.getList maps to this
					// position through getPosByRifId.
					ArrayList<Integer> dar = new ArrayList<Integer>();

					for (int i = 0; i < ListUtils.getList().size(); i++) {
						if (getPosByRifId(getDaList(), ListUtils.getList().get(
								i)) == position)
							dar.add(position);
					}

					if (dar.contains(position)) {
						lvList.isRefreshing();

						holder.llLayout.setVisibility(View.VISIBLE);

						if (G.deviceID.equalsIgnoreCase(job.getDevice_id()
								.trim()))
							holder.ivReport.setImageResource(R.drawable.deleterif);
						else
							holder.ivReport.setImageResource(R.drawable.rep);

						loadThumb(holder.ivPic, holder.ivLoading,
								holder.ivThumb, job);
					} else {
						holder.ivReport.setImageResource(R.drawable.rep);
						holder.ivThumb.setImageBitmap(null);
						holder.ivPic.setImageBitmap(null);

					}
				} catch (Exception ex) {
				}

				// Applies votes recorded in ListUtils.voteHashMap on top of the server values.
				syncVotes(holder, job);

				if (G.shouldRefreshList) {
					syncVotes(holder, job);
					G.shouldRefreshList = false;
				}

				syncFavs(holder, job);

				// A row whose id is in ListUtils.deletedRifs is removed from this adapter's list,
				// and the list is redrawn.
				for (int i = 0; i < ListUtils.deletedRifs.size(); i++) {
					if (G.toInt(job.getRif_id()) == ListUtils.deletedRifs
							.get(i)) {
						daList.remove(position);
						thisCtx.notifyDataSetChanged();

					}
				}

				holder.llOpenGifView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkNet()) {

							if (G.deviceID.equalsIgnoreCase(job.getDevice_id()
									.trim()))

								holder.ivReport
										.setImageResource(R.drawable.deleterif);
							else
								holder.ivReport
										.setImageResource(R.drawable.rep);

							// A tap opens a row that is neither in wasItOpen nor open in
							// ListUtils; otherwise it is removed from wasItOpen. A row reopened
							// from ListUtils after a rebuild is not in wasItOpen, so one tap
							// closes it.
							if (!wasItOpen.contains(position)
									&& !isRifNotAlreadyOpen(position))
								wasItOpen.add(position);

							else
								removeFromWasItOpen(position);

							if (wasItOpen.contains(position)
									&& !lvList.isRefreshing()) {
								// Scrolling to the last row keeps its newly opened bar on screen.
								if (position == getDaList().size() - 1)
									lvSetSel(position);
								ListUtils.openRif(job.getRif_id());
								Animation fadeInAnimation = AnimationUtils
										.loadAnimation(MainActivity.this,
												R.anim.fadein);
								holder.llLayout
										.startAnimation(fadeInAnimation);
								holder.llLayout.setVisibility(View.VISIBLE);
								loadThumb(holder.ivPic, holder.ivLoading,
										holder.ivThumb, job);
								holder.hidden = false;
							} else {
								ListUtils.closeRif(job.getRif_id());
								holder.llLayout.setVisibility(View.GONE);
								holder.hidden = true;
							}

						}
					}
				});
				return convertView;
			} catch (Exception rr) {
				return convertView;
			}

		}

		/**
		 * A total of exactly "0" after trimming shows the zero image instead of the number.
		 */
		public void changeVoteCounts(final ViewHolder holder, String count) {

			if (count.trim().equals("0")) {
				holder.tvVotes.setVisibility(View.GONE);
				holder.ivZeroBull.setVisibility(View.VISIBLE);
			} else {
				holder.ivZeroBull.setVisibility(View.GONE);
				holder.tvVotes.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Finds this row's id in ListUtils.voteHashMap, where 1 means an up vote and any other
		 * value a down vote, and disables both buttons. New rows get no local bump when tapped, so
		 * their shown total is adjusted here: "4" with an up vote shows 5. Hot rows are adjusted
		 * only while G.recountHotVotes is set.
		 */
		public void syncVotes(final ViewHolder holder, ListData job) {

			try {
				int tot = Integer.parseInt(job.getTotal_votes());
				Map<Integer, Integer> map = ListUtils.voteHashMap;
				Iterator entries = map.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry entry = (Map.Entry) entries.next();
					Integer key = (Integer) entry.getKey();
					Integer value = (Integer) entry.getValue();
					if (key == G.toInt(job.getRif_id())) {

						int newTotal = ListUtils.voteHashMap.get(key);
						if (newTotal == 1) {
							holder.ivUp.setEnabled(false);
							holder.ivDown.setEnabled(false);
							holder.ivUp.setImageResource(R.drawable.up_sel);
							if (!(whichArea == G.LOCAL || whichArea == G.HOT)
									|| (whichArea == G.HOT && G.recountHotVotes)) {
								holder.tvVotes.setText(G.getNewTotal(
										job.getTotal_votes(), 1));
								tot++;

							}
						} else {
							holder.ivUp.setEnabled(false);
							holder.ivDown.setEnabled(false);
							holder.ivDown.setImageResource(R.drawable.down_sel);
							if (!(whichArea == G.LOCAL || whichArea == G.HOT)

							|| (whichArea == G.HOT && G.recountHotVotes)) {
								tot--;
								holder.tvVotes.setText(G.getNewTotal(
										job.getTotal_votes(), -1));
							}
						}
						changeVoteCounts(holder, String.valueOf(tot));
					}

				}

				// Cleared at the end of every call, so a set recount flag affects only the next
				// row synced.
				G.recountHotVotes = false;
			} catch (Exception ex) {
			}

		}

		/**
		 * A stored 0 marks the row unfavourited and any other value favourited; the value is
		 * written back to the row so the next toggle starts from it.
		 */
		public void syncFavs(final ViewHolder holder, ListData job) {
			try {
				Map<Integer, Integer> map = ListUtils.favHashMap;
				Iterator entries = map.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry entry = (Map.Entry) entries.next();
					Integer key = (Integer) entry.getKey();
					Integer value = (Integer) entry.getValue();
					if (key == G.toInt(job.getRif_id())) {
						int favStatus = ListUtils.favHashMap.get(key);
						if (String.valueOf(favStatus).equals("0")) {
							holder.ivFav.setImageResource(R.drawable.fav);
							job.setIs_fav("0");
						} else {
							holder.ivFav.setImageResource(R.drawable.fav_sel);
							job.setIs_fav("1");
						}
					}

				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Returns true when some id in ListUtils.getList maps to this position.
		 */
		public boolean isRifNotAlreadyOpen(int position) {
			int pos = 0;
			boolean flag = false;
			for (int i = 0; i < ListUtils.getList().size(); i++) {
				pos = getPosByRifId(getDaList(), ListUtils.getList().get(i));
				if (pos == position) {
					flag = true;
					break;
				}

			}

			return flag;
		}

		/**
		 * Logs the vote event, sets isVoted so the next fillList keeps the scroll, and saves the
		 * position before sending. The reply records the vote in ListUtils before checking the
		 * result; on success New rows are resynced and other areas go through voteProcdure.
		 */
		public void voteUpDown(final String rid, final String vote,
				final String totalVotes, final ViewHolder holder,
				final ListData job, final String vCur, final String vPN) {

			try {
				if (checkNet()) {
					logger.logEvent(G.FB_DoVote);
					Answers.getInstance().logCustom(
							new CustomEvent(G.FB_DoVote));
					isVoted = true;
					VoteModel mModel = new VoteModel(G.deviceID, vote, rid);
					VoteApi mApi = new VoteApi(mModel);
					getLVAbsPos();

					runApiTask(mApi, "Loading", ctx, new ApiCallBack() {

						@Override
						public void runApiCallBack(ApiResult result) {
							ListUtils.voteRif(rid, vote);

							if (result != null && ApiResult.RESULT_OK) {
								if (whichArea == G.NEW) {
									syncVotes(holder, job);

								} else {
									voteProcdure(vote, rid, vCur, vPN, holder);
								}

							}

						}
					}, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * If the row still ranks no higher than its neighbour after an up vote (cur <= the row
		 * above), or no lower after a down vote, only its buttons and total are updated. Otherwise
		 * the list is re-sorted and the voted row reselected: 8 votes below a row with 7 makes it
		 * move up. An empty neighbour, the first or last row, always re-sorts.
		 */
		protected void voteProcdure(String vote, String rid, String vCur,
				String vPN, ViewHolder holder) {
			int cur = G.toInt(vCur);

			changeVoteCounts(holder, vCur);
			if (vPN != "") {
				int prev_next = G.toInt(vPN);
				if (vote.equals("1")) {
					if (cur <= prev_next) {
						holder.ivUp.setEnabled(false);
						holder.ivDown.setEnabled(false);
						holder.ivUp.setImageResource(R.drawable.up_sel);
						holder.tvVotes.setText(String.valueOf(cur));
						return;
					}
				} else {
					if (cur >= prev_next) {
						holder.ivUp.setEnabled(false);
						holder.ivDown.setEnabled(false);
						holder.ivDown.setImageResource(R.drawable.down_sel);
						holder.tvVotes.setText(String.valueOf(cur));
						return;
					}
				}

			}

			sortArrayByVotes();
			final int p = getPosByRifId(getDaList(), G.toInt(rid));
			foolProofSel(p);
			G.lastChildPos = p;

		}

		/**
		 * Caches the row's views; hidden follows whether the open bar was last collapsed by a tap.
		 */
		class ViewHolder {
			ImageView ivPic, ivLoading, ivReport, ivShare, ivZeroBull, ivThumb;
			TextView tv, tvTime, tvVotes;
			LinearLayout llLayout;
			RelativeLayout rlContainer;

			ImageView ivUp, ivDown, ivFav;
			LinearLayout llOpenGifView;
			boolean hidden = true;

		}
	}

}
