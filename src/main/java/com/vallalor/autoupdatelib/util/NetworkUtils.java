/*
 * Reports connectivity from the system's active network. isConnect says whether that network is
 * connected, and getNetworkType builds on it to classify the link.
 */
package com.vallalor.autoupdatelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network (null) counts as not connected.
        return ni != null ? ni.isConnected() : false;
    }

    public static enum NetworkType {
        NO, OTHER, WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkType networkType;
        if (isConnect(context)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Only TYPE_WIFI maps to WIFI, and mobile, ethernet or any other type becomes OTHER;
            // NO is returned whenever isConnect is false.
            networkType = ni.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.OTHER;
        } else {
            networkType = NetworkType.NO;
        }
        return networkType;
    }
}
