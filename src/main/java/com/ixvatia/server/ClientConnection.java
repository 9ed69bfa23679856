/*
 * Runs the handshake on an already connected socket, then hands the same buffered input to
 * FileReceiveClient for the file bodies. On the calling thread, the listener hears onServerReady
 * after the "ready" reply. It then hears onReceiveFiles with the full list before any file bytes
 * are read.
 */
package com.ixvatia.server;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.UserInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiving side of the transfer protocol on a connected socket. The receiver sends its user
 * (UTF name, int avatar); the sender answers UTF "ready", an int count and per file its UTF name,
 * long size and int FileCategory ordinal, then the files' bytes in list order.
 */
public class ClientConnection {
    public interface IClientConnectionListener {
        void onReceiveFiles(List<FileInfo> files);

        void onClose();

        void onServerReady();
    }

    private final Socket mSocket;
    private final IClientConnectionListener mListener;

    public ClientConnection(Socket socket, IClientConnectionListener listener) {
        mSocket = socket;
        mListener = listener;
    }

    /**
     * Returns once every file has arrived; throws when the sender goes before that.
     */
    public void receive(UserInfo info) throws IOException {
        DataOutputStream out = new DataOutputStream(mSocket.getOutputStream());
        out.writeUTF(info.userName);
        out.writeInt(info.headImage);
        out.flush();
        // FileReceiveClient must read this same buffered stream, since its buffer may already hold
        // file bytes read ahead of the header.
        DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
        if (!"ready".equals(in.readUTF())) {
            throw new IOException("sender not ready");
        }
        mListener.onServerReady();
        List<FileInfo> files = new ArrayList<FileInfo>();
        // A count of zero or less gives an empty list.
        for (int n = in.readInt(); n > 0; n--) {
            FileInfo file = new FileInfo();
            file.fileName = in.readUTF();
            file.fileSize = in.readLong();
            // An ordinal outside FileCategory throws ArrayIndexOutOfBoundsException. CUserClient's
            // catch of Exception handles it like a lost sender.
            file.fileType = FileCategory.values()[in.readInt()];
            files.add(file);
        }
        mListener.onReceiveFiles(files);
        new FileReceiveClient(mSocket).receive(in, files);
    }
}
