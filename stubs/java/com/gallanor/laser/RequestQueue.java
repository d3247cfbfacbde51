// Stands in for the request library com.gallanor.laser: runs requests one at a time on its own
// worker thread (the Network may block, e.g. wait for an answer) and delivers each result on the
// main thread.
package com.gallanor.laser;

import android.os.Handler;
import android.os.Looper;

import com.gallanor.laser.toolbox.Network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    private final Network network;
    private final BlockingQueue<Request<?>> queue = new LinkedBlockingQueue<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(Network network) {
        this.network = network;
    }

    public void start() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        dispatch(queue.take());
                    }
                } catch (InterruptedException e) {
                    // the queue stops with its thread
                }
            }
        }, "laser-dispatcher");
        worker.setDaemon(true);
        worker.start();
    }

    public <T> Request<T> add(Request<T> request) {
        queue.add(request);
        return request;
    }

    private <T> void dispatch(final Request<T> request) {
        Response<T> parsed;
        try {
            NetworkResponse raw = network.performRequest(request);
            parsed = raw == null ? Response.<T>error(new GallanorError("no response"))
                    : request.parseResponse(raw);
        } catch (GallanorError e) {
            parsed = Response.error(e);
        } catch (RuntimeException e) {
            parsed = Response.error(new GallanorError(e));
        }
        final Response<T> response = parsed;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
        });
    }
}
