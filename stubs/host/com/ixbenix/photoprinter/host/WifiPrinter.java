// Stands in for the Wi-Fi photo printer the printer SDK (com.gallanor.avocado.lib) talks to: a TCP
// server on a loopback address speaking the SDK's frames (see com.gallanor.laser.frame.Frame),
// RC4-keyed from its own MAC, answering from its own state and keeping the files sent to it.
package com.ixbenix.photoprinter.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WifiPrinter {
    public static final int DEFAULT_PORT = 5556;
    static final int HEADER = 29;
    static final byte HEARTBEAT = 4, FILE_CHUNK = 6, JSON = 1;
    static final int FIRMWARE_JOB = 100;
    /** Answers leave a little after the request, as a real printer's do. */
    static final long ANSWER_DELAY_MS = 50;
    /** The error code of a print job refused for want of paper. */
    public static final int OUT_OF_PAPER = -3;

    /** A print_job the printer accepted and the file it received for it. */
    public static class Job {
        public final int id, jobType, copies, fileType, fileSize;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int packets;
        volatile boolean complete;
        volatile String error;

        Job(int id, int jobType, int copies, int fileType, int fileSize) {
            this.id = id;
            this.jobType = jobType;
            this.copies = copies;
            this.fileType = fileType;
            this.fileSize = fileSize;
        }

        public boolean isFirmware() { return jobType == FIRMWARE_JOB; }
        public boolean isComplete() { return complete; }
        /** Why the file was refused (bad check value, packet out of order, wrong size), or null. */
        public String getError() { return error; }
        public synchronized byte[] getData() { return data.toByteArray(); }
    }

    private final InetAddress address;
    private final int port;
    private final String mac;
    private final String name;
    private final byte[] key;
    private final String firmwareVersion;
    private volatile String apPassword = "12345678";
    private volatile int sleepMinutes = 10;
    private final int battery = 100;
    private volatile int paper = 30;
    private final List<Job> jobs = new CopyOnWriteArrayList<Job>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<Long> requestTimes = new CopyOnWriteArrayList<Long>();
    private volatile byte[] lastFile;
    private int nextJobId = 1;
    private int sequence;
    private ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private ScheduledExecutorService answers;

    /** 127.0.0.2:5556, MAC 02:46:58:00:00:02. */
    public WifiPrinter() {
        this("127.0.0.2", DEFAULT_PORT, "02:46:58:00:00:02", "PhotoBee X46_0002", "1.0.0");
    }

    public WifiPrinter(String host, int port, String mac, String name, String firmwareVersion) {
        try {
            // the literal is kept as the host name, so getHostName() needs no reverse lookup
            this.address = InetAddress.getByAddress(host, InetAddress.getByName(host).getAddress());
        } catch (IOException e) {
            throw new IllegalArgumentException(host, e);
        }
        this.port = port;
        this.mac = mac;
        this.name = name;
        this.firmwareVersion = firmwareVersion;
        byte[] m = macBytes(mac);
        this.key = new byte[]{m[2], m[5], m[3], (byte) (m[0] & 0x0F), (byte) (m[3] & 0xF0), m[0], m[1], m[4]};
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        answers = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wifi-printer-answer");
                t.setDaemon(true);
                return t;
            }
        });
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(server);
            }
        }, "wifi-printer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (answers != null) answers.shutdownNow();
    }

    public synchronized boolean isRunning() { return server != null && !server.isClosed(); }
    public InetAddress getAddress() { return address; }
    public int getPort() { return port; }
    public String getMac() { return mac; }
    public String getName() { return name; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public String getApPassword() { return apPassword; }
    public int getSleepMinutes() { return sleepMinutes; }
    /** Sheets of paper loaded; a photo job for more copies than that is refused with OUT_OF_PAPER. */
    public void setPaper(int sheets) { paper = sheets; }
    public int getPaper() { return paper; }
    /** The last file received whole (a photo or firmware), or null. */
    public byte[] getLastFile() { return lastFile; }
    public List<Job> getJobs() { return new ArrayList<Job>(jobs); }
    /** The JSON requests received, in order, each as method and params: get_prop ["device_info"]. */
    public synchronized List<String> getRequests() { return new ArrayList<String>(requests); }
    /** When each of getRequests() arrived, System.nanoTime(). */
    public synchronized List<Long> getRequestTimes() { return new ArrayList<Long>(requestTimes); }
    /** Open connections from the app. */
    public int getConnectionCount() {
        int n = 0;
        for (Socket s : clients) if (!s.isClosed()) n++;
        return n;
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                clients.add(socket);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "wifi-printer-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int length = in.readInt();
                if (length < HEADER) throw new IOException("bad frame length " + length);
                byte[] frame = new byte[length];
                ByteBuffer.wrap(frame).putInt(length);
                in.readFully(frame, 4, length - 4);
                onFrame(ByteBuffer.wrap(frame), Arrays.copyOfRange(frame, HEADER, length), out);
            }
        } catch (IOException e) {
            // the app closed the link, or the printer stopped
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void onFrame(ByteBuffer h, byte[] payload, OutputStream out) {
        byte command = h.get(5);
        if (command == HEARTBEAT) {
            return;
        }
        byte[] plain = rc4(payload);
        if (command == FILE_CHUNK) {
            onChunk(h.getInt(12), h.getInt(20), h.getInt(24), plain);
            return;
        }
        JsonObject request = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (this) {
            requests.add(request.get("method").getAsString() + " " + request.get("params"));
            requestTimes.add(System.nanoTime());
        }
        final JsonObject answer = answer(request);
        final OutputStream o = out;
        answers.schedule(new Runnable() {
            @Override
            public void run() {
                send(o, answer);
            }
        }, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized JsonObject answer(JsonObject request) {
        String method = request.get("method").getAsString();
        JsonElement params = request.get("params");
        JsonObject answer = new JsonObject();
        answer.addProperty("id", request.get("id").getAsInt());
        JsonElement result = null;
        if ("get_prop".equals(method)) {
            JsonArray props = new JsonArray();
            for (JsonElement p : params.getAsJsonArray()) {
                JsonObject prop = property(p.getAsString());
                if (prop == null) return error(answer, -1);
                props.add(prop);
            }
            result = props;
        } else if ("device_status".equals(method)) {
            JsonObject status = new JsonObject();
            String category = receiving() ? "processing" : "idle";
            status.addProperty("category", category);
            status.addProperty("sub_category", category);
            status.addProperty("battery", battery);
            status.addProperty("error", "0");
            result = status;
        } else if ("set_prop".equals(method)) {
            JsonObject values = params.getAsJsonObject();
            if (values.has("ap_pwd")) {
                String pwd = values.get("ap_pwd").getAsString();
                if (pwd.length() < 8 || pwd.length() > 63) return error(answer, -2);
                apPassword = pwd;
            } else if (values.has("off_interval")) {
                sleepMinutes = values.get("off_interval").getAsInt();
            } else {
                return error(answer, -1);
            }
            result = new JsonPrimitive("ok");
        } else if ("print_job".equals(method)) {
            JsonObject p = params.getAsJsonObject();
            Job job = new Job(nextJobId++, p.get("job_type").getAsInt(), p.get("copies").getAsInt(),
                    p.get("file_type").getAsInt(), p.get("file_size").getAsInt());
            if (!job.isFirmware() && job.copies > paper) return error(answer, OUT_OF_PAPER);
            jobs.add(job);
            if (job.fileSize == 0) finish(job);
            JsonObject created = new JsonObject();
            created.addProperty("job_id", job.id);
            result = created;
        } else {
            return error(answer, -1);
        }
        answer.add("result", result);
        return answer;
    }

    private JsonObject property(String prop) {
        JsonObject o = new JsonObject();
        if ("device_info".equals(prop)) {
            o.addProperty("name", name);
            o.addProperty("fw_ver", firmwareVersion);
            o.addProperty("wifi_mac", mac);
            o.addProperty("ap_pwd", apPassword);
        } else if ("off_interval".equals(prop)) {
            o.addProperty("time", sleepMinutes);
        } else if ("ap_pwd".equals(prop)) {
            o.addProperty("ap_pwd", apPassword);
        } else {
            return null;
        }
        return o;
    }

    private static JsonObject error(JsonObject answer, int code) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        answer.add("error", e);
        return answer;
    }

    private boolean receiving() {
        for (Job job : jobs) if (!job.complete && job.error == null) return true;
        return false;
    }

    /** A chunk is a 4-byte big-endian CRC-32 of the piece, then the piece; indexes run 1..count. */
    private synchronized void onChunk(int jobId, int count, int index, byte[] plain) {
        Job job = null;
        for (Job j : jobs) if (j.id == jobId) job = j;
        if (job == null || job.complete || job.error != null) return;
        byte[] piece = Arrays.copyOfRange(plain, 4, plain.length);
        CRC32 crc = new CRC32();
        crc.update(piece);
        if (ByteBuffer.wrap(plain).getInt(0) != (int) crc.getValue()) {
            job.error = "bad check value in packet " + index;
        } else if (index != job.packets + 1 || index > count) {
            job.error = "packet " + index + " out of order";
        } else {
            synchronized (job) {
                job.data.write(piece, 0, piece.length);
            }
            job.packets = index;
            if (index == count) {
                if (job.data.size() == job.fileSize) finish(job);
                else job.error = "received " + job.data.size() + " of " + job.fileSize + " bytes";
            }
        }
    }

    private void finish(Job job) {
        job.complete = true;
        if (!job.isFirmware()) paper -= job.copies;
        lastFile = job.getData();
    }

    private void send(OutputStream out, JsonObject answer) {
        byte[] payload = rc4(new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        ByteBuffer f = ByteBuffer.allocate(HEADER + payload.length);
        int seq;
        synchronized (this) {
            seq = sequence++;
        }
        f.putInt(HEADER + payload.length).put((byte) 1).put(JSON).put((byte) 2).put((byte) 1)
                .putShort((short) 0).putShort((short) 0xF001).putInt(answer.get("id").getAsInt())
                .putInt(seq).putInt(0).putInt(0).put((byte) 0).put(payload);
        try {
            synchronized (out) {
                out.write(f.array());
                out.flush();
            }
        } catch (IOException ignored) {
            // the app has gone
        }
    }

    /** A fresh RC4 stream per message. */
    private byte[] rc4(byte[] data) {
        try {
            Cipher c = Cipher.getInstance("ARCFOUR");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] macBytes(String mac) {
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "");
        byte[] m = new byte[6];
        for (int k = 0; k < 6; k++) m[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        return m;
    }
}
