// Stand-in for the SMS unlock profile server: an HTTP server on this machine's loopback that answers
// a profile request (POST form: game, sim_operator, lang, ...) with the profiles of the request's SIM
// operator, the class path resource /standin/profiles-<sim_operator>.xml (404 for an operator it
// has none for), and records the requests it receives.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProfileServer implements HttpHandler {
    private static ProfileServer shared;
    /** "METHOD uri body" of each request, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    private ProfileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The one server of this process, started on first use. */
    public static synchronized ProfileServer shared() throws IOException {
        if (shared == null) {
            shared = new ProfileServer();
        }
        return shared;
    }

    /** Base URL of the profile scripts (android_2d.php, android_2d_pp.php). */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/android/unlock";
    }

    public void handle(HttpExchange exchange) throws IOException {
        String form = new String(read(exchange.getRequestBody()), "UTF-8");
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
        Matcher operator = Pattern.compile("(?:^|&)sim_operator=([0-9]+)").matcher(form);
        InputStream file = operator.find() ? ProfileServer.class.getResourceAsStream("/standin/profiles-" + operator.group(1) + ".xml") : null;
        byte[] reply = file == null ? new byte[0] : read(file);
        exchange.sendResponseHeaders(file == null ? 404 : 200, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
