/*
 * Connectivity helpers. One registers a receiver for connectivity changes, and the caller must
 * unregister it. The other reports the active network as a small code.
 */
package com.pelrelio.myutil.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static void registerConnectivityReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The active network: 0 none, 1 Wi-Fi, 2 mobile data.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting, or has dropped, counts as no network.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Active types other than Wi-Fi and mobile, such as Ethernet, also give 0.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }
}
