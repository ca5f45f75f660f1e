/*
 * Builds vote or delete parameters in this order: the key pair, device_id from the caller, an
 * optional tab_status, then rif_id.
 */
package com.norratec.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoteModel extends ApiModel {
	String did, rid, tab;

	/**
	 * Leaves tab null, so no tab_status pair is sent.
	 */
	public VoteModel(String did, String rid) {
		this.did = did;
		this.rid = rid;
	}

	public VoteModel(String did, String tab, String rid) {
		this.did = did;

		this.tab = tab;
		this.rid = rid;
	}

	@Override
	public List<NameValuePair> generateHttpParameters() {
		requestParams = new ArrayList<NameValuePair>();
		requestParams
				.add(new BasicNameValuePair(API_KEY_NAME, API_KEY_VALUE));
		requestParams.add(new BasicNameValuePair("device_id", did));

		// tab_status is sent only for a non-null tab; VoteModel(d, r) yields just apikey,
		// device_id and rif_id.
		if (tab != null)
			requestParams.add(new BasicNameValuePair("tab_status", tab));

		requestParams.add(new BasicNameValuePair("rif_id", rid));

		return requestParams;
	}
}
