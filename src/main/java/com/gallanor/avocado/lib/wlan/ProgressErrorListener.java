/*
 * Adapts a request error listener to a ProgressListener: each error is passed to onFinished with
 * success false and the error attached.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.laser.GallanorError;
import com.gallanor.laser.Response;

final class ProgressErrorListener implements Response.ErrorListener {
    final ProgressListener listener;

    ProgressErrorListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(GallanorError error) {
        listener.onFinished(false, error);
    }
}
