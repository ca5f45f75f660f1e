/*
 * Result whose payload is never read; callers rely only on ApiResult's flags and message.
 */
package com.norratec.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResult extends ApiResult {
	public String status;

	public ReportResult(JSONObject jsonResult) {
		super(jsonResult);
	}
	
	@Override
	protected void convertFromJson(JSONObject jobj) throws JSONException {

	}

}
