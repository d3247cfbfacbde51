/*
 * Write callback for an authentication step. Success starts a 5 s reply timeout, and failure
 * reports authentication failed at once.
 */
package com.gallanor.avocado.lib.wlan;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.orhanobut.logger.Logger;

class AuthWriteCallback extends BleWriteCallback {

    final WlanConnector auth;

    AuthWriteCallback(WlanConnector auth) {
        this.auth = auth;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        Logger.e("write success, current: " + current
                + " total: " + total
                + " justWrite: " + HexUtil.formatHexString(justWrite, true));
        // The timeout is never cancelled here. When it runs, it reports failure only if
        // notifyFailed is still false, and AuthNotifyCallback sets that flag on any reply.
        auth.handler.postDelayed(new AuthTimeoutRunnable(AuthWriteCallback.this), 5000L);
    }

    @Override
    public void onWriteFailure(BleException exception) {
        Logger.e(exception.toString());
        auth.listener.onAuthenticated(false);
    }
}
