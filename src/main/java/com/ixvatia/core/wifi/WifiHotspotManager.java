/*
 * Starts or stops the phone's hotspot through WifiManager's hidden soft-AP methods and relays the
 * host's state broadcasts to one listener. Call registerReceiver before asking for a change so the
 * outcome is not missed. Call unregisterReceiver on the same instance when done.
 */
package com.ixvatia.core.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Turns the phone's hotspot on and off; the host tells the outcome only through the
 * WIFI_AP_STATE_CHANGED broadcast, which goes to the listener.
 */
public class WifiHotspotManager extends IxvaTiaWifiManager {
    private static final String TAG = "WifiHotspotManager";

    public interface OnHotspotStateChangedListener {
        void onWifiApStateChanged(int state);
    }

    /**
     * Read by the receiver on each broadcast; setting it to null stops delivery without
     * unregistering.
     */
    private OnHotspotStateChangedListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                // A broadcast without "wifi_state" is reported as failed.
                mListener.onWifiApStateChanged(intent.getIntExtra("wifi_state", WIFI_AP_STATE_FAILED));
            }
        }
    };

    private WifiHotspotManager(Context context) {
        super(context);
    }

    /**
     * Each call makes a new manager with its own receiver, so keep the instance that registered.
     */
    public static WifiHotspotManager getInstance(Context context) {
        return new WifiHotspotManager(context);
    }

    public void setHotspotStateChangedListener(OnHotspotStateChangedListener listener) {
        mListener = listener;
    }

    public void registerReceiver() {
        mContext.registerReceiver(mReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Asks WifiManager's soft-AP call (hidden, so reached by reflection) to start the hotspot of
     * config, or to stop it. False when the host refuses.
     */
    public boolean setSoftapEnabled(boolean enable, WifiConfiguration config) {
        try {
            // On a host without that method, getMethod throws, and the catch turns that into
            // false.
            Object done = enable
                    ? WifiManager.class.getMethod("startSoftAp", WifiConfiguration.class).invoke(mWifiManager, config)
                    : WifiManager.class.getMethod("stopSoftAp").invoke(mWifiManager);
            // Only a returned Boolean true counts as success; null or any other value gives false.
            return Boolean.TRUE.equals(done);
        } catch (Exception e) {
            Log.w(TAG, "setSoftapEnabled " + enable, e);
            return false;
        }
    }
}
