package com.solsatra.android.GAND.GloftN3PR;

/**
 * Helpers of HttpRequest and PrngRandom: log lines, URL parts and a seed.
 */
final class BigEndianWriter {
    /**
     * Not synchronized and shared by all requests.
     */
    private static int requestCount = 0;

    static void log(String msg) {
        GlotUtils.logDebug("#" + requestCount + " " + msg);
    }

    /** Numbers the requests, so log lines of one request can be told apart. */
    static void beginRequest() {
        requestCount++;
    }

    private static int hostStart(String url) {
        int i = url.indexOf("://");
        // Without "://" the host is read from the start of the text.
        return i < 0 ? 0 : i + 3;
    }

    // host[:port] of the URL
    private static String authority(String url) {
        int start = hostStart(url);
        int end = start;
        // Stops at the first '/' or '?', or at the end of the URL.
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
            end++;
        }
        return url.substring(start, end);
    }

    static String getProtocol(String url) {
        int i = url.indexOf("://");
        return i < 0 ? "http" : url.substring(0, i);
    }

    static String getHost(String url) {
        String authority = authority(url);
        int colon = authority.indexOf(':');
        return colon < 0 ? authority : authority.substring(0, colon);
    }

    /** The port as written, or null when the URL gives none. */
    static String getPort(String url) {
        String authority = authority(url);
        int colon = authority.indexOf(':');
        return colon < 0 ? null : authority.substring(colon + 1);
    }

    /** Path and query. */
    static String getFile(String url) {
        String file = url.substring(hostStart(url) + authority(url).length());
        return file.startsWith("/") ? file : "/" + file;
    }

    static long getSeed() {
        // Mixes wall-clock and nanosecond time, so seeds taken within one millisecond usually
        // differ.
        return System.currentTimeMillis() ^ System.nanoTime();
    }
}
