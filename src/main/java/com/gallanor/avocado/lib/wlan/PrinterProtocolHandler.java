/*
 * Network layer for the printer request queue and receiver of every packet from WlanConnection. A
 * JSON command is ciphered with PrinterClient.secretKey, framed and sent. The calling thread then
 * blocks until onPacketReceived stores a reply whose deciphered "id" matches, or until 5 s pass. A
 * file is instead streamed in 892-byte packets, each prefixed with a 4-byte checksum, with
 * progress reported per packet. Both threads share the two maps under the static lock, and every
 * frame takes its sequence from one static counter.
 */
package com.gallanor.avocado.lib.wlan;

import android.text.format.DateFormat;

import com.gallanor.avocado.lib.crypto.Rc4Cipher;
import com.gallanor.laser.GallanorError;
import com.gallanor.laser.Request;
import com.gallanor.laser.packet.PackageBuilder;
import com.gallanor.laser.protocol.Frame;
import com.gallanor.laser.protocol.util.ByteUtils;
import com.gallanor.laser.toolbox.Network;
import com.gallanor.laser.toolbox.NetworkResponse;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterProtocolHandler implements Network, PacketResponseListener {

    /**
     * The longest sendAndWait waits for a reply, and the elapsed time at or beyond which it fails
     * even when a reply was stored.
     */
    private static int responseTimeoutMs = 5 * 1000;
    /**
     * Shared by every handler instance and advanced once per frame built, for JSON requests and
     * file packets alike.
     */
    public static int packetCounter = 0;
    /**
     * Maps a request id to the monitor object its sender waits on. An entry exists only while
     * sendAndWait is handling that id.
     */
    private HashMap<Integer, Object> waitingRequests = new LinkedHashMap<Integer, Object>();
    /**
     * Maps a request id to the raw received frame, not the deciphered JSON. It is filled only for
     * ids present in waitingRequests.
     */
    private HashMap<Integer, byte[]> responses = new LinkedHashMap<Integer, byte[]>();
    private byte[] lastResponse;
    /**
     * Payload bytes per file packet, before the 4-byte checksum is added.
     */
    private int packetSize = 892;
    /**
     * Guards waitingRequests and responses. It is static, so all instances share it.
     */
    private static Object lock = new Object();

    public PrinterProtocolHandler() {
        // Whichever handler was built last receives packets, and PrinterClient.getInstance
        // re-registers its own handler on every call.
        WlanConnection.getInstance().setListener(this);
    }

    /**
     * Being static and synchronized, it never gives two threads the same sequence number.
     */
    static synchronized int nextSequence() {
        return packetCounter++;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws GallanorError {
        // Any other request type returns null.
        if (request instanceof DecryptedJsonRequest) {
            return sendAndWait(request);
        } else if (request instanceof FileSendRequest) {
            return streamFile(request);
        }
        return null;
    }

    @Override
    public void onPacketReceived(byte[] data) {
        try {
            // The frame payload is deciphered with the shared key to read the reply's id. Replies
            // whose id no one is waiting for, such as one arriving after a timeout, are dropped.
            // Non-JSON payloads are logged and dropped.
            Frame header = new Frame(data, false, false);
            byte[] middleBytes = header.getPayload();

            Rc4Cipher cipher = new Rc4Cipher();
            cipher.setKey(PrinterClient.secretKey);
            byte[] jsonBytes = cipher.encrypt(middleBytes);
            String jsonString = new String(jsonBytes);
            JSONObject jsonObject = new JSONObject(jsonString);
            int currentFlightId = jsonObject.getInt("id");
            Logger.d("收到回复 id = " + currentFlightId);
            Object target;
            synchronized (lock) {
                target = waitingRequests.get(currentFlightId);
                if (target != null) {
                    // The full frame as received is stored, and sendAndWait returns it as the
                    // NetworkResponse body.
                    responses.put(currentFlightId, data);
                }
            }
            if (target != null) {
                // The notify happens outside lock and under the target's monitor. sendAndWait
                // holds that monitor from its responses check until wait releases it, so the
                // notify cannot fall between the check and the wait and be lost.
                synchronized (target) {
                    target.notify();
                }
            }
        } catch (JSONException e) {
            Logger.e("handleJsonRequest() JSON解析错误");
            e.printStackTrace();
        }
    }

    private NetworkResponse sendAndWait(Request<?> request) throws GallanorError {
        lastResponse = null;
        PackageBuilder packageBuilder = new PackageBuilder();
        byte[] requestBytes = request.getBody();
        Rc4Cipher cipher = new Rc4Cipher();
        cipher.setKey(PrinterClient.secretKey);
        // The body goes through the cipher's decrypt with the shared key before framing. Replies
        // are read back with encrypt under the same key.
        byte[] bytes = cipher.decrypt(requestBytes);
        packageBuilder.setBuff(bytes);
        Logger.d("packageBuilder.getBuff().length = " + packageBuilder.getBuff().length);
        // A single-packet frame with total packets and index 0 and multi-packet off. The other
        // header fields are whatever PackageBuilder reports after setBuff.
        byte[] header = new Frame.Builder()
                .setMessageType((byte) packageBuilder.getMessageType()).setId(packageBuilder.getId()).setDirection(packageBuilder.getDirection())
                .setVersion(packageBuilder.getVersion()).setFlags(packageBuilder.getFlags()).setStatus(0).setSequence(nextSequence()).setTotalPackets(0)
                .setPacketIndex(0).setMultiPacket(false).setEncryption(packageBuilder.getEncryption()).setPayload(packageBuilder.getBuff()).build();
        int currentID = ((DecryptedJsonRequest) request).getRequestId();
        Logger.v("设置当前id currentID = " + currentID);
        Object object = new Object();
        synchronized (lock) {
            // The waiter is registered before sending, so a reply that arrives at once still finds
            // it and is stored.
            waitingRequests.put(currentID, object);
        }
        WlanConnection.getInstance().send(header);

        long start = System.currentTimeMillis();
        try {
            synchronized (object) {
                Logger.d("等待回复 currentID = " + currentID + " start = " +
                        DateFormat.format("hh:mm:ss", start));
                boolean received;
                // A reply stored before this check skips the wait. A reply stored after it can
                // only notify once wait has released object.
                synchronized (lock) {
                    received = responses.containsKey(currentID);
                }
                if (!received) {
                    // There is a single wait. A wake-up without a stored reply falls through to
                    // the timeout error below.
                    object.wait(responseTimeoutMs);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new GallanorError(e.toString());
        }

        Logger.d("收到 currentID = " + currentID + "的回复或时间已超时");
        boolean hasResponse;
        byte[] result;
        synchronized (lock) {
            // Cleanup runs whether or not a reply came, so a late reply for this id finds no
            // waiter and is discarded.
            waitingRequests.remove(currentID);
            hasResponse = responses.containsKey(currentID);
            result = responses.get(currentID);
            responses.remove(currentID);
        }
        long end = System.currentTimeMillis();
        CharSequence startTimeStr = DateFormat.format("hh:mm:ss", start);
        CharSequence endTimeStr = DateFormat.format("hh:mm:ss", end);
        long interval = end - start;
        Logger.d("startTimeStr = " + startTimeStr + " endTimeStr = " + endTimeStr + " timeSoFar = " + interval + " hasResult = " + hasResponse);
        // Fails when no reply was stored or when the elapsed time reached the timeout. For
        // example, a reply after 1200 ms returns its frame, while one stored at exactly 5000 ms
        // still throws.
        if (interval >= responseTimeoutMs || !hasResponse) {
            throw new GallanorError("获取信息超时");
        }
        return new NetworkResponse(result);
    }

    private NetworkResponse streamFile(Request<?> request) throws GallanorError {
        Logger.e("handlePrintJobRequest");

        FileSendRequest fileSendRequest = ((FileSendRequest) request);
        ProgressListener progressListener = fileSendRequest.getProgressListener();
        String path = fileSendRequest.getPath();
        FileInputStream fis = null;
        try {
            // Progress 0 is reported before the file is even opened.
            progressListener.onProgressChange(true, 0, null);
            fis = new FileInputStream(path);
            long totalBytes = new File(path).length();

            // 计算总包数
            int totalPageCount = (int) Math.ceil(totalBytes * 1.0 / packetSize);
            // For example, 2000 bytes gives ceil(2000 / 892) = 3 packets of 892, 892 and 216
            // bytes, indexed 1 to 3.
            Logger.e("totalBytes = " + totalBytes + " totalPacageCount = " + totalPageCount);
            byte[] tmpBytes = new byte[packetSize];
            // An empty file reads -1 at once, so the loop never runs, no packet is sent and the
            // result is 0x01.
            int position = fis.read(tmpBytes);

            int pageIndex = 1;
            Rc4Cipher rc4Cipher = new Rc4Cipher();
            rc4Cipher.setKey(PrinterClient.secretKey);
            while (position > 0) {
                // A read shorter than packetSize is copied into an array of exactly that length,
                // so stale bytes from an earlier read are not sent. The else branch sends the full
                // buffer directly, and both branches otherwise build the same packet.
                if (position < packetSize) {
                    byte[] tmp = new byte[position];
                    System.arraycopy(tmpBytes, 0, tmp, 0, tmp.length);
                    Logger.d("开始发送第" + pageIndex + "包 总包数 = " + totalPageCount);
                    PackageBuilder packageBuilder = new PackageBuilder();
                    packageBuilder.setChunkIndex(fileSendRequest.getChunkIndex());
                    packageBuilder.setMultiPacket(true);
                    packageBuilder.setDirection((byte) 2);
                    packageBuilder.setMessageType((byte) 6);
                    packageBuilder.setVersion((byte) 2);

                    packageBuilder.setBuff(tmp);
                    byte[] bytes = new byte[packageBuilder.getBuff().length + 4];
                    // 包前附加 4 字节的校验值
                    byte[] sizeBytes = ByteUtils.toBytes(packageBuilder.getChecksum());
                    // The checksum goes first and the payload follows, so a 216-byte final packet
                    // becomes a 220-byte array.
                    System.arraycopy(sizeBytes, 0, bytes, 0, sizeBytes.length);
                    System.arraycopy(packageBuilder.getBuff(), 0, bytes, sizeBytes.length, packageBuilder.getBuff().length);
                    // A new cipher keyed with the shared key processes each packet's checksum and
                    // payload together.
                    Rc4Cipher cipher = new Rc4Cipher();
                    cipher.setKey(PrinterClient.secretKey);
                    bytes = cipher.decrypt(bytes);
                    Logger.d("packageBuilder.getBuff().length = " + packageBuilder.getBuff().length);
                    byte[] header = new Frame.Builder()
                            .setMessageType((byte) packageBuilder.getMessageType()).setId(packageBuilder.getId()).setDirection(packageBuilder.getDirection())
                            .setVersion(packageBuilder.getVersion()).setFlags(packageBuilder.getFlags()).setStatus(0).setSequence(nextSequence()).setTotalPackets(totalPageCount)
                            .setPacketIndex(pageIndex).setMultiPacket(true).setEncryption(packageBuilder.getEncryption()).setPayload(bytes).build();
                    // A failed send stops the stream and returns body 0x02 instead of throwing. A
                    // completed stream returns 0x01.
                    boolean result = WlanConnection.getInstance().send(header);
                    if (!result) {
                        fis.close();
                        return new NetworkResponse(new byte[]{0x02});
                    }
                } else {
                    Logger.d("开始发送第" + pageIndex + "包 总包数 = " + totalPageCount);
                    PackageBuilder packageBuilder = new PackageBuilder();
                    packageBuilder.setChunkIndex(fileSendRequest.getChunkIndex());
                    packageBuilder.setMultiPacket(true);
                    packageBuilder.setDirection((byte) 2);
                    packageBuilder.setMessageType((byte) 6);
                    packageBuilder.setVersion((byte) 2);

                    packageBuilder.setBuff(tmpBytes);
                    byte[] bytes = new byte[packageBuilder.getBuff().length + 4];
                    byte[] sizeBytes = ByteUtils.toBytes(packageBuilder.getChecksum());
                    System.arraycopy(sizeBytes, 0, bytes, 0, sizeBytes.length);
                    System.arraycopy(packageBuilder.getBuff(), 0, bytes, sizeBytes.length, packageBuilder.getBuff().length);
                    Rc4Cipher cipher = new Rc4Cipher();
                    cipher.setKey(PrinterClient.secretKey);
                    bytes = cipher.decrypt(bytes);
                    Logger.d("packageBuilder.getBuff().length = " + packageBuilder.getBuff().length);
                    byte[] header = new Frame.Builder()
                            .setMessageType((byte) packageBuilder.getMessageType()).setId(packageBuilder.getId()).setDirection(packageBuilder.getDirection())
                            .setVersion(packageBuilder.getVersion()).setFlags(packageBuilder.getFlags()).setStatus(0).setSequence(nextSequence()).setTotalPackets(totalPageCount)
                            .setPacketIndex(pageIndex).setMultiPacket(true).setEncryption(packageBuilder.getEncryption()).setPayload(bytes).build();
                    boolean result = WlanConnection.getInstance().send(header);
                    if (!result) {
                        fis.close();
                        return new NetworkResponse(new byte[]{0x02});
                    }
                }

                // Progress is the share of packets sent, truncated. Packet 2 of 3 gives 66.67,
                // reported as 66, and the last packet gives 100.
                float progress = pageIndex * 100 / (float) totalPageCount;
                progressListener.onProgressChange(true, (int) progress, null);

                pageIndex++;
                position = fis.read(tmpBytes);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            throw new GallanorError(e);
        }

        return new NetworkResponse(new byte[]{0x01});
    }
}
