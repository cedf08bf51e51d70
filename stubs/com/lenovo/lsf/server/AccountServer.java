package com.lenovo.lsf.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * STAND-IN, not the account system's real server: a small HTTP server on loopback that answers
 * server-info queries, GET /serverinfo?sid=ID with the URL of that service from its own configuration
 * ("{server}" in a URL stands for this server's own address), and serves the account app's apk at
 * GET /apk. Runs and tests start it and point the SDK's "lenovoid:server_info" meta-data at url().
 */
public class AccountServer {

    private final HttpServer server;
    private final Properties services;
    private final File apk;

    public AccountServer(Properties services, File apk) throws IOException {
        this.services = services;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/serverinfo", this::serverInfo);
        server.createContext("/apk", this::apk);
        server.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serverInfo(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String sid = query != null && query.startsWith("sid=")
                ? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8.name()) : "";
        String service = services.getProperty(sid);
        if (service == null) {
            reply(exchange, 404, ("unknown service " + sid).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, service.replace("{server}", url()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void apk(HttpExchange exchange) throws IOException {
        if (apk == null || !apk.isFile()) {
            reply(exchange, 404, "no apk".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, Files.readAllBytes(apk.toPath()));
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
