/*
 * Collects device and app facts into the public paramsAll map when init is called with a Context.
 * Readers see no values until init has run, and calling init again overwrites the same keys.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and package facts sent along with feedback, read once when the app starts.
 */
public class AnalysisDataModule {
    private static final AnalysisDataModule INSTANCE = new AnalysisDataModule();

    public final Map<String, String> paramsAll = new HashMap<String, String>();

    public static AnalysisDataModule getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        paramsAll.put("uuid", Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        paramsAll.put("phone_app_id", context.getPackageName());
        paramsAll.put("os_version", Build.VERSION.RELEASE);
        paramsAll.put("detail_type", Build.MODEL);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        paramsAll.put("mac_addr", wifi.getConnectionInfo().getMacAddress());
        // If the package lookup throws, neither versionName nor channel_id is set. If only the
        // metadata read fails, versionName is kept. A missing channel_id key becomes the string
        // "null" through String.valueOf.
        try {
            PackageManager pm = context.getPackageManager();
            paramsAll.put("versionName", pm.getPackageInfo(context.getPackageName(), 0).versionName);
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            paramsAll.put("channel_id", String.valueOf(ai.metaData.get("channel_id")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
