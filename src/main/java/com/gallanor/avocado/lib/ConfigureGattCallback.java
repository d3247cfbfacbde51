/*
 * Drives Wi-Fi provisioning over BLE. It reports the GATT connect outcome to the caller, and on
 * success starts a WlanConnector with the stored ssid and password. The connector's results reach
 * the same AvocadoConfigureCallback through WlanConfigListenerAdapter.
 */
package com.gallanor.avocado.lib;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.gallanor.avocado.lib.wlan.WlanConnector;

class ConfigureGattCallback extends BleGattCallback {
    final AvocadoManager manager;
    final AvocadoConfigureCallback callback;
    final String ssid;
    final String password;

    ConfigureGattCallback(AvocadoManager manager, final AvocadoConfigureCallback callback, String ssid, String password) {
        super();
        this.manager = manager;
        this.callback = callback;
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        // Failure is reported through onConnected with false and the library exception; no
        // WlanConnector is started.
        callback.onConnected(false, bleDevice, exception);
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        callback.onConnected(true, bleDevice, null);
        // The adapter keeps this object so it can reach callback. The connector starts only after
        // the caller has seen onConnected(true).
        WlanConfigListenerAdapter listenerAdapter = new WlanConfigListenerAdapter(this);
        (new WlanConnector(bleDevice, ssid, password, listenerAdapter)).start();
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

    }

    @Override
    public void onStartConnect() {
        callback.onStartConnect();
    }
}
