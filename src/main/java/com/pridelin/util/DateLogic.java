package com.pridelin.util;

import java.util.Date;

/**
 * Keeps the device time at which the server's current_time arrived, so that an age can be
 * measured on the server's clock: server time then, plus the device time passed since.
 */
public class DateLogic {

	static Date curDate = new Date();

	public static void setDateLogic(String ct) {
		// Only the device time of arrival is recorded; ct is not parsed here.
		curDate = new Date();
	}

	public static Date getCurDate() {
		return curDate;
	}
}
