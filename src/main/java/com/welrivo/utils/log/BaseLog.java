/*
 * Writes messages to the Android info log under the tag "Debug", framed by bracket markers; the
 * two-argument overload writes only when its flag is true.
 */
package com.welrivo.utils.log;

import android.util.Log;

public class BaseLog {

	private static final boolean debug = true;
	public static void log(String message)
	{
		Log.i("Debug", "<<<<<<<<<<<< " + message + " >>>>>>>>>>>>");
	}

	public static void log(String message, @SuppressWarnings("hiding") boolean debug)
	{
		if (debug)
			Log.i("Debug", "<<<<<<<<<<<< " + message + " >>>>>>>>>>>>");
	}

}
