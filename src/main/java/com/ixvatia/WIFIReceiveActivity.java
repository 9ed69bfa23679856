/*
 * Hosts the receive fragment in the content area and owns the Wi-Fi scanner, which the fragment
 * fetches through getWifiScanner. It also feeds Wi-Fi broadcasts to the fragment for as long as
 * the activity lives.
 */
package com.ixvatia;

import android.os.Bundle;

import com.ixvatia.core.wifi.WifiScanner;
import com.ixvatia.fragment.WIFIReceiveFragment;
import com.ixvatia.wifiadmin.WTBroadcast;

/**
 * Hosts WIFIReceiveFragment, which finds a sender and receives its files.
 */
public class WIFIReceiveActivity extends BaseActivity {
    private WifiScanner mWifiScanner;
    private WIFIReceiveFragment mFragment;
    private final WTBroadcast mWTBroadcast = new WTBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate, where a restored fragment already asks for it.
        mWifiScanner = new WifiScanner(this);
        super.onCreate(savedInstanceState);
        // After a recreate the restored fragment is reused, so the broadcast handler below
        // attaches to the one on screen.
        mFragment = (WIFIReceiveFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (mFragment == null) {
            mFragment = WIFIReceiveFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        }
        mWTBroadcast.addEventHandler(mFragment);
        registerReceiver(mWTBroadcast, WTBroadcast.FILTER);
    }

    public WifiScanner getWifiScanner() {
        return mWifiScanner;
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no broadcast reaches the fragment while its transfer
        // closes.
        unregisterReceiver(mWTBroadcast);
        mFragment.closeTransfer();
        super.onDestroy();
    }
}
