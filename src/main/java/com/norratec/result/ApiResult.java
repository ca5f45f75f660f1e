/*
 * Turns a server JSON reply into shared static flags and a message, keyed on its integer "status",
 * then lets each subclass read its own payload through convertFromJson. The flags are static, so
 * each new result overwrites the last one's and callers must read them right after constructing.
 */
package com.norratec.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All results related to api have to structure their result
 * according to ApiResult class.
 */
public abstract class ApiResult {

	public static boolean RESULT_OK = false;
	public static boolean RESULT_DUPLICATE = false;
	public static boolean INCORRECT_PASSWORD = false;
	public static boolean IS_NEW_USER = false;
	public static String MESSAGE = null;
	
	public ApiResult(JSONObject jsonResult) {
		
		// Reset first so nothing carries over from the previous result; a status outside below 0,
		// 0, 1 and 2, such as 3, leaves every flag false and MESSAGE null.
		RESULT_OK = false;
		RESULT_DUPLICATE = false;
		INCORRECT_PASSWORD = false;
		IS_NEW_USER = false;
		MESSAGE = null;
		
		// A JSONException from any missing key or from convertFromJson is caught and printed, so
		// flags set before it stay set; status -1 without "message" leaves RESULT_OK and
		// RESULT_DUPLICATE true.
		try {
	    	if(jsonResult.getInt("status") < 0) {
				RESULT_OK = true;
				RESULT_DUPLICATE = true;
				MESSAGE = jsonResult.getString("message");
				
				this.convertFromJson(jsonResult);
			}
	    	else if(jsonResult.getInt("status") == 2) {
				INCORRECT_PASSWORD = true;
				IS_NEW_USER = true;
				MESSAGE = jsonResult.getString("message");
				
				this.convertFromJson(jsonResult);
				
			}
			
			else if(jsonResult.getInt("status") == 1) {
				RESULT_OK = true;
				MESSAGE = jsonResult.getString("message");
	    	    
				this.convertFromJson(jsonResult);
	    	}
	    	else if(jsonResult.getInt("status") == 0) {
	    		MESSAGE = jsonResult.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs inside the superclass constructor, before subclass field initializers, so a field
	 * assigned here must have no initializer or it would be overwritten afterwards.
	 */
	protected abstract void convertFromJson(JSONObject jsonResult) throws JSONException;
}
