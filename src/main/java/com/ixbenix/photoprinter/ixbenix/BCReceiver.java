/*
 * Forwards the broadcast carrying its alarm action to the BCService given at construction by
 * calling TimeEvent. Other actions are ignored.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class BCReceiver extends WakefulBroadcastReceiver {

	private static final String STR_ACTION_NOTIFICATION_ALRAM = "com.ixbenix.photoprinter.ixbenix.ALRAM";
	private BCService bcService;

	public BCReceiver(BCService bcService) {
		super();
		this.bcService = bcService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With the constant on the left, a null action compares false instead of throwing.
		if (STR_ACTION_NOTIFICATION_ALRAM.equals(intent.getAction())) {
			bcService.TimeEvent();
		}
	}

}
