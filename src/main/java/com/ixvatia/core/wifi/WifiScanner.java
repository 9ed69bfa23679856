/*
 * Between resume and pause, repeats a scan on a Handler every five seconds. One receiver turns the
 * system's scan-results and network-state broadcasts into listener calls. It also saves and
 * restores the user's Wi-Fi on/off state and joined network in private preferences. It wraps the
 * WifiManager calls the receive flow needs.
 */
package com.ixvatia.core.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for networks every few seconds while started and tells its listeners the scan results
 * and when the Wi-Fi network connects or drops.
 */
public class WifiScanner extends IxvaTiaWifiManager {
    /**
     * In milliseconds, so a scan is requested every 5 seconds.
     */
    private static final long SCAN_INTERVAL = 5000L;

    public interface OnScanResultListener {
        void onScanResultUpdateChanged(List<AccessPoint> accessPoints);

        void onScanErrorOccurs();
    }

    private OnNetworkStateChangedListener mNetworkListener;
    private OnScanResultListener mScanListener;
    private boolean mRegistered;
    private final Handler mHandler = new Handler();

    /**
     * Reposts itself after every run, even after a failed start, so the loop continues until pause
     * removes it.
     */
    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            // A refused startScan is reported right away; results of an accepted scan arrive later
            // through the receiver.
            if (!mWifiManager.startScan() && mScanListener != null) {
                mScanListener.onScanErrorOccurs();
            }
            mHandler.postDelayed(this, SCAN_INTERVAL);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if (mScanListener != null) {
                    List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
                    // Each result is wrapped fresh on every broadcast, so listeners get a new list
                    // each time.
                    for (ScanResult result : getScanResults()) {
                        accessPoints.add(new AccessPoint(result));
                    }
                    mScanListener.onScanResultUpdateChanged(accessPoints);
                }
            } else {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only connected and fully disconnected states pass through. In-between states,
                // such as connecting, are dropped, so the listener only ever sees true or false.
                if (info != null && mNetworkListener != null && (info.isConnected()
                        || info.getState() == NetworkInfo.State.DISCONNECTED)) {
                    mNetworkListener.onNetworkStateChanged(info.isConnected());
                }
            }
        }
    };

    public WifiScanner(Context context) {
        super(context);
    }

    public void setOnNetworkStateChangedListener(OnNetworkStateChangedListener l) {
        mNetworkListener = l;
    }

    public void setOnScanResultListener(OnScanResultListener l) {
        mScanListener = l;
    }

    public void start() {
        resume();
    }

    /**
     * Stops the loop and drops the receiver; the flag makes a second pause do nothing.
     */
    public void pause() {
        mHandler.removeCallbacks(mScan);
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public void resume() {
        // The flag keeps the receiver from being registered twice when resume runs again.
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
        // Clearing first means repeated resume calls never run two loops; the first scan starts on
        // the Handler's next turn.
        mHandler.removeCallbacks(mScan);
        mHandler.post(mScan);
    }

    /**
     * Keeps whether Wi-Fi was on and which network was joined, for restoreDataPreference.
     */
    public void saveDataPreference() {
        // Written with commit, so the values are stored before this call returns. Call it before
        // changing the user's Wi-Fi.
        getPreferences().edit().putBoolean("wifi_enabled", isWifiEnabled())
                .putInt("network_id", getConnectionInfo().getNetworkId()).commit();
    }

    public void restoreDataPreference() {
        SharedPreferences preferences = getPreferences();
        // -1 means nothing was saved, or no network was joined when saving, since getNetworkId
        // gives -1 then.
        int networkId = preferences.getInt("network_id", -1);
        if (networkId != -1) {
            enableNetwork(networkId, true);
        }
        // Wi-Fi defaults to on when nothing was saved.
        setWifiEnabled(preferences.getBoolean("wifi_enabled", true));
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("wifi_state", Context.MODE_PRIVATE);
    }

    public int addNetwork(WifiConfiguration config) {
        // WifiManager expects a quoted SSID: a name like AP1 becomes "AP1". One that already
        // starts with a quote is left as it is.
        if (!config.SSID.startsWith("\"")) {
            config.SSID = "\"" + config.SSID + "\"";
        }
        // Returns the new network id, or -1 when the host refuses.
        return mWifiManager.addNetwork(config);
    }

    public void disconnect() {
        mWifiManager.disconnect();
    }

    public void enableNetwork(int id, boolean disableOthers) {
        mWifiManager.enableNetwork(id, disableOthers);
    }

    public void reconnect() {
        mWifiManager.reconnect();
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public void setWifiEnabled(boolean enabled) {
        mWifiManager.setWifiEnabled(enabled);
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    public DhcpInfo getDhcpInfo() {
        return mWifiManager.getDhcpInfo();
    }
}
