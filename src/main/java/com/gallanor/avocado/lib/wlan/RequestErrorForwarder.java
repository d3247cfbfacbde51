/*
 * Turns the request library's error callback into a RequestListener call: each error is logged,
 * then reported as a failure with a null response.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.RequestListener;
import com.gallanor.laser.GallanorError;
import com.gallanor.laser.Response;
import com.orhanobut.logger.Logger;

final class RequestErrorForwarder implements Response.ErrorListener {
    final RequestListener listener;

    RequestErrorForwarder(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(GallanorError error) {
        // If the error has no message, the log shows "null".
        Logger.e("error = " + error.getMessage());
        listener.onResponse(false, null, error);
    }
}
