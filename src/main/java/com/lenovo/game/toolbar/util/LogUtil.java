/*
 * Writes error logs under one tag; the exception form passes the stack trace and turns a null
 * message into text with String.valueOf.
 */
package com.lenovo.game.toolbar.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "GameToolBar";

	public static void e(String msg){
		Log.e(TAG, msg);
	}

	public static void e(Exception e){
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
