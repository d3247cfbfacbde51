/*
 * Calls subscribeResponse on the connector. VersionReadCallback posts it 50 ms after the version
 * read succeeds.
 */
package com.gallanor.avocado.lib.wlan;

class VersionAckRunnable implements Runnable {

    final VersionReadCallback owner;

    VersionAckRunnable(VersionReadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.auth.subscribeResponse();
    }
}
