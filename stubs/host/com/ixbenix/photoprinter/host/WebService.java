/*
 * Stands in for the vendor's web service: www.printer-service.example (check.asp, firmware.asp,
 * errorlog.asp), x46.printer.example (firmware.json and the file it names),
 * www.printer-vendor.example (shop.asp) and www.app-server.example (if/app_privacy_agree.asp).
 * stubs/host/hosts maps those names to 127.0.0.1, where this server answers on port 80 from its
 * own data: the firmware files it holds, the error logs and agreements it was sent.
 */
package com.ixbenix.photoprinter.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebService {
    public static final String SERVICE = "www.printer-service.example";
    public static final String X46 = "x46.printer.example";
    public static final String VENDOR = "www.printer-vendor.example";
    public static final String APP_SERVER = "www.app-server.example";

    /** One request as it arrived; the query is split on '&' and the first '=', not decoded. */
    public static final class Request {
        public final String host, method, path, body;
        public final Map<String, String> query;
        Request(String host, String method, String path, Map<String, String> query, String body) {
            this.host = host; this.method = method; this.path = path; this.query = query; this.body = body;
        }
        @Override public String toString() { return method + " " + host + path + " " + query; }
    }

    /** One entry of an uploaded error log (the lists arrive joined with '_'). */
    public static final class ErrorLog {
        public final String country, mac, code, date;
        ErrorLog(String country, String mac, String code, String date) {
            this.country = country; this.mac = mac; this.code = code; this.date = date;
        }
        @Override public String toString() { return mac + " " + code + " " + date; }
    }

    private final String address;
    private final int port;
    private HttpServer server;
    private ExecutorService pool;
    private Thread keeper;

    private String fwVersion, fwFile;
    private byte[] fwData;
    private boolean badChecksum;
    private String x46Version, x46File;
    private byte[] x46Data;
    private boolean acceptErrorLogs = true;
    private final List<ErrorLog> errorLogs = new ArrayList<>();
    private final List<Map<String, String>> agreements = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> shopItems = new LinkedHashMap<>();

    public WebService() { this("127.0.0.1", 80); }

    public WebService(String address, int port) {
        this.address = address;
        this.port = port;
        setFirmware("1.30");
        setX46Firmware("1.0.5");
        shopItems.put("Photo paper, 30 sheets", 15);
        shopItems.put("Photo paper, 60 sheets", 28);
    }

    public synchronized WebService start() throws IOException {
        if (server != null) return this;
        String name = "host-web-service:" + address + ":" + port;
        Thread old = findThread(name);
        if (old != null) { old.interrupt(); try { old.join(2000); } catch (InterruptedException ignored) { } }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 50);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "host-web"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        final HttpServer s = server;
        final ExecutorService p = pool;
        // holds the server for the JVM; interrupting it (even from another class loader) stops it
        keeper = new Thread(name) {
            @Override public void interrupt() { s.stop(0); p.shutdownNow(); super.interrupt(); }
            @Override public void run() { try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException ignored) { } }
        };
        keeper.setDaemon(true);
        keeper.start();
        return this;
    }

    public synchronized void stop() {
        if (keeper != null) {
            keeper.interrupt();
            try { keeper.join(2000); } catch (InterruptedException ignored) { }
        }
        keeper = null; server = null; pool = null;
    }

    public int getPort() { return port; }

    // ---- socket printer firmware (check.asp / firmware.asp) ----

    /** Holds firmware {@code version} ("1.30") with made-up content of 20 KB. */
    public synchronized void setFirmware(String version) { setFirmware(version, makeFirmware(version, 20480)); }

    /** Holds {@code data} as firmware {@code version}; null clears it (check.asp then answers "0"). */
    public synchronized void setFirmware(String version, byte[] data) {
        fwVersion = version;
        fwData = data;
        fwFile = version == null ? null : "PB_" + version.replace(".", "") + ".rbn";
    }

    public synchronized void setFirmwareFileName(String name) { fwFile = name; }
    /** When true, check.asp names a checksum that does not match the file. */
    public synchronized void setBadChecksum(boolean bad) { badChecksum = bad; }
    public synchronized String getFirmwareVersion() { return fwVersion; }
    public synchronized byte[] getFirmwareData() { return fwData; }
    public synchronized String getFirmwareFileName() { return fwFile; }

    /** The checksum as check.asp names it: "0x" + low 16 bits of the byte sum in hex + "H". */
    public synchronized String getFirmwareChecksum() {
        long sum = byteSum(fwData) + (badChecksum ? 1 : 0);
        return String.format(Locale.ROOT, "0x%04XH", sum & 0xffff);
    }

    public static long byteSum(byte[] data) {
        long sum = 0;
        for (byte b : data) sum += b & 0xff;
        return sum;
    }

    // ---- Wi-Fi printer firmware (firmware.json and the file it names) ----

    public synchronized void setX46Firmware(String version) { setX46Firmware(version, makeFirmware(version, 16384)); }

    /** Holds {@code data} as the Wi-Fi printer's firmware {@code version}; null clears it (404). */
    public synchronized void setX46Firmware(String version, byte[] data) {
        x46Version = version;
        x46Data = data;
        x46File = version == null ? null : "fw/X46_" + version.replace(".", "_") + ".bin";
    }

    public synchronized String getX46FirmwareVersion() { return x46Version; }
    public synchronized byte[] getX46FirmwareData() { return x46Data; }
    public synchronized String getX46FirmwareFileName() { return x46File; }

    // ---- what it was sent ----

    public synchronized List<ErrorLog> getErrorLogs() { return new ArrayList<>(errorLogs); }
    public synchronized void clearErrorLogs() { errorLogs.clear(); }
    /** When false, errorlog.asp keeps nothing and answers "1". */
    public synchronized void setAcceptErrorLogs(boolean accept) { acceptErrorLogs = accept; }
    /** Query parameters (COUNTRY, MDN) of each privacy agreement received. */
    public synchronized List<Map<String, String>> getPrivacyAgreements() { return new ArrayList<>(agreements); }
    public synchronized List<Request> getRequests() { return new ArrayList<>(requests); }

    public synchronized List<Request> getRequests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) out.add(r);
        return out;
    }

    public synchronized void clearRequests() { requests.clear(); }
    public synchronized void setShopItem(String name, int price) { shopItems.put(name, price); }

    // ---- serving ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Request req = new Request(host, ex.getRequestMethod(), path, query, body);
            byte[] answer;
            String type = "text/plain; charset=UTF-8";
            synchronized (this) {
                requests.add(req);
                answer = answer(req);
                if (path.endsWith(".json")) type = "application/json; charset=UTF-8";
                else if (path.endsWith("shop.asp")) type = "text/html; charset=UTF-8";
                else if (answer != null && (path.equals("/firmware.asp") || path.startsWith("/fw/"))) type = "application/octet-stream";
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, answer);
            }
        } finally {
            ex.close();
        }
    }

    /** The answer for a request, or null for 404. Called with the lock held. */
    private byte[] answer(Request r) {
        String path = r.path;
        if (r.host.equals(SERVICE)) {
            switch (path) {
                case "/check.asp":
                    if (fwData == null) return text("0");
                    return text("VER=" + fwVersion + ",SIZE=" + fwData.length + ",FILE=" + fwFile
                            + ",SUM=" + getFirmwareChecksum());
                case "/firmware.asp":
                    if (fwData == null || !fwFile.equals(r.query.get("FILE"))) return null;
                    return fwData.clone();
                case "/errorlog.asp":
                    if (!acceptErrorLogs) return text("1");
                    String[] macs = split(r.query.get("MAC")), cds = split(r.query.get("ERRORCD")), dts = split(r.query.get("ERRORDT"));
                    for (int i = 0; i < cds.length; i++) {
                        errorLogs.add(new ErrorLog(r.query.get("COUNTRY"), i < macs.length ? macs[i] : "", cds[i], i < dts.length ? dts[i] : ""));
                    }
                    return text("0");
                default:
                    return null;
            }
        }
        if (r.host.equals(X46)) {
            if (path.equals("/firmware.json")) {
                if (x46Data == null) return null;
                return text("{\"version\":\"" + x46Version + "\",\"file\":\"" + x46File + "\"}");
            }
            if (x46Data != null && path.equals("/" + x46File)) return x46Data.clone();
            return null;
        }
        if (r.host.equals(VENDOR) && path.equals("/shop.asp")) {
            StringBuilder sb = new StringBuilder("<html><head><title>Shop</title></head><body><h1>Shop</h1><ul>");
            for (Map.Entry<String, Integer> e : shopItems.entrySet()) {
                sb.append("<li>").append(e.getKey()).append(": $").append(e.getValue()).append("</li>");
            }
            return text(sb.append("</ul></body></html>").toString());
        }
        if (r.host.equals(APP_SERVER) && path.equals("/if/app_privacy_agree.asp")) {
            agreements.add(r.query);
            return text("0");
        }
        return null;
    }

    private static String[] split(String joined) {
        if (joined == null || joined.isEmpty()) return new String[0];
        return joined.split("_");   // the lists end with '_', which split drops
    }

    private static byte[] text(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq < 0) q.put(part, "");
            else q.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return Collections.unmodifiableMap(q);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A live thread of that name in this JVM, whichever class loader started it. */
    static Thread findThread(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals(name) && t.isAlive()) return t;
        return null;
    }

    /** Made-up firmware content, the same for the same version and size. */
    public static byte[] makeFirmware(String version, int size) {
        byte[] data = new byte[size];
        new Random(version == null ? 0 : version.hashCode()).nextBytes(data);
        return data;
    }
}
