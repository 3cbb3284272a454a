package com.xmcamera.utils;

/**
 * Replacement for the camera SDK's string helper (stubs/).
 */
public class StringUtil {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
