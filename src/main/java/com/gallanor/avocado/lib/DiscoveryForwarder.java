/*
 * Relays NsdManager discovery events to the caller, keeps manager.discovering in step with the
 * discovery state, and starts a resolve for every found service.
 */
package com.gallanor.avocado.lib;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

class DiscoveryForwarder implements NsdManager.DiscoveryListener {
    final AvocadoManager manager;
    final WlanDiscoverCallback callback;

    DiscoveryForwarder(AvocadoManager manager, final WlanDiscoverCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        manager.discovering = true;
        callback.onDiscoveryStarted();
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        manager.discovering = false;
        callback.onDiscoveryStopped(serviceType);
    }

    @Override
    public void onServiceFound(NsdServiceInfo sdInfo) {
        // Each found service is reported before resolution, so the caller sees it even if
        // ResolveForwarder later drops it for a different pid.
        callback.onServiceFound(sdInfo);
        manager.resolveService(sdInfo, this.callback);
    }

    @Override
    public void onServiceLost(NsdServiceInfo sdInfo) {
        callback.onServiceLost(sdInfo);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // Stops this listener, reports the failure, and only then clears discovering.
        try {
            manager.nsdManager.stopServiceDiscovery(this);
        } catch (IllegalArgumentException e) {
            // Listener is no longer registered after a failed start.
        }
        callback.onStartDiscoveryFailed(serviceType, errorCode);
        manager.discovering = false;
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        // Stop is retried with the same listener before the failure is reported.
        manager.nsdManager.stopServiceDiscovery(this);
        callback.onStopDiscoveryFailed(serviceType, errorCode);
    }
}
