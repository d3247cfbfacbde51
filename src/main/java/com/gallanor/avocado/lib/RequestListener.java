package com.gallanor.avocado.lib;

import com.gallanor.laser.GallanorError;

import org.json.JSONObject;

/**
 * Result of one printer request: (true, answer, null) or (false, null, error).
 */
public interface RequestListener {
    void onResponse(boolean success, JSONObject response, GallanorError error);
}
