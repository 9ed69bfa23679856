/*
 * Turns the system's Wi-Fi broadcasts into calls on the registered handlers. The intent action
 * chooses the call, and for network state changes the attached NetworkInfo decides it. FILTER
 * lists the three actions this receiver should be registered with, and handlers are called in the
 * order they were added.
 */
package com.ixvatia.wifiadmin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the host's Wi-Fi broadcasts on to its event handlers.
 */
public class WTBroadcast extends BroadcastReceiver {
    public interface EventHandler {
        void handleConnectChange();

        void scanResultsAvailable();

        void wifiStatusNotification();

        void handleWIFIDisconnect();
    }

    /**
     * Static and shared by all instances; the block below adds the other two actions when the
     * class loads.
     */
    public static final IntentFilter FILTER = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    static {
        FILTER.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        FILTER.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    private final List<EventHandler> ehList = new ArrayList<EventHandler>();

    public void addEventHandler(EventHandler handler) {
        ehList.add(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        for (EventHandler handler : ehList) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                handler.scanResultsAvailable();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                handler.wifiStatusNotification();
            } else if (info != null && info.isConnected()) {
                handler.handleConnectChange();
            } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                handler.handleWIFIDisconnect();
            }
        }
    }
}
