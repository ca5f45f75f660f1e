/*
 * Builds the report request parameters: the key pair and rif_id only, with no device id, in a list
 * rebuilt on each call.
 */
package com.norratec.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportModel extends ApiModel {

	String rid;

	/**
	 * rid is stored as given and sent unchanged as rif_id.
	 */
	public ReportModel(String rid) {

		this.rid = rid;
	}

	@Override
	public List<NameValuePair> generateHttpParameters() {
		requestParams = new ArrayList<NameValuePair>();
		requestParams
				.add(new BasicNameValuePair(API_KEY_NAME, API_KEY_VALUE));
		requestParams.add(new BasicNameValuePair("rif_id", rid));
		return requestParams;
	}

}
