/*
 * Copies "Profile_pic" and "up_votes" into static fields, so the last parsed profile is shared
 * everywhere and the old values remain after a status 0 reply.
 */
package com.norratec.result;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileResult extends ApiResult {

	public static String image = "";
	public static String upVotes = "";

	public GetProfileResult(JSONObject jsonResult) {
		super(jsonResult);
	}
	
	@Override
	protected void convertFromJson(JSONObject jobj) throws JSONException {
		Log.d("GetRifResult", "Converting from json...");

		image = jobj.getString("Profile_pic");
		upVotes = jobj.getString("up_votes");
		
	}

}
