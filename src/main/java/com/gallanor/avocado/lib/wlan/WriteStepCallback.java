/*
 * Write callback whose success reads the device's response 50 ms later through WriteDelayRunnable,
 * and whose failure reports authentication failed.
 */
package com.gallanor.avocado.lib.wlan;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.orhanobut.logger.Logger;

class WriteStepCallback extends BleWriteCallback {

    final WlanConnector auth;

    WriteStepCallback(WlanConnector auth) {
        this.auth = auth;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        Logger.e("write success, current: " + current
                + " total: " + total
                + " justWrite: " + HexUtil.formatHexString(justWrite, true));
        // Unlike AuthWriteCallback, no reply timeout is started here; the next step is a read
        // rather than a wait for a notification.
        auth.handler.postDelayed(new WriteDelayRunnable(WriteStepCallback.this), 50L);
    }

    @Override
    public void onWriteFailure(BleException exception) {
        Logger.e(exception.toString());
        auth.listener.onAuthenticated(false);
    }
}
