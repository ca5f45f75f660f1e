/*
 * A boolean given at construction picks rifs/latest_rif or rifs/getrif; execute posts the model's
 * parameters there and wraps the JSON reply in a GetRifResult.
 */
package com.norratec.api;

import com.norratec.model.ApiModel;
import com.norratec.result.ApiResult;
import com.norratec.result.GetRifResult;

import org.json.JSONObject;

public class GetRifAPI extends WebAPI {

	/**
	 * Only a default; both branches of the constructor overwrite it.
	 */
	private String API_URL = "rifs/getrif";

	public GetRifAPI(ApiModel model, boolean isHotRifs) {
		super(model);
		if (isHotRifs)
			API_URL = "rifs/latest_rif";
		else
			API_URL = "rifs/getrif";
	}

	public String getAPI_URL() {
		return API_URL;
	}

	@Override
	public ApiResult execute() {
		JSONObject jsonResult = executeApiRequest(API_URL,
				model.generateHttpParameters(), POST_REQUEST);
		return new GetRifResult(jsonResult);
	}

}
