/*
 * Checks the device's authentication reply over BLE notifications. Once the subscription succeeds
 * it schedules sendEncryptedToken. Each later notification is deciphered and compared byte by byte
 * with auth.encryptedToken, and only a full match moves on to sendAuthResponse.
 */
package com.gallanor.avocado.lib.wlan;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.gallanor.avocado.lib.crypto.Rc4Cipher;
import com.orhanobut.logger.Logger;

/**
 * 接收回复
 */
class AuthNotifyCallback extends BleNotifyCallback {

    final WlanConnector auth;

    AuthNotifyCallback(WlanConnector auth) {
        this.auth = auth;
    }

    @Override
    public void onNotifySuccess() {
        Logger.e("notify success");
        // The 100 ms delay runs sendEncryptedToken later on auth.handler instead of inside this
        // callback.
        auth.handler.postDelayed(new NotifyAckRunnable(AuthNotifyCallback.this), 100L);
    }

    @Override
    public void onNotifyFailure(BleException exception) {
        Logger.e(exception.toString());
        auth.listener.onAuthenticated(false);
    }

    @Override
    public void onCharacteristicChanged(byte[] data) {
        Logger.e(HexUtil.formatHexString(data, true));
        // notifyReceived is set by AuthTimeoutRunnable once its 5 s wait has already reported
        // failure, so a reply arriving after that is dropped.
        if (auth.notifyReceived) {
            Logger.e("等待notify结果已超时，不再处理");
            return;
        }
        // Setting notifyFailed records that a reply arrived, which stops the pending
        // AuthTimeoutRunnable from reporting failure.
        auth.notifyFailed = true;
        Rc4Cipher encryptPair = new Rc4Cipher();
        // The reply is deciphered with a key built from auth.macBytes and auth.productIdBytes, and
        // the result is kept in auth.scratch.
        encryptPair.setKeyFromPairAlt(auth.macBytes, auth.productIdBytes);
        auth.scratch = encryptPair.encrypt(data);

        Logger.e("temp2 = " + HexUtil.formatHexString(auth.scratch));

        // A length mismatch or any differing byte reports failure. Equal arrays, including two
        // empty ones, schedule sendAuthResponse 50 ms later.
        if (auth.encryptedToken.length == auth.scratch.length) {
            for (int index = 0; index < auth.encryptedToken.length; index++) {
                if (auth.encryptedToken[index] != auth.scratch[index]) {
                    Logger.e("temp1 != temp2");
                    auth.listener.onAuthenticated(false);
                    return;
                }
            }
            auth.handler.postDelayed(new AuthNotifyRunnable(AuthNotifyCallback.this), 50L);
        } else {
            Logger.e("长度不等");
            auth.listener.onAuthenticated(false);
        }
    }
}
