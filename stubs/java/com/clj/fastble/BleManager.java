/* Stands in for FastBle's com.clj.fastble.BleManager (BLE library, no registry serves it): LE scan
 * under a BleScanRuleConfig, GATT connect with retry and time-out, and characteristic write,
 * notify and read, all handed on to android.bluetooth. Every callback runs on the main thread. */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            finishScan();
        }
    };
    /** Links by MAC, from the first connect attempt until disconnect or failure. */
    private final Map<String, Link> links = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(count, 0);
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(final BleScanCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                startScan(callback);
            }
        });
    }

    public void cancelScan() {
        onMain(new Runnable() {
            @Override
            public void run() {
                finishScan();
            }
        });
    }

    /**
     * FastBle's connect returns the BluetoothGatt it opens, but this stub returns nothing and
     * reports the link only through the callback.
     */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (bleDevice == null || bleDevice.getDevice() == null || adapter == null || !adapter.isEnabled()) {
                    callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "bluetooth off or no device"));
                    return;
                }
                Link old = links.remove(bleDevice.getMac());
                if (old != null) {
                    old.close();
                }
                Link link = new Link(bleDevice, callback);
                links.put(bleDevice.getMac(), link);
                link.attempt();
            }
        });
    }

    public boolean isConnected(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected;
    }

    public void disconnect(final BleDevice bleDevice) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Link link = bleDevice == null ? null : links.remove(bleDevice.getMac());
                if (link != null) {
                    link.close();
                }
            }
        });
    }

    public void disconnectAllDevice() {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (Link link : new ArrayList<>(links.values())) {
                    link.close();
                }
                links.clear();
            }
        });
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    /**
     * FastBle's write splits data longer than 20 bytes into 20-byte packets by default and calls
     * onWriteSuccess once for each packet with its number and the total. This stub sends all of
     * the data in one writeCharacteristic call and reports success once, with current and total
     * both 1.
     */
    public void write(final BleDevice bleDevice, final String uuidService, final String uuidWrite, final byte[] data, final BleWriteCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Link link = connectedLink(bleDevice);
                BluetoothGattCharacteristic ch = link == null ? null : link.characteristic(uuidService, uuidWrite);
                if (ch == null) {
                    callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected or no characteristic " + uuidWrite));
                    return;
                }
                ch.setValue(data);
                ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                link.begin("w" + ch.getUuid(), new Op(callback, data) {
                    @Override
                    void fail(BleException e) {
                        callback.onWriteFailure(e);
                    }
                });
                if (!link.gatt.writeCharacteristic(ch)) {
                    link.fail("w" + ch.getUuid(), "gatt writeCharacteristic fail");
                }
            }
        });
    }

    public void notify(final BleDevice bleDevice, final String uuidService, final String uuidNotify, final BleNotifyCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Link link = connectedLink(bleDevice);
                BluetoothGattCharacteristic ch = link == null ? null : link.characteristic(uuidService, uuidNotify);
                BluetoothGattDescriptor descriptor = ch == null ? null : ch.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected or no notify characteristic " + uuidNotify));
                    return;
                }
                // A later subscription to the same characteristic replaces the earlier callback.
                link.notifyCallbacks.put(ch.getUuid(), callback);
                link.begin("n" + ch.getUuid(), new Op(callback, null) {
                    @Override
                    void fail(BleException e) {
                        callback.onNotifyFailure(e);
                    }
                });
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!link.gatt.setCharacteristicNotification(ch, true)) {
                    link.fail("n" + ch.getUuid(), "gatt setCharacteristicNotification fail");
                } else if (!link.gatt.writeDescriptor(descriptor)) {
                    link.fail("n" + ch.getUuid(), "gatt writeDescriptor fail");
                }
            }
        });
    }

    public void read(final BleDevice bleDevice, final String uuidService, final String uuidRead, final BleReadCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Link link = connectedLink(bleDevice);
                BluetoothGattCharacteristic ch = link == null ? null : link.characteristic(uuidService, uuidRead);
                if (ch == null) {
                    callback.onReadFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected or no characteristic " + uuidRead));
                    return;
                }
                link.begin("r" + ch.getUuid(), new Op(callback, null) {
                    @Override
                    void fail(BleException e) {
                        callback.onReadFailure(e);
                    }
                });
                if (!link.gatt.readCharacteristic(ch)) {
                    link.fail("r" + ch.getUuid(), "gatt readCharacteristic fail");
                }
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    private void log(String msg) {
        if (log) {
            Log.d(TAG, msg);
        }
    }

    private Link connectedLink(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected ? link : null;
    }

    private void startScan(final BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            log("scan refused: bluetooth off");
            callback.onScanStarted(false);
            return;
        }
        // A new scan ends one still running.
        finishScan();
        final BleScanRuleConfig rule = scanRule;
        final List<BleDevice> found = new ArrayList<>();
        scanResults = found;
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final ScanCallback self = this;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanCallback == self) {
                            onResult(rule, callback, found, result);
                        }
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed " + errorCode);
                cancelScan();
            }
        };
        callback.onScanStarted(true);
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(null, settings, scanCallback);
        if (rule.getScanTimeOut() > 0) {
            main.postDelayed(scanTimeout, rule.getScanTimeOut());
        }
    }

    private void onResult(BleScanRuleConfig rule, BleScanCallback callback, List<BleDevice> found, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        BleDevice device = new BleDevice(result.getDevice(), record == null ? null : record.getDeviceName(),
                record == null ? null : record.getBytes());
        if (!accepts(rule, device, record)) {
            return;
        }
        callback.onLeScan(device);
        for (BleDevice d : found) {
            if (d.getMac().equals(device.getMac())) {
                return;
            }
        }
        found.add(device);
        callback.onScanning(device);
    }

    private static boolean accepts(BleScanRuleConfig rule, BleDevice device, ScanRecord record) {
        if (rule.getDeviceMac() != null && rule.getDeviceMac().length() > 0 && !rule.getDeviceMac().equalsIgnoreCase(device.getMac())) {
            return false;
        }
        String[] names = rule.getDeviceNames();
        if (names != null && names.length > 0) {
            boolean match = false;
            for (String n : names) {
                String name = device.getName();
                if (n != null && name != null && (rule.isFuzzy() ? name.contains(n) : name.equals(n))) {
                    match = true;
                }
            }
            if (!match) {
                return false;
            }
        }
        UUID[] uuids = rule.getServiceUuids();
        if (uuids != null && uuids.length > 0) {
            List<ParcelUuid> advertised = record == null ? null : record.getServiceUuids();
            boolean match = false;
            for (UUID u : uuids) {
                if (advertised != null && advertised.contains(new ParcelUuid(u))) {
                    match = true;
                }
            }
            return match;
        }
        return true;
    }

    private void finishScan() {
        if (scanCallback == null) {
            return;
        }
        main.removeCallbacks(scanTimeout);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        bleScanCallback.onScanFinished(scanResults);
        bleScanCallback = null;
    }

    /** One pending write, read or notify subscription, failed by the operate time-out. */
    private abstract static class Op {
        final Object target;
        final byte[] data;
        Runnable timeout;

        Op(Object target, byte[] data) {
            this.target = target;
            this.data = data;
        }

        abstract void fail(BleException e);
    }

    /** One device's GATT link: its android.bluetooth callback, posted onto the main thread. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<String, Op> ops = new HashMap<>();
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;
        int retries = reConnectCount;
        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                BluetoothGatt g = gatt;
                gatt = null;
                if (g != null) {
                    g.disconnect();
                    g.close();
                }
                retryOrFail(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        };

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void attempt() {
            if (closed) {
                return;
            }
            BluetoothDevice d = device.getDevice();
            boolean auto = scanRule.isAutoConnect();
            gatt = Build.VERSION.SDK_INT >= 23
                    ? d.connectGatt(context, auto, this, BluetoothDevice.TRANSPORT_LE)
                    : d.connectGatt(context, auto, this);
            if (gatt == null) {
                retryOrFail(new BleException(BleException.ERROR_CODE_OTHER, "connectGatt returned null"));
            } else {
                main.postDelayed(connectTimeout, connectOverTime);
            }
        }

        void retryOrFail(BleException e) {
            main.removeCallbacks(connectTimeout);
            if (closed) {
                return;
            }
            if (retries-- > 0) {
                log("connect failed, retrying: " + e);
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        attempt();
                    }
                }, reConnectInterval);
            } else {
                closed = true;
                links.remove(device.getMac());
                callback.onConnectFail(device, e);
            }
        }

        /** Active disconnect: a live link reports onDisConnected once the stack confirms it. */
        void close() {
            closed = true;
            main.removeCallbacks(connectTimeout);
            for (Op op : ops.values()) {
                main.removeCallbacks(op.timeout);
            }
            ops.clear();
            if (gatt != null) {
                if (connected) {
                    gatt.disconnect();
                } else {
                    gatt.close();
                    gatt = null;
                }
            }
        }

        BluetoothGattCharacteristic characteristic(String service, String uuid) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(uuid));
        }

        void begin(final String key, final Op op) {
            Op old = ops.put(key, op);
            if (old != null) {
                main.removeCallbacks(old.timeout);
            }
            op.timeout = new Runnable() {
                @Override
                public void run() {
                    if (ops.get(key) == op) {
                        ops.remove(key);
                        op.fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "operate timeout"));
                    }
                }
            };
            main.postDelayed(op.timeout, operateTimeout);
        }

        Op end(String key) {
            Op op = ops.remove(key);
            if (op != null) {
                main.removeCallbacks(op.timeout);
            }
            return op;
        }

        void fail(String key, String why) {
            Op op = end(key);
            if (op != null) {
                op.fail(new BleException(BleException.ERROR_CODE_OTHER, why));
            }
        }

        private void post(Runnable r) {
            main.post(r);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    log("connection state " + newState + " status " + status);
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!closed && !connected && !g.discoverServices()) {
                            g.disconnect();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        g.close();
                        gatt = null;
                        if (connected) {
                            connected = false;
                            if (links.get(device.getMac()) == Link.this) {
                                links.remove(device.getMac());
                            }
                            callback.onDisConnected(closed, device, g, status);
                        } else {
                            retryOrFail(new BleException(BleException.ERROR_CODE_GATT, "connect failed, gatt status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || closed || connected) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        main.removeCallbacks(connectTimeout);
                        connected = true;
                        callback.onConnectSuccess(device, g, status);
                    } else {
                        g.disconnect();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic ch, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    Op op = end("w" + ch.getUuid());
                    if (op == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        ((BleWriteCallback) op.target).onWriteSuccess(1, 1, op.data);
                    } else {
                        op.fail(new BleException(BleException.ERROR_CODE_GATT, "write failed, gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, final BluetoothGattCharacteristic ch, final byte[] value, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    Op op = end("r" + ch.getUuid());
                    if (op == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        ((BleReadCallback) op.target).onReadSuccess(value);
                    } else {
                        op.fail(new BleException(BleException.ERROR_CODE_GATT, "read failed, gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    Op op = end("n" + descriptor.getCharacteristic().getUuid());
                    if (op == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        ((BleNotifyCallback) op.target).onNotifySuccess();
                    } else {
                        notifyCallbacks.remove(descriptor.getCharacteristic().getUuid());
                        op.fail(new BleException(BleException.ERROR_CODE_GATT, "notify failed, gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic ch, final byte[] value) {
            post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback cb = connected ? notifyCallbacks.get(ch.getUuid()) : null;
                    if (cb != null) {
                        cb.onCharacteristicChanged(value);
                    }
                }
            });
        }
    }
}
