/*
 * A file offered in or received by a transfer: its name, path, size, category, play length and
 * bytes received so far. It is Serializable.
 */
package com.ixvatia.obj;

import com.ixvatia.fragment.adapter.FileCategory;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fileName;

    public String filePath;

    public long fileSize;

    public FileCategory fileType;

    /**
     * Play length in milliseconds, for music and video.
     */
    public long duration;

    /**
     * Bytes received so far; written by the receiving thread and read by the progress timer.
     */
    public volatile long fileProgressLength;
}
