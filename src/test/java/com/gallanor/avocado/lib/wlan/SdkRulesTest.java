/*
 * Runs the SDK under Robolectric, with its main-thread work driven by the shadow main looper. The
 * first test checks the SSID and password limits that configureNetwork applies before it tries to
 * connect. The second talks to a local WifiPrinter over loopback, then decodes hand-built frames
 * through DecryptedJsonRequest, switching the static PrinterClient.secretKey, which is saved first
 * and restored afterwards.
 */
package com.gallanor.avocado.lib.wlan;

import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.gallanor.avocado.lib.AvocadoConfigureCallback;
import com.gallanor.avocado.lib.AvocadoManager;
import com.gallanor.avocado.lib.ConnectWlanDeviceCallback;
import com.gallanor.avocado.lib.RequestListener;
import com.gallanor.avocado.lib.crypto.Rc4Cipher;
import com.gallanor.laser.GallanorError;
import com.gallanor.laser.ParseError;
import com.gallanor.laser.Response;
import com.gallanor.laser.frame.Frame;
import com.gallanor.laser.toolbox.NetworkResponse;
import com.ixbenix.photoprinter.host.WifiPrinter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's rules the printer jobs rest on: the network set-up checks and the per-printer key. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * The same singleton is used by every test; initSDK runs again before each one.
     */
    private final AvocadoManager sdk = AvocadoManager.getInstance();

    @Before
    public void initSdk() {
        sdk.initSDK(RuntimeEnvironment.getApplication(), "YOUR_AVOCADO_LICENSE", "YOUR_AVOCADO_VENDOR");
    }

    /** SSID 1-32 bytes; password empty (open network) or 8-63 bytes; bytes, not characters, count. */
    @Test
    public void configureNetworkChecksSsidAndPasswordLengths() {
        // a32 and a63 are exactly at the longest allowed SSID and password.
        String a32 = repeat("a", 32), a63 = repeat("a", 63);
        assertEquals(null, refusal(a32, ""));
        assertEquals(null, refusal(a32, "abcdefgh"));
        assertEquals(null, refusal("HomeNet", a63));
        // Passes only because bytes are counted; counting characters would reject it as too short.
        assertEquals(null, refusal("HomeNet", "密码密"));                  // 3 characters, 9 bytes
        String message = refusal("", "abcdefgh");
        // The refusal text is the assertion message, so a failing check shows it.
        assertTrue(message, message.contains("32") && message.contains("63"));
        // Every refusal below must give this exact message, so one message covers both the SSID
        // and the password limits.
        assertEquals(message, refusal(repeat("网", 11), "abcdefgh"));      // 11 characters, 33 bytes
        assertEquals(message, refusal("HomeNet", "abcdefg"));
        assertEquals(message, refusal("HomeNet", a63 + "a"));
        // A null password is refused rather than treated as an open network.
        assertEquals(message, refusal("HomeNet", null));
    }

    /**
     * Wi-Fi messages are RC4-keyed from the printer's MAC: the SDK and a printer agree when the MAC
     * comes in the phone's lowercase BSSID form, and an answer keyed from another printer's MAC is
     * refused as unreadable, not delivered.
     */
    @Test
    public void wifiMessagesAreKeyedByThePrintersMac() throws Exception {
        // parse overwrites this static key, so it is restored in the finally block for later
        // tests.
        String saved = PrinterClient.secretKey;
        WifiPrinter printer = new WifiPrinter("127.0.0.3", WifiPrinter.DEFAULT_PORT, "0A:1B:2C:3D:4E:5F", "PhotoBee X46_4E5F", "2.0.1");
        printer.start();
        try {
            final boolean[] active = {false};
            // The SDK is given the MAC in lowercase while the printer holds it in uppercase; the
            // exchange below only succeeds if both give the same key.
            sdk.connectWlanDevice(InetAddress.getByName("127.0.0.3"), WifiPrinter.DEFAULT_PORT, "0a:1b:2c:3d:4e:5f", new ConnectWlanDeviceCallback() {
                @Override public void onConnect(boolean success) { }
                @Override public void onChannelActive(boolean success) { active[0] = success; }
            });
            final List<JSONObject> answers = new ArrayList<>();
            // Waits at most 5 seconds; if the channel never comes up, the request still goes out
            // and the test fails below.
            for (long until = System.nanoTime() + 5_000_000_000L; !active[0] && System.nanoTime() < until; ) idle();
            sdk.getDeviceInfo(new RequestListener() {
                @Override public void onResponse(boolean success, JSONObject response, GallanorError error) { answers.add(response); }
            });
            for (long until = System.nanoTime() + 6_000_000_000L; answers.isEmpty() && System.nanoTime() < until; ) idle();
            // If no answer came within 6 seconds, answers is empty and get(0) throws, which fails
            // the test.
            assertEquals("2.0.1", answers.get(0).getJSONArray("result").getJSONObject(0).getString("fw_ver"));

            // Encrypts as the printer side would, keyed from the uppercase MAC text.
            Rc4Cipher printerSide = new Rc4Cipher();
            printerSide.setKey("0A:1B:2C:3D:4E:5F");
            byte[] frame = new Frame.Builder().version((byte) 1).command((byte) 1).deviceId(7)
                    .payload(printerSide.encrypt("{\"id\":7,\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8))).build();
            assertEquals("ok", parse(frame, "0a:1b:2c:3d:4e:5f").result.getString("result"));
            // Differs only in the last MAC byte, so the payload decrypts to bytes that do not
            // parse as JSON.
            assertTrue(parse(frame, "0A:1B:2C:3D:4E:60").error instanceof ParseError);
        } finally {
            printer.stop();
            PrinterClient.secretKey = saved;
        }
    }

    /**
     * Sets the key, then runs the frame through the request's parser directly, with no network
     * involved.
     */
    private static Response<JSONObject> parse(byte[] frame, String mac) {
        PrinterClient.secretKey = mac;
        @SuppressWarnings("unchecked")
        Response<JSONObject> r = new DecryptedJsonRequest(7, new byte[0], null, null).parseResponse(new NetworkResponse(frame));
        return r;
    }

    /** Null if configureNetwork goes on to connect to the printer, else the message it refuses with. */
    private String refusal(String ssid, String password) {
        // out[0] receives the refusal message and out[1] a marker set once connecting starts.
        final String[] out = {null, null};
        // A BleDevice with no platform device and an empty scan record is enough, because only the
        // choice between refusing and starting to connect is checked.
        sdk.configureNetwork(new BleDevice(null, "printer", new byte[0]), ssid, password, new AvocadoConfigureCallback() {
            @Override public void onStartFailed(String message) { out[0] = message; }
            @Override public void onStartConnect() { out[1] = "connecting"; }
            @Override public void onConnected(boolean success, BleDevice device, BleException e) { }
            @Override public void onAuthenticated(boolean success) { }
            @Override public void onSendInfo(boolean success) { }
            @Override public void onDeviceConnectWlan(boolean success, byte[] data) { }
        });
        // Runs the main-thread work that is posted, so callbacks sent there have arrived before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one of onStartFailed and onStartConnect must have fired.
        assertTrue(ssid + "/" + password, (out[0] == null) != (out[1] == null));
        return out[0];
    }

    private static void idle() {
        // Moves Robolectric's clock 50 ms forward, then sleeps 20 ms of real time so the network
        // threads can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }
}
