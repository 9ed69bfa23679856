/*
 * Pairs one file with the view its icon goes into; yNetDownLoad reads both and matches results to
 * views by this task object.
 */
package com.ixvatia.tools;

import android.widget.ImageView;

import com.ixvatia.obj.FileInfo;

/**
 * One icon to load: the file it shows and the view it goes into.
 */
public class yTask {
    public ImageView imgIcon;

    public FileInfo info;

    /**
     * True: the picture is decoded down to the view's size; false: the icon is shown as it is.
     */
    public boolean needLayout = true;
}
