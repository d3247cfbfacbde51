/*
 * Stands in for the phone's camera app under Robolectric: install() makes ACTION_IMAGE_CAPTURE
 * resolve to it; answer() takes the capture request an activity started for a result, writes a
 * new photo (a JPEG made with Bitmap.compress) to the EXTRA_OUTPUT Uri through the app's
 * ContentResolver (the app's FileProvider) and returns RESULT_OK, as a camera app does.
 */
package com.ixbenix.photoprinter.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

public final class CameraApp {
    public static final ComponentName COMPONENT = new ComponentName("com.android.camera2", "com.android.camera.CaptureActivity");

    private static int shots;

    private CameraApp() { }

    /** Installs the camera app: an activity with a default ACTION_IMAGE_CAPTURE filter. */
    public static void install() {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(COMPONENT);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pm.addIntentFilterForActivity(COMPONENT, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the capture request {@code activity} started for a result, if the next one is one:
     * writes a 1280x960 photo to EXTRA_OUTPUT and returns RESULT_OK. Returns the Uri written, or
     * null when the activity started no capture request.
     */
    public static Uri answer(Activity activity) throws IOException {
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult next = sa.peekNextStartedActivityForResult();
        if (next == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) return null;
        sa.getNextStartedActivityForResult();
        Uri out = next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out == null) {
            sa.receiveResult(next.intent, Activity.RESULT_CANCELED, null);
            return null;
        }
        int n = ++shots;
        try (OutputStream os = activity.getContentResolver().openOutputStream(out)) {
            MediaProvider.photo(1280, 960, Color.rgb(90 + 20 * (n % 5), 110, 150)).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        }
        sa.receiveResult(next.intent, Activity.RESULT_OK, new Intent());
        return out;
    }
}
