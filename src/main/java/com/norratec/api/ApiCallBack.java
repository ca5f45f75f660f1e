/*
 * Callback through which RunApiTask hands each finished request's result, possibly null, back to
 * its caller.
 */
package com.norratec.api;

import com.norratec.result.ApiResult;

public interface ApiCallBack {

	public void runApiCallBack(ApiResult apiResult);

}
