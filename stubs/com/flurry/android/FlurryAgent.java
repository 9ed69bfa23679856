/*
 * Stand-in for the Flurry analytics SDK, which is not served here: it sends nothing, keeps the
 * events it is given and logs each call.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Every event name logged since the process started, oldest first.
     */
    public static final List<String> events = new ArrayList<String>();

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static synchronized void logEvent(String eventId) {
        events.add(eventId);
        Log.i(TAG, "logEvent " + eventId);
    }
}
