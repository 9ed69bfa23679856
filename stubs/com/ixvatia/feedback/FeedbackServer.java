/*
 * Stand-in for the feedback server, which is out of reach here. It answers
 * POST /android/userFeedback.htm with {"data":{"code":100}} when Feedback_content is filled and
 * {"data":{"code":0}} when not, and prints the fields it got. The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the URL in the app stays.
 * Start: java -cp target/classes com.ixvatia.feedback.FeedbackServer [port, default 8080]
 */
package com.ixvatia.feedback;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackServer {

    /**
     * The fields of the last feedback received.
     */
    public static volatile Map<String, String> lastFields;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/android/userFeedback.htm", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            System.out.println("feedback " + exchange.getRequestMethod() + " " + fields);
            lastFields = fields;
            String content = fields.get("Feedback_content");
            boolean filled = "POST".equals(exchange.getRequestMethod()) && content != null && !content.trim().isEmpty();
            byte[] reply = ("{\"data\":{\"code\":" + (filled ? 100 : 0) + "}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("feedback server stand-in on 127.0.0.1:" + port);
    }
}
