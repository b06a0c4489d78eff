/*
 * Stand-in for the app's content host, which cannot be had here: a plain static file server
 * (the JDK's com.sun.net.httpserver) serving a folder, stubs/content by default, at the host and
 * port that MyConfig.URL_CONTENT_JSON names.
 */
package com.albevex.music.aghanii_mom.host;

import com.albevex.music.aghanii_mom.config.MyConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class ContentHost {
    public static final File DEFAULT_ROOT = new File("stubs/content");

    /** Serves the files under root until stop(0) is called on the returned server. */
    public static HttpServer start(final File root) throws IOException {
        URL url = new URL(MyConfig.URL_CONTENT_JSON);
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
