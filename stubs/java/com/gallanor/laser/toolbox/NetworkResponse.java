// Stands in for the request library com.gallanor.laser: the toolbox name of its NetworkResponse.
package com.gallanor.laser.toolbox;

public class NetworkResponse extends com.gallanor.laser.NetworkResponse {

    public NetworkResponse(byte[] data) {
        super(data);
    }
}
