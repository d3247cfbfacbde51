/*
 * Calls sendAuthResponse on the connector. AuthNotifyCallback posts it 50 ms after a notification
 * matches the token.
 */
package com.gallanor.avocado.lib.wlan;

class AuthNotifyRunnable implements Runnable {

    final AuthNotifyCallback owner;

    AuthNotifyRunnable(AuthNotifyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.auth.sendAuthResponse();
    }
}
