/*
 * Posts the model's parameters to rif_detail/report_rif and returns the JSON reply in a
 * ReportResult; a failed request gives a ReportResult built over null.
 */
package com.norratec.api;

import com.norratec.model.ApiModel;
import com.norratec.result.ApiResult;
import com.norratec.result.ReportResult;

import org.json.JSONObject;

public class ReportApi extends WebAPI {

	private static final String API_URL = "rif_detail/report_rif";

	public ReportApi(ApiModel model) {
		super(model);
	}

	@Override
	public ApiResult execute() {
		JSONObject jsonResult = executeApiRequest(API_URL,
				model.generateHttpParameters(), POST_REQUEST);
		return new ReportResult(jsonResult);
	}

}
