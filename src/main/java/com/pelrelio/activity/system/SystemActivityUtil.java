/*
 * Opens the system Wi-Fi settings screen from the given Context, with no extras or flags.
 */
package com.pelrelio.activity.system;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SystemActivityUtil {
    public static void goWifiSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
