/*
 * Process-wide entry point to the printer request queue. The first getInstance builds one
 * PrinterProtocolHandler as the queue's network layer, and every call makes sure WlanConnection
 * still delivers packets to that handler. Each request is wrapped and added to the queue, which
 * passes it to the handler's performRequest.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.laser.RequestQueue;
import com.gallanor.laser.Response;
import com.gallanor.laser.toolbox.RequestQueueFactory;

import org.json.JSONObject;

public class PrinterClient {

    private static PrinterClient instance;
    private static RequestQueue laserClient;
    private static PrinterProtocolHandler transport;
    /**
     * Read by PrinterProtocolHandler each time it ciphers an outgoing payload or deciphers a
     * reply. It starts empty, and whatever value it holds at that moment is the key used.
     */
    public static String secretKey = "";

    public static PrinterClient getInstance() {
        if (instance == null) {
            synchronized (PrinterClient.class) {
                if (instance == null) {
                    transport = new PrinterProtocolHandler();
                    laserClient = RequestQueueFactory.newRequestQueue(null, transport);
                    instance = new PrinterClient();
                }
            }
        }
        // Re-registers the handler if another listener has replaced it on WlanConnection, so
        // replies keep reaching onPacketReceived.
        if (transport != WlanConnection.getInstance().getListener()) {
            WlanConnection.getInstance().setListener(transport);
        }
        return instance;
    }

    /**
     * fileId is passed to FileSendRequest unchanged, together with both listeners.
     */
    public void sendFileRequest(String path, int fileId, ProgressListener progressListener, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        FileSendRequest fileSendRequest = new FileSendRequest(
                path, fileId, progressListener, listener, errorListener);
        laserClient.add(fileSendRequest);
    }

    /**
     * id must equal the "id" field in the JSON body, because onPacketReceived matches replies to
     * waiting requests by that field.
     */
    public void sendBytesRequest(byte[] buff, int id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        DecryptedJsonRequest bytesRequest = new DecryptedJsonRequest(
                id, buff, listener, errorListener);
        laserClient.add(bytesRequest);
    }
}
