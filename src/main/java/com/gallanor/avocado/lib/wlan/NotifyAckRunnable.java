/*
 * Calls sendEncryptedToken. AuthNotifyCallback posts it 100 ms after the notification subscription
 * succeeds.
 */
package com.gallanor.avocado.lib.wlan;

class NotifyAckRunnable implements Runnable {

    final AuthNotifyCallback owner;

    NotifyAckRunnable(AuthNotifyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.auth.sendEncryptedToken();
    }
}
