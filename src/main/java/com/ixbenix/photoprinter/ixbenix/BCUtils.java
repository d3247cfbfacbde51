/*
 * Static helpers for logging under one tag with a per-class header, centered toasts and
 * foreground-package checks. Others cover the lock screen, connectivity, and blocking waits that
 * poll for a network every 500 ms. The waits call IsConnectedNetwork and sleep the calling thread,
 * so they must not run on the UI thread.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BCUtils {

	private static final String STR_APP_TAG_NAME = "Photobee";
	private static final boolean isDebugMode = true;
	private static final String STR_LOG_HEADER = BCUtils
			.makeLogHeader(BCUtils.class);

	/**
	 * For BCUtils this gives "Photobee_BCUtils:", which callers pass back as strLogHeader.
	 */
	public static String makeLogHeader(Class cls) {
		String strTempHeader = STR_APP_TAG_NAME + "_" + cls.getSimpleName()
				+ ":";
		return strTempHeader;
	}

	/**
	 * Every level logs under the fixed tag, with the class header prefixed to the message.
	 */
	public static void WriteLog(String strLogHeader, String strLogMsg) {
		Log.d(STR_APP_TAG_NAME, strLogHeader + strLogMsg);
	}

	public static void WriteLogW(String strLogHeader, String strLogMsg) {
		Log.w(STR_APP_TAG_NAME, strLogHeader + strLogMsg);
	}

	public static void WriteLogI(String strLogHeader, String strLogMsg) {
		Log.i(STR_APP_TAG_NAME, strLogHeader + strLogMsg);
	}

	public static void WriteLogE(String strLogHeader, String strLogMsg) {
		Log.e(STR_APP_TAG_NAME, strLogHeader + strLogMsg);
	}

	public static void ShowToastCenter(Context context, CharSequence text,
			int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Matches the process name against packageName case-insensitively, counting only FOREGROUND or
	 * VISIBLE importance.
	 */
	public static boolean IsForegroundRunningPackage(Context context,
			String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> iter = procInfos.iterator();
		boolean bResult = false;
		while (iter.hasNext()) {
			RunningAppProcessInfo processInfo = iter.next();
			if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					|| processInfo.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				if (processInfo.processName.equalsIgnoreCase(packageName)) {
					bResult = true;
					break;
				}
			}
		}

		return bResult;
	}

	public static boolean IsLockedScreen(Context context) {
		KeyguardManager myKM = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode()) {
			// it is locked
			return true;
		}
		return false;
	}

	/**
	 * Chooses the process-based lookup on Lollipop and later and the task-based lookup before it;
	 * the result is true if any returned package equals packageName exactly.
	 */
	public static boolean IsRunningPackageTopActivity(Context context,
			String packageName) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String[] activePackages;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activePackages = getActivePackages(mActivityManager);
		} else {
			activePackages = getActivePackagesCompat(mActivityManager);
		}

		if (activePackages != null) {
			for (String activePackage : activePackages) {
				if (activePackage.equals(packageName)) {
					return true;
				}
			}
		}

		return false;
	}

	@SuppressWarnings("deprecation")
	public static String[] getActivePackagesCompat(ActivityManager am) {
		final List<ActivityManager.RunningTaskInfo> taskInfo = am
				.getRunningTasks(1);
		final ComponentName componentName = taskInfo.get(0).topActivity;
		final String[] activePackages = new String[1];
		activePackages[0] = componentName.getPackageName();
		return activePackages;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static String[] getActivePackages(ActivityManager am) {
		final Set<String> activePackages = new HashSet<String>();
		final List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				activePackages.addAll(Arrays.asList(processInfo.pkgList));
			}
		}
		return activePackages.toArray(new String[activePackages.size()]);
	}

	/**
	 * Online means the mobile or Wi-Fi network is connected. A type the device lacks reports null
	 * and is skipped; if both are null the result is false.
	 */
	public static boolean IsConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobile == null || wifi == null) {
			if (wifi != null)
				return wifi.isConnected();
			if (mobile != null)
				return mobile.isConnected();
			return false;
		} else {
			return mobile.isConnected() || wifi.isConnected();
		}
	}

	/**
	 * Each count is one 500 ms sleep. A value of 10 allows up to 11 sleeps, about 5.5 s. Zero
	 * never advances the counter and waits until connected; a negative value returns at once. An
	 * interrupt ends the wait and restores the thread's interrupt flag.
	 */
	public static void WaitConnectedNetwork(Context context, int waitTimeSec) {
		int waitTime = 0;

		while (!IsConnectedNetwork(context)
				&& ((waitTime <= waitTimeSec) ? true : false)) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
			if (waitTimeSec > 0)
				waitTime++;
		}
	}

	/**
	 * Sleeps before checking, so even a connected device waits 500 ms. A value of 4 allows at most
	 * 4 sleeps, 2 s, and zero or less returns immediately.
	 */
	public static void WaitNetworkConnected(Context context, int waitTime) {
		int loopCnt = 0;
		while (loopCnt < waitTime) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
			if (IsConnectedNetwork(context))
				break;
			if (waitTime > 0)
				loopCnt++;
		}
	}

}
