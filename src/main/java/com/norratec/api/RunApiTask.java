/*
 * Runs the first WebAPI passed to execute on a background thread, optionally showing a ProgressHUD
 * meanwhile, and hands the result to an ApiCallBack on the main thread.
 */
package com.norratec.api;

import android.content.Context;
import android.os.AsyncTask;

import com.pridelin.util.ProgressHUD;
import com.norratec.result.ApiResult;

public final class RunApiTask extends AsyncTask<WebAPI, Void, ApiResult> {
	private ApiCallBack callBack;
	private boolean showProgress;
	ProgressHUD mProgressHUD;

	/**
	 * The HUD exists only if showProgress is true and message is non-null; otherwise showProgress
	 * is forced false, so mProgressHUD, then null, is never touched.
	 */
	public RunApiTask(String message, Context context, ApiCallBack callBack,
			boolean showProgress) {

		this.callBack = callBack;
		if (showProgress && message != null) {
			mProgressHUD = ProgressHUD.show(context, "", true, false, null);
			this.showProgress = showProgress;
		} else {
			this.showProgress = false;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress)
		{
			mProgressHUD.show();
		}
	}

	@Override
	protected ApiResult doInBackground(WebAPI... api) {
		ApiResult apiResult = null;
		try {
			apiResult = api[0].execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apiResult;
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		super.onPostExecute(result);
		// Exceptions from dismiss or the callback are swallowed here.
		try {

			if (showProgress) {
				mProgressHUD.dismiss();
			}
			callBack.runApiCallBack(result);
		} catch (Exception e) {
		}
	}

}
