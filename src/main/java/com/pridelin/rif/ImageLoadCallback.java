/*
 * Ion completion handler for the full-size gif view in UploadActivity. On failure the view keeps
 * the placeholder height it was given; on success it takes the computed gif height and becomes
 * visible, and the spinner view is hidden.
 */
package com.pridelin.rif;

import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

class ImageLoadCallback implements FutureCallback<ImageView> {
	final private int loaderHeight, inHeight;

	ImageLoadCallback(int loaderHeight, int inHeight) {
		this.loaderHeight = loaderHeight;
		this.inHeight = inHeight;
	}

	@Override
	public void onCompleted(Exception e, ImageView result) {

		if (e != null) {

			UploadActivity.ivFullImage.getLayoutParams().width = UploadActivity.dWidth;
			UploadActivity.ivFullImage.getLayoutParams().height = loaderHeight;

		} else {

			UploadActivity.ivFullImage.getLayoutParams().width = UploadActivity.dWidth;
			UploadActivity.ivFullImage.getLayoutParams().height = inHeight;

			// The height is set again just before the next draw, once the loaded image is in
			// place.
			UploadActivity.ivFullImage
					.getViewTreeObserver()
					.addOnPreDrawListener(
							new ImageLoadPreDrawListener(this, inHeight));

			UploadActivity.ivFullImage.setVisibility(View.VISIBLE);
			UploadActivity.ivFullImageLoader.setVisibility(View.GONE);
		}

	}
}
