package com.pelrelio.activity.addDevice.util;

public class IotKeyUtil {
    /**
     * The key under which the device registers its uuid in the cloud once it has joined the user's
     * network.
     */
    public static String buildUuidKey(int userId, String ssid) {
        return userId + "_" + ssid;
    }
}
