// Stands in for the request library com.gallanor.laser: a response that could not be parsed.
package com.gallanor.laser;

public class ParseError extends GallanorError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
