/*
 * Sets up process-wide statics once, when the application starts. They are the history database
 * helper, this phone's user record named after the device model, and the package manager. The
 * analysis module is initialised too. Other screens reach these directly through the static
 * fields.
 */
package com.ixvatia;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixvatia.db.ShareHistoryDb;
import com.ixvatia.obj.UserInfo;
import com.ixvatia.tools.AnalysisDataModule;

public class IxvaTiaApplication extends Application {

    public static ShareHistoryDb db;

    /**
     * This phone's user: its name goes into the hotspot SSID.
     */
    public static UserInfo info;

    /**
     * Reads the archives of received APKs.
     */
    public static PackageManager packageManager;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new ShareHistoryDb(this);
        info = new UserInfo();
        info.userName = Build.MODEL;
        info.headImage = 0;
        packageManager = getPackageManager();
        AnalysisDataModule.getInstance().init(this);
    }
}
