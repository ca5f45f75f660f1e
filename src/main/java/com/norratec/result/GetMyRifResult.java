/*
 * Builds a list of ListData from a reply's "rif_list" array, copying twelve string keys per entry,
 * without reading any server time. It runs only for status 1, 2 or a negative value.
 */
package com.norratec.result;

import com.pridelin.holder.ListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyRifResult extends ApiResult {
	public String status;
	public ArrayList<ListData> rifs;
	public GetMyRifResult(JSONObject jsonResult) {
		super(jsonResult);
	}

	@Override
	protected void convertFromJson(JSONObject jobj) throws JSONException {
		// Created only here, so rifs remains null after a reply with status 0.
		rifs= new ArrayList<ListData>();
		
		JSONArray list = jobj.getJSONArray("rif_list");
		
		if(list != null) {
		 
		   	for(int i=0; i < list.length(); i++){
		   		// Any entry missing a key throws, the constructor catches it, and rifs holds just
		   		// the entries before it, e.g. one if the second lacks "is_fav".
		   		JSONObject jrif = list.getJSONObject(i);

		   		ListData l = new ListData();
		   		l.setIs_up_vote(jrif.getString("is_up_vote"));
		   		l.setIs_down_vote(jrif.getString("is_down_vote"));
		   		l.setRif_id(jrif.getString("rif_id"));
		   		l.setRif_text(jrif.getString("rif_text"));
		   		l.setImage(jrif.getString("image"));
		   		l.setTotal_votes(jrif.getString("total_votes"));
		   		l.setIs_fav(jrif.getString("is_fav"));
		   		l.setTime(jrif.getString("time"));
		   		l.setDevice_id(jrif.getString("device_id"));
		   		l.setImage_height(jrif.getString("image_height"));
		   		l.setImage_width(jrif.getString("image_width"));
		   		l.setRif_time(jrif.getString("Rif_time"));

				rifs.add(l);
		   	
		   	}
		}
		
	}
}
