/*
 * Robolectric tests that drive a Host (the app together with its Wi-Fi printer, service and
 * activity) through three jobs: reconnecting to a saved printer, picking a printer from the scan
 * picker, and sending network credentials to a BLE printer. Each test builds and starts its own
 * Host in the shared field, and tearDown stops it. The helpers read the picker's ListView by
 * rendering each adapter row, which lets a test find a printer by the text shown in its cell.
 * assertConnectedTo checks several things together: the service state, a single connection, the
 * printer row's text and icon, and the success message.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbenix.photoprinter.host.BlePrinter;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.x46.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-13: reconnecting, choosing a printer and setting one up over BLE. */
@RunWith(RobolectricTestRunner.class)
public class PrinterConnectionTest {
    /**
     * Assigned by each test. It stays null if a test fails before assigning it, which is why
     * tearDown checks it.
     */
    private Host host;

    @After
    public void tearDown() {
        // Stopping after every test keeps one test's printers and service from running into the
        // next test.
        if (host != null) host.stop();
    }

    /** Job 11: the saved printer is connected at start, its info and sleep time read, its status polled every 5 s. */
    @Test
    public void reconnectsTheSavedPrinterAtStart() throws Exception {
        host = new Host().start();
        assertConnectedTo(host.wifiPrinter.getName());
        // Two status polls 5 s apart: the 10 s alarm reads the status too, and a poll queued behind a
        // request that an earlier run left waiting (5 s) arrives late.
        List<String> asked = null;
        // Stays 0 until some pair of status requests is found between 4.7 and 5.5 s apart. The
        // window allows for scheduling jitter around the 5 s poll.
        long gapMs = 0;
        // Runs the app in 200 ms steps for at most 15 s of real time, and stops early once a
        // matching pair is found.
        for (long until = System.nanoTime() + 15_000_000_000L; gapMs == 0 && System.nanoTime() < until; ) {
            host.idle(200);
            asked = host.wifiPrinter.getRequests();
            List<Long> at = host.wifiPrinter.getRequestTimes();
            // Every pair is checked, not just neighbours, because other status reads can land
            // between two polls. For example, status requests at 0, 2000 and 5010 ms give the
            // 0/5010 pair a gap of 5010 ms, which passes.
            for (int i = 0; i < asked.size(); i++) {
                for (int j = i + 1; j < asked.size(); j++) {
                    // Request times are nanoTime values, so dividing by 1,000,000 gives
                    // milliseconds.
                    long ms = (at.get(j) - at.get(i)) / 1_000_000;
                    if (asked.get(i).startsWith("device_status") && asked.get(j).startsWith("device_status") && ms > 4700 && ms < 5500) gapMs = ms;
                }
            }
        }
        assertTrue("no two status polls 5 s apart", gapMs > 0);
        assertTrue(asked.toString(), asked.contains("get_prop [\"device_info\"]"));
        assertTrue(asked.toString(), asked.contains("get_prop [\"off_interval\"]"));
        // The reply to the device_info request must have been parsed, not just requested: the
        // service's "fw_ver" has to match the printer's firmware version.
        assertEquals(host.wifiPrinter.getFirmwareVersion(), host.service.getDeviceInfo().get("fw_ver"));
    }

    /** Job 12: with no printer saved, the printer row opens the picker; a tap on a found printer connects and saves it. */
    @Test
    public void choosesAPrinterFromThePicker() throws Exception {
        host = new Host().withoutSavedPrinter().start();
        // With nothing saved, the row shows the new-printer label instead of a printer name.
        assertEquals(host.activity.getString(R.string.word_new_printer), printerRowText());
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The home network is among the scan results, but the set compared below must not contain
        // it.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("PhotoBee X46_0777", "02:46:58:00:07:77", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance(Host.HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK]", -50, 2437)));

        host.activity.findViewById(R.id.layout_printer).performClick();
        // The broadcast follows the click so that the picker is already open when the scan results
        // arrive.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        host.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Compared as sets, so the order of the list does not matter.
        assertEquals(new HashSet<>(Arrays.asList(host.wifiPrinter.getName(), "PhotoBee X46_0777")), new HashSet<>(listed(picker)));

        cell(picker, host.wifiPrinter.getName()).performClick();
        host.settle();
        assertConnectedTo(host.wifiPrinter.getName());
        // Matching host address and port ties the saved NsdServiceInfo to the printer that the tap
        // connected to.
        NsdServiceInfo saved = (NsdServiceInfo) host.service.getSavedPrinter();
        assertEquals(host.wifiPrinter.getAddress().getHostAddress(), saved.getHost().getHostAddress());
        assertEquals(host.wifiPrinter.getPort(), saved.getPort());
    }

