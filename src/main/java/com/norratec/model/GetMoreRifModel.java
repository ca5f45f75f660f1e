/*
 * Builds parameters for a rif listing: filter and period come from the caller, device_id and limit
 * from G, and latitude, longitude and current_time from the constructor when given and from G
 * otherwise.
 */
package com.norratec.model;

import com.pridelin.util.G;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMoreRifModel extends ApiModel {

	String filter_status, period, latitude, longitude, ctime;

	/**
	 * Both arguments are trimmed, so neither may be null; location and time stay null and are
	 * later taken from G.
	 */
	public GetMoreRifModel(String filter_status, String period) {
		this.filter_status = filter_status.trim();
		this.period = period.trim();
	}

	/**
	 * Unlike the two-argument form, these values are stored untrimmed.
	 */
	public GetMoreRifModel(String filter_status, String period, String latitude,
			String longitude) {
		this.filter_status = filter_status;
		this.period = period;
		this.latitude = latitude;
		this.longitude = longitude;

	}

	public GetMoreRifModel(String filter_status, String period, String ctime) {
		this.filter_status = filter_status;
		this.period = period;
		this.ctime = ctime;
	}

	@Override
	public List<NameValuePair> generateHttpParameters() {
		requestParams = new ArrayList<NameValuePair>();
		requestParams
				.add(new BasicNameValuePair(API_KEY_NAME, API_KEY_VALUE));
		requestParams
				.add(new BasicNameValuePair("filter_status", filter_status));
		requestParams.add(new BasicNameValuePair("period", period));
		requestParams.add(new BasicNameValuePair("device_id", G.deviceID));
		// G.limit is turned into text by concatenating it with an empty string.
		requestParams.add(new BasicNameValuePair("limit", G.limit + ""));
		// Each null field is replaced by its G counterpart; for example, the two-argument
		// constructor leaves latitude, longitude and ctime null, so G.clat, G.clong and G.ct are
		// all sent.
		requestParams.add(new BasicNameValuePair("latitude", latitude != null ? latitude : G.clat));
		requestParams.add(new BasicNameValuePair("longitude", longitude != null ? longitude : G.clong));
		requestParams.add(new BasicNameValuePair("current_time", ctime != null ? ctime : G.ct));

		return requestParams;
	}

}
