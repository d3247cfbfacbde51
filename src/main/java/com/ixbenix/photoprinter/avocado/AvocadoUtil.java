/*
 * Helpers for recognizing a direct Wi-Fi link to the printer and for describing that printer as an
 * NsdServiceInfo. The description can be built from the phone's current WifiInfo or from a JSON
 * record. The two getNsdServiceInfo overloads produce the same shape: service name, host, port and
 * a "mac" attribute, or null when the input is missing or unusable. The gateway-style host ending
 * in ".1" built from WifiInfo is the same pattern isDirectWifi(NsdServiceInfo) accepts.
 * getErrorMsg turns negative printer error codes into localized text looked up by resource name.
 */
package com.ixbenix.photoprinter.avocado;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.R;

import io.netty.util.internal.StringUtil;

import java.net.InetAddress;

import org.json.JSONObject;

public class AvocadoUtil {
    public final static String PRINT_NAME = "PhotoBee X46";
    public final static int PRINT_DEFAULT_PORT = 5556;
    public final static String PRINT_DEFAULT_PASSWORD = "12345678";

    /**
     * Short and long edge sizes, paired as 1200 by 1800, a 2:3 ratio.
     */
    public final static int AVOCADO_SIZE_SHORT = 1200;
    public final static int AVOCADO_SIZE_LONG = 1800;

    public static boolean isDirectWifi(WifiInfo wifiInfo) {
        if (wifiInfo != null) {
            NetworkInfo.DetailedState ncs = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            // Android's getSSID wraps a UTF-8 SSID in double quotes, so the prefix starts with a
            // quote to match the raw value.
            String direct = "\"" + PRINT_NAME;

            // OBTAINING_IPADDR counts as connected here, but the address check below still rejects
            // a link that has no address yet.
            if (((ncs == NetworkInfo.DetailedState.CONNECTED || ncs == NetworkInfo.DetailedState.OBTAINING_IPADDR)) && wifiInfo.getSSID().startsWith(direct)) {
                int ipAddress = wifiInfo.getIpAddress();
                // getIpAddress reports 0 while no IPv4 address is assigned.
                if (ipAddress != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isDirectWifi(NsdServiceInfo serviceInfo) {
        if (serviceInfo != null) {
            InetAddress inetAddress = serviceInfo.getHost();
            String s = inetAddress.getHostAddress();
            if (s.endsWith(".1")) {
                return true;
            }
        }
        return false;
    }

    public static NsdServiceInfo getNsdServiceInfo(WifiInfo wifiInfo) {
        LogTemp.info("getNsdServiceInfo : " + wifiInfo);
        NsdServiceInfo serviceInfo = null;
        if (wifiInfo != null) {
            try {
                int ip = wifiInfo.getIpAddress();
                String temp = wifiInfo.getSSID();
                // Drops the first and last characters, which are the surrounding quotes getSSID
                // adds.
                String name = temp.substring(1, temp.length() - 1);
                String shost = String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        1
                );
                // The BSSID, the access point's MAC, becomes the "mac" attribute that identifies
                // the printer.
                String mac = wifiInfo.getBSSID();
                InetAddress host = InetAddress.getByName(shost);

                serviceInfo = new NsdServiceInfo();
                serviceInfo.setServiceName(name);
                serviceInfo.setHost(host);
                serviceInfo.setPort(AvocadoUtil.PRINT_DEFAULT_PORT);
                serviceInfo.setAttribute("mac", mac);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serviceInfo;
    }

    public static NsdServiceInfo getNsdServiceInfo(JSONObject jsonInfo) {
        LogTemp.info("getNsdServiceInfo : " + jsonInfo);
        NsdServiceInfo serviceInfo = null;
        if (jsonInfo != null) {
            try {
                // Only records of type "wlan" are handled, compared case-insensitively; any other
                // type returns null.
                String typ = jsonInfo.optString("type", "");
                if ("wlan".equalsIgnoreCase(typ)) {
                    String name = jsonInfo.optString("name", "");
                    // optString without a default yields "" for a missing key, which the empty
                    // check below rejects.
                    String shost = jsonInfo.optString("host");
                    if (StringUtil.isNullOrEmpty(shost)) {
                        return null;
                    }
                    InetAddress host = InetAddress.getByName(shost);
                    // The port falls back to PRINT_DEFAULT_PORT when absent.
                    int port = jsonInfo.optInt("port", PRINT_DEFAULT_PORT);
                    String mac = jsonInfo.optString("mac");
                    // Unlike the WifiInfo path, a record without a MAC is rejected outright.
                    if (StringUtil.isNullOrEmpty(mac)) {
                        return null;
                    }

                    serviceInfo = new NsdServiceInfo();
                    serviceInfo.setServiceName(name);
                    serviceInfo.setHost(host);
                    serviceInfo.setPort(port);
                    serviceInfo.setAttribute("mac", mac);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serviceInfo;
    }

    // 음수 코드는 에러 메시지로 변환, 그 외에는 빈 문자열
    public static String getErrorMsg(Context context, String errCode, String printOrderNo, String currentHp) {
        LogTemp.error("getErrorMsg 체크 코드-> "+errCode);
        if (StringUtil.isNullOrEmpty(errCode)) {
            return "";
        }
        try {
            // For example "-3" looks up the string resource "error_3". If that resource has no
            // text, error_unknown is formatted with "3". A non-numeric code throws, is swallowed,
            // and yields "".
            int nCode = Integer.parseInt(errCode);
            if (nCode < 0) {

                String preFix = "error_";
                String priceTxt = preFix + Math.abs(nCode);
                String strErrorStr = ComFun.getStringByName(context, priceTxt);
                if (!StringUtil.isNullOrEmpty(strErrorStr)) {
                    return strErrorStr;
                } else {
                    return String.format(context.getString(R.string.error_unknown), "" + Math.abs(nCode));
                }
            }
        } catch (Exception e) {

        }
        return "";
    }
}
