/*
 * The methods take the same arguments as NsdManager's discovery and resolve callbacks, so one
 * implementation receives both discovery events and resolution results.
 */
package com.gallanor.avocado.lib;

import android.net.nsd.NsdServiceInfo;

/**
 * NSD discovery events; onServiceResolved only for printers of pid F001.
 */
public interface WlanDiscoverCallback {
    void onDiscoveryStarted();

    void onDiscoveryStopped(String serviceType);

    void onServiceFound(NsdServiceInfo serviceInfo);

    void onServiceLost(NsdServiceInfo serviceInfo);

    void onStartDiscoveryFailed(String serviceType, int errorCode);

    void onStopDiscoveryFailed(String serviceType, int errorCode);

    void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode);

    /**
     * The serviceInfo here carries the resolved host and port.
     */
    void onServiceResolved(NsdServiceInfo serviceInfo);
}
