/*
 * Posts the model's parameters to either my_profile/profile_view or user/add_user and wraps the
 * JSON reply in a GetProfileResult, so both endpoints share one result type.
 */
package com.norratec.api;

import com.norratec.model.ApiModel;
import com.norratec.result.ApiResult;
import com.norratec.result.GetProfileResult;

import org.json.JSONObject;

public class GetProfileApi extends WebAPI {

	private String API_URL = "my_profile/profile_view";

	public GetProfileApi(ApiModel model) {
		super(model);
		API_URL = "my_profile/profile_view";
	}

	/**
	 * addUser true switches to user/add_user; false behaves exactly like the one-argument
	 * constructor.
	 */
	public GetProfileApi(ApiModel model, boolean addUser) {
		super(model);
		if (addUser)
			API_URL = "user/add_user";
		else
			API_URL = "my_profile/profile_view";
	}

	public String getAPI_URL() {
		return API_URL;
	}

	@Override
	public ApiResult execute() {
		JSONObject jsonResult = executeApiRequest(API_URL,
				model.generateHttpParameters(), POST_REQUEST);
		return new GetProfileResult(jsonResult);
	}

}
