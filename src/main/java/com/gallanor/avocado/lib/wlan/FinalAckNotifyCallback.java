/*
 * Receives the device's final Wi-Fi connection result over BLE notifications. A successful
 * subscription triggers sending the Wi-Fi credentials, and each non-null notification becomes one
 * onDeviceConnectWlan report.
 */
package com.gallanor.avocado.lib.wlan;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.orhanobut.logger.Logger;

class FinalAckNotifyCallback extends BleNotifyCallback {

    final WlanConnector auth;

    FinalAckNotifyCallback(WlanConnector auth) {
        this.auth = auth;
    }

    @Override
    public void onNotifySuccess() {
        Logger.e("notify success");
        // The credentials are sent straight from this callback, with no handler delay.
        auth.sendWifiCredentials();
    }

    @Override
    public void onNotifyFailure(BleException exception) {
        Logger.e(exception.toString());
        auth.listener.onSendInfo(false);
    }

    @Override
    public void onCharacteristicChanged(byte[] data) {
        Logger.e("收到最后的确认 = " + HexUtil.formatHexString(data, true));
        // Uses the same notifyReceived and notifyFailed flags as AuthTimeoutRunnable, so a reply
        // that arrives after that timeout has fired is ignored.
        if (auth.notifyReceived) {
            Logger.e("等待notify结果已超时2，不再处理");
            return;
        }
        auth.notifyFailed = true;
        if (data != null) {
            // Only a first byte of 0x02 reports true, after the BLE link is disconnected if it is
            // still connected. A 0x01 byte is logged and then, like any other value or an empty
            // array, reported as false. A null array reports nothing.
            if (data.length >= 1 && data[0] == 0x01) {
                Logger.e("连接中");
            } else if (data.length >= 1 && data[0] == 0x02) {
                Logger.e("连接成功");
                if (BleManager.getInstance().isConnected(auth.device)) {
                    BleManager.getInstance().disconnect(auth.device);
                }
                auth.listener.onDeviceConnectWlan(true, data);
                return;
            }
            auth.listener.onDeviceConnectWlan(false, data);
        }
    }
}
