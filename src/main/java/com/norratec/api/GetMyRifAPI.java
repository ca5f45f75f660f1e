/*
 * Posts the model's parameters to my_profile/my_rifs or my_profile/my_fav_rifs and wraps the JSON
 * reply in a GetMyRifResult, so both lists are read through one result type.
 */
package com.norratec.api;

import com.norratec.model.ApiModel;
import com.norratec.result.ApiResult;
import com.norratec.result.GetMyRifResult;

import org.json.JSONObject;

public class GetMyRifAPI extends WebAPI {

	// api/my_profile/my_fav_rifs

	private String API_URL = "my_profile/my_rifs";

	public GetMyRifAPI(ApiModel model) {
		super(model);
		API_URL = "my_profile/my_rifs";
	}

	/**
	 * favorites true picks my_profile/my_fav_rifs; false gives the same path as the one-argument
	 * constructor.
	 */
	public GetMyRifAPI(ApiModel model, boolean favorites) {
		super(model);
		if (favorites)
			API_URL = "my_profile/my_fav_rifs";
		else
			API_URL = "my_profile/my_rifs";
	}

	/**
	 * Returns the path fixed at construction.
	 */
	public String getAPI_URL() {
		return API_URL;
	}

	@Override
	public ApiResult execute() {
		JSONObject jsonResult = executeApiRequest(API_URL,
				model.generateHttpParameters(), POST_REQUEST);
		return new GetMyRifResult(jsonResult);
	}

}
