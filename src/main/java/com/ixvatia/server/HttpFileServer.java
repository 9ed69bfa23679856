/*
 * Answers every request, whatever its method or path, with the file given at construction as an
 * APK download.
 */
package com.ixvatia.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves one file, the app's package, at any path.
 */
public class HttpFileServer extends NanoHTTPD {
    private final File mFile;

    public HttpFileServer(int port, String filePath) {
        super(port);
        mFile = new File(filePath);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // Opens a new stream and reads the length for each request, so every client gets the
            // whole file. A missing file raises FileNotFoundException, an IOException, which
            // becomes a 404 carrying its message.
            Response response = newFixedLengthResponse(Response.Status.OK,
                    "application/vnd.android.package-archive", new FileInputStream(mFile), mFile.length());
            response.addHeader("Content-Disposition", "attachment; filename=\"" + mFile.getName() + "\"");
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
        }
    }
}
