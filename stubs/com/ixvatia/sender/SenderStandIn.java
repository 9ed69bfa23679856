/*
 * Serves each receiver to completion on one background thread before accepting the next, so a
 * second receiver waits in the listen backlog. stop closes the listening socket, which ends the
 * accept loop, and the last accepted socket, so a transfer under way fails with an IOException
 * that goes unprinted because the server is already closed.
 */
package com.ixvatia.sender;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the sending phone: its transfer server on port 12301, which the receiver's
 * CUserClient joins. It serves the files it is given over the protocol of
 * com.ixvatia.server.ClientConnection, on loopback, to one receiver after another until stopped:
 * reads the receiver's user (UTF name, int avatar), answers UTF "ready", an int count and per file
 * its UTF name, long size and int FileCategory ordinal, then the files' bytes in order.
 * Standalone (JDK only):
 * java -cp target/classes com.ixvatia.sender.SenderStandIn [-p PORT] FILE...
 */
public class SenderStandIn {
    private final ServerSocket mServer;
    private final List<File> mFiles;
    private volatile Socket mClient;

    public SenderStandIn(int port, List<File> files) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mFiles = files;
    }

    public static void main(String[] args) throws IOException {
        int port = 12301, i = 0;
        if (args.length > 1 && args[0].equals("-p")) {
            port = Integer.parseInt(args[1]);
            i = 2;
        }
        List<File> files = new ArrayList<File>();
        for (; i < args.length; i++) {
            files.add(new File(args[i]));
        }
        new SenderStandIn(port, files).start();
        System.out.println("serving " + files.size() + " files on 127.0.0.1:" + port);
    }

    public SenderStandIn start() {
        new Thread("SenderStandIn") {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try (Socket socket = mServer.accept()) {
                        mClient = socket;
                        serve(socket);
                    } catch (IOException e) {
                        if (!mServer.isClosed()) {
                            System.out.println("receiver gone: " + e);
                        }
                    }
                }
            }
        }.start();
        return this;
    }

    /**
     * Stops serving, ending a transfer under way.
     */
    public void stop() throws IOException {
        mServer.close();
        if (mClient != null) {
            mClient.close();
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        System.out.println("receiver " + in.readUTF() + " (avatar " + in.readInt() + ") joined");
        out.writeUTF("ready");
        out.writeInt(mFiles.size());
        for (File file : mFiles) {
            out.writeUTF(file.getName());
            out.writeLong(file.length());
            out.writeInt(category(file.getName()));
        }
        for (File file : mFiles) {
            Files.copy(file.toPath(), out);
        }
        out.flush();
        System.out.println("sent " + mFiles.size() + " files");
    }

    /**
     * The FileCategory ordinal of a file name: Music 0, Video 1, Picture 2, Other 3, Apk 4.
     */
    private static int category(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.matches("mp3|wav|ogg|m4a|flac")) {
            return 0;
        }
        if (ext.matches("mp4|3gp|mkv|avi")) {
            return 1;
        }
        if (ext.matches("jpg|jpeg|png|gif|bmp")) {
            return 2;
        }
        return ext.equals("apk") ? 4 : 3;
    }
}
