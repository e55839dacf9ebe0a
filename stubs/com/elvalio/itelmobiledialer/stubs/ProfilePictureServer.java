package com.elvalio.itelmobiledialer.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the profile-picture upload server, outside the app: HTTP on 127.0.0.1 that keeps
 * per user what an upload with the user's Basic credentials sent, and answers others with 401.
 */
public final class ProfilePictureServer {
    private static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Serves one account on a free port; returns the base URL. */
    public static String start(final String user, String password) throws IOException {
        final String credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
        pictures.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean authorised = credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            if (authorised) {
                pictures.put(user, body);
            }
            exchange.sendResponseHeaders(authorised ? 200 : 401, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void stop() {
        server.stop(0);
    }

    /** The picture stored for user, or null. */
    public static byte[] picture(String user) {
        return pictures.get(user);
    }
}
