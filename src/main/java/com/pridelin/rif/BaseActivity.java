/*
 * Shared base screen for the app's activities. At creation it records the screen width in the
 * static dWidth and sets up analytics, and it opens and closes a Flurry session on start and stop.
 * Subclasses get a network check, background API calls for favouriting, reporting and deleting,
 * image sharing through a chooser, coloured toasts, preference storage and relative age strings.
 * Most server actions first pass checkNet, then hand an API object to runApiTask, whose callback
 * updates ListUtils and the caller's list adapter. loadThumb and loadGif size images from dWidth,
 * so onCreate must have run first; logger is only created in setAnalytics, so its logEvent calls
 * rely on that.
 */
package com.pridelin.rif;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;
import com.koushikdutta.ion.builder.Builders;
import com.pridelin.holder.ListData;
import com.pridelin.util.DateLogic;
import com.pridelin.util.G;
import com.pridelin.util.GPSTracker;
import com.pridelin.util.ListUtils;
import com.pridelin.util.ProgressHUD;
import com.norratec.api.ApiCallBack;
import com.norratec.api.FavApi;
import com.norratec.api.ReportApi;
import com.norratec.api.RunApiTask;
import com.norratec.api.VoteApi;
import com.norratec.api.WebAPI;
import com.norratec.model.FavModel;
import com.norratec.model.ReportModel;
import com.norratec.model.VoteModel;
import com.norratec.result.ApiResult;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BaseActivity  extends FragmentActivity
{

	/**
	 * Static, so every instance shares it; it stays 0 until the first onCreate, and image sizes
	 * computed before then would be 0.
	 */
	public static int dWidth						= 0;
	/**
	 * Replaced with a new tracker on every getLatLong call.
	 */
	GPSTracker gps									=null;
	/**
	 * Read only in loadThumb to build an android.resource URI; nothing in this class assigns it.
	 */
	public String pkgName							="";
	/**
	 * Null until setAnalytics reaches its assignment; every logEvent call in this class uses it
	 * without a null check.
	 */
	AppEventsLogger logger							=null;
	/**
	 * Makes listenForFacebook show its copied-text toast once per timer run; reset each time the
	 * timer is restarted.
	 */
	boolean msgshown 							= false;
	/**
	 * Holds the current Facebook-watch timer so that a new share can cancel the previous one
	 * before starting another.
	 */
	public CountDownTimer aCounter				=null;
	boolean areYouSureRet						= false;
	
	/**
	 * Name of the SharedPreferences file that holds the install flag and the profile picture
	 * entries.
	 */
	String pref               			="refPrefs";
	/**
	 * True while an offline toast has already been shown, so checkNet warns once per offline
	 * spell.
	 */
	public boolean noNetMsgSeen     	= false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		  // Measured once per onCreate and stored in the static dWidth, which sets image widths in
		  // loadThumb and loadGif.
		  Display display = getWindowManager().getDefaultDisplay();
	        Point size = new Point();

	        display.getSize(size);
	        // The width of the window in pixels
	         dWidth = size.x;

    	// Must come before the logEvent call, because setAnalytics creates logger.
    	setAnalytics();
    	logger.logEvent(G.FB_LaunchApp);
		Answers.getInstance().logCustom(new CustomEvent(G.FB_LaunchApp));
	}
	
	
	public void setAnalytics()
	{
		// Any exception is swallowed, and a failure in an early call skips the later ones; if
		// Flurry init throws, logger stays null.
		try {
		FlurryAgent.init(this, getString(R.string.flurry_key));

		
		FacebookSdk.sdkInitialize(getApplicationContext());
		logger=AppEventsLogger.newLogger(this);
		Fabric.with(this, new Crashlytics());
		} catch (Exception e) {
		}
	}

	public void onStart()
	    {
	        super.onStart();

	        // Uses the same key resource as FlurryAgent.init in setAnalytics.
	        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	    }

	    @Override
	    public void onStop()
	    {
	        super.onStop();

	        FlurryAgent.onEndSession(this);
	    }
	

	
	/**
	 * Returns the map's entries ordered by value, largest first. Example: {1=3, 2=7, 3=5} gives
	 * [2=7, 3=5, 1=3]. Collections.sort is stable, so equal values keep the map's iteration order;
	 * a null value would throw.
	 */
	public List<Map.Entry<Integer,Integer>> getSortedMap(Map<Integer,Integer> unsortMap){
		 
		Set<Map.Entry<Integer,Integer>> set = unsortMap.entrySet();
		List<Map.Entry<Integer,Integer>> list = new ArrayList<Map.Entry<Integer,Integer>>(set);
		Collections.sort( list, new Comparator<Map.Entry<Integer,Integer>>()
		{
		    public int compare( Map.Entry<Integer,Integer> o1, Map.Entry<Integer,Integer> o2 )
		    {
		        // Comparing o2 to o1 reverses natural order, which gives descending values.
		        return (o2.getValue()).compareTo( o1.getValue() );
		    }
		} );
		return list;
	}
	
	
	@SuppressLint("InlinedApi") public void getAndroidDeviceID() 
	{
		// Stores the ANDROID_ID in the static G.deviceID, which deleteMyRif later passes to
		// VoteModel.
		G.deviceID = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	
	public final static void runApiTask(WebAPI mAPI,String msg, Context mContext, ApiCallBack callBack,boolean auth)
	{
		try {
			// Starts RunApiTask with a one-element WebAPI array. Exceptions while building or
			// starting it are swallowed, so the callback then simply never runs.
			RunApiTask bg = new RunApiTask(msg, mContext, callBack, auth);
			bg.execute(new WebAPI[] { mAPI });
		} catch (Exception e) {
		}
	}
	

	
	/**
	 * Linear search that compares G.toInt of each rif_id with rif_id and returns the first
	 * matching index. When nothing matches, or an exception is caught, it returns 0, the same as a
	 * match at the first position.
	 */
	public int getPosByRifId(ArrayList<ListData> ld,int rif_id)
	{
		int ret=0;
		try {
			for (int i = 0; i < ld.size(); i++) {
				
				if(G.toInt(ld.get(i).getRif_id())==rif_id)
					{
					ret=i;
					break;
					}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	public void getLatLong(boolean msg)
	{
		// On success the coordinates are written as strings to G.clat and G.clong. Otherwise the
		// old values stay, and msg decides whether the settings alert is shown.
		gps = new GPSTracker(this);

		// check if GPS enabled
		if(gps.canGetLocation()){
			
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			G.clat=String.valueOf(latitude);
			G.clong=String.valueOf(longitude);
		}else{
			if(msg)
			gps.showSettingsAlert();
		}
	}
	

	
	protected void shareTheRif(final String rif_text,String image,String rid) {
		try {
		if(checkNet())
			{
			G.isShareCanceld=true;
			// The progress HUD stays up until Ion's callback runs, which dismisses it whether or
			// not the download failed.
			final ProgressHUD shareProgressDialog= ProgressHUD.show(this, "", true, false, null);

		final String imagePath = G.imgPath+image;
		
		// The image is downloaded from G.imgPath plus the name into this local file, whose file
		// URI is then shared.
		final File gifFile = G.createRifFile(imagePath,false);
		
			Ion.with(this)
			.load(imagePath)
			.write(gifFile)
			.setCallback(new FutureCallback<File>() {
			    @Override
			    public void onCompleted(Exception e, File file) {
			        // downloaded and wrote the file

			    	shareProgressDialog.dismiss();
			        // On a download error the HUD is dismissed and nothing else happens, so no
			        // share is offered.
			        if(e == null)
			        {
			        	logger.logEvent(G.FB_ShareRif);
			        	Answers.getInstance().logCustom(new CustomEvent(G.FB_ShareRif));
						
						Uri rifGif = Uri.fromFile(gifFile);
						onShareClick(rif_text,rid,rifGif,imagePath);
				    }
			    }
			});
			
		}
		
			
		} catch (Exception e) {
		}
		
	}
	
	

	protected void sharePopup(final String rif_text,final Uri rifGif,final String imagePath) {
		// The label order must match the switch cases below: 0 is Facebook, 1 Twitter, 2
		// Messaging.
		final CharSequence colors[] = new CharSequence[] {"Facebook", "Twitter", "Messaging"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share Rif via");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        switch(which)
		        {
		        case 0:
		        	shareFacebook(rif_text,imagePath);
		        	break;
		        case 1:		        	
		        	shareTwitter(rif_text,imagePath,rifGif);
		        	break;
		        case 2:		        	
		        	shareBySMS(rif_text,rifGif);
		        	break;
		        }


		    }
		});
		
		builder.show();
	}
	

	
	@SuppressLint("NewApi")
	public void onShareClick(String rif_text,String rid,Uri rifGif,String imagePath) {
		
		String shareBody="http://www.share-host.example/app_web/share?rif_id="+rid;
		
		// Every share target gets this text, except Facebook targets, which receive it through the
		// clipboard instead.
		String finalshareText = rif_text+"  #RifApp";
		
		// Base intent of the chooser, typed as email, so the chooser also lists mail apps
		// alongside the extra targets built below.
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, finalshareText);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		emailIntent.setType("message/rfc822");


		getResources();
		
		 PackageManager pm = getPackageManager();
		 Intent waIntent = new Intent(Intent.ACTION_SEND);
		    waIntent.setType("text/plain");
		    
		    Intent openInChooser = Intent.createChooser(emailIntent, "Share Rif via");


		    // Each activity that accepts a text/plain send is wrapped as an extra chooser entry,
		    // with an explicit component per target.
		    List<ResolveInfo> resInfo = pm.queryIntentActivities(waIntent, 0);
		    List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		    for (int i = 0; i < resInfo.size(); i++) {
		        // Repackage each share target in a LabeledIntent
		        ResolveInfo ri = resInfo.get(i);
		        String packageName = ri.activityInfo.packageName;
		        Intent intent = new Intent();
		        // Any package whose name contains this word matches. Such targets receive only
		        // imagePath as text, and the share text is put on the clipboard, once for each
		        // matching target.
		        if(packageName.contains("facebook")) {
		            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		            intent.setAction(Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            intent.putExtra(Intent.EXTRA_TEXT, imagePath);
	    			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
	    			ClipData clip = ClipData.newPlainText("RIF_TEXT", finalshareText);
	    		    // Setting the clip over our ClipBoardManager
	    		    clipboard.setPrimaryClip(clip);
		        }
		        else{
		        	intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		            intent.setAction(Intent.ACTION_SEND);
		            intent.setType("image/*");
	
		              intent.putExtra(Intent.EXTRA_TEXT, finalshareText);
		              intent.putExtra(Intent.EXTRA_STREAM, rifGif);
		        	
		        }

		        // The label and icon come from the resolved activity, so entries look like normal
		        // chooser rows.
		        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
		    }


		    LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
		    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		   
		    startActivity(openInChooser);		    



	            // Started after the chooser so that the copied-text toast can appear once Facebook
	            // comes to the foreground.
	            listenForFacebook();
	}
	
	
	public void listenForFacebook()
	{
		msgshown=false;
		if(aCounter!=null)
			aCounter.cancel();
		
		// Runs for 15 s and ticks every 1.2 s, the first tick coming right after start. On the
		// first tick that finds Facebook on top, it shows the green toast once and stops the
		// timer.
		aCounter = new CountDownTimer(15000, 1200) {
			public void onTick(long millisUntilFinished) {

				if (isFBFound()) {
					if(!msgshown)
					{
					greenToast(G.msgCopeid);
					msgshown = true;
					
					cancel();
					aCounter.cancel();
				}
				}
			}

			public void onFinish() {
				cancel();
			}
		};
		aCounter.start();
	}
	
	public boolean isFBFound()
	{
		boolean gotfb =false;
	    ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    // Only the first task in the returned list is checked, and its top activity's package must
	    // contain "com.facebook".
	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
	    Log.d("pop", taskInfo.get(0).topActivity.getPackageName());
	    if(taskInfo.get(0).topActivity.getPackageName().contains("com.facebook"))
	    { gotfb=true;}
		return gotfb;
	}
	
	
	
	
	///////////////// Fav and Unfav Rifs
	public void favUnfavRif(final String rifId,String dId,final String fav,final ProfileActivity.ListAdapter ctx)
	{
		try {
		if(checkNet())
			{
			
				logger.logEvent(G.FB_DoFavorite);
				Answers.getInstance().logCustom(new CustomEvent(G.FB_DoFavorite));

				
			// fav is passed unchanged both to the server model and to ListUtils.favRif, so once
			// the callback runs the local list matches what was sent.
			FavModel mModel=new FavModel(dId, fav,rifId);
			FavApi mApi=new FavApi(mModel);
			runApiTask(mApi,"Loading", this, new ApiCallBack() {

			@Override
			public void runApiCallBack(ApiResult result) {
				// Shows the static ApiResult.MESSAGE and updates the local list without examining
				// result.
				blueToast(ApiResult.MESSAGE);
				ListUtils.favRif(rifId,fav);
				
				// The adapter is optional; with null, only the shared list data changes.
				if(ctx!=null)
					ctx.notifyDataSetChanged();
			}
		}, true);
		
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same as the overload above, but it also scrolls lv back to position p after the refresh, so
	 * lv must not be null.
	 */
	public void favUnfavRif(final String rifId,String dId,final String fav,final ProfileActivity.ListAdapter ctx,final int p,final ListView lv)
	{
		try {
		if(checkNet())
			{
			
				logger.logEvent(G.FB_DoFavorite);
				Answers.getInstance().logCustom(new CustomEvent(G.FB_DoFavorite));

				
			FavModel mModel=new FavModel(dId, fav,rifId);
			FavApi mApi=new FavApi(mModel);
			runApiTask(mApi,"Loading", this, new ApiCallBack() {

			@Override
			public void runApiCallBack(ApiResult result) {
				blueToast(ApiResult.MESSAGE);
				ListUtils.favRif(rifId,fav);
				
				if(ctx!=null)
					ctx.notifyDataSetChanged();
				
				lv.setSelection(p);
			}
		}, true);
		
			}
			
		} catch (Exception e) {
		}
	}
	
	
	
	
	///////////////// Report Rifs
	public void reportRif(final String rifId)
	{
		// Unlike the fav and delete calls this is not wrapped in try, so an exception here reaches
		// the caller.
		if(checkNet())
			{
				logger.logEvent(G.FB_ReportRif);
				Answers.getInstance().logCustom(new CustomEvent(G.FB_ReportRif));

			ReportModel mModel=new ReportModel(rifId);
			ReportApi mApi=new ReportApi(mModel);
			runApiTask(mApi,"Loading", this, new ApiCallBack() {

			@Override
			public void runApiCallBack(ApiResult result) {
				// The toast appears on any callback, whatever the result holds.
				redToast("Rif Reported!");
			}
		}, true);
		
			}
	}

	public boolean areYouSure() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    // Records the pressed button in areYouSureRet; it runs only when the user taps a
		    // button.
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	areYouSureRet=true;		        	
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:		        	
		            //No button clicked
		        	areYouSureRet=false;
		            break;
		        }
		    }
		};

		// The dialog answers later, so this call never returns an earlier dialog's yes.
		areYouSureRet = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this Rif?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
		

		return areYouSureRet;
		
	}
	
	
	/////////////// Delete my rif
	
	public void deleteMyRif(final String rid, final ProfileActivity.ListAdapter ctx,final int p,final ListView lv)
	{
		try {
			if(checkNet())
				{
					// Deletion is sent through VoteApi with its flag set to true, using the stored
					// G.deviceID.
					VoteModel mModel=new VoteModel(G.deviceID, rid);
					VoteApi mApi=new VoteApi(mModel,true);
					runApiTask(mApi,"Loading", this, new ApiCallBack() {

					@Override
					public void runApiCallBack(ApiResult result) {
						// Removes the rif from the shared list, refreshes the adapter and restores
						// the scroll position p; ctx and lv must be non-null.
						ListUtils.deleteRif(rid);
						ctx.notifyDataSetChanged();
						lv.setSelection(p);
					}
				}, true);
				
					}
		} catch (Exception e) {
		}
	}
	
	public void deleteMyRif(final String rid, final MainActivity.ListAdapter ctx)
	{
		try {
			if(checkNet())
				{
					VoteModel mModel=new VoteModel(G.deviceID, rid);
					VoteApi mApi=new VoteApi(mModel,true);
					runApiTask(mApi,"Loading", this, new ApiCallBack() {

					@Override
					public void runApiCallBack(ApiResult result) {
						// Same deletion as the other overload, for the main screen's adapter,
						// without restoring scroll position.
						ListUtils.deleteRif(rid);
						ctx.notifyDataSetChanged();
						
					}
				}, true);
				
					}
		} catch (Exception e) {
		}
	}
	
	
	

	// ////////////////// CUSTOM TOASTS //////////
	
	@SuppressLint("NewApi")
	public void customToast(int color,String msg)
	{

		// Any failure in inflating or styling falls back to a plain long toast with the same text.
		try {
		 //inflate the layout over the current view
	    LayoutInflater inflater = getLayoutInflater();
	    View layout = inflater.inflate(R.layout.custom_toast,  (ViewGroup) findViewById(R.id.toast_layout_root));

	    //for modifying it dynamically, we first reference the text view 
	    Button text = (Button) layout.findViewById(R.id.text);
	    // color is a drawable resource id, not a colour value; blueToast, redToast and greenToast
	    // each pass one.
	    text.setBackground(getResources().getDrawable(color));

	    //finally we set the properties of the toast, like the text to show
	    text.setText(msg);

	    Toast toast = new Toast(getApplicationContext());    
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(layout);
	    toast.show();
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
		}

	}

	public void blueToast(String msg) {
		customToast(R.drawable.toast_blue, msg);
	}

	public void redToast(String msg) {
		customToast(R.drawable.toast_red, msg);
	}
	
	public void greenToast(String msg) {
		customToast(R.drawable.toast_green, msg);
	}
	
	

	
	public void isAppInstalled()
	{
		SharedPreferences settings = getSharedPreferences(pref, 0);
	    // "install" is 0 only until setAppInstalled first writes 1, so G.isAppLaunchedFirstTime is
	    // true on the first run only.
	    int install = settings.getInt("install", 0);

	    if(install == 0) 
	    {
	      // Its the first time
	        setAppInstalled();
	    }else{
	    	G.isAppLaunchedFirstTime=false;
	    }
	}
	
	public void setAppInstalled()
	{
		G.isAppLaunchedFirstTime=true;
		SharedPreferences settings =getSharedPreferences(pref, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("install", 1);
	     //Apply the edits!
	    editor.commit();

	}
	
	/**
	 * Stores path and image under separate keys; getUserProfilePic reads them back as a pair.
	 */
	public void setUserProfilePic(String path,String img)
	{
		SharedPreferences settings =getSharedPreferences(pref, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("path",path);
	    editor.putString("image",img);
	     //Apply the edits!
	    editor.commit();

	}
	
	public String[] getUserProfilePic() 
	{
		// Index 0 is path and index 1 is image; each is "" when nothing has been stored.
		String[] ret=new String[]{"",""};
        SharedPreferences settings = getSharedPreferences(pref, 0);
        
        ret[0] = settings.getString("path", "");
        ret[1] = settings.getString("image", "");
        
        return ret;
	}
	
	
	////////////////////// Load Gifs and Thumbs
	
	public void loadThumb(final ImageView gif,final ImageView loader,final ImageView thumb,final ListData job)
	{
		try {
		
			// The loader shows a 24 dp wait image while the thumbnail and animation load.
			loader.getLayoutParams().width=G.dpToPx(24);
			loader.getLayoutParams().height=G.dpToPx(24);
			Ion.with(loader).load("android.resource://"+pkgName+"/"+R.drawable.please_wait);

			// A non-numeric width or height throws here; the catch then leaves both views unsized
			// and unloaded.
			float iw=Integer.parseInt(job.getImage_width());
			float ih=Integer.parseInt(job.getImage_height());
		
			final int newWidth=dWidth;

			// Height keeps the image's aspect ratio at full screen width. Example: dWidth 1080 and
			// a 480x270 image give 1080*0.5625 = 607.5, cast down to 607.
			final int newHeight = (int) (newWidth * (ih/iw));
			
			
			thumb.setMinimumHeight(0);
			thumb.getLayoutParams().height=newHeight;
			thumb.getLayoutParams().width=newWidth;
			
			gif.getLayoutParams().height=newHeight;
			gif.getLayoutParams().width=newWidth;
			
			
			// The callback does not check e, so loadGif starts after the thumbnail finishes,
			// whether it succeeded or failed.
			Ion.with(this)
			.load(G.liveGifThumbPath+job.getImage())
			.withBitmap()
			.resize(newWidth, newHeight)
			.intoImageView(thumb)
			.setCallback(new FutureCallback<ImageView>() {
			    @Override
			    public void onCompleted(Exception e, ImageView result) {

			    	resizeAsplectly(thumb,newHeight);
			    	thumb.setMinimumHeight(0);
			        thumb.invalidate();
					
					loadGif(gif,thumb,loader,job);
			    }
			});
			
		} catch (Exception e) {
		}
	}

	
	
	public void loadGif(final ImageView gif,final ImageView thumb,final ImageView loader,final ListData job)
	{
		try {
			
			float iw=Integer.parseInt(job.getImage_width());
			float ih=Integer.parseInt(job.getImage_height());
		
			final int newWidth=dWidth;				

			// Recomputes the same size as loadThumb, so the animated view matches the thumbnail.
			final int newHeight = (int) (newWidth * (ih/iw));
			
			
			
			Ion.with(gif)
			.animateGif(AnimateGifMode.ANIMATE)
			.load(G.imgPath+job.getImage())
			.setCallback(new FutureCallback<ImageView>() {
				@SuppressLint("NewApi")
				@Override
			    public void onCompleted(Exception e, ImageView result) {
					    
					resizeAsplectly(gif,newHeight);
				    gif.setMinimumHeight(0);
				    gif.setAdjustViewBounds(true);
			    }
			});
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Deferred to the next pre-draw so the view has been measured; the listener removes itself, so
	 * it runs once. It stretches the image with FIT_XY to the given height.
	 */
	private void resizeAsplectly(final ImageView image,final int height) {
		try {
			
		
		ViewTreeObserver vto = image.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
		    @Override 
		    public boolean onPreDraw() {

		        image.getViewTreeObserver().removeOnPreDrawListener(this);

				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.getLayoutParams().height=height;

		            return true; 
		        }
		    });
		} catch (Exception e) {
		}
		
	}
	
	
	
	
	// /////////////////////// SHARE ON SOCIAL NETWORKS ///////////////////////
	public void shareFacebook(String txt,String url) {
		// txt appears only in the browser fallback URL; the app intent carries only url.
		String fullUrl = "http://m.facebook.com/sharer.php?u=" + url + "&t="+ txt;
		
		try {
	    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    	sharingIntent.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
	    	sharingIntent.putExtra(Intent.EXTRA_TEXT,url);
	    	// If the app's share activity cannot be started, the exception leads to the mobile
	    	// sharer page in a browser.
	    	startActivity(sharingIntent);
			greenToast(G.msgCopeid);
			
	     } catch(Exception e) {
			   Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(fullUrl));
			    startActivity(i);			         
	    }		
	}
	
	
	public void shareTwitter(String txt,String url,Uri rif) {
		try {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
			sharingIntent.setType("image/*");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, rif);
				
			startActivity(sharingIntent);
				
		     } catch(Exception e) {
		    	 // Shown when the explicit activity cannot be started, for example when the app is
		    	 // not installed.
		    	 redToast("Twitter app not found !");
			     }		              	
	}
	
	public void shareBySMS(String txt,Uri rif) {
		try {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
			sharingIntent.setType("image/*");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, rif);
				
			// Failures are swallowed without any message.
			startActivity(sharingIntent);
				
		     } catch(Exception e) {
		         }		              	
	}
	
	
	////////////////// Animate Views /////////////////////////
	
	
	protected void animateView(LinearLayout llLayout){
	}

	public String getRifAge(String postTIme)
	{
		String timeAgo="n/a";		
		try {

			
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			// The post time and the server time G.ct must both use this pattern; a parse failure
			// leaves "n/a".
			Date oldDate = format.parse(postTIme);  // post date
			Date newDate = format.parse(G.ct);// server's date
			Date localDate = new Date();  // real date
			
			Date curDate =DateLogic.getCurDate();
			
			// Local clock minus DateLogic's current date; it is added to the server-side
			// difference so the age moves on with local time.
			long diffOldFromCur = localDate.getTime() - curDate.getTime();

			Log.d("test", localDate.toString() + " - " + curDate.toString() + " = "
					+ TimeUnit.MILLISECONDS.toSeconds(diffOldFromCur));
			
			// Example: a post 3 h 10 min before server time with zero offset gives 11400 s and 190
			// min. 190 is below 1440, so floor(190/60) = 3 and the result is "3h".
			long diff = newDate.getTime() - oldDate.getTime();
			
			diff+=diffOldFromCur;
	
			long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);




			// Rounds to the nearest minute, halves up: 150 s gives 2.5 and then 3, so "3m". A
			// negative diff, a post time in the future, falls into "Just now".
			double minutes = Math.round((float)seconds / 60);
			
			if (seconds < 5) timeAgo = "Just now";
			else if 	(seconds < 60) timeAgo = (int)seconds + "s";
			else if (seconds < 120) timeAgo = "1m";
			else if (minutes < 60)  timeAgo = (int)minutes + "m";
			else if (minutes < 120) timeAgo = "1h";
			else if (minutes < 1440){
												int hr =  (int) Math.floor(minutes/60);
												
												timeAgo = Math.round(hr) + "h";
											}
			else if (minutes < 10080) {
										int day = (int) Math.floor(minutes / 1440);
										timeAgo = Math.round(day) + "d";
										}
			else if (minutes < 44640) {
										// Weeks cover 7 up to 31 days; "1 month" covers 31 up to
										// 61 days, later months count 30-day blocks, and years
										// count 365-day blocks.
										int week =  (int) Math.floor(minutes/10080);
										timeAgo = Math.round(week) + "w";
										}else
			if(minutes < 87840) timeAgo = "1 month";
			else if(minutes < 525960){
										int month = (int) Math.floor(minutes/43200);
										timeAgo = Math.round(month) + " months";
			}else 
			if(minutes < 1052640) timeAgo = "1 year";
			else {
					int year = (int) Math.floor(minutes/525600);
					timeAgo = Math.round(year) + " years";
			}

		} catch (Exception e) {
		}
		
		return timeAgo;
	}

	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True only when an active network exists and reports connected; with no active network it
	    // is false.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	public boolean checkNet()
	{
		// Starts as true, so if the check throws, the caller goes ahead as if online.
		boolean ret=true;
		try {
			ret=isNetworkAvailable();
			
			// Warns only on the first offline check; going back online clears noNetMsgSeen so that
			// the next outage warns again.
			if(!ret && !noNetMsgSeen)
			{
				redToast(G.noNet);
				noNetMsgSeen=true;
			}
			else if(ret)
			{				
				noNetMsgSeen=false;
			}
			
		} catch (Exception e) {
		}
		return ret;
	}
	
	////////////////////////////////////////ANALYTICS
	
	@Override
	protected void onPause() {
	    // Pairs with activateApp in onResume so the Facebook logger can track when the app is in
	    // use.
	    super.onPause();

	    // Tell the Facebook logger that the app is no longer active
	    AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();

	    // Tell the Facebook logger that the app is active again
	    AppEventsLogger.activateApp(this);
	}
	
}
