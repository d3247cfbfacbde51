/*
 * Deferred task that calls the connector's sendHandshake when auth's handler runs it.
 */
package com.gallanor.avocado.lib.wlan;

class AuthStepRunnable implements Runnable {

    final WlanConnector auth;

    AuthStepRunnable(WlanConnector auth) {
        this.auth = auth;
    }

    @Override
    public void run() {
        auth.sendHandshake();
    }
}
