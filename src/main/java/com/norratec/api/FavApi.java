/*
 * Posts the model's parameters to rif_detail/get_fav and wraps the parsed JSON reply in a
 * FavResult, even when a failed request left that reply null.
 */
package com.norratec.api;

import com.norratec.model.ApiModel;
import com.norratec.result.ApiResult;
import com.norratec.result.FavResult;

import org.json.JSONObject;

public class FavApi extends WebAPI {

	/**
	 * Path relative to WebAPI.API_BASE_URL.
	 */
	private static final String API_URL = "rif_detail/get_fav";

	public FavApi(ApiModel model) {
		super(model);
	}

	@Override
	public ApiResult execute() {
		JSONObject jsonResult = executeApiRequest(API_URL,
				model.generateHttpParameters(), POST_REQUEST);
		return new FavResult(jsonResult);
	}

}
