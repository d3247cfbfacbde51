package com.gallanor.avocado.lib;

import com.gallanor.laser.GallanorError;

import org.json.JSONObject;

/**
 * A print or firmware job: the job is created, then its file is sent with progress in percent.
 */
public interface SendFileListener {
    void onCreated(boolean success, JSONObject response, GallanorError error);

    void onProgressChange(boolean success, int progress, GallanorError error);

    void onFinished(boolean success, GallanorError error);
}
