/*
 * Reacts to a Wi-Fi scan-results broadcast for the owning BCService. It does nothing unless fine
 * location permission is granted. Otherwise it first removes every saved network whose SSID
 * contains PRINT_NAME. It then hands each scan result whose SSID contains PRINT_NAME, but not the
 * hyphenated literal, to bcService.addItem.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import androidx.core.app.ActivityCompat;

import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.avocado.AvocadoUtil;

import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {

    /**
     * Supplies the WifiManager (m_wfMgr) and the addItem target, and is the Context for the
     * permission check.
     */
    final BCService bcService;

    WifiScanReceiver(BCService service) {
        super();
        bcService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.net.wifi.SCAN_RESULTS"))
        {
            LogTemp.error("wifi 브로드 캐스팅");
            // Without the permission the receiver returns before touching saved networks or scan
            // results.
            if (ActivityCompat.checkSelfPermission(bcService, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Saved configurations are removed before the scan results are read, so none of the
            // matching networks stays stored.
            List<WifiConfiguration> list2 = bcService.m_wfMgr.getConfiguredNetworks();
            if (list2 != null) {
                for (int i = 0; i < list2.size(); i++) {
                    WifiConfiguration temp = list2.get(i);
                    if (temp.SSID.contains(AvocadoUtil.PRINT_NAME)) {
                        bcService.m_wfMgr.removeNetwork(temp.networkId);
                    }
                }
            }

            List<ScanResult> list = bcService.m_wfMgr.getScanResults();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ScanResult result = list.get(i);
                    // The brace-less nested if works as an AND: the SSID must lack the hyphenated
                    // literal and contain PRINT_NAME.
                    if(!result.SSID.contains("PhotoBee-"))
                    if (result.SSID.contains(AvocadoUtil.PRINT_NAME)) {
                        bcService.addItem(result);
                    }
                }
            }
        }
    }
}
