/*
 * Base class for the hotspot and scanner classes. It holds the application context and system
 * WifiManager they share. It also provides the listener type for network changes and a helper that
 * builds an open network configuration.
 */
package com.ixvatia.core.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * The app's access to the phone's Wi-Fi.
 */
public class IxvaTiaWifiManager {
    /**
     * The states of android.net.wifi.WIFI_AP_STATE_CHANGED's "wifi_state".
     */
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    public interface OnNetworkStateChangedListener {
        void onNetworkStateChanged(boolean isOpen);
    }

    protected final Context mContext;
    protected final WifiManager mWifiManager;

    public IxvaTiaWifiManager(Context context) {
        // The application context outlives the activity passed in, so receivers registered through
        // it are not tied to that screen.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * An open network of that SSID, as the hotspot is made and as a receiver joins it.
     */
    public static WifiConfiguration generateWifiSoftAPConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }
}
