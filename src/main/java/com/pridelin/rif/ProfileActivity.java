/*
 * Shows the user's profile screen: the profile picture, the total upvote count, and a two-tab list
 * of rifs. Tab 0 holds the user's own rifs and tab 1 their favourites. onCreate wires the pager,
 * list and picture views, then loads the profile and the first tab through
 * BaseActivity.runApiTask; onPageSelected reloads the list when the tab changes. Both loads end in
 * fillTheList, which copies the rows into daList and installs a fresh ListAdapter whose rows can
 * expand, delete or report, share, favourite and vote. Voting may re-sort daList with
 * sortArrayByVotes and then hold the voted row in view with foolProofSel. Choosing a picture goes
 * from camera or gallery to the crop screen through onActivityResult, all sharing the temp file
 * mFileTemp, and ends in uploadImage.
 */
package com.pridelin.rif;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.viewpagerindicator.TabPageIndicator;
import com.pridelin.holder.ListData;
import com.pridelin.holder.RifProfileTagAdapter;
import com.pridelin.util.G;
import com.pridelin.util.InternalStorageContentProvider;
import com.pridelin.util.ListUtils;
import com.pridelin.util.ProgressHUD;
import com.norratec.api.ApiCallBack;
import com.norratec.api.GetMyRifAPI;
import com.norratec.api.GetProfileApi;
import com.norratec.api.VoteApi;
import com.norratec.model.GetMyRifModel;
import com.norratec.model.GetProfileModel;
import com.norratec.model.VoteModel;
import com.norratec.result.ApiResult;
import com.norratec.result.GetMyRifResult;
import com.norratec.result.GetProfileResult;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ViewPager.OnPageChangeListener so that tab changes reach onPageSelected; the other
 * two page callbacks are left empty.
 */
