/*
 * Base for every endpoint call: a subclass keeps an ApiModel, and its execute passes that model's
 * parameters and a path to executeApiRequest, which sends the HTTP request synchronously and
 * parses the reply as JSON. RunApiTask calls execute on a background thread, and the caller
 * receives the result there.
 */
package com.norratec.api;

import android.util.Log;

import com.norratec.model.ApiModel;
import com.pridelin.util.G;
import com.norratec.result.ApiResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebAPI {
	protected static final int GET_REQUEST = 1;
	protected static final int POST_REQUEST = 2;

	/**
	 * Every path is appended to this base, whose prefix comes from G.host.
	 */
	public static final String API_BASE_URL = G.host("http://api.service.example/") + "rif_web/apis/";

	private static final String HOST = "api.service.example";

	protected ApiModel model;

	public WebAPI(ApiModel model) {
		this.model = model;
	}

	public abstract ApiResult execute();

	/**
	 * Builds the full URL, then sends either a GET with the parameters URL-encoded into the query
	 * string or a POST with them as a form body. It reads the whole response body as one string
	 * and parses it as a JSON object; any failure is logged and null is returned instead of an
	 * exception.
	 */
	protected static JSONObject executeApiRequest(String uri,
			List<NameValuePair> parameter, int requestType) {
		String api_url = API_BASE_URL + uri;
		// A new client is created on each call, so no connection or cookie state carries over
		// between requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = null;
		JSONObject jObj = null;

		try {
			if (requestType == GET_REQUEST) {
				// For GET, pairs such as device_id and rif_id become "?device_id=...&rif_id=..."
				// encoded as UTF-8; a null list sends the bare URL.
				if (parameter != null) {
					String paramString = URLEncodedUtils.format(parameter,
							"utf-8");
					api_url += "?" + paramString;
				}
				HttpGet httpget = new HttpGet(api_url);
				response = httpclient.execute(httpget);
			} else if (requestType == POST_REQUEST) {

				HttpPost httppost = new HttpPost(api_url);

				if (parameter != null)
					httppost.setEntity(new UrlEncodedFormEntity(parameter));
				response = httpclient.execute(httppost);

			}

			// If requestType matched neither constant, response is still null here; the resulting
			// exception reaches the last catch and the method returns null.
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);

			Log.e("JSON OUTPUT", json);

			// The body must be a single JSON object; an array or plain text fails here and is
			// logged under JSON Parser.
			jObj = new JSONObject(json);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}
		return jObj;
	}

}
