/*
 * Calls subscribeNotify on the connector. HandshakeWriteCallback posts it 100 ms after a
 * successful handshake write.
 */
package com.gallanor.avocado.lib.wlan;

class PostWriteRunnable implements Runnable {

    final HandshakeWriteCallback callback;

    PostWriteRunnable(HandshakeWriteCallback callback) {
        this.callback = callback;

    }

    @Override
    public void run() {
        callback.auth.subscribeNotify();
    }
}
