/*
 * Formats an IPv4 address packed into an integer, lowest byte first, as dotted-decimal text.
 */
package com.gc.gamemonitor.parent.utils;

public class IPUtils {
    /**
     * IP地址转换 ，以点分十进制表示,
     * 如：192.168.0.17
     * 输入int型数值ip，转换为点分十进制形式的ip地址
     */
    public static String intToIpAddress(long ipInt) {
        StringBuffer sb = new StringBuffer();
        // Lowest byte is the first octet: 0x1100A8C0 yields 192.168.0.17.
        sb.append(ipInt & 0xff).append(".");
        sb.append((ipInt >> 8) & 0xff).append(".");
        sb.append((ipInt >> 16) & 0xff).append(".");
        sb.append((ipInt >> 24) & 0xff);
        return sb.toString();
    }
}
