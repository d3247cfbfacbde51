// Stands in for the request library com.gallanor.laser: makes a started RequestQueue.
package com.gallanor.laser.toolbox;

import android.content.Context;

import com.gallanor.laser.RequestQueue;

public class RequestQueueFactory {

    /** The queue keeps nothing on disk, so the context is not used (callers pass null). */
    public static RequestQueue newRequestQueue(Context context, Network network) {
        RequestQueue queue = new RequestQueue(network);
        queue.start();
        return queue;
    }
}
