/*
 * Stands in for the photo printer's BLE side (its Wi-Fi set-up service) under Robolectric.
 * advertise() puts its advertisement into ShadowBluetoothLeScanner. When the app calls connectGatt
 * on its BluetoothDevice, the ShadowBluetoothDevice connection interceptor hands the new
 * BluetoothGatt to this printer. The printer then sits between ShadowBluetoothGatt and the app's
 * BluetoothGattCallback: it offers its service for discovery, sees each write, keeps the value the
 * app reads, and sends notifications. It checks the handshake, decrypts the app's token, proves
 * its keys, and on SSID and password "joins" the network: it reports [0x02, ip0..ip3].
 */
package com.ixbenix.photoprinter.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class BlePrinter {

    // Must agree with WlanConnector's choices.
    private static final UUID SERVICE = UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fc01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fc02-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000fc03-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] HANDSHAKE = {0x00};
    private static final byte[] AUTH_RESPONSE = {0x01};
    /** Product id as advertised, 0xF001 little-endian. */
    private static final byte[] PRODUCT_ID = {0x01, (byte) 0xF0};
    private static final String VERSION = "1.0.0";
    /** Delay before each answer, as a real peripheral takes. */
    private static final long ANSWER_MS = 20;

    private final String mac;
    private final byte[] macBytes = new byte[6];
    private final byte[] ip;
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic writeChar;
    private final BluetoothGattCharacteristic notifyChar;
    private final BluetoothGattCharacteristic readChar;
    private final BluetoothGattService service;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean subscribed;
    /** 0 wants the handshake, 1 the token, 2 the auth response, 3 the credentials. */
    private int step;
    private byte[] token;
    private String ssid;
    private String password;

    /** mac "AA:BB:CC:DD:EE:FF"; wifiAddress is the IPv4 address it reports after joining. */
    public BlePrinter(String mac, InetAddress wifiAddress) {
        this.mac = mac.toUpperCase();
        String[] parts = this.mac.split(":");
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        ip = wifiAddress.getAddress();
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeChar = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        readChar = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(writeChar);
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(readChar);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /**
     * Makes the printer visible to LE scans, those running now and those started later:
     * flags, then service data of UUID 0xFC00 with frame control 0 (not yet provisioned), the
     * product id, a counter and the MAC.
     */
    public void advertise() {
        byte[] record = {0x02, 0x01, 0x06, 0x0E, 0x16, 0x00, (byte) 0xFC, 0x00, 0x00, PRODUCT_ID[0], PRODUCT_ID[1], 0x00,
                macBytes[0], macBytes[1], macBytes[2], macBytes[3], macBytes[4], macBytes[5]};
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public String getReceivedSsid() {
        return ssid;
    }

    public String getReceivedPassword() {
        return password;
    }

    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        subscribed = false;
        step = 0;
        token = null;
        readChar.setValue(new byte[0]);
        shadow.setGattCallback(new Link());
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(mac);
            }
        }, ANSWER_MS);
    }

    private void received(byte[] value) {
        switch (step) {
            case 0:
                if (Arrays.equals(value, HANDSHAKE)) {
                    step = 1;
                }
                break;
            case 1:
                // The app sent its token under key A: recover it, keep the version for the read
                // under the token, and prove key B by sending what the app's check decrypts back
                // to the bytes it sent.
                token = rc4(keyA(), value);
                readChar.setValue(rc4(token, VERSION.getBytes(StandardCharsets.UTF_8)));
                step = 2;
                notifyLater(rc4(keyB(), value), ANSWER_MS);
                break;
            case 2:
                if (Arrays.equals(value, AUTH_RESPONSE)) {
                    step = 3;
                }
                break;
            case 3:
                join(rc4(token, value));
                break;
            default:
                break;
        }
    }

    private void join(byte[] plain) {
        int n = plain.length > 0 ? plain[0] & 0xFF : -1;
        int m = n >= 0 && plain.length > n + 1 ? plain[n + 1] & 0xFF : -1;
        if (m < 0 || plain.length != n + m + 2) {
            notifyLater(new byte[]{0x04}, ANSWER_MS);
            return;
        }
        ssid = new String(plain, 1, n, StandardCharsets.UTF_8);
        password = new String(plain, n + 2, m, StandardCharsets.UTF_8);
        notifyLater(new byte[]{0x01}, ANSWER_MS);
        notifyLater(new byte[]{0x02, ip[0], ip[1], ip[2], ip[3]}, 5 * ANSWER_MS);
    }

    private void notifyLater(final byte[] value, long delay) {
        final BluetoothGatt target = gatt;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == target && target != null && subscribed) {
                    app.onCharacteristicChanged(target, notifyChar, value);
                }
            }
        }, delay);
    }

    private byte[] keyA() {
        return new byte[]{macBytes[0], macBytes[5], PRODUCT_ID[0], PRODUCT_ID[0], macBytes[1], macBytes[2], macBytes[3], macBytes[4]};
    }

    private byte[] keyB() {
        return new byte[]{macBytes[4], macBytes[3], macBytes[2], macBytes[1], PRODUCT_ID[1], PRODUCT_ID[1], macBytes[5], macBytes[0]};
    }

    static byte[] rc4(byte[] key, byte[] in) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int k = 0, i = 0, j = 0; k < in.length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (in[k] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    /** Between ShadowBluetoothGatt and the app's callback: what the link tells the app, the printer sees. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt = null;
                subscribed = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && WRITE.equals(ch.getUuid())) {
                final byte[] value = ch.getValue().clone();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        received(value);
                    }
                });
            }
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && d.getCharacteristic() == notifyChar) {
                subscribed = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            app.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            app.onCharacteristicRead(g, ch, value, status);
        }
    }
}
