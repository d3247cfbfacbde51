/*
 * Process-wide facade, reached through getInstance, that drives a printer over three paths. The
 * first is a Bluetooth LE scan and Wi-Fi provisioning through BleManager. The second is DNS-SD
 * discovery and resolution through NsdManager, followed by a socket connect through
 * WlanConnection. The third is print or firmware jobs through PrinterApi. Library callbacks are
 * wrapped in small forwarder classes that filter or relay events and write back the shared fields
 * discovering, resolveRetryCount and jobId. Gated methods silently return until initSDK has run,
 * initBluetooth must come before Bluetooth use, and initWlanDiscover must come before discovery.
 */
package com.gallanor.avocado.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.gallanor.avocado.lib.wlan.ApPwdBean;
import com.gallanor.avocado.lib.wlan.PrinterApi;
import com.gallanor.avocado.lib.wlan.SleepTimeBean;
import com.gallanor.avocado.lib.wlan.WlanConnection;

import java.net.InetAddress;
import java.util.ArrayList;

public class AvocadoManager {

    public static final String AVOCADO_PRODUCT_ID_STRING = "3003";
    public static final String FENNEL_PRODUCT_ID_STRING = "3002";
    public static final String FENNEL_CIAAT_PRODUCT_ID_STRING = "F001";
    final static byte[] PRODUCT_BYTES_A = new byte[]{70, 6};
    final static byte[] AVOCADO_BYTES = new byte[]{1, (byte) 240};
    final static byte[] SCAN_HEADER_BYTES = new byte[]{0, (byte) 252};
    private final static byte[] LEGACY_BYTES_B = new byte[]{3, 48};
    private final static byte[] LEGACY_BYTES_C = new byte[]{2, 48};

    /**
     * Created eagerly at class load, so mainHandler binds to the main looper whichever thread
     * first touches the class.
     */
    private static AvocadoManager INSTANCE = new AvocadoManager();

    /**
     * Set only by initSDK. While it is false, the gated public methods return without calling
     * their listener or callback, so callers get no response at all.
     */
    private boolean sdkReady = false;
    NsdManager nsdManager;
    /**
     * Set true by DiscoveryForwarder when discovery starts, and false when it stops or fails to
     * start.
     */
    boolean discovering = false;

    private NsdManager.DiscoveryListener discoveryListener;
    /**
     * Main-thread handler on which the create-job listeners post the delayed send task.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every resolve rather than kept per service. ResolveForwarder bumps it on each
     * retryable failure and resets it on success or when it gives up.
     */
    int resolveRetryCount = 0;
    /**
     * Last job id parsed from a create-job response. The posted send task reads it when it runs,
     * so it sees the newest value stored.
     */
    int jobId = 0;

    void resolveService(final NsdServiceInfo serviceInfo, final WlanDiscoverCallback callback) {
        // A fresh ResolveForwarder is made per call because NsdManager does not accept one
        // listener object for two requests at once.
        ResolveForwarder resolveListener = new ResolveForwarder(this, callback);
        nsdManager.resolveService(serviceInfo, resolveListener);
    }

    private void startBleScan(final AvocadoBluetoothScanCallback callback) {
        BleManager.getInstance().scan(new BleScanForwarder(this, callback));
    }

    private void createDiscoveryListener(final WlanDiscoverCallback callback) {
        discoveryListener = new DiscoveryForwarder(this, callback);
    }

    final void queryJobStatus(String path, int jobId, SendFileListener listener) {
        // Sends the file at path through PrinterApi.sendFile under jobId. This is the second step
        // of a job, run by the poll tasks after the job is created.
        PrinterApi.sendFile(path, jobId, new SendFileProgressAdapter(this, listener));
    }

    /**
     * First step of a job with print settings: the create request goes out now, and
     * CreateJobDetailedListener later triggers queryJobStatus with the returned job id.
     */
    private void createJobWithDetails(boolean updateFw, String path, int size, int paperSize, int copies, String paperType, String colorMode, String quality, SendFileListener listener) {
        PrinterApi.printJob(path, size, paperSize, copies, paperType, colorMode, quality, updateFw, new CreateJobDetailedListener(this, listener, path));
    }

    /**
     * Same two-step flow without print settings, shared by createJob and updateFw; updateFw is
     * passed through to PrinterApi.printFile.
     */
    private void createJobBasic(boolean updateFw, String path, int size, SendFileListener listener) {
        PrinterApi.printFile(path, size, updateFw, new CreateJobBasicListener(this, listener, path));
    }

    /**
     * Element-wise comparison that returns false when either array is null, even if both are. For
     * example, {0, (byte) 252} against SCAN_HEADER_BYTES gives true.
     */
    boolean bytesEqual(byte[] one, byte[] two) {
        if (one == null || two == null || one.length != two.length) {
            return false;
        }
        for (int i = 0; i < one.length; i++) {
            if (one[i] != two[i]) return false;
        }
        return true;
    }

