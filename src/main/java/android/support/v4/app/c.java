/*
 * Static helpers for the push and order code: a do-not-disturb check against stored preference
 * minutes, a hex decoder, a block cipher over 32-bit words that leaves byte/word packing to
 * GlotUtils, and a factory that wraps a plain TCP socket as a stream connection. The methods keep
 * no state of their own; each reads only its arguments, the preferences or the clock.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.GAND.GloftN3PR.GlotUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;

/**
 * Static helpers: push silent mode, hex decoding, the SMS order cipher and stream connections.
 */
public final class c {
    /**
     * Added to the running sum once per cipher round; deciphering must use the same constant.
     */
    private static final int DELTA = 0x9E3779B9;

    /**
     * True inside the push do-not-disturb window of the "GLPN" preferences (minutes after
     * midnight; the window may span midnight).
     */
    public static boolean a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        // The window applies only when the flag is on; with it off, the stored start and end are
        // ignored.
        if (!prefs.getBoolean("pn_dont_disturbe_enable", false)) {
            return false;
        }
        int start = prefs.getInt("pn_dont_disturbe_start", 0);
        int end = prefs.getInt("pn_dont_disturbe_end", 0);
        Calendar now = Calendar.getInstance();
        // Current local time as minutes since midnight, 0 to 1439, so it compares directly with
        // the stored bounds.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // With start <= end the window is [start, end); otherwise it wraps past midnight. Example:
        // start 1320, end 420, now 00:30 gives minute 30, below 420, so true. Equal bounds give an
        // empty window.
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    /** Hex text to bytes, two digits a byte; a last odd digit is dropped and no character throws. */
    public static byte[] a(String hex) {
        // Integer division drops an odd trailing digit: "abc" gives one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // High digit shifted four bits plus low digit, then cast to a signed byte: "7f" gives
            // 0x7F, "ff" gives -1.
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Enciphers the data with XXTEA (corrected block TEA) over little-endian words. The key is
     * zero-padded or cut to 128 bits; data shorter than two words is zero-padded.
     */
    public static byte[] a(byte[] data, byte[] key) {
        int[] k = new int[4];
        int[] keyWords = GlotUtils.bytesToInts(key, false, null);
        // At most four key words are copied, so a longer key is cut and a shorter one leaves zeros
        // in the remaining words.
        System.arraycopy(keyWords, 0, k, 0, Math.min(4, keyWords.length));
        int[] v = GlotUtils.bytesToInts(data, false, null);
        // Each step mixes a word with its neighbours, so at least two words are needed; empty or
        // one-word data becomes two words with zero fill.
        if (v.length < 2) {
            int[] padded = new int[2];
            System.arraycopy(v, 0, padded, 0, v.length);
            v = padded;
        }
        int n = v.length;
        // Short data gets more passes: 2 words give 6 + 26 = 32 rounds, 13 words give 10, and more
        // than 52 words give the minimum 6.
        int rounds = 6 + 52 / n;
        int sum = 0;
        // z starts as the last word, so the first step of every round wraps around; after that it
        // always holds the word just written.
        int z = v[n - 1];
        int y;
        while (rounds-- > 0) {
            sum += DELTA;
            // Two bits of the sum that, XORed with the low two bits of p, choose the key word for
            // each step.
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                y = v[(p + 1) % n];
                int mx = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
                // The word is updated in place and carried on as z; at p = n - 1, y is v[0]
                // already changed this round, which ties the last word to the first.
                z = v[p] += mx;
            }
        }
        // Repacks the words with the same byte order the input was read in.
        return GlotUtils.intsToBytes(v, false, null);
    }

    /** Opens a stream connection; only "socket://host:port" is served. */
    public static Object f(String url) throws IOException {
        // Other schemes are rejected before any socket is opened.
        if (!url.startsWith("socket://")) {
            throw new IOException("unsupported connection: " + url);
        }
        String address = url.substring("socket://".length());
        // The last colon separates the port, so the address needs a colon followed by a decimal
        // port; without one, substring or parseInt throws a runtime exception rather than
        // IOException.
        int colon = address.lastIndexOf(':');
        // Connects here and blocks until connected or an IOException; the returned object only
        // hands out this socket's streams.
        final Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        return new javax.microedition.io.StreamConnection() {
            public InputStream openInputStream() throws IOException {
                return socket.getInputStream();
            }

            public OutputStream openOutputStream() throws IOException {
                return socket.getOutputStream();
            }

            // Closing the connection closes the socket and with it both streams handed out
            // earlier.
            public void close() throws IOException {
                socket.close();
            }
        };
    }
}
