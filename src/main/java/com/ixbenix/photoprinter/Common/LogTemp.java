/*
 * Sends messages to Android's log under one fixed tag; trace and debug log at debug level, log and
 * info at info, then warning and error at their own levels.
 */
package com.ixbenix.photoprinter.Common;

import android.util.Log;

public class LogTemp {
	private static final String TAG = "photo_presso";
	public static void trace(String msg){Log.d(TAG,msg);}
	public static void log(String msg){Log.i(TAG,msg);}
	public static void debug(String msg){Log.d(TAG,msg);	}
	public static void info(String msg){	Log.i(TAG,msg);	}
	public static void warning(String msg){	Log.w(TAG,msg);	}
	public static void error(String msg){	Log.e(TAG,msg);	}
	public static void error(Throwable tw){	Log.e(TAG,"",tw);	}
			
	}
