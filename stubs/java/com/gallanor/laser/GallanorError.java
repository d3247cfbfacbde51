// Stands in for the request library com.gallanor.laser (no registry serves it): its error type.
package com.gallanor.laser;

public class GallanorError extends Exception {

    public GallanorError(String message) {
        super(message);
    }

    public GallanorError(Throwable cause) {
        super(cause);
    }
}
