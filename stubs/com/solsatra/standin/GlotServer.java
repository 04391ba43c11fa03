// Stand-in for the config service (data centres and their URLs) and the analytics (ETS) server:
// an HTTP server on this machine's loopback that records every request it receives.
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GlotServer implements HttpHandler {
    private static GlotServer shared;
    /** "METHOD uri body" of each request, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Reply code of the ETS. */
    public volatile int etsStatus = 200;
    /** The URL lookup answers 403. */
    public volatile boolean unavailable = false;
    /** The next URL lookup answers 302 to another address of this server. */
    public volatile boolean redirectOnce = false;
    public volatile String dataCenter = "eu";
    private final HttpServer server;

    private GlotServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The one server of this process, started on first use. */
    public static synchronized GlotServer shared() throws IOException {
        if (shared == null) {
            shared = new GlotServer();
        }
        return shared;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            body.write(chunk, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
        int code = 200;
        String reply = "";
        if (path.endsWith("/datacenters") || path.endsWith("/urls")) {
            if (path.endsWith("/datacenters")) {
                reply = "[{\"name\":\"" + dataCenter + "\",\"status\":\"active\",\"preferred\":true}]";
            } else if (unavailable) {
                code = 403;
                reply = "unavailable";
            } else if (redirectOnce) {
                redirectOnce = false;
                code = 302;
                exchange.getResponseHeaders().add("Location", url() + "/moved" + path);
            } else {
                reply = "{\"etsv2\":\"" + url() + "/ets\",\"gdid\":\"gdid-" + dataCenter + "\",\"pandora\":\"" + url() + "/pandora\"}";
            }
        } else if (path.startsWith("/ets")) {
            code = etsStatus;
            reply = code == 200 ? "OK" : "";
        } else {
            code = 404;
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
