/*
 * Adapts the queue's JSON success callback to RequestListener, always reporting success with the
 * parsed object and a null error. Errors reach the caller through RequestErrorForwarder instead.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.RequestListener;
import com.gallanor.laser.Response;

import org.json.JSONObject;

final class ResponseForwarder implements Response.Listener<JSONObject> {

    final RequestListener listener;

    ResponseForwarder(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        listener.onResponse(true, jsonObject, null);
    }
}