public class ProfileActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Rows of the tab currently shown. ListAdapter keeps this same list object, so removals made
     * in row handlers change it directly, and fillTheList refills it in place instead of replacing
     * it.
     */
    ArrayList<ListData> daList = new ArrayList<ListData>();
    ListView lvList;
    TabPageIndicator indicator;
    ImageView ivDefPick, ivRightSide;
    /**
     * Replaced by a newly shown HUD on each vote in voteUpDown; the fetch callbacks dismiss it
     * only when they were called with progressBar false.
     */
    ProgressHUD progressHud = null;
    TextView tvNotFound, tvVotes;
    RoundedImageView ivProfilePic;
    boolean profileInfo = false, loaded = false;
    /**
     * Shared scratch file: the camera writes here, a gallery pick is copied here, and the crop
     * screen reads from here. onCreate places it on external storage when that is mounted,
     * otherwise in the app's files directory.
     */
    private File mFileTemp;
    /**
     * Adapter positions of rows the user has expanded by tapping; a second tap removes the
     * position again, so presence in this list means open.
     */
    ArrayList<Integer> wasItOpen = new ArrayList<Integer>();

    private ImageView mImageView;
    /**
     * Static index of the visible tab, 0 for own rifs and 1 for favourites. onPageSelected sets
     * it, and row handlers read it to choose between delete and report and to decide whether
     * unfavouriting removes a row.
     */
    public static int CURRUNT_TAB = 0;
    /**
     * Server name of the profile image last reported by the profile call; uploadImage saves the
     * new local file against this name.
     */
    public static String retrivedImage = "";
    /**
     * Request codes that onActivityResult tells apart, so each one must differ from the others.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in force when the activity builds its
        // window.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.progressHud = new ProgressHUD(this);
        loaded = false;
        // The pager opens on MY RIFS, so the tab starts there too.
        CURRUNT_TAB = 0;
        setContentView(R.layout.profile);

        setAnalytics();

        // Marks the profile screen as active; both exits, the right-side button and back, clear
        // this flag before finishing.
        G.IS_MY_PROFILE_ACTIVITY = true;

        FragmentPagerAdapter adapter = new RifProfileTagAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.ppager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.pindicator);
        indicator.setViewPager(pager);

        // setViewPager makes the indicator the pager's page listener, so tab changes reach this
        // activity through the indicator's own forwarding listener.
        indicator.setOnPageChangeListener(this);

        lvList = (ListView) findViewById(R.id.lv_list);

        // A 6 px view as header and another as footer pad the first and last rows.
        View padding = new View(this);
        padding.setMinimumHeight(6);
        lvList.addHeaderView(padding);
        padding = new View(this);
        padding.setMinimumHeight(6);
        lvList.addFooterView(padding);

        ivProfilePic = (RoundedImageView) findViewById(R.id.ivProfilePic);
        ivDefPick = (ImageView) findViewById(R.id.ivDefPick);
        ivDefPick.setVisibility(View.GONE);
        ivRightSide = (ImageView) findViewById(R.id.ivRightSide);
        ivProfilePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseProfilePic();
            }
        });

        ivDefPick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseProfilePic();
            }
        });

        ivRightSide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                G.IS_MY_PROFILE_ACTIVITY = false;
                goBackToMainActivity();
            }
        });

        tvVotes = (TextView) findViewById(R.id.tvVotes);
        tvNotFound = (TextView) findViewById(R.id.tvWhich);

        // The cached local picture is shown first; fetchProfileInfo may replace it once the server
        // reports its image name.
        onLaunchSetProfilePic();
        fetchProfileInfo();

        // Loads tab 0 with the full progress indicator, in line with CURRUNT_TAB being reset to 0
        // above.
        fetchMyRifs(true);

        String state = Environment.getExternalStorageState();

        /*
         * Try to use external storage if available otherwise try to use
         * internal storage
         */
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // These flags are set for other screens to read later; the hot-vote recount is requested
        // only when the main screen is on the hot area.
        G.shouldRefreshList = true;
        if (MainActivity.whichArea == G.HOT)
            G.recountHotVotes = true;

    }

    /**
     * Does nothing when offline. The callback reads the static fields of GetProfileResult, not the
     * result it is passed, fills the vote total, and hands the image name to getAndSetProfilePic.
     */
    private void fetchProfileInfo() {

        if (checkNet()) {

            GetProfileModel mModel = new GetProfileModel();
            GetProfileApi mApi = new GetProfileApi(mModel);

            /** API implementation */
            BaseActivity.runApiTask(mApi, "Loading", this, new ApiCallBack() {

                @Override
                public void runApiCallBack(ApiResult result) {

                    tvVotes.setText(GetProfileResult.upVotes);
                    getAndSetProfilePic(GetProfileResult.image);

                }
            }, false);
        }
    }

    /**
     * getUserProfilePic returns a pair: the saved local path and the server image name it came
     * from. Only a local file that still exists is shown; otherwise the default picture appears.
     */
    protected void onLaunchSetProfilePic() {

        String[] val = getUserProfilePic();// 0 is abs path, 1 is server path

        File file = new File(val[0]);

        if (file.exists()) {
            // If path is not empty, try to set it
            setProfilePic(val[0], 0);
        } else {

            // File does not exist so put the default one
            setProfilePic("", 1);
        }

    }

    /**
     * Reuses the saved file when its server name matches img, ignoring case, and the file is still
     * on disk. Otherwise, an img that is the text null after trimming, or has length 0 or 1, means
     * no picture, and the default is shown. Any other name is downloaded from G.profilePicPath
     * plus img into a file made by G.createRifFile. When offline, a new name leaves the current
     * picture unchanged.
     */
    protected void getAndSetProfilePic(final String img) {

        // Stored before any branch runs, so a later upload is saved against this name even if the
        // download below fails.
        retrivedImage = img;

        String[] val = getUserProfilePic();// 0 is abs path, 1 is server path

        File file = new File(val[0]);
        if (val[1].equalsIgnoreCase(img) && file.exists()) {
            // If images are the same, just set the saved path image
            setProfilePic(val[0], 0);
        } else {

            if (!(img.trim().equals("null") || img.length() <= 1)) {

                String imagePath = G.profilePicPath + img;

                if (checkNet()) {

                    final File pFile = G.createRifFile(imagePath, false);

                    Ion.with(this).load(imagePath).write(pFile).setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {

                            // A failed download leaves the picture as it is.
                            if (e == null) {
                                // Shown first, then recorded with its server name, so the next
                                // launch and the next matching name reuse this file without
                                // downloading it again.
                                setProfilePic(file.getAbsolutePath(), 0);
                                setUserProfilePic(file.getAbsolutePath(), img);
                            }

                        }
                    });
                }

            } else {

                // Image from server is null
                setProfilePic("", 1);
            }
        }

    }

    // int id: 0 = pic, 1 = default pic
    @SuppressLint("NewApi")
    public void setProfilePic(String absGifPath, int id) {

        // Any id other than 0 shows the default picture and ignores the path. For 0, the file is
        // decoded at full size with no sampling; a path that fails to decode gives a null bitmap
        // and an empty image view.
        if (id == 0) {

            ivProfilePic.setVisibility(View.VISIBLE);
            ivDefPick.setVisibility(View.GONE);
            Bitmap myBitmap = BitmapFactory.decodeFile(absGifPath);
            ivProfilePic.setImageBitmap(myBitmap);
            ivProfilePic.setScaleType(ImageView.ScaleType.FIT_XY);
            ivProfilePic.setMinimumWidth(120);
            ivProfilePic.setMinimumHeight(120);

        } else {
            // The default picture is shown through the separate ivDefPick view; ivProfilePic is
            // given the default drawable as well, but it is hidden.
            ivProfilePic.setImageResource(R.drawable.def_profile_pic);
            ivProfilePic.setVisibility(View.GONE);
            ivDefPick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the cropped file at once, before the upload finishes. The file is recorded as the
     * saved picture only when the multipart request returns without error, so after a failed
     * upload the screen shows the new image while the saved path stays the old one. When offline,
     * no request is sent.
     */
    public void uploadImage(final String absGifPath) {

        if (checkNet()) {

            setProfilePic(absGifPath, 0);

            // The multipart form carries apikey, device_id, and the image file under
            // profile_photo; the reply is parsed as JSON, but only the error value is checked.
            Ion.with(this).load(G.uploadProfilePic).setMultipartParameter("apikey", "YOUR_API_KEY").setMultipartParameter("device_id", G.deviceID)
                    .setMultipartFile("profile_photo", new File(absGifPath)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            // Set profile pic on success
                            if (e == null) {

                                // Set new pic
                                setUserProfilePic(absGifPath, retrivedImage);

                            }
                        }
                    });

        }
    }

    /**
     * Moves the profile vote total in tvVotes by delta; for example, text 12 with delta -3 becomes
     * 9. Empty text is left alone, and text that is not a whole number makes parseInt throw.
     */
    private void changeUpvoteCount(int delta) {
        String total = tvVotes.getText().toString().trim();

        if (total.length() > 0) {

            int upvotes = Integer.parseInt(total);
            upvotes += delta;
            tvVotes.setText("" + upvotes);
        }

    }

    // set absolute pos functions go here
    public int getMPLastOpenPos() {
        // Tab 0 keeps its last open row position in G.MPlastOpenPos1 and any other tab in
        // G.MPlastOpenPos2; setMPLastOpenPos writes the same slot this method reads.
        return (CURRUNT_TAB == 0) ? G.MPlastOpenPos1 : G.MPlastOpenPos2;
    }

    public boolean getMPLastOpen() {
        // The open flag picks its slot differently from the position: tab 1 uses G.MPlastOpen1 and
        // any other tab G.MPlastOpen2, matching setMPLastOpen.
        return (CURRUNT_TAB == 1) ? G.MPlastOpen1 : G.MPlastOpen2;
    }

    // Sets the last open position
    public void setMPLastOpenPos(int pos) {
        if (CURRUNT_TAB == 0)
            G.MPlastOpenPos1 = pos;
        else
            G.MPlastOpenPos2 = pos;
    }

    public void setMPLastOpen(boolean open) {
        if (CURRUNT_TAB == 1)
            G.MPlastOpen1 = open;
        else
            G.MPlastOpen2 = open;
    }

    /**
     * Items are matched by index: 0 starts the camera, 1 the gallery, and 2 just closes the
     * dialog. Results from the first two come back in onActivityResult.
     */
    protected void chooseProfilePic() {

        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    takePicture();

                } else if (which == 1) {
                    openGallery();

                } else if (which == 2) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Loads the user's own rifs for tab 0. progressBar is passed on to runApiTask; when it is
     * false, the callback dismisses progressHud itself. A null rifs list shows the not-found text
     * and skips fillTheList, so daList keeps whatever rows it held.
     */
    private void fetchMyRifs(final boolean progressBar) {

        if (checkNet()) {

            GetMyRifModel mModel = new GetMyRifModel();
            GetMyRifAPI mApi = new GetMyRifAPI(mModel);

            /** API implementation */
            BaseActivity.runApiTask(mApi, "Loading", this, new ApiCallBack() {

                @Override
                public void runApiCallBack(ApiResult result) {

                    if (!progressBar)
                        progressHud.dismiss();

                    GetMyRifResult res = (GetMyRifResult) result;

                    if (res.rifs != null) {
                        tvNotFound.setVisibility(View.GONE);
                        fillTheList(res.rifs);
                    } else {
                        tvNotFound.setVisibility(View.VISIBLE);
                        tvNotFound.setText(G.notFound);
                    }
                }
            }, progressBar);
        }
    }

    /**
     * Same flow as fetchMyRifs, differing only in the second constructor argument, true, passed to
     * GetMyRifAPI; onPageSelected uses it for tab 1.
     */
    private void fetchMyFavs(final boolean progressBar) {

        if (checkNet()) {

            GetMyRifModel mModel = new GetMyRifModel();
            GetMyRifAPI mApi = new GetMyRifAPI(mModel, true);

            /** API implementation */
            BaseActivity.runApiTask(mApi, "Loading", this, new ApiCallBack() {

                @Override
                public void runApiCallBack(ApiResult result) {

                    if (!progressBar)
                        progressHud.dismiss();

                    GetMyRifResult res = (GetMyRifResult) result;

                    if (res.rifs != null) {
                        tvNotFound.setVisibility(View.GONE);
                        fillTheList(res.rifs);
                    } else {
                        tvNotFound.setVisibility(View.VISIBLE);
                        tvNotFound.setText(G.notFound);
                    }

                }
            }, progressBar);
        }
    }

    /**
     * Copies rifs into daList instead of keeping the caller's list, then installs a new
     * ListAdapter, which rebinds every row. An empty result shows the not-found text.
     */
    protected void fillTheList(ArrayList<ListData> rifs) {

        // Cleared first. Both callers in this file pass a separate list (the API result or the
        // sorted copy), so clearing never empties the source before it is copied.
        daList.clear();

        for (int i = 0; i < rifs.size(); i++) {

            daList.add(rifs.get(i));
        }

        lvList.setAdapter(new ListAdapter(this, daList));

        if (daList.size() <= 0) {
            tvNotFound.setVisibility(View.VISIBLE);
            tvNotFound.setText(G.notFound);
        } else {
            tvNotFound.setVisibility(View.GONE);

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Row adapter over the list it is given, which in this file is always the activity's daList.
     * Handlers in getView edit that list and refresh through thisContext.
     */
    public class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        ArrayList<ListData> daList;
        Context ctx;
        /**
         * Reference to this adapter for the anonymous listeners, where this would mean the
         * listener itself.
         */
        ListAdapter thisContext;

        public ListAdapter(Context context, ArrayList<ListData> data) {

            daList = data;

            mInflater = LayoutInflater.from(context);

            pkgName = context.getPackageName();

            ctx = context;

            thisContext = this;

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
            // Row ids are positions, so they shift whenever rows are removed or re-sorted.
            return position;
        }

        /**
         * Binds a row and rebuilds all its click listeners on every call, each one capturing this
         * call's position and row. A row is drawn expanded when its rif id is in
         * ListUtils.getList(); wasItOpen only decides what the next tap does.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Child views are looked up once per inflated row and kept in the ViewHolder tag;
            // recycled rows reuse them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_row, parent, false);

                holder = new ViewHolder();

                convertView.setTag(holder);

                holder.ivPic = (ImageView) convertView.findViewById(R.id.ivInList);
                holder.tv = (TextView) convertView.findViewById(R.id.textView1);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

                holder.llLayout = (LinearLayout) convertView.findViewById(R.id.hiddenBar);

                holder.ivLoading = (ImageView) convertView.findViewById(R.id.ivLoading);

                holder.ivUp = (ImageView) convertView.findViewById(R.id.ivUpVote);
                holder.ivDown = (ImageView) convertView.findViewById(R.id.ivDownVote);
                holder.ivFav = (ImageView) convertView.findViewById(R.id.ivFav);
                holder.tvVotes = (TextView) convertView.findViewById(R.id.tvVotes);

                holder.ivReport = (ImageView) convertView.findViewById(R.id.ivRep);
                holder.ivShare = (ImageView) convertView.findViewById(R.id.ivShare);

                holder.llOpenGifView = (LinearLayout) convertView.findViewById(R.id.llOpenLayout);

                holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivGifThumb);

                holder.ivZeroBull = (ImageView) convertView.findViewById(R.id.ivZeroBull);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // Starts hidden because a recycled view may have been expanded for another row;
                // the open check further down reopens it when needed.
                holder.llLayout.setVisibility(View.GONE);
                final ListData job = daList.get(position);

                holder.tv.setText(job.getRif_text());
                holder.tvTime.setText(getRifAge(job.getRif_time()));
                holder.tvVotes.setText(job.getTotal_votes());

                holder.ivLoading.setVisibility(View.VISIBLE);
                holder.ivThumb.setVisibility(View.VISIBLE);

                // A total of exactly 0 shows the zero marker image in place of the number.
                changeVoteCounts(holder, job.getTotal_votes());

                // Built fresh on each bind, so it can only ever hold this position, and only while
                // the row is open.
                final ArrayList<Integer> openPositions = new ArrayList<Integer>();

                // Set open listener
                holder.llOpenGifView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The hidden bar is animated before its visibility is settled below.
                        animateView(holder.llLayout);

                        if (CURRUNT_TAB == 0)
                            holder.ivReport.setImageResource(R.drawable.deleterif);
                        else
                            holder.ivReport.setImageResource(R.drawable.rep);

                        // Adding to wasItOpen list
                        if (wasItOpen.contains(position)) {
                            // Remove
                            removeFromWasItOpen(position);
                        } else {

                            wasItOpen.add(position);
                        }

                        // Checked after the toggle above, so a first tap at a position opens the
                        // row and the next tap closes it.
                        if (wasItOpen.contains(position)) {

                            // Bounce to the last item
                            if (position == (daList.size() - 1)) {
                                // Selecting the last row scrolls it into view so that its expanded
                                // bar is not cut off at the bottom.
                                lvList.setSelection(position);
                            }

                            // Opens the view
                            ListUtils.openRif(job.getRif_id());

                            // The thumbnail is loaded only when the row opens, never for closed
                            // rows.
                            loadThumb(holder.ivPic, holder.ivLoading, holder.ivThumb, job);

                            // Make view visible

                            holder.llLayout.setVisibility(View.VISIBLE);
                            holder.hidden = false;
                        } else {

                            // Or closes it
                            ListUtils.closeRif(job.getRif_id());
                            holder.llLayout.setVisibility(View.GONE);
                            holder.hidden = true;
                        }

                    }
                });

                holder.ivReport.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tab 0 holds the user's own rifs, so the button deletes after a
                        // confirmation; on any other tab it reports the rif.
                        if (CURRUNT_TAB == 0) {

                            // Delete code here
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Yes button clicked
                                            daList.remove(position);
                                            // The row is removed and the list refreshed before
                                            // deleteMyRif runs. The rif's votes come off the
                                            // profile total; for example, a total of 20 minus a
                                            // row's 5 shows 15.
                                            thisContext.notifyDataSetChanged();
                                            changeUpvoteCount(-G.toInt(job.getTotal_votes()));
                                            ListUtils.closeRif(job.getRif_id());
                                            deleteMyRif(job.getRif_id(), thisContext, position, lvList);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                            // Both buttons share one listener; only BUTTON_POSITIVE acts, and
                            // Cancel falls through to the default case.
                            builder.setMessage("Are you sure you want to delete this Rif ?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();

                        } else
                            reportRif(job.getRif_id());

                    }
                });

                holder.ivShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareTheRif(job.getRif_text(), job.getImage(), job.getRif_id());
                    }
                });

                holder.ivFav.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String fstatus;

                        // Favourite state is stored as the text 1 or 0. A tap flips both the state
                        // and the icon, and fstatus carries the new state to the server.
                        if (job.getIs_fav().trim().equals("1")) {
                            job.setIs_fav("0");
                            fstatus = "0";
                            holder.ivFav.setImageResource(R.drawable.fav);

                        } else {
                            job.setIs_fav("1");
                            fstatus = "1";
                            holder.ivFav.setImageResource(R.drawable.fav_sel);
                        }

                        // On the favourites tab, unfavouriting takes the row out of the list
                        // immediately, and the list is told at once.
                        if (CURRUNT_TAB == 1) {
                            daList.remove(position);
                            thisContext.notifyDataSetChanged();
                            ListUtils.closeRif(job.getRif_id());
                        }

                        // Called on both tabs with the new state; on tab 1, this position has
                        // already been removed from daList.
                        favUnfavRif(job.getRif_id(), job.getDevice_id(), fstatus, thisContext, position, lvList);

                    }
                });

                if (job.getIs_fav().trim().equals("1")) {
                    holder.ivFav.setImageResource(R.drawable.fav_sel);
                } else {
                    holder.ivFav.setImageResource(R.drawable.fav);
                }

                // An existing up or down vote on the row locks both buttons, so a row already
                // voted cannot be voted again from here.
                boolean isUp = job.getIs_up_vote().trim().equalsIgnoreCase("1");
                boolean isDown = job.getIs_down_vote().equalsIgnoreCase("1");

                // Reset to unselected first, because the view may be recycled from a row that was
                // voted.
                holder.ivUp.setImageResource(R.drawable.up_unsel);
                holder.ivDown.setImageResource(R.drawable.down_unsel);

                if (isUp || isDown) {

                    // disable voting for the user
                    if (isUp)
                        holder.ivUp.setImageResource(R.drawable.up_sel);
                    if (isDown)
                        holder.ivDown.setImageResource(R.drawable.down_sel);

                    // set up and down to false
                    holder.ivUp.setEnabled(false);
                    holder.ivDown.setEnabled(false);

                } else {
                    // Enable voting
                    holder.ivUp.setEnabled(true);
                    holder.ivDown.setEnabled(true);
                }

                holder.ivUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Marks the vote and raises the total locally before the request. vCur is
                        // the new total and vPrev the total of the row above (empty for the first
                        // row); voteProcdure compares the two to decide whether to re-sort.
                        daList.get(position).setIs_up_vote("1");

                        String newTotal = G.getNewTotal(job.getTotal_votes(), 1);
                        daList.get(position).setTotal_votes(newTotal);

                        String vCur = daList.get(position).getTotal_votes(), vPrev = "";

                        // Pass previous vote
                        if (position != 0)
                            vPrev = daList.get(position - 1).getTotal_votes();

                        voteUpDown(job.getRif_id(), "1", "1", holder, vCur, vPrev);
                    }
                });

                holder.ivDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirrors the up vote: lowers the total by one and compares it with the
                        // row below, which is empty for the last row.
                        daList.get(position).setIs_down_vote("1");

                        String newTotal = G.getNewTotal(job.getTotal_votes(), -1);
                        daList.get(position).setTotal_votes(newTotal);

                        String vCur = daList.get(position).getTotal_votes(), vNext = "";

                        // Pass next vote
                        if (position < (daList.size() - 1))
                            vNext = daList.get(position + 1).getTotal_votes();

                        // The vote and totalVotes arguments both carry 0 here, and both carry 1
                        // for an up vote.
                        voteUpDown(job.getRif_id(), "0", "0", holder, vCur, vNext);

                    }
                });

                // Load the thumb if this rif is open.
                holder.ivReport.setImageResource(R.drawable.rep);

                // ListUtils.getList() holds the rif ids of open rows. Each id is mapped back to
                // its position in daList, so the open state follows the rif across re-sorts.
                for (int i = 0; i < ListUtils.getList().size(); ++i) {
                    if (getPosByRifId(daList, ListUtils.getList().get(i)) == position) {
                        openPositions.add(position); // Used to maintain the
                        // absolute position
                    }
                }

                if (openPositions.contains(position)) {
                    holder.llLayout.setVisibility(View.VISIBLE);

                    // set report image
                    if (G.deviceID.equalsIgnoreCase(job.getDevice_id().trim()) && CURRUNT_TAB == 0) {
                        // The delete icon appears only when the row's device id, trimmed, matches
                        // this device ignoring case, and the tab is 0.
                        holder.ivReport.setImageResource(R.drawable.deleterif);
                    } else
                        holder.ivReport.setImageResource(R.drawable.rep);

                    loadThumb(holder.ivPic, holder.ivLoading, holder.ivThumb, job);

                } else {

                    // Hide
                    holder.ivReport.setImageResource(R.drawable.rep);
                    // Closed rows drop their bitmaps so that a recycled view does not show another
                    // rif's images.
                    holder.ivThumb.setImageBitmap(null);
                    holder.ivPic.setImageBitmap(null);
                }

            } catch (Exception e) {

            }

            return convertView;
        }

        /**
         * The trimmed text is compared, so only an exact 0 hides the count; a total such as -1
         * still shows as a number.
         */
        public void changeVoteCounts(ViewHolder holder, String count) {

            if (count.trim().equals("0")) {

                holder.tvVotes.setVisibility(View.GONE);
                holder.ivZeroBull.setVisibility(View.VISIBLE);

            } else {
                holder.ivZeroBull.setVisibility(View.GONE);
                holder.tvVotes.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Sends one vote for rid. Before the request, it saves the scroll spot with getLVAbsPos,
         * shows a HUD into progressHud, and on tab 0 moves the profile total by one in the vote's
         * direction. On success with ApiResult.RESULT_OK, it records the rif with ListUtils and
         * calls voteProcdure; a failed call only closes the HUD. When offline nothing is sent,
         * although the click handler has already changed the row's total and vote flag.
         */
        public void voteUpDown(final String rid, final String vote, final String totalVotes, final ViewHolder holder, final String vCur, final String vPrev) {

            try {
                if (checkNet()) {

                    logger.logEvent(G.FB_DoVote);
                    Answers.getInstance().logCustom(new CustomEvent(G.FB_DoVote));

                    getLVAbsPos();

                    progressHud = ProgressHUD.show(ProfileActivity.this, "", true, false, null);

                    if (CURRUNT_TAB == 0 && vote.equals("0"))
                        changeUpvoteCount(-1);
                    else if (CURRUNT_TAB == 0 && vote.equals("1"))
                        changeUpvoteCount(1);

                    VoteModel mModel = new VoteModel(G.deviceID, vote, rid);
                    VoteApi mApi = new VoteApi(mModel);

                    /** API implementation */
                    BaseActivity.runApiTask(mApi, "Loading", ctx, new ApiCallBack() {

                        @Override
                        public void runApiCallBack(ApiResult result) {

                            // A missing result means the request failed; the HUD closes either way.
                            progressHud.dismiss();

                            // RESULT_OK is read as a static flag of ApiResult, not from the result
                            // passed in.
                            if (result != null && ApiResult.RESULT_OK) {

                                ListUtils.setPos(G.toInt(rid));

                                ListUtils.voteRif(rid, totalVotes);

                                // Call voteProcedure
                                voteProcdure(vote, rid, vCur, vPrev, holder);
                            }

                        }
                    }, false);

                }

            } catch (Exception e) {

            }

        }

        /**
         * Decides whether the order must change after a vote; the checks treat higher totals as
         * belonging higher up. For an up vote, a cur above the row above re-sorts: cur 5 against 4
         * sorts, while cur 5 against 7 keeps the order, locks the buttons and shows 5 in place. A
         * down vote mirrors this against the row below. An empty neighbour always re-sorts.
         */
        protected void voteProcdure(String vote, String rid, String vCur, String vAdjacent, ViewHolder holder) {
            int cur = G.toInt(vCur);
            // Shows or hides the zero marker for the new total before any early return below.
            changeVoteCounts(holder, vCur);

            if (vAdjacent != "") {

                int adjacent = G.toInt(vAdjacent);

                if (vote.equals("1")) {
                    if (!(cur <= adjacent)) {
                        sortArrayByVotes();
                    } else { // order is unchanged

                        // disable buttons
                        holder.ivUp.setEnabled(false);
                        holder.ivDown.setEnabled(false);
                        holder.ivUp.setImageResource(R.drawable.up_sel);

                        holder.tvVotes.setText(String.valueOf(cur));

                        return;
                    }
                } else {

                    if (!(cur >= adjacent)) {
                        sortArrayByVotes();
                    } else { // order is unchanged

                        // disable buttons
                        holder.ivUp.setEnabled(false);
                        holder.ivDown.setEnabled(false);

                        holder.ivDown.setImageResource(R.drawable.down_sel);

                        holder.tvVotes.setText(String.valueOf(cur));
                        return;

                    }
                }

            } else
                sortArrayByVotes();

            // After a re-sort, the rif's new position is looked up by id and held in view.
            int pos = getPosByRifId(daList, G.toInt(rid));

            foolProofSel(pos);

        }

        /**
         * Per-row view cache, stored as the row view's tag so that getView skips repeated lookups.
         */
        class ViewHolder {

            ImageView ivPic, ivLoading, ivShare, ivThumb, ivZeroBull, ivReport, ivUp, ivDown, ivFav;
            TextView tv, tvTime, tvVotes;

            LinearLayout llLayout, llOpenGifView;

            boolean hidden = true;

        }
    }

    /**
     * Orders rows through getSortedMap on a map from daList index to vote total, then reloads them
     * with fillTheList. Each sorted entry fetches its row from daList before fillTheList clears
     * it, so the keys still point at the right rows. A total that is not a whole number makes
     * parseInt throw.
     */
    public void sortArrayByVotes() {

        Map<Integer, Integer> map = new HashMap<Integer, Integer>();

        for (int i = 0; i < daList.size(); i++) {

            int totalVotes = Integer.parseInt(daList.get(i).getTotal_votes());
            map.put(i, totalVotes);
        }

        ArrayList<ListData> sorted = new ArrayList<ListData>();

        List<Map.Entry<Integer, Integer>> nmap = getSortedMap(map);

        for (Map.Entry<Integer, Integer> entry : nmap) {

            sorted.add(daList.get(entry.getKey()));
        }

        fillTheList(sorted);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the rows and installs an empty adapter so the old tab's rows disappear during the
        // load. It then saves the scroll spot and fetches the new tab with the full progress
        // indicator; tabs other than 0 and 1 load nothing.
        CURRUNT_TAB = position;
        daList.clear();
        lvList.setAdapter(new ListAdapter(this, daList));

        getLVAbsPos();
        if (CURRUNT_TAB == 0)
            fetchMyRifs(true);
        else if (CURRUNT_TAB == 1)
            fetchMyFavs(true);

    }

    /**
     * Called when a tap closes a row, so that the next tap at this position opens it again.
     */
    private void removeFromWasItOpen(int pos) {

        try {
            // Both calls remove the position by value, so no other row's entry is dropped.
            wasItOpen.remove(new Integer(pos));
            wasItOpen.remove(Integer.valueOf(pos));
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        G.IS_MY_PROFILE_ACTIVITY = false;
        goBackToMainActivity();
    }

    public void goBackToMainActivity() {
        finish();
        // The hold and push-left-out animations are applied to this closing transition after
        // finish.
        overridePendingTransition(R.anim.hold, R.anim.push_left_out);
    }

    /**
     * The output URI makes the camera write its image to mFileTemp, or through
     * InternalStorageContentProvider when storage is not mounted; onActivityResult then sends it
     * to cropping. If no camera app can take the request, it is dropped.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageCaptureUri = null;
        String state = Environment.getExternalStorageState();
        try {

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                // No external storage: let the camera write through the internal content provider
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // Do nothing for now
        }
    }

    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * The picked image is copied into mFileTemp in onActivityResult before cropping, because the
     * crop screen takes a file path.
     */
    private void openGallery() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Only camera shots are first rotated upright from their EXIF tag, which rewrites mFileTemp;
     * gallery copies go in as they are. The crop screen reads mFileTemp with scaling on and a 2 by
     * 2 ratio, so the result is square.
     */
    private void startCropImage(boolean fromGallery) {

        if (!fromGallery) {
            try {
                rotateImage(mFileTemp.getPath());
            } catch (Exception e) {

            }
        }

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);

        intent.putExtra(CropImage.ASPECT_X, 2);
        intent.putExtra(CropImage.ASPECT_Y, 2);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed steps return early, before super is reached.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:

                try {
                    // Copies the picked content into mFileTemp; any failure is logged and cropping
                    // does not start.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage(true);

                } catch (Exception e) {

                    Log.e("err", "Error while creating temp file", e);
                }

                break;
            case REQUEST_CODE_TAKE_PICTURE:

                startCropImage(false);

                break;
            case REQUEST_CODE_CROP_IMAGE:

                // The crop screen returns its output path; a missing path ends the flow without
                // changing the picture.
                String path = data.getStringExtra(CropImage.IMAGE_PATH);
                if (path == null) {

                    return;
                }

                // Shown before the upload; uploadImage shows it again and then sends it.
                setProfilePic(path, 0);
                uploadImage(path);

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the EXIF orientation, defaulting to normal, and maps rotate 90, 180 and 270 to those
     * angles; anything else gives 0. It then rewrites the same file as PNG from a bitmap
     * downsampled by decodeFile. The file is rewritten even at angle 0, so every camera shot
     * reaches the crop screen shrunk by decodeFile's scale. Any failure leaves the file as it was.
     */
    private void rotateImage(String path) {

        try {
            File f = new File(path);
            ExifInterface exif = new ExifInterface(f.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            int angle = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            Matrix mat = new Matrix();
            mat.postRotate(angle);

            Bitmap bmp = decodeFile(f);

            // createBitmap with the matrix rotates the pixels, and filter true smooths the rotated
            // result.
            Bitmap captureBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

            try {
                FileOutputStream fOut = new FileOutputStream(f);
                captureBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (Exception e) {

        }

    }

    // Decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f) {

        // Decodes twice: first only the bounds, to read the size, then the pixels with
        // inSampleSize. When either side exceeds 300 px, scale is 2 raised to the rounded
        // base-half log of 300 over the longer side. For example, 1200 px gives 0.25, exponent 2,
        // scale 4, decoding at 300 px; a longer side of 400 rounds to exponent 0, scale 1. Returns
        // null when the file cannot be read.
        Bitmap bitmap = null;
        int IMAGE_MAX_SIZE = 300;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            int scale = 1;

            if (options.outHeight > IMAGE_MAX_SIZE || options.outWidth > IMAGE_MAX_SIZE) {

                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }

            // Decode with inSampleSize

            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            FileInputStream fisSample = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fisSample, null, sampleOptions);
            fisSample.close();

        } catch (IOException e) {

        }

        return bitmap;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public void getLVAbsPos() {
        // Saves the scroll spot as the first visible position, which counts the header padding
        // view, plus its top offset from the list padding; with no child views the offset is 0.
        // The pair goes to ListUtils.setThatPos.
        int index = lvList.getFirstVisiblePosition();
        View v = lvList.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop() - lvList.getPaddingTop();

        ListUtils.setThatPos(index, top);

    }

    // The fool proof selection
    public void foolProofSel(final int pos) {

        // The selection is applied now, again on each tick for 1.1 seconds, and once at the end. A
        // layout pass in that window, such as the one after fillTheList installs a new adapter,
        // therefore cannot leave the list somewhere else.
        lvList.setSelection(pos);
        CountDownTimer timer = new CountDownTimer(1100, 1) {

            @Override
            public void onTick(long millisUntilFinished) {
                lvList.setSelection(pos);

            }

            @Override
            public void onFinish() {
                lvList.setSelection(pos);

            }
        };

        timer.start();
    }

    /**
     * Same repeated hold as the one-argument form, but restores a first visible index together
     * with its top offset, like the pair saved by getLVAbsPos.
     */
    public void foolProofSel(final int index, final int top) {

        lvList.setSelectionFromTop(index, top);
        CountDownTimer timer = new CountDownTimer(1100, 1) {

            @Override
            public void onTick(long millisUntilFinished) {
                lvList.setSelectionFromTop(index, top);

            }

            @Override
            public void onFinish() {
                lvList.setSelectionFromTop(index, top);

            }
        };

        timer.start();
    }

}
