package com.ixvatia;

import com.ixvatia.core.wifi.WifiScanner;

// compile stub: issue 6 writes it
public class WIFIReceiveActivity extends BaseActivity {
    public WifiScanner getWifiScanner() { return null; }
}
