/*
 * Writes each line to Android's log at info level, under the tag LogRecorder.
 */
package com.pelrelio.myutil.log;

import android.util.Log;

/**
 * The app's log.
 */
public class LogRecorder {
    public static void record(String line) {
        Log.i("LogRecorder", line);
    }
}
