/*
 * Finds this phone's Wi-Fi MAC, first from the wlan0 network interface's hardware address, then
 * from the Wi-Fi manager's connection info, and otherwise returns a fixed default. Any exception
 * from the interface scan is logged and the Wi-Fi manager is tried next.
 */
package com.gc.gamemonitor.parent.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 本机WiFi的MAC地址
 */
public class DeviceMacUtils {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * 格式 xx:xx:xx:xx:xx:xx，不会返回null
     */
    public static String getDeviceMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0 is used, compared without regard to case.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    // With no hardware address the loop ends and the Wi-Fi manager is asked
                    // instead.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // For a Byte, %02x prints two hex digits of the unsigned value, so -1 becomes
                    // "ff"; bytes 0x0a and -1 build "0a:ff:".
                    sb.append(String.format("%02x:", b));
                }
                // Removing the trailing colon leaves six pairs joined by five colons.
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception e) {
            LogKit.v(e.getMessage());
        }

        // The context stored in CommonUtils is needed here, so CommonUtils.init must have run.
        WifiManager wifiManager = (WifiManager) CommonUtils.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
                // Lower-cased to match the interface branch's format.
                return wifiInfo.getMacAddress().toLowerCase();
            }
        }
        // Reached when neither source yields an address, keeping the never-null promise.
        return DEFAULT_MAC;
    }
}
