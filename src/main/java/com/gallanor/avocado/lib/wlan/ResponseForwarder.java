package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.RequestListener;
import com.gallanor.laser.response.SuccessListener;

import org.json.JSONObject;

final class ResponseForwarder implements SuccessListener<JSONObject> {

    final RequestListener listener;

    ResponseForwarder(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        listener.onResponse(true, jsonObject, null);
    }
}
