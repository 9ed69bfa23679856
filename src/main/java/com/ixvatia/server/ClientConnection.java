package com.ixvatia.server;

import com.ixvatia.obj.FileInfo;

import java.util.List;

// compile stub: issue 6 writes it
public class ClientConnection {
    public interface IClientConnectionListener {
        void onReceiveFiles(List<FileInfo> files);
        void onClose();
        void onServerReady();
    }
}
