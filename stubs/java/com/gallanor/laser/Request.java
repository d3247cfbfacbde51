// Stands in for the request library com.gallanor.laser: one request run by a RequestQueue.
package com.gallanor.laser;

public abstract class Request<T> {
    private final byte[] body;
    private final Response.ErrorListener errorListener;

    /** The id is the caller's: its subclass keeps it to match the answer. */
    public Request(int id, byte[] body, Response.ErrorListener errorListener) {
        this.body = body;
        this.errorListener = errorListener;
    }

    public Request(Response.ErrorListener errorListener) {
        this(0, null, errorListener);
    }

    public byte[] getBody() {
        return body;
    }

    protected abstract Response<T> parseResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    void deliverError(GallanorError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
