/*
 * Keeps just the SSID and BSSID of one scan result, copied at construction and fixed after.
 */
package com.ixvatia.core.wifi;

import android.net.wifi.ScanResult;

/**
 * A network seen in a scan.
 */
public class AccessPoint {
    public final String ssid;
    public final String bssid;

    public AccessPoint(ScanResult result) {
        ssid = result.SSID;
        bssid = result.BSSID;
    }
}
