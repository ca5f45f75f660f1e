/*
 * Runs once before the next draw of the full-size gif view: it unregisters itself, stretches the
 * image to fill its bounds and reapplies the target height.
 */
package com.pridelin.rif;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

class ImageLoadPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final ImageLoadCallback imageCallback;
	private final int inHeight;

	ImageLoadPreDrawListener(ImageLoadCallback imageLoadCallback, int inHeight) {
		this.imageCallback = imageLoadCallback;
		this.inHeight = inHeight;
	}

	@Override
	public boolean onPreDraw() {
		UploadActivity.ivFullImage.getViewTreeObserver()
				.removeOnPreDrawListener(this);

		UploadActivity.ivFullImage.setScaleType(ImageView.ScaleType.FIT_XY);
		UploadActivity.ivFullImage.getLayoutParams().height = inHeight;

		// Returning true lets the pending draw go ahead.
		return true;
	}

}
