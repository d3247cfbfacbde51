/*
 * Handles the create response of a job with print settings, then schedules the second step that
 * sends the file.
 */
package com.gallanor.avocado.lib;

import com.gallanor.laser.GallanorError;

import org.json.JSONException;
import org.json.JSONObject;

class CreateJobDetailedListener implements RequestListener {
    final AvocadoManager manager;
    final SendFileListener listener;
    final String path;

    CreateJobDetailedListener(AvocadoManager manager, final SendFileListener listener, String path) {
        this.manager = manager;
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void onResponse(boolean success, JSONObject response, GallanorError error) {
        this.listener.onCreated(success, response, error);
        // onCreated always runs first. On success, a response such as {"result":{"job_id":7}} sets
        // manager.jobId to 7 and posts JobPollDetailedTask 50 ms later on the main thread. A
        // missing field only prints the JSONException and posts nothing.
        if (success) {
            try {
                this.manager.jobId = response.getJSONObject("result").getInt("job_id");
                this.manager.mainHandler.postDelayed(new JobPollDetailedTask(this), 50);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
