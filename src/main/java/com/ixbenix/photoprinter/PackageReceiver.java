/*
 * Receives broadcasts but ignores them: onReceive is empty, so no intent has any effect.
 */
package com.ixbenix.photoprinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
