/*
 * Exercises networking and digest helpers against local servers. HttpRequest is tested for GET,
 * POST and DELETE, status handling, a held error body and an unsized download. Sha1Digest is
 * compared with the platform SHA-1, PrngRandom is checked for fresh output, and StreamThread is
 * tested over a socket URL. HttpRequest and StreamThread work on their own threads, so the tests
 * start them and poll their public fields or the receive queue until they settle. GlotServer
 * records each request it serves in received, and the tests compare those records with what was
 * sent.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.standin.GlotServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class NetworkUtilitiesTest {

    private static HttpRequest finish(HttpRequest request) throws InterruptedException {
        // Polls every 25 ms, up to 1200 times (30 s), until a response arrives or the request
        // fails. The request is returned either way, so a timeout shows up as a null response in
        // the caller's assertion.
        for (int i = 0; i < 1200 && request.response == null && !request.failed; i++) {
            Thread.sleep(25);
        }
        return request;
    }

    private static String last(GlotServer server) {
        // Gives the most recent recorded request and throws if nothing was recorded.
        return server.received.get(server.received.size() - 1);
    }

    // Answers one request with head, then with body once release opens; returns the port.
    private static int oneReply(String head, String body, CountDownLatch release) throws IOException {
        // Port 0 picks a free port. The socket has a backlog of one and listens on loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Both the listening socket and the accepted socket close after this single exchange.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                // Reads the request headers up to the blank line before answering. If the client
                // closes early, readLine returns null and the catch below ends the thread.
                while (!in.readLine().isEmpty()) {
                }
                OutputStream out = socket.getOutputStream();
                out.write(head.getBytes("UTF-8"));
                // The head is flushed first, so the client sees the status while the body waits
                // for the latch.
                out.flush();
                release.await();
                out.write(body.getBytes("UTF-8"));
            } catch (Exception e) {
                // the request fails
            }
        }).start();
        // The port is returned before the thread accepts. A client that connects earlier waits in
        // the backlog.
        return server.getLocalPort();
    }

    @Test
    public void httpRequestGetsPostsAndDeletesAgainstTheLocalServer() throws Exception {
        GlotServer server = GlotServer.shared();
        // etsStatus chooses the status the server answers /ets requests with.
        server.etsStatus = 200;
        HttpRequest get = new HttpRequest();
        get.start(server.url() + "/config/n3pr-android/datacenters", "probe=1", HttpRequest.kMethod_GET);
        assertTrue(finish(get).response.contains("\"name\":\"eu\""));
        // GET appends the parameters after "?". With no body, the recorded line ends in a bare
        // space.
        assertEquals("GET /config/n3pr-android/datacenters?probe=1 ", last(server));

        HttpRequest post = new HttpRequest();
        post.start(server.url() + "/ets", "{\"city\":\"Zürich €\"}", HttpRequest.kMethod_POST);
        assertEquals("OK", finish(post).response);
        // POST sends the parameters as the body, recorded as "b=" followed by the body, and
        // non-ASCII characters arrive intact.
        assertEquals("POST /ets b={\"city\":\"Zürich €\"}", last(server));

        HttpRequest delete = new HttpRequest();
        // With null parameters, the URL's own query string is kept and nothing is appended.
        delete.start(server.url() + "/ets?id=7", null, HttpRequest.kMethod_DELETE);
        assertEquals("OK", finish(delete).response);
        assertEquals("DELETE /ets?id=7 ", last(server));


        server.etsStatus = 202;
        HttpRequest accepted = new HttpRequest();
        accepted.start(server.url() + "/ets", "x", HttpRequest.kMethod_POST);
        // Status 202 counts as success, but the response is the empty string.
        assertFalse(finish(accepted).failed);
        assertEquals("", accepted.response);

        server.etsStatus = 996;
        HttpRequest refused = new HttpRequest();
        refused.start(server.url() + "/ets", "x", HttpRequest.kMethod_POST);
        // Status 996 marks the request as failed while responseCode keeps the raw value.
        assertTrue(finish(refused).failed);
        assertEquals(996, refused.responseCode);
        // The server is shared, so its status is restored for other tests.
        server.etsStatus = 200;
    }

    @Test
    public void anErrorReplyStaysBusyUntilItsBodyIsReadAndALengthlessDownloadIsKept() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpRequest refused = new HttpRequest();
        refused.start("http://localhost:" + oneReply("HTTP/1.0 403 Forbidden\r\nContent-Length: 4\r\n\r\n", "deny", release) + "/", null, HttpRequest.kMethod_GET);
        // The 403 head sets failed before any body arrives, and busy stays true while the latch
        // holds the body back.
        AnalyticsTest.waitUntil(() -> refused.failed);
        assertTrue(refused.busy);
        release.countDown();
        // Once the body is released, busy clears and the error body is kept in response.
        AnalyticsTest.waitUntil(() -> !refused.busy);
        assertEquals("deny", refused.response);

        HttpRequest download = new HttpRequest();
        // The reply has no Content-Length, so with HTTP/1.0 the body ends when the connection
        // closes. With presized set, the bytes must land in data. The latch is already open, so
        // this body is sent at once.
        download.presized = true;
        download.start("http://localhost:" + oneReply("HTTP/1.0 200 OK\r\n\r\n", "level", release) + "/", null, HttpRequest.kMethod_GET);
        AnalyticsTest.waitUntil(() -> !download.busy);
        assertFalse(download.failed);
        assertEquals("level", new String(download.data, "UTF-8"));
    }

    @Test
    public void sha1MatchesThePlatformDigestFedByteByByteAndInBlocks() throws Exception {
        byte[] input = new byte[130];
        for (int i = 0; i < input.length; i++) {
            // Fills 130 varied bytes. For example, i=7 gives 7*37+11 = 270, which the byte cast
            // keeps as 14.
            input[i] = (byte) (i * 37 + 11);
        }
        // Lengths 0 to 130 cross both 64-byte block boundaries and the point near 55/56 bytes
        // where SHA-1 padding spills into an extra block.
        for (int length = 0; length <= input.length; length++) {
            byte[] expected = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(input, length));
            Sha1Digest bytewise = new Sha1Digest();
            for (int i = 0; i < length; i++) {
                bytewise.updateByte(input[i]);
            }
            byte[] out = new byte[20];
            bytewise.digest(out);
            assertArrayEquals("length " + length, expected, out);
            Sha1Digest blocks = new Sha1Digest();
            // Splitting at length/2 makes the second update start partway through a block. For
            // example, length 129 splits into 64 and 65 bytes.
            blocks.updateBytes(input, 0, length / 2);
            blocks.updateBytes(input, length / 2, length - length / 2);
            blocks.digest(out);
            assertArrayEquals("length " + length, expected, out);
        }
    }

    @Test
    public void prngDrawsAFreshBlockOnEveryCallAndNoTwoGeneratorsAgree() {
        PrngRandom random = new PrngRandom();
        byte[] bytes = new byte[45];
        // 45 bytes span three 20-byte blocks. The first two blocks must differ, so each block is
        // drawn fresh.
        random.nextBytes(bytes);
        byte[] first = Arrays.copyOfRange(bytes, 0, 20);
        assertFalse(Arrays.equals(first, Arrays.copyOfRange(bytes, 20, 40)));
        byte[] again = new byte[20];
        // A second call on the same generator, and a new generator, must both give output
        // different from the first 20 bytes.
        random.nextBytes(again);
        assertFalse(Arrays.equals(first, again));
        byte[] other = new byte[20];
        new PrngRandom().nextBytes(other);
        assertFalse(Arrays.equals(first, other));
    }

    @Test
    public void streamThreadSendsAndReceivesThroughASocketConnection() throws Exception {
        final ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Echoes each chunk back until the client closes the connection.
        new Thread(() -> {
            try (Socket socket = echo.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] chunk = new byte[64];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    out.write(chunk, 0, n);
                }
            } catch (IOException e) {
                // the test ends the connection
            }
        }).start();
        StreamThread stream = new StreamThread("socket://localhost:" + echo.getLocalPort());
        stream.startConnection();
        stream.enqueueSend("ping".getBytes("UTF-8"));
        byte[] received = null;
        // Polls every 50 ms, up to 600 times (30 s), for the first chunk received.
        for (int i = 0; i < 600 && received == null; i++) {
            Thread.sleep(50);
            received = stream.pollReceived();
        }
        assertEquals("ping", new String(received, "UTF-8"));
        // finishRequested asks the stream thread to stop, and closing the listener ends the echo
        // side.
        stream.finishRequested = true;
        echo.close();

        StreamThread unsupported = new StreamThread("http://localhost/");
        // run() is called directly on the test thread. For an http URL it sets hasError and keeps
        // an IOException in lastError instead of throwing.
        unsupported.run();
        assertTrue(unsupported.hasError);
        assertTrue(unsupported.lastError instanceof IOException);
    }
}
