/*
 * Builds the profile request parameters, the key pair and device_id from G.deviceID, in a list
 * rebuilt on each call; this is exactly what GetMyRifModel sends.
 */
package com.norratec.model;

import com.pridelin.util.G;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetProfileModel extends ApiModel {

	@Override
	public List<NameValuePair> generateHttpParameters() {
		requestParams = new ArrayList<NameValuePair>();
		requestParams
				.add(new BasicNameValuePair(API_KEY_NAME, API_KEY_VALUE));
		requestParams.add(new BasicNameValuePair("device_id", G.deviceID));
		return requestParams;
	}

}
