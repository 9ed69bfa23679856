/*
 * Reads the files' bytes in list order from the stream ClientConnection opened. Each file takes
 * exactly fileSize bytes, and the next file starts where it ends. While receive runs, the static
 * sClients list holds the receiver, so closeAllClient can close its socket and make a blocked read
 * fail. The FileInfo objects are updated in place: filePath once the file is opened, and
 * fileProgressLength as bytes arrive, which FileReceiveAdapter reads.
 */
package com.ixvatia.server;

import android.content.pm.PackageInfo;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.Storage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a transfer's files under Storage.IXVATIA_DIRECTORY (APKs under Constant.APPFOLDER) as
 * their bytes arrive, and records each in the history as received, all with one batchTime (an
 * APK with the package name and version of its archive). A file's progress reaches its size
 * once it is written and recorded; a partial file is deleted.
 */
public class FileReceiveClient {
    /**
     * Guarded by its own lock. receive adds to it and removes from it; closeAllClient closes and
     * clears it.
     */
    private static final List<FileReceiveClient> sClients = new ArrayList<FileReceiveClient>();
    private final Socket mSocket;

    public FileReceiveClient(Socket socket) {
        mSocket = socket;
    }

    /**
     * Closing a socket makes that receiver's blocked read throw, so it deletes its partial file.
     * When its finally then tries to remove it from the already cleared list, nothing happens.
     */
    public static void closeAllClient() {
        synchronized (sClients) {
            for (FileReceiveClient client : sClients) {
                try {
                    client.mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sClients.clear();
        }
    }

    public void receive(DataInputStream in, List<FileInfo> files) throws IOException {
        synchronized (sClients) {
            sClients.add(this);
        }
        try {
            long batchTime = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            for (FileInfo info : files) {
                File dir = new File(info.fileType == FileCategory.Apk ? Constant.APPFOLDER : Storage.IXVATIA_DIRECTORY);
                dir.mkdirs();
                // Only the last segment of the sent name is kept, so "x/y.jpg" lands as y.jpg. An
                // existing file of that name is overwritten.
                File file = new File(dir, new File(info.fileName).getName());
                info.filePath = file.getPath();
                long done = 0;
                OutputStream out = new FileOutputStream(file);
                try {
                    while (done < info.fileSize) {
                        // Never reads into the next file: with a fileSize of 10000 and an
                        // 8192-byte buffer, the reads ask for 8192 bytes, then 1808.
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, info.fileSize - done));
                        if (n < 0) {
                            throw new EOFException(info.fileName);
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // Held one byte short of fileSize until the record is saved, so the bar
                        // shows full only when the file is complete and recorded.
                        info.fileProgressLength = Math.min(done, info.fileSize - 1);
                    }
                } finally {
                    out.close();
                    // Reached on end of stream, a closed socket or a failed write. A zero-byte
                    // file is kept because done already equals its size.
                    if (done < info.fileSize) {
                        file.delete();
                    }
                }
                ShareFileHistroyObj record = new ShareFileHistroyObj();
                record.setName(file.getName());
                record.setPath(info.filePath);
                record.setSize(info.fileSize);
                record.setFileType(info.fileType.ordinal());
                record.setType(0);
                record.setBatchTime(batchTime);
                if (info.fileType == FileCategory.Apk) {
                    PackageInfo archive = IxvaTiaApplication.packageManager.getPackageArchiveInfo(info.filePath, 0);
                    // getPackageArchiveInfo gives null for an archive it cannot parse; the record
                    // is then saved without a package name and version.
                    if (archive != null) {
                        record.setPackageName(archive.packageName);
                        record.setVersion(archive.versionName);
                    }
                }
                IxvaTiaApplication.db.save(record);
                info.fileProgressLength = done;
            }
        } finally {
            synchronized (sClients) {
                sClients.remove(this);
            }
        }
    }
}
