// Stand-in for the SMS unlock profile server: an HTTP server on this machine's loopback that answers
// every profile request (POST form: game, sim_operator, lang, ptype, ...) with one profile XML file
// and records the requests it receives.
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;

public final class ProfileServer extends LoopbackServer {
    private static ProfileServer shared;
    /** The profile file served, a class path resource. */
    public volatile String profileFile = "/standin/profiles.xml";

    private ProfileServer() throws IOException {
        super(http());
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
        return "http://localhost:" + port() + "/android/unlock";
    }

    void answer(HttpExchange exchange, String body) throws IOException {
        InputStream file = ProfileServer.class.getResourceAsStream(profileFile);
        send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : read(file));
    }
}
