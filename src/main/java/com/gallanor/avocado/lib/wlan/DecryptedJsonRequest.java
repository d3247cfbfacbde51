/*
 * A request whose response frame payload is RC4-decrypted with a key from PrinterClient.secretKey
 * and parsed into a JSONObject, which is then handed to the success listener. A JSON parse failure
 * becomes a ParseError response instead of an exception.
 */
package com.gallanor.avocado.lib.wlan;

import com.gallanor.avocado.lib.crypto.Rc4Cipher;
import com.gallanor.laser.NetworkResponse;
import com.gallanor.laser.ParseError;
import com.gallanor.laser.Request;
import com.gallanor.laser.Response;
import com.gallanor.laser.frame.Frame;

import org.json.JSONException;
import org.json.JSONObject;

public class DecryptedJsonRequest extends Request<JSONObject> {

    private final Object lock = new Object();
    private Response.Listener<JSONObject> responseListener;
    private int requestId;

    public DecryptedJsonRequest(int requestId, byte[] requestData, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(requestId, requestData, errorListener);
        this.requestId = requestId;
        responseListener = successListener;
    }

    @Override
    protected Response parseResponse(NetworkResponse response) {
        try {
            Frame frame = new Frame(response.data, false, false);
            byte[] decrypted = frame.getPayload();
            // A fresh cipher per response starts the keystream at index 0, so no state carries
            // over between replies.
            Rc4Cipher c = new Rc4Cipher();
            c.setKey(PrinterClient.secretKey);
            decrypted = c.encrypt(decrypted);
            // Bytes are decoded with the platform default charset; only JSONException is caught,
            // so other failures from Frame or the cipher propagate.
            String decryptedString = new String(decrypted);
            JSONObject jsonObject = new JSONObject(decryptedString);
            return Response.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        Response.Listener<JSONObject> listener;
        synchronized (lock) {
            listener = responseListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public int getRequestId() {
        return requestId;
    }
}
