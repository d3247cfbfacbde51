/*
 * Adapts a Boolean success listener to a ProgressListener, calling onFinished(true, null) whatever
 * Boolean value arrives.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.laser.Response;

final class ProgressSuccessListener implements Response.Listener<Boolean> {
    final ProgressListener listener;

    ProgressSuccessListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Boolean response) {
        listener.onFinished(true, null);
    }
}
