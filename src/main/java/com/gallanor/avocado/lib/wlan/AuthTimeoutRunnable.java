/*
 * Fires 5 s after a successful authentication write. If no notification has set notifyFailed by
 * then, it sets notifyReceived so later replies are ignored, and reports failure.
 */
package com.gallanor.avocado.lib.wlan;

class AuthTimeoutRunnable implements Runnable {

    final AuthWriteCallback owner;

    AuthTimeoutRunnable(AuthWriteCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.auth.notifyFailed) {
            owner.auth.notifyReceived = true;
            owner.auth.listener.onAuthenticated(false);
        }
    }
}
