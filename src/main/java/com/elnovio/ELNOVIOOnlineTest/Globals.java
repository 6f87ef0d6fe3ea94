package com.elnovio.ELNOVIOOnlineTest;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Globals {
    // a device without a mobile radio (or without Wi-Fi) has no NetworkInfo for that type
    static boolean isConnected(ConnectivityManager cm) {
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Being connected on either link is enough, and a missing network type counts as not
        // connected instead of failing.
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }
}
