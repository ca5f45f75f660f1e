/*
 * Builds the favourite request parameters in this order: the key pair, device_id, fav_status,
 * rif_id, and fav_device_id taken from G.deviceID.
 */
package com.norratec.model;

import com.pridelin.util.G;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavModel extends ApiModel {

	String did, status, rid;

	/**
	 * The second argument is stored as status and sent as fav_status.
	 */
	public FavModel(String did, String tab, String rid) {
		this.did = did;
		this.status = tab;
		this.rid = rid;
	}

	@Override
	public List<NameValuePair> generateHttpParameters() {

		// A new list is made on each call, so calling this twice does not duplicate pairs.
		requestParams = new ArrayList<NameValuePair>();
		requestParams
				.add(new BasicNameValuePair(API_KEY_NAME, API_KEY_VALUE));
		requestParams.add(new BasicNameValuePair("device_id", did));
		requestParams.add(new BasicNameValuePair("fav_status", status));
		requestParams.add(new BasicNameValuePair("rif_id", rid));
		requestParams.add(new BasicNameValuePair("fav_device_id", G.deviceID));
		return requestParams;
	}

}
