package com.ixvatia.tools;

/**
 * downloadUrl is already percent-encoded, so encoding it again double-escapes it.
 */
public class Constant {

    /**
     * URL编码的下载链接
     */
    public static String downloadUrl = "http%3A%2F%2Fclient.dl.vendor.example%2Fandroid%2FclientDownload.htm%3FclientAppId%3Dliteapp%26channel_id%3D2216";

    /**
     * Where received APKs are kept, and where the history reopens them by file name.
     */
    public static String APPFOLDER = Storage.IXVATIA_DIRECTORY + "apk/";

}
