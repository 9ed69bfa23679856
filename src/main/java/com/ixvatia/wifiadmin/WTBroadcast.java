package com.ixvatia.wifiadmin;

// compile stub: issue 6 writes it
public class WTBroadcast {
    public interface EventHandler {
        void handleConnectChange();
        void scanResultsAvailable();
        void wifiStatusNotification();
        void handleWIFIDisconnect();
    }
}
