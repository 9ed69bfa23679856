package com.ixvatia.core.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.List;

// compile stub: issue 6 writes it
public class WifiScanner extends IxvaTiaWifiManager {
    public interface OnScanResultListener {
        void onScanResultUpdateChanged(List<AccessPoint> accessPoints);
        void onScanErrorOccurs();
    }
    public WifiScanner(Context context) { super(context); }
    public void setOnNetworkStateChangedListener(OnNetworkStateChangedListener l) {}
    public void setOnScanResultListener(OnScanResultListener l) {}
    public int addNetwork(WifiConfiguration c) { return -1; }
    public void disconnect() {}
    public void enableNetwork(int id, boolean others) {}
    public void reconnect() {}
    public void pause() {}
    public void resume() {}
    public void start() {}
    public void saveDataPreference() {}
    public void restoreDataPreference() {}
    public boolean isWifiEnabled() { return false; }
    public void setWifiEnabled(boolean on) {}
    public WifiInfo getConnectionInfo() { return null; }
    public List<ScanResult> getScanResults() { return null; }
    public DhcpInfo getDhcpInfo() { return null; }
}