    private void configureScanRule() {
        // No service, name or MAC filter is set, so every advertiser reaches
        // BleScanForwarder.onScanning, which does the product check. The scan ends after 10000 ms.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(null)
                .setDeviceName(true, null)
                .setDeviceMac(null)
                .setAutoConnect(false)
                .setScanTimeOut(10000L)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    public static AvocadoManager getInstance() {
        return INSTANCE;
    }

    public void cancelJob(int jobId, RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.cancelJob(jobId, listener);
    }

    public void cleanEng(RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.cleanEngine(listener);
    }

    public void configureNetwork(BleDevice bleDevice, String ssid, String password, AvocadoConfigureCallback callback) {
        if (!sdkReady) {
            return;
        }
        // Rejects an empty SSID or one over 32 bytes, a null password, and a non-empty password
        // under 8 or over 63 bytes. An empty password is allowed. Lengths are bytes in the default
        // charset (UTF-8 on Android), so an 11-character CJK SSID is 33 bytes and fails.
        if (TextUtils.isEmpty(ssid) || ssid.getBytes().length > 32 || password == null || (password.length() != 0 && (password.getBytes().length < 8 || password.getBytes().length >= 64))) {
            callback.onStartFailed("Wifi名称长度不能超过32位字节，密码长度不得小于8位字节，不得超过63位字节");
            return;
        }
        BleManager.getInstance().connect(bleDevice, new ConfigureGattCallback(this, callback, ssid, password));
    }

    public void connectWlanDevice(NsdServiceInfo serviceInfo, ConnectWlanDeviceCallback callback) {
        if (!sdkReady) {
            return;
        }
        int port = serviceInfo.getPort();
        InetAddress inetAddress = serviceInfo.getHost();
        // Precondition: serviceInfo must already be resolved, with a host and a "mac" TXT
        // attribute. The attribute bytes are decoded with the default charset.
        byte[] attributeBytes = (byte[]) serviceInfo.getAttributes().get("mac");
        String mac = new String(attributeBytes);
        WlanConnection.getInstance().connect(inetAddress.getHostName(), port, new ServiceConnectCallback(this, callback, mac));
    }

    public void connectWlanDevice(InetAddress host, int port, String mac, final ConnectWlanDeviceCallback callback) {
        if (!sdkReady) {
            return;
        }
        // Here the caller supplies mac directly; it is stored in PrinterClient.secretKey only
        // after a successful connect.
        WlanConnection.getInstance().connect(host.getHostName(), port, new AddressConnectCallback(this, callback, mac));
    }

    public void createJob(final String path, final int size, final int paperSize, int copies, final String paperType, final String colorMode, final String quality, SendFileListener listener) {
        if (!sdkReady) {
            return;
        }
        createJobWithDetails(false, path, size, paperSize, copies, paperType, colorMode, quality, listener);
    }

    public void createJob(String path, int size, SendFileListener listener) {
        if (!sdkReady) {
            return;
        }
        createJobBasic(false, path, size, listener);
    }

    public void destroyBluetooth() {
        BleManager.getInstance().destroy();
    }

    public void disconnectWlanDevice() {
        WlanConnection.getInstance().disconnect();
    }

    public void getApPwd(RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.getApPassword(listener);
    }

    public void getDeviceInfo(RequestListener responseListener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.getDeviceInfo(responseListener);
    }

    public void getDeviceStatus(RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.getDeviceStatus(listener);
    }

    public void getJobInfo(int jobId, RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.getJobInfo2(jobId, listener);
    }

    public void getJobInfos(ArrayList<Integer> jobArray, RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.getJobInfos2(jobArray, listener);
    }

    public void getMixedStatus(RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.getMixedStatus(listener);
    }

    public void getSleepTime(RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.getOffInterval(listener);
    }

    public int getVersionCode() {
        return 21;
    }

    public void initBluetooth(Application application) {
        BleManager.getInstance().init(application);
        // Reconnects once after 5000 ms, gives up connecting after 20000 ms, and times out other
        // GATT operations after 5000 ms. Must run before any scan or configureNetwork call.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
    }

    public void initSDK(Context context, String appId, String appKey) {
        // Setting this flag is all that is needed to unlock the gated methods.
        sdkReady = true;
    }

    public void initWlanDiscover(Activity activity) {
        // Must run before startWlanDiscover, stopWlanDiscover or any resolve, since they all use
        // nsdManager.
        nsdManager = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
    }

    public boolean isSDKEnable() {
        return sdkReady;
    }

    public void resume(RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        PrinterApi.resumePrinter(listener);
    }

    public void setApPwd(String pwd, RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        ApPwdBean apPwdBean = new ApPwdBean();
        apPwdBean.setAp_pwd(pwd);
        PrinterApi.setProp("ap_pwd", apPwdBean, listener);
    }

    public void setSleepTime(int minute, RequestListener listener) {
        if (!sdkReady) {
            return;
        }
        SleepTimeBean sleepTimeBean = new SleepTimeBean();
        sleepTimeBean.setOff_interval(minute);
        PrinterApi.setProp("off_interval", sleepTimeBean, listener);
    }

    public void startScanBluetooth(final AvocadoBluetoothScanCallback callback) {
        if (!sdkReady) {
            return;
        }
        // The scan rule is re-applied on each call before scanning starts.
        configureScanRule();
        startBleScan(callback);
    }

    /**
     * Each call stops the previous discovery, if still registered, before replacing
     * discoveryListener.
     */
    public void startWlanDiscover(final WlanDiscoverCallback callback) {
        if (!sdkReady) {
            return;
        }
        if (discoveryListener != null) {
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (IllegalArgumentException ignored) {
                // The previous listener was already stopped or never registered.
            }
        }
        createDiscoveryListener(callback);
        // Discovery events go to DiscoveryForwarder, which resolves every found service so that
        // ResolveForwarder can filter by product id.
        nsdManager.discoverServices("_hniot._tcp", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stopConfigure() {
        BleManager.getInstance().disconnectAllDevice();
    }

    public void stopScanBluetooth() {
        BleManager.getInstance().cancelScan();
    }

    public void stopWlanDiscover() {
        // Requires a prior startWlanDiscover; it stops the listener that call stored.
        nsdManager.stopServiceDiscovery(discoveryListener);
    }

    public void updateFw(String path, SendFileListener listener) {
        if (!sdkReady) {
            return;
        }
        // Firmware updates reuse the basic job flow, with updateFw set to true and a size of 1.
        createJobBasic(true, path, 1, listener);
    }
}
