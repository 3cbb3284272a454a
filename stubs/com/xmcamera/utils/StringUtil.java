// stubs/: part of the small replacement for the camera SDK (com.xmcamera.*), which no registry serves; see README.
package com.xmcamera.utils;

/**
 * Replacement for the camera SDK's string helper (stubs/).
 */
public class StringUtil {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
