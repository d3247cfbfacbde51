// Stands in for the network's mDNS answers under Robolectric: tells the app's NSD discovery
// listeners (through ShadowNsdManager) about running WifiPrinters and resolves them.
package com.ixbenix.photoprinter.host;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class DiscoveryAnswer {
    public static final String SERVICE_TYPE = "_hniot._tcp";

    /** Listener -> names of the printers it has been told about. */
    private static final Map<Object, Set<String>> told = new WeakHashMap<Object, Set<String>>();

    private DiscoveryAnswer() {
    }

    /**
     * On the main thread: each discovery of SERVICE_TYPE hears once of each running printer, and
     * each resolve asked for one of them is answered once. Returns how many callbacks it made.
     */
    public static int answer(WifiPrinter... printers) {
        ShadowNsdManager nsd = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        int calls = 0;
        for (WifiPrinter printer : printers) {
            if (!printer.isRunning()) continue;
            List<NsdManager.DiscoveryListener> discoveries = nsd.getDiscoveryListeners(SERVICE_TYPE);
            if (discoveries != null) {
                for (NsdManager.DiscoveryListener l : discoveries) {
                    if (firstTime(l, printer)) {
                        l.onServiceFound(found(printer));
                        calls++;
                    }
                }
            }
            List<NsdManager.ResolveListener> resolves = nsd.getResolveListeners(found(printer));
            if (resolves != null) {
                for (NsdManager.ResolveListener l : resolves) {
                    if (firstTime(l, printer)) {
                        l.onServiceResolved(resolved(printer));
                        calls++;
                    }
                }
            }
        }
        return calls;
    }

    /** What discovery reports: name and type. */
    public static NsdServiceInfo found(WifiPrinter printer) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(printer.getName());
        info.setServiceType(SERVICE_TYPE + ".");
        return info;
    }

    /** What resolving adds: host, port and the TXT attributes pid and mac. */
    public static NsdServiceInfo resolved(WifiPrinter printer) {
        NsdServiceInfo info = found(printer);
        info.setHost(printer.getAddress());
        info.setPort(printer.getPort());
        info.setAttribute("pid", "F001");
        info.setAttribute("mac", printer.getMac());
        return info;
    }

    private static boolean firstTime(Object listener, WifiPrinter printer) {
        synchronized (told) {
            Set<String> names = told.get(listener);
            if (names == null) {
                names = new HashSet<String>();
                told.put(listener, names);
            }
            return names.add(printer.getName());
        }
    }
}
