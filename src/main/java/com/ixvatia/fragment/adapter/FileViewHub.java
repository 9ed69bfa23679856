/*
 * Tracks the checked files keyed by filePath. Two FileInfo objects with the same path count as
 * one, and checking a file twice keeps a single entry in insertion order.
 */
package com.ixvatia.fragment.adapter;

import com.ixvatia.obj.FileInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The files the user has checked, by path.
 */
public class FileViewHub {
    private final Map<String, FileInfo> mSelected = new LinkedHashMap<String, FileInfo>();

    public boolean isSelected(FileInfo info) {
        return mSelected.containsKey(info.filePath);
    }

    public void setSelected(FileInfo info, boolean selected) {
        if (selected) {
            mSelected.put(info.filePath, info);
        } else {
            mSelected.remove(info.filePath);
        }
    }
}
