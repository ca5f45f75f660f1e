/*
 * Base for request parameter builders: each subclass turns its fields into the name-value list
 * that a WebAPI posts, and every one shown starts that list with the apikey pair.
 */
package com.norratec.model;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class ApiModel {

	public static final String API_KEY_NAME = "apikey";
	public static final String API_KEY_VALUE = "YOUR_API_KEY";

	protected List<NameValuePair> requestParams;

	public abstract List<NameValuePair> generateHttpParameters();

	public static enum Command {
		FETCH, UPDATE,
	}
}
