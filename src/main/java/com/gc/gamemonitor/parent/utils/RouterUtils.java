/*
 * Reads the current Wi-Fi connection through the system WifiManager on each call. The access
 * point's BSSID becomes lowercase dash-separated text, and the DHCP server address becomes dotted
 * decimal via IPUtils.
 */
package com.gc.gamemonitor.parent.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class RouterUtils {

    /**
     * 获取当前wifi路由器的mac地址(BSSID)
     * 如：00-11-22-33-44-55
     */
    public static String getRouterMac() {
        WifiManager wifiManager = (WifiManager) CommonUtils.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String mac = wifiInfo.getBSSID();
        String routerMac = "";
        // getBSSID is null when no network is connected, and then an empty string is returned.
        if (!TextUtils.isEmpty(mac)) {
            routerMac = mac.toLowerCase().replace(":", "-");
        }
        return routerMac;
    }

    /**
     * 获取路由器ip地址
     * 如：192.168.0.17
     */
    public static String getRouterIp() {
        WifiManager wifiManager = (WifiManager) CommonUtils.getContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // The DHCP server is taken as the router; the int widens to long, and IPUtils masks each
        // octet with 0xff, so sign extension does no harm.
        int ipInt = dhcpInfo.serverAddress;
        return IPUtils.intToIpAddress(ipInt);
    }
}
