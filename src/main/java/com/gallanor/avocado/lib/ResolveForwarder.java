package com.gallanor.avocado.lib;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.Map;

class ResolveForwarder implements NsdManager.ResolveListener {
    final AvocadoManager manager;
    final WlanDiscoverCallback callback;

    ResolveForwarder(AvocadoManager manager, final WlanDiscoverCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // 0, 3 and 4 are NsdManager's internal-error, already-active and max-limit codes. Any
        // other code is dropped without notifying the caller.
        switch (errorCode) {
            case 0:
                callback.onResolveFailed(serviceInfo, errorCode);
                return;
            case 3:
                // retry a few times before reporting the failure
                if (this.manager.resolveRetryCount < 3) {
                    // With a limit of 3, up to three resubmits happen, and the fourth failure is
                    // reported and resets the counter. A success also resets it.
                    this.manager.resolveRetryCount += 1;
                    this.manager.resolveService(serviceInfo, this.callback);
                } else {
                    this.manager.resolveRetryCount = 0;
                    callback.onResolveFailed(serviceInfo, errorCode);
                }
                return;
            case 4:
                callback.onResolveFailed(serviceInfo, errorCode);
                return;
        }
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        String productNumber;
        this.manager.resolveRetryCount = 0;
        Map<String, byte[]> attributes = serviceInfo.getAttributes();
        // A service without a "pid" attribute is ignored.
        byte[] pid = attributes.get("pid");
        if (pid == null) {
            return;
        }
        productNumber = new String(pid);

        // Only services whose pid equals FENNEL_CIAAT_PRODUCT_ID_STRING reach the caller. Other
        // resolved services are dropped silently.
        if (AvocadoManager.FENNEL_CIAAT_PRODUCT_ID_STRING.equals(productNumber)) {
            this.callback.onServiceResolved(serviceInfo);

        }
    }
}
