/*
 * Builds and starts ACTION_VIEW intents for files and launch intents for installed packages.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class IntentBuilder {

    /**
     * Opens the file in the app that handles its type, e.g. the installer for an APK.
     */
    public static void viewFile(Context context, String path) {
        String ext = Utils.getExtension(path);
        String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        // NEW_TASK lets a context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the installed app of that package.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // There is no launch intent when the package is missing or has no launcher entry; then
        // nothing happens.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
