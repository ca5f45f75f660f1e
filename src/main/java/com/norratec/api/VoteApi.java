/*
 * Posts the model's parameters to rifs/action, or to rif_detail/del_rif when built for deletion,
 * and wraps the reply in a VoteResult either way.
 */
package com.norratec.api;

import com.norratec.model.ApiModel;
import com.norratec.result.ApiResult;
import com.norratec.result.VoteResult;

import org.json.JSONObject;

public class VoteApi extends WebAPI {

	private String API_URL = "rifs/action";

	public VoteApi(ApiModel model) {
		super(model);
		API_URL = "rifs/action";
	}

	/**
	 * delete false keeps rifs/action, the same path the one-argument constructor sets.
	 */
	public VoteApi(ApiModel model, boolean delete) {
		super(model);
		if (!delete)
			API_URL = "rifs/action";
		else
			API_URL = "rif_detail/del_rif";
	}

	@Override
	public ApiResult execute() {
		JSONObject jsonResult = executeApiRequest(API_URL,
				model.generateHttpParameters(), POST_REQUEST);
		return new VoteResult(jsonResult);

	}

}
