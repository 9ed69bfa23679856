package com.ixvatia.server;

// compile stub: issue 6 writes it
public class FileReceiveClient {
    public static void closeAllClient() {}
}
