/*
 * A request that carries a file path, a chunk index and a progress listener, and turns the
 * device's one-byte reply into a Boolean result delivered to the success listener. The path, index
 * and progress listener are read back through the getters.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.laser.GallanorError;
import com.gallanor.laser.NetworkResponse;
import com.gallanor.laser.ParseError;
import com.gallanor.laser.Request;
import com.gallanor.laser.Response;

public class FileSendRequest extends Request<Boolean> {
    private final Object lock = new Object();
    private Response.Listener<Boolean> listener;
    private String path;
    private int chunkIndex;
    private ProgressListener progressListener;

    public FileSendRequest(String path, int chunkIndex, ProgressListener progressListener, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(errorListener);
        this.listener = listener;
        this.progressListener = progressListener;
        this.path = path;
        this.chunkIndex = chunkIndex;
    }

    @Override
    protected Response parseResponse(NetworkResponse response) {
        try {
            byte[] rawData = response.data;
            // Only a reply of exactly one byte counts: 1 is success, 2 is reported as an overtime
            // error, and null, empty, longer or any other value becomes a generic send error.
            if (rawData != null && rawData.length == 1 && rawData[0] == 1) {
                return Response.success(true);
            } else if (rawData != null && rawData.length == 1 && rawData[0] == 2) {
                return Response.error(new GallanorError("overtime"));
            }
            return Response.error(new GallanorError("send file data error"));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Boolean response) {
        Response.Listener<Boolean> l;
        // The listener is copied under the lock and invoked outside it, so the callback does not
        // run while the lock is held.
        synchronized (lock) {
            l = listener;
        }
        if (l != null) {
            l.onResponse(response);
        }
    }

    public String getPath() {
        return path;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }
}
