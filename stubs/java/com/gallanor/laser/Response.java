// Stands in for the request library com.gallanor.laser: a parsed result or an error, and the
// listeners results are delivered to.
package com.gallanor.laser;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(GallanorError error);
    }

    public final T result;
    public final GallanorError error;

    private Response(T result, GallanorError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(GallanorError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
