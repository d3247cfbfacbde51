// Stands in for the request library com.gallanor.laser: the raw bytes a Network returned.
package com.gallanor.laser;

public class NetworkResponse {
    public final byte[] data;

    public NetworkResponse(byte[] data) {
        this.data = data;
    }
}
