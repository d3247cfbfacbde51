/*
 * Handles the read that ends authentication. The value is deciphered with a key scheduled from
 * auth.token and logged, authentication is reported successful, and the response subscription
 * follows 50 ms later.
 */
package com.gallanor.avocado.lib.wlan;

import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.gallanor.avocado.lib.crypto.Rc4Cipher;
import com.orhanobut.logger.Logger;

/**
 * 读取设备的版本号
 */
class VersionReadCallback extends BleReadCallback {

    final WlanConnector auth;

    VersionReadCallback(WlanConnector auth) {
        this.auth = auth;
    }

    @Override
    public void onReadSuccess(byte[] data) {
        Logger.e("version 数据 = " + HexUtil.formatHexString(data, true));
        Rc4Cipher token = new Rc4Cipher();
        token.scheduleKey(auth.token);
        // The deciphered version is only logged, and success is reported whatever it contains.
        data = token.encrypt(data);
        Logger.e("version = " + new String(data));
        // Success is reported before subscribeResponse runs, so the listener hears it before that
        // subscription exists.
        auth.listener.onAuthenticated(true);

        auth.handler.postDelayed(new VersionAckRunnable(VersionReadCallback.this), 50L);
    }

    @Override
    public void onReadFailure(BleException exception) {
        Logger.e("读取数据失败 = " + exception.toString());
        auth.listener.onAuthenticated(false);
    }
}
