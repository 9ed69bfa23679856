/*
 * isEmpty counts whitespace-only text as empty. toTime turns 3725000 ms into 1:02:05 and 65000 ms
 * into 1:05.
 */
package com.ixvatia.tools;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour up.
     */
    public static String toTime(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }
}
