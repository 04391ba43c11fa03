// Stand-in for the SMS unlock profile server: an HTTP server on this machine's loopback that answers
// a profile request (POST form: game, sim_operator, lang, ptype, ...) with the profile XML file of the
// request's SIM operator (with the texts of the request's language, where it has them), or 404 when
// it has none, and records the requests it receives.
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProfileServer extends LoopbackServer {
    private static ProfileServer shared;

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

    void answer(HttpExchange exchange, String form) throws IOException {
        Matcher operator = Pattern.compile("(?:^|&)sim_operator=([0-9]+)").matcher(form);
        InputStream file = operator.find() ? ProfileServer.class.getResourceAsStream("/standin/profiles-" + operator.group(1) + ".xml") : null;
        if (file == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String xml = new String(read(file), "UTF-8");
        Matcher lang = Pattern.compile("(?:^|&)lang=([a-z]+)").matcher(form);
        // The texts of the language asked for, where the profile has them
        if (lang.find() && xml.contains("<texts><v>" + lang.group(1) + "</v>")) {
            xml = xml.replaceAll("\\s*<texts><v>(?!" + lang.group(1) + "</v>)[^<]*</v>.*?</texts>", "");
        }
        send(exchange, 200, xml.getBytes("UTF-8"));
    }
}
