/*
 * Connects to the sender on a background thread, then hands the socket to ClientConnection, which
 * blocks until every file has arrived. close sets mClose before closing the socket. The exception
 * this causes in the blocked read is then not reported as onClose.
 */
package com.ixvatia.netty;

import android.util.Log;

import com.ixvatia.obj.UserInfo;
import com.ixvatia.server.ClientConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The receiver's connection to the sender's server, run on its own thread. The listener hears
 * onClose only when the sender goes or cannot be reached, not after close().
 */
public class CUserClient {
    private static final String TAG = "CUserClient";
    private final UserInfo mInfo;
    private final String mIp;
    private final Socket mSocket = new Socket();
    private ClientConnection.IClientConnectionListener mListener;
    /**
     * Volatile because close runs on the caller's thread while the connection thread reads the
     * flag.
     */
    private volatile boolean mClose;

    public CUserClient(UserInfo info, String ip) {
        mInfo = info;
        mIp = ip;
    }

    public void setConnectionListener(ClientConnection.IClientConnectionListener l) {
        mListener = l;
    }

    /**
     * setConnectionListener must come first, since the thread uses mListener without a null check.
     */
    public void connect(final int port) {
        new Thread(TAG) {
            @Override
            public void run() {
                try {
                    // The timeout is 10000 milliseconds.
                    mSocket.connect(new InetSocketAddress(mIp, port), 10000);
                    new ClientConnection(mSocket, mListener).receive(mInfo);
                } catch (Exception e) {
                    Log.w(TAG, "connection to " + mIp + " ended", e);
                    if (!mClose) {
                        mListener.onClose();
                    }
                }
                // Also runs after a successful transfer, so isClose turns true once the connection
                // ends either way.
                close();
            }
        }.start();
    }

    public void close() {
        mClose = true;
        try {
            mSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
    }

    public boolean isClose() {
        return mClose;
    }
}
