/*
 * Holds the received-files directory path, computed once when the class loads, with a trailing
 * slash.
 */
package com.ixvatia.tools;

import android.os.Environment;

public class Storage {

    /**
     * The folder on external storage that received files are written under.
     */
    public static String IXVATIA_DIRECTORY = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/IxvaTia/";

}
