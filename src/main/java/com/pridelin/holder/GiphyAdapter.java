/*
 * Backs a list of GIF cells from ImageItem entries, sizing each cell to half the screen width at
 * the item's aspect ratio and loading its image through Ion. getView reuses cells through a Holder
 * stored in the view tag. On each bind it attaches a click handler that copies the item's size
 * into UploadActivity's static fields before opening its submit dialog. setDataSet replaces the
 * list and updateDataSet appends to it; neither calls notifyDataSetChanged, so the caller must
 * refresh the view.
 */
package com.pridelin.holder;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pridelin.rif.BaseActivity;
import com.pridelin.rif.R;
import com.pridelin.rif.UploadActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GiphyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so updateDataSet can append before any setDataSet. setDataSet keeps the
	 * caller's list object, so later appends also change that list; after setDataSet(null),
	 * getCount reports 0.
	 */
	private ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();
	private Application mAppContext;
	public static HashMap<Integer,Integer[]> giphySizeMan = new HashMap<Integer, Integer[]>();
	
	public GiphyAdapter(Context mContext, Application mAppContext) {
		this.mContext = mContext;
		this.mAppContext = mAppContext;
	}

	public void setDataSet(ArrayList<ImageItem> mItems) {
		this.mItems = mItems;
	}
	
	/**
	 * Appends each new item in order after the existing ones; duplicates are kept.
	 */
	public void updateDataSet(ArrayList<ImageItem> mItems) {
		for (int i = 0; i < mItems.size(); i++) {
			this.mItems.add(mItems.get(i));
		}
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			final Holder holder;
			// Only a new cell is inflated and its ImageView looked up; a recycled cell gets its
			// holder back from the tag.
			if (view == null) {
				holder = new Holder();
				view = View.inflate(mContext, R.layout.cell_stgv, null);
				holder.img_content = (ImageView) view.findViewById(R.id.ivImage);				
				view.setTag(holder);
			} else
				holder = (Holder) view.getTag();

			final ImageItem imageItem = mItems.get(position);
			
			// The listener is replaced on every bind, so a recycled cell reports the item now at
			// its position, not the one it showed before.
			holder.img_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UploadActivity.lastSelHeight = imageItem.getHeight();
					UploadActivity.lastSelWidth = imageItem.getWidth();
					UploadActivity.showSubmitDialog(imageItem.getUrl(), true);
				}
			});
			
			Log.d("pop", "GIF = "+position+" "+imageItem.getHeight()+" "+imageItem.getWidth()+" "+imageItem.getUrl());
			final int dw = BaseActivity.dWidth / 2;
			// Keeps the item's aspect ratio at half the screen width: with dWidth 1080, dw is 540,
			// and an item 400 wide and 300 high gets 540*300/400 = 405. Integer division
			// truncates; a width of 0 throws ArithmeticException, which the catch below swallows,
			// returning the cell unsized.
			final int newHeight = dw * imageItem.getHeight() / imageItem.getWidth();
			holder.img_content.getLayoutParams().height = newHeight;
			holder.img_content.getLayoutParams().width = dw;
			// Shows the loading placeholder with the spin animation while the image is fetched.
			Ion.with(holder.img_content)
			.placeholder(R.drawable.loading)
			.animateLoad(R.anim.spin)
			.load(imageItem.getUrl())
			.setCallback(new FutureCallback<ImageView>() {
				
				@Override
				public void onCompleted(Exception e, ImageView result) {
					// The computed size is written back only after a successful load; on failure
					// the params stay as set above.
					if(e == null) {
						holder.img_content.getLayoutParams().height = newHeight;
						holder.img_content.getLayoutParams().width = dw;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public static class Holder {
		public ImageView img_content;
	}

	/**
	 * Waits for the first pre-draw pass, then removes its own listener so it runs once, stretches
	 * the image with FIT_XY and sets its height; returning true lets that draw go ahead. Any
	 * exception while registering is ignored.
	 */
	private void resizeAsplectly(final ImageView image, final int height) {
		try {
		ViewTreeObserver vto = image.getViewTreeObserver();
	    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
	        public boolean onPreDraw() {
	            image.getViewTreeObserver().removeOnPreDrawListener(this);
	            image.setScaleType(ImageView.ScaleType.FIT_XY);
	            image.getLayoutParams().height = height;
	            return true; 
	        } 
	    }); 
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Loads imgUrl into img_content, and when the load ends, failed or not, shows img_content and
	 * hides img_thumb, so the thumbnail is swapped out even on error.
	 */
	protected void loadGif(final String imgUrl, final ImageView img_thumb, final ImageView img_content) {
		Ion.with(img_content)
		.load(imgUrl)
		.setCallback(new FutureCallback<ImageView>() {
			
			@Override
			public void onCompleted(Exception e, ImageView result) {
				if(e != null) {
					e.printStackTrace();
				}
				img_content.setVisibility(View.VISIBLE);
				img_thumb.setVisibility(View.GONE);
			}
		});

	}

}
