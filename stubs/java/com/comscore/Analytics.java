// Stands in for comScore's Analytics (com.comscore:android-analytics): the served release needs
// Android-only native libraries and has no publisher secret. start reads the device through
// com.comscore.device and logs the start hit for each publisher with Log.d instead of sending it.
package com.comscore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.comscore.device.AppForeground;
import com.comscore.device.ConnectionType;

public class Analytics {
    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
        int foreground = AppForeground.getForegroundStatus(context);
        ConnectionType connection = readConnectionType(context);
        for (PublisherConfiguration client : configuration.clients) {
            Log.d("comScore", "start hit c2=" + client.publisherId + " ns_ap_an=" + client.applicationName
                    + " ns_ap_fg=" + foreground + " ns_radio=" + connection.getShortName());
        }
    }

    private static ConnectionType readConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return ConnectionType.UNKNOWN;
        }
        if (!info.isConnected()) {
            return ConnectionType.DISCONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.WWAN;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.ETHERNET;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return ConnectionType.BLUETOOTH;
            default:
                return ConnectionType.CONNECTED;
        }
    }
}
