package com.pelrelio.activity.addDevice.util;

public class ApSsidUtil {
    /**
     * True for a device hotspot: an IPC camera's (IPC365_...) or an IoT device's (PWIOT-...).
     */
    public static boolean isDeviceApSsid(String ssid) {
        return ssid != null && (ssid.startsWith("IPC365_") || ssid.startsWith("PWIOT-"));
    }
}
