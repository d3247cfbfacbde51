// Stands in for the request library com.gallanor.laser: ids for requests, unique in a process.
package com.gallanor.laser.protocol.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final AtomicInteger next = new AtomicInteger(1);

    public static int nextId() {
        return next.getAndIncrement();
    }
}
