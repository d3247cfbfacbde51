package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.RequestListener;
import com.gallanor.laser.Response;

import org.json.JSONObject;

final class RequestSuccessForwarder5 implements Response.Listener<JSONObject> {
    final RequestListener listener;

    RequestSuccessForwarder5(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        listener.onResponse(true, response, null);
    }
}
