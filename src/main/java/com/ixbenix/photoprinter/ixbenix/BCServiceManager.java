/*
 * Starts and stops BCService and writes its settings to the "Photobee_preferences" shared
 * preferences. Every construction resets the toast flag to false and the notification icon to the
 * launcher icon, overwriting earlier values.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixbenix.photoprinter.x46.R;

public final class BCServiceManager {

	private final static String STR_LOG_HEADER = BCUtils.makeLogHeader(BCServiceManager.class);

	private final static String STR_SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	private final static String STR_SHARED_PREFERENCE_NAME = "Photobee_preferences";
	private final static String STR_NOTIFICATION_ICON = "NOTIFICATION_ICON";

	private SharedPreferences sharedPrefs = null;
	private Context context = null;

	public BCServiceManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(STR_SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(STR_SETTINGS_TOAST_ENABLED, false);
		// commit writes synchronously, so the values are stored before the constructor returns.
		editor.commit();
		setNotificationIcon(R.drawable.ic_launcher);
	}

	public void  startService () {
		// The start request runs on a new thread, so startService returns before the service has
		// been asked to start.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, BCService.class);
				context.startService(intent);
			}
		});
		thread.start();
	}

	public void stopService() {
		Intent intent = new Intent(context, BCService.class);
		context.stopService(intent);
	}

	public void setNotificationIcon(int iconId) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(STR_NOTIFICATION_ICON, iconId);
		editor.commit();
	}

}
