// Base of the stand-in servers of this folder (no stand-in itself): an HTTP or HTTPS server on this
// machine's loopback that records every request it receives and lets the subclass answer it.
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
import java.util.concurrent.Executors;

public abstract class LoopbackServer implements HttpHandler {
    /** "METHOD uri body" of each request, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /** Starts the server, each request on a thread of its own. */
    LoopbackServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** A plain HTTP server on a free loopback port. */
    static HttpServer http() throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    int port() {
        return server.getAddress().getPort();
    }

    public final void handle(HttpExchange exchange) throws IOException {
        String body = new String(read(exchange.getRequestBody()), "UTF-8");
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        answer(exchange, body);
    }

    /** Answers one request; body is its body as text. */
    abstract void answer(HttpExchange exchange, String body) throws IOException;

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
