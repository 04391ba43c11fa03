// Stand-in for the config service (data centres and their URLs) and the analytics (ETS) server:
// an HTTP server on this machine's loopback that records every request it receives. The data
// centre's URLs it names are its own ETS and the service locator of the push stand-in (PushServer).
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class GlotServer extends LoopbackServer {
    private static GlotServer shared;
    /** Reply code of the ETS. */
    public volatile int etsStatus = 200;
    /** The URL lookup answers 403. */
    public volatile boolean unavailable = false;
    /** The next URL lookup answers 302 to another address of this server. */
    public volatile boolean redirectOnce = false;
    public volatile String dataCenter = "eu";

    private GlotServer() throws IOException {
        super(http());
    }

    /** The one server of this process, started on first use. */
    public static synchronized GlotServer shared() throws IOException {
        if (shared == null) {
            shared = new GlotServer();
        }
        return shared;
    }

    public String url() {
        return "http://localhost:" + port();
    }

    /** The service locator ("pandora") of the push stand-in. */
    private static String pandora() throws IOException {
        try {
            return PushServer.shared().url() + "/pandora";
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    void answer(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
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
                reply = "{\"etsv2\":\"" + url() + "/ets\",\"gdid\":\"gdid-" + dataCenter + "\",\"pandora\":\"" + pandora() + "\"}";
            }
        } else if (path.startsWith("/ets")) {
            code = etsStatus;
            reply = code == 200 ? "OK" : "";
        } else {
            code = 404;
        }
        send(exchange, code, reply.getBytes("UTF-8"));
    }
}
