/*
 * Names the kinds of file the app lists and records, by ordinal.
 */
package com.ixvatia.fragment.adapter;

/**
 * The ordinals are stored in the history database as the record's fileType, so the order is
 * fixed.
 */
public enum FileCategory {
    Music, Video, Picture, Other, Apk, Albums, PicBack
}
