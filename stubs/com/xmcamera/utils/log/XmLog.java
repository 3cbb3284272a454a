// stubs/: part of the small replacement for the camera SDK (com.xmcamera.*), which no registry serves; see README.
package com.xmcamera.utils.log;

import android.util.Log;

/**
 * Replacement for the camera SDK's log (stubs/): android.util.Log.
 */
public class XmLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