    /**
     * Job 13: the picker lists the BLE printer; a password of the wrong length is refused before
     * anything reaches it; then SSID and password go to it, it joins the network and is connected.
     */
    @Test
    public void setsUpANewPrinterOverBle() throws Exception {
        host = new Host().withoutSavedPrinter().start();
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(Host.HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK]", -50, 2437)));
        // The BLE printer is built with the Wi-Fi printer's address, and the connection after
        // set-up is checked against that Wi-Fi printer.
        BlePrinter ble = new BlePrinter("0A:1B:2C:3D:4E:5F", host.wifiPrinter.getAddress());

        // Five characters. The refusal is shown three ways: nothing reaches the BLE printer, there
        // is no connection, and the row still shows the new-printer label.
        sendOverBle(ble, "abcde");
        assertNull(ble.getReceivedSsid());
        assertTrue(!host.service.isConnected() && host.wifiPrinter.getConnectionCount() == 0);
        assertEquals(host.activity.getString(R.string.word_new_printer), printerRowText());

        // The same path again, with a nine-character password that must go through.
        sendOverBle(ble, "homepass1");
        assertEquals(Host.HOME_SSID, ble.getReceivedSsid());
        assertEquals("homepass1", ble.getReceivedPassword());
        assertConnectedTo(host.wifiPrinter.getName());
        NsdServiceInfo saved = (NsdServiceInfo) host.service.getSavedPrinter();
        assertEquals(host.wifiPrinter.getAddress().getHostAddress(), saved.getHost().getHostAddress());
    }

    /** Printer row, picker, the BLE printer's cell, then the SSID and password dialog's OK. */
    private void sendOverBle(BlePrinter ble, String password) {
        // Each step idles 300 ms so that the dialog opened by the previous step is showing before
        // the next one is read.
        host.activity.findViewById(R.id.layout_printer).performClick();
        host.idle(300);
        // Advertising starts only once the picker is open, so the picker must pick up the device
        // while it is already showing.
        ble.advertise();
        host.idle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(listed(picker).contains("0A:1B:2C:3D:4E:5F"));
        cell(picker, "0A:1B:2C:3D:4E:5F").performClick();
        host.idle(300);
        Dialog form = ShadowDialog.getLatestDialog();
        // The only scan result is the home network, and the form's SSID spinner must already have
        // it selected.
        assertEquals(Host.HOME_SSID, ((Spinner) form.findViewById(R.id.spn_wifi_ssid)).getSelectedItem());
        ((EditText) form.findViewById(R.id.et_wifi_pwd)).setText(password);
        form.findViewById(R.id.btn_wifi_ok).performClick();
        host.settle();
    }

    private void assertConnectedTo(String name) {
        assertTrue(host.service.isConnected());
        // Exactly one connection. A second one would mean the app connected again.
        assertEquals(1, host.wifiPrinter.getConnectionCount());
        assertEquals(name, printerRowText());
        ImageView icon = host.activity.findViewById(R.id.iv_printer);
        // The icon is identified by the resource its background drawable was created from.
        assertEquals(R.drawable.icn_wifi, shadowOf(icon.getBackground()).getCreatedFromResId());
        assertTrue(Host.texts(host.activity).contains(host.activity.getString(R.string.msg_connect_success)));
    }

    private String printerRowText() {
        return ((TextView) host.activity.findViewById(R.id.tv_printer)).getText().toString();
    }

    private static List<String> listed(Dialog picker) {
        List<String> names = new ArrayList<>();
        ListView list = picker.findViewById(R.id.lv_wifi_dialog);
        // A null convertView makes the adapter build a fresh row for each position, so rows that
        // are not laid out on screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            names.add(((TextView) v.findViewById(R.id.tv_wifi_cell)).getText().toString());
        }
        return names;
    }

    /** The picker's cell of that name, as the list shows it. */
    private static View cell(Dialog picker, String name) {
        ListView list = picker.findViewById(R.id.lv_wifi_dialog);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.tv_wifi_cell)).getText().toString())) {
                // The view returned for clicking is the row's line layout, not its text view.
                return v.findViewById(R.id.ll_wifi_cell_line);
            }
        }
        // A missing name fails the test with that name in the message.
        throw new AssertionError(name + " not listed");
    }
}
