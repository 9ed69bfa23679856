package com.ixvatia.netty;

import com.ixvatia.obj.UserInfo;
import com.ixvatia.server.ClientConnection;

// compile stub: issue 6 writes it
public class CUserClient {
    public CUserClient(UserInfo info, String ip) {}
    public void setConnectionListener(ClientConnection.IClientConnectionListener l) {}
    public void connect(int port) {}
    public void close() {}
    public boolean isClose() { return true; }
}
