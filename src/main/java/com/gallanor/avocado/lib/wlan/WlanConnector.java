package com.gallanor.avocado.lib.wlan;

import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.gallanor.avocado.lib.crypto.Rc4Cipher;
import com.gallanor.avocado.lib.header.PacketHeader;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Gives a connected, unprovisioned printer the Wi-Fi credentials over BLE. Each step runs on the
 * main thread and the callback classes beside it chain the next one: handshake, subscribe,
 * encrypted token, the printer's proof, auth response, version read, subscribe, credentials, and
 * the printer's join status.
 */
public class WlanConnector {

    // The service is the 16-bit UUID 0xFC00 the advertisement's service data carries. The
    // characteristics are not implied anywhere: FC01 written, FC02 notified, FC03 read.
    static final String SERVICE_UUID = "0000fc00-0000-1000-8000-00805f9b34fb";
    static final String WRITE_UUID = "0000fc01-0000-1000-8000-00805f9b34fb";
    static final String NOTIFY_UUID = "0000fc02-0000-1000-8000-00805f9b34fb";
    static final String READ_UUID = "0000fc03-0000-1000-8000-00805f9b34fb";
    // Not implied: one byte opens the exchange and one byte accepts the printer's proof.
    static final byte[] HANDSHAKE = new byte[]{0x00};
    static final byte[] AUTH_RESPONSE = new byte[]{0x01};

    final Handler handler = new Handler(Looper.getMainLooper());
    final WlanCallback listener;
    final BleDevice device;
    private final String ssid;
    private final String password;
    /** Set when the printer's proof arrived in time. */
    boolean notifyFailed;
    /** Set when the wait for the printer's proof timed out. */
    boolean notifyReceived;
    final byte[] macBytes;
    final byte[] productIdBytes;
    byte[] scratch;
    /** The session key: 16 random bytes (length not implied). */
    final byte[] token = new byte[16];
    final byte[] encryptedToken;

    public WlanConnector(BleDevice device, String ssid, String password, WlanCallback listener) {
        this.device = device;
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
        PacketHeader header = new PacketHeader(device.getScanRecord());
        macBytes = header.getMac();
        productIdBytes = header.getPayloadLength();
        new SecureRandom().nextBytes(token);
        Rc4Cipher cipher = new Rc4Cipher();
        cipher.setKeyFromPair(macBytes, productIdBytes);
        encryptedToken = cipher.encrypt(token);
    }

    public void start() {
        // The delay is not implied; it is the same gap as the step after the handshake.
        handler.postDelayed(new AuthStepRunnable(this), 100L);
    }

    void sendHandshake() {
        BleManager.getInstance().write(device, SERVICE_UUID, WRITE_UUID, HANDSHAKE, new HandshakeWriteCallback(this));
    }

    void subscribeNotify() {
        BleManager.getInstance().notify(device, SERVICE_UUID, NOTIFY_UUID, new AuthNotifyCallback(this));
    }

    void sendEncryptedToken() {
        BleManager.getInstance().write(device, SERVICE_UUID, WRITE_UUID, encryptedToken, new AuthWriteCallback(this));
    }

    void sendAuthResponse() {
        BleManager.getInstance().write(device, SERVICE_UUID, WRITE_UUID, AUTH_RESPONSE, new WriteStepCallback(this));
    }

    void readResponse() {
        BleManager.getInstance().read(device, SERVICE_UUID, READ_UUID, new VersionReadCallback(this));
    }

    void subscribeResponse() {
        BleManager.getInstance().notify(device, SERVICE_UUID, NOTIFY_UUID, new FinalAckNotifyCallback(this));
    }

    /**
     * Encoding not implied: length byte, SSID, length byte, password (UTF-8), the whole RC4'd
     * with the token, the key VersionReadCallback also uses.
     */
    void sendWifiCredentials() {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(ssidBytes.length);
        plain.write(ssidBytes, 0, ssidBytes.length);
        plain.write(pwdBytes.length);
        plain.write(pwdBytes, 0, pwdBytes.length);
        Rc4Cipher cipher = new Rc4Cipher();
        cipher.scheduleKey(token);
        BleManager.getInstance().write(device, SERVICE_UUID, WRITE_UUID, cipher.encrypt(plain.toByteArray()), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                listener.onSendInfo(true);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Logger.e(exception.toString());
                listener.onSendInfo(false);
            }
        });
    }
}
