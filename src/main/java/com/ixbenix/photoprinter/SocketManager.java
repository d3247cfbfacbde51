/*
 * Keeps one shared static TCP socket to the printer at m_printer_ip on port 9900, created and
 * connected on demand by getSocket, which sendMsg writes through. closeSocket drops that socket
 * and clears MainActivity's busy flag. CheckingConnect probes any address with its own short-lived
 * socket and leaves the shared one untouched.
 */
package com.ixbenix.photoprinter;

import android.os.Parcelable;

import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.MainActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketManager
{
    public static String m_printer_name = "";
    public static String m_printer_ip = "192.168.10.1";
    public static Parcelable m_printer;

    private static Socket m_socket = null;

    public static String getPrinterName(){ return m_printer_name; }

    public static boolean isConnected() {
        // Socket.isConnected stays true once a socket has connected, even after it is closed, so
        // only closeSocket nulling the field makes this return false.
        boolean retVal = (m_socket != null && m_socket.isConnected());
        return retVal;
    }

    public static Socket getSocket() throws IOException {
        // A closed Java socket cannot be reconnected, so a fresh one replaces it.
        if (m_socket == null || m_socket.isClosed()) {
            m_socket = null;
            m_socket = new Socket();
            m_socket.setKeepAlive(true);
        }

        if (m_socket != null && !m_socket.isConnected()) {
            LogTemp.error("소켓 연결 시작!");
            // Reads block for at most 48 seconds (48000 ms), while the connect below waits at most
            // 10 seconds.
            m_socket.setSoTimeout( 1000 * 48);
            SocketAddress socketAddress = new InetSocketAddress( SocketManager.m_printer_ip, 9900);
            try {
                m_socket.connect(socketAddress, 1000*10);
            } catch (IOException e) {
                // The field is cleared before rethrowing, so the next call builds a new socket
                // instead of reusing the failed one.
                Socket failed = m_socket;
                m_socket = null;
                try {
                    failed.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            LogTemp.error("소켓 연결 성공 @@@@");
        }

        return m_socket;
    }

    public static void closeSocket() throws IOException {
        if (m_socket != null) {
            m_socket.close();
        }
        m_socket = null;
        MainActivity.s_IsBusyPrinterSocket = false;
    }

    /**
     * Synchronized on the class so concurrent messages don't interleave; the first send may also
     * block while getSocket connects.
     */
    public synchronized static void sendMsg(byte[] msg) throws IOException {
        getSocket().getOutputStream().write(msg);
    }

    public static boolean CheckingConnect(String ip) {
        LogTemp.warning("CheckingConnect()-" + ip);

        Socket socket = null;
        try {
            socket = new Socket();
            socket.setKeepAlive(true);
        } catch (Exception e) {
            LogTemp.error("CheckingConnect():1-" + e.getMessage());
        }

        // socket stays null only when the constructor threw, and then the check reports false.
        if (socket != null) {
            boolean result = false;
            try {
                socket.setSoTimeout( 1000 * 10);
                SocketAddress socketAddress = new InetSocketAddress(ip, 9900);
                socket.connect(socketAddress, 1000*10);
                result = socket.isConnected();
            } catch (Exception e) {
                LogTemp.error("CheckingConnect():2-" + e.getMessage());
            } finally {
                // The probe socket is closed on every path, so even a successful check leaves no
                // connection open.
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {
                    LogTemp.error("CheckingConnect():3-" + e.getMessage());
                }
            }
            return result;
        }

        return false;
    }

}
