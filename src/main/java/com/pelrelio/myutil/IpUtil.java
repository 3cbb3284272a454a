package com.pelrelio.myutil;

/**
 * IPv4 addresses as ints in the byte order of Android's DhcpInfo: the first octet in the lowest
 * byte.
 */
public class IpUtil {
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    public static int ipToInt(String ip) {
        String[] octets = ip.split("\\.");
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result |= Integer.parseInt(octets[i]) << (8 * i);
        }
        return result;
    }
}
