/*
 * Calls readResponse. WriteStepCallback posts it 50 ms after its write succeeds.
 */
package com.gallanor.avocado.lib.wlan;

class WriteDelayRunnable implements Runnable {

    final WriteStepCallback owner;

    WriteDelayRunnable(WriteStepCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.auth.readResponse();
    }
}
