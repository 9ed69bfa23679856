/*
 * Shows a string resource as a short Toast on the given Context.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {

    /**
     * A short toast of the string; the trailing arguments are accepted and not used.
     */
    public static void showMessage(Context context, int resId, Object... unused) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
