// Stands in for the request library com.gallanor.laser: what performs one request.
package com.gallanor.laser.toolbox;

import com.gallanor.laser.GallanorError;
import com.gallanor.laser.Request;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws GallanorError;
}
