/*
 * Stands in for the older "PhotoBee-" photo printer that the app reaches over a TCP socket on port
 * 9900 (SocketManager, CookPrint's 8-byte commands). One command per connection: it reads the
 * 8-byte header and any payload, sends its whole reply in one write, half-closes, drains the rest
 * and closes. It answers from its own state: status code, paper buffer, battery, life count, MAC,
 * version, AP password, auto power-off time and firmware. It listens on a loopback address; the
 * app is pointed at it through SocketManager's cached address (m_printer_ip) for the joined SSID.
 */
package com.ixbenix.photoprinter.host;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketPrinter {
    public static final int PORT = 9900;
    /** Firmware progress added by each status request while an update runs. */
    public static final int UPDATE_STEP = 25;

    /** One print job as received: copies, format (0 bitmap, 1 JPEG), the payload and whether it was whole. */
    public static final class Print {
        public final int copies, format, declaredLength;
        public final byte[] data;
        public final boolean complete;
        Print(int copies, int format, int declaredLength, byte[] data, boolean complete) {
            this.copies = copies; this.format = format; this.declaredLength = declaredLength;
            this.data = data; this.complete = complete;
        }
    }

    private final String address;
    private ServerSocket server;
    private Thread acceptor;
    private ExecutorService pool;

    private int statusCode = 0x0000;
    private boolean bufferReady = true;
    private int battery = 82;              // 0.1 V
    private int count = 0;
    private byte[] mac = {0x06, 0x05, 0x04, 0x03, 0x02, 0x01};
    private int major = 1, minor = 20;
    private String password = "12345678";
    private int powerOffMinutes = 10;
    private byte[] firmware;
    private boolean updating;
    private int progress;
    private final List<Integer> commands = new ArrayList<>();
    private final List<Print> prints = new ArrayList<>();

    public SocketPrinter() { this("127.0.0.1"); }

    public SocketPrinter(String address) { this.address = address; }

    public String getAddress() { return address; }

    public synchronized SocketPrinter start() throws IOException {
        if (server != null) return this;
        String name = "host-socket-printer:" + address + ":" + PORT;
        Thread old = WebService.findThread(name);
        if (old != null) { old.interrupt(); try { old.join(2000); } catch (InterruptedException ignored) { } }
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(address), PORT), 50);
        server = ss;
        final ExecutorService p = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "host-socket-printer"); t.setDaemon(true); return t; });
        pool = p;
        // interrupting the acceptor (even from another class loader) closes the port
        acceptor = new Thread(name) {
            @Override public void interrupt() {
                try { ss.close(); } catch (IOException ignored) { }
                p.shutdownNow();
                super.interrupt();
            }
            @Override public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        p.execute(() -> serve(s));
                    } catch (Exception e) {
                        if (ss.isClosed()) break;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public synchronized void stop() {
        if (acceptor != null) {
            acceptor.interrupt();
            try { acceptor.join(2000); } catch (InterruptedException ignored) { }
        }
        acceptor = null; server = null; pool = null;
    }

    // ---- state, for tests ----

    /** Status as the app reads it, hex(b1)+hex(b0): 0x0000 normal, 0x8000 etc. errors, 0x6000 notices. */
    public synchronized void setStatusCode(int code) { statusCode = code & 0xffff; }
    public synchronized int getStatusCode() { return statusCode; }
    public synchronized void setBufferReady(boolean ready) { bufferReady = ready; }
    public synchronized boolean isBufferReady() { return bufferReady; }
    /** Battery in tenths of a volt (82 = 8.2 V). */
    public synchronized void setBattery(int tenthsVolt) { battery = tenthsVolt & 0xffff; }
    public synchronized int getBattery() { return battery; }
    public synchronized void setCount(int c) { count = c; }
    public synchronized int getCount() { return count; }

    /** MAC as "06-05-04-03-02-01" (or with ':'). */
    public synchronized void setMac(String m) {
        String[] parts = m.split("[-:]");
        if (parts.length != 6) throw new IllegalArgumentException(m);
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
        mac = b;
    }

    /** MAC the way the app stores it: upper case, '-' between octets. */
    public synchronized String getMac() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(i == 0 ? "" : "-").append(String.format(Locale.ROOT, "%02X", mac[i] & 0xff));
        return sb.toString();
    }

    /** Version "major.minor", each 0..99 (sent as two BCD bytes). */
    public synchronized void setVersion(String v) {
        String[] parts = v.split("\\.");
        int ma = Integer.parseInt(parts[0]), mi = Integer.parseInt(parts[1]);
        if (ma < 0 || ma > 99 || mi < 0 || mi > 99) throw new IllegalArgumentException(v);
        major = ma; minor = mi;
    }

    public synchronized String getVersion() { return major + "." + minor; }
    public synchronized void setPassword(String p) { password = p; }
    public synchronized String getPassword() { return password; }
    public synchronized void setPowerOffMinutes(int m) { powerOffMinutes = m; }
    public synchronized int getPowerOffMinutes() { return powerOffMinutes; }
    /** The last firmware file received (0x80), or null. */
    public synchronized byte[] getFirmware() { return firmware; }
    public synchronized boolean isUpdating() { return updating; }
    public synchronized int getUpdateProgress() { return progress; }
    /** The command byte of every connection that sent a header, in order. */
    public synchronized List<Integer> getCommands() { return new ArrayList<>(commands); }
    public synchronized List<Print> getPrints() { return new ArrayList<>(prints); }

    // ---- the protocol ----

    private void serve(Socket s) {
        try {
            s.setSoTimeout(60000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[8];
            try {
                in.readFully(head);
            } catch (EOFException probe) {
                return;                      // a connect-and-close probe
            }
            int cmd = head[0] & 0xff;
            int len = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
            byte[] payload = null;
            if (cmd == 0x30) payload = readUpTo(in, 72);
            else if (cmd == 0x20 || cmd == 0x80) payload = readUpTo(in, Math.max(0, len));
            byte[] reply;
            synchronized (this) {
                commands.add(cmd);
                reply = reply(head, cmd, len, payload);
            }
            OutputStream out = s.getOutputStream();
            try {
                if (reply != null && reply.length > 0) {
                    out.write(reply);
                    out.flush();
                }
                s.shutdownOutput();
                drain(in);
            } catch (IOException peerGone) {
                // the app closed its side first
            }
        } catch (IOException ignored) {
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** The reply to one command, from the printer's state; null for none. Called with the lock held. */
    private byte[] reply(byte[] head, int cmd, int len, byte[] payload) {
        switch (cmd) {
            case 0x01: {
                byte[] r = new byte[8];
                if (updating) {
                    progress = Math.min(100, progress + UPDATE_STEP);
                    r[0] = (byte) progress;
                    r[1] = 0x6e;
                    if (progress == 100) updating = false;
                } else {
                    r[0] = (byte) statusCode;
                    r[1] = (byte) (statusCode >> 8);
                }
                r[2] = (byte) (bufferReady ? 1 : 0);
                r[4] = (byte) battery;
                r[5] = (byte) (battery >> 8);
                return r;
            }
            case 0x02: {
                byte[] r = new byte[16];
                r[0] = 0x02;
                r[4] = bcd(minor);
                r[5] = bcd(major);
                for (int i = 0; i < 6; i++) r[13 - i] = mac[i];
                return r;
            }
            case 0x04: {
                byte[] r = new byte[12];
                r[0] = 0x04;
                putLe32(r, 8, count);
                return r;
            }
            case 0x05:
                count = 0;
                return null;
            case 0x20: {
                boolean whole = payload.length == len;
                prints.add(new Print(head[2] & 0xff, head[3] & 0xff, len, payload, whole));
                int result = !whole ? 1 : statusCode >= 0x8000 ? statusCode : 0;
                if (result == 0) count += Math.max(1, head[2] & 0xff);
                return result(0x20, result);
            }
            case 0x30: {
                int end = 8;
                while (end < payload.length && payload[end] != 0) end++;
                String pwd = payload.length > 8 ? new String(payload, 8, end - 8, StandardCharsets.US_ASCII) : "";
                boolean ok = payload.length == 72 && !pwd.isEmpty();
                if (ok) password = pwd;
                return result(0x30, ok ? 0 : 1);
            }
            case 0x32:
                powerOffMinutes = head[2] & 0xff;
                return result(0x32, 0);
            case 0x33: {
                byte[] r = new byte[8];
                putLe32(r, 0, powerOffMinutes);
                return r;
            }
            case 0x80: {
                boolean whole = payload.length == len && len > 0;
                if (whole) {
                    firmware = payload;
                    updating = true;
                    progress = 0;
                }
                return result(0x80, whole ? 0 : 1);
            }
            default:
                return null;
        }
    }

    private static byte[] result(int cmd, int result) {
        byte[] r = new byte[8];
        r[0] = (byte) cmd;
        r[2] = (byte) result;
        r[3] = (byte) (result >> 8);
        return r;
    }

    private static byte bcd(int v) { return (byte) ((v / 10) << 4 | v % 10); }

    private static void putLe32(byte[] b, int at, int v) {
        b[at] = (byte) v; b[at + 1] = (byte) (v >> 8); b[at + 2] = (byte) (v >> 16); b[at + 3] = (byte) (v >> 24);
    }

    /** Up to n bytes; fewer if the app closes early. */
    private static byte[] readUpTo(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        try {
            while (got < n) {
                int r = in.read(b, got, n - got);
                if (r < 0) break;
                got += r;
            }
        } catch (IOException closed) {
            // a reset while sending counts as an early end
        }
        if (got == n) return b;
        byte[] part = new byte[got];
        System.arraycopy(b, 0, part, 0, got);
        return part;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        while (in.read(buf) >= 0) { }
    }
}
