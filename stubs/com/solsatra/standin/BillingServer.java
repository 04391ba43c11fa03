// Stand-in for the server billing endpoint and the wallet order, checksum and validation server:
// an HTTP server on this machine's loopback that records every request. It answers unpaid:
// billing replies FAILURE|40 and validation holds no transaction id, unless a test sets one.
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingServer extends LoopbackServer {
    private static BillingServer shared;
    /** Set only by a test: the purchase counts as paid under this transaction id. */
    public volatile String paidTransactionId = null;
    /** Reply code of the validation requests. */
    public volatile int validateStatus = 200;
    /** How long the billing reply is held back. */
    public volatile long billingDelayMs = 0;
    private final AtomicInteger orders = new AtomicInteger();

    private BillingServer() throws IOException {
        super(http());
    }

    /** The one server of this process, started on first use. */
    public static synchronized BillingServer shared() throws IOException {
        if (shared == null) {
            shared = new BillingServer();
        }
        return shared;
    }

    public String url() {
        return "http://localhost:" + port();
    }

    /** Back to unpaid, with no requests recorded. */
    public void reset() {
        received.clear();
        paidTransactionId = null;
        validateStatus = 200;
        billingDelayMs = 0;
    }

    void answer(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String paid = paidTransactionId;
        int code = 200;
        String reply;
        if (path.endsWith("/validate.php")) {
            code = validateStatus;
            reply = paid == null ? "{}" : "{\"transaction_id\":\"" + paid + "\"}";
        } else if (path.endsWith("/generateChecksum.php")) {
            reply = "{\"CHECKSUMHASH\":\"" + digest(query) + "\"}";
        } else if (path.endsWith("/tryandbuy/paytm/")) {
            reply = "{\"ORDER_ID\":\"ORDER" + orders.incrementAndGet() + "\"}";
        } else if (path.endsWith("/tryandbuy/freecharge/")) {
            reply = "{\"merchantTxnId\":\"FC" + orders.incrementAndGet() + "\"}";
        } else if (path.endsWith("/billing")) {
            try {
                Thread.sleep(billingDelayMs);
            } catch (InterruptedException e) {
            }
            reply = paid == null ? "FAILURE|40" : "SUCCESS|0|" + paid;
        } else {
            code = 404;
            reply = "";
        }
        send(exchange, code, reply.getBytes("UTF-8"));
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
