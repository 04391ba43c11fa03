package com.solsatra.android.GAND.GloftN3PR;

/**
 * Connection to the analytics (ETS) server: POSTs a package and, when polled, hands the reply to
 * the sender.
 */
public final class EtsConnection {
    /** Pause before the next send after a failed one. */
    private static final int BACKOFF_SECONDS = 30;
    private final String url;
    private BaseTask listener;
    private HttpRequest request;

    public EtsConnection(String url) {
        this.url = url;
    }

    public final void setListener(BaseTask listener) {
        this.listener = listener;
    }

    /** The manager of the sender; the connection needs nothing of it. */
    public final void setManager(GlotManager manager) {
    }

    /** Starts the POST of the package. */
    public final void send(String packageJson) {
        this.request = new HttpRequest();
        this.request.start(this.url, packageJson, HttpRequest.kMethod_POST);
    }

    /**
     * Once the request has ended: 200 is a success; otherwise the status code as text, or null
     * when no reply came. A failure also starts the sender's backoff.
     */
    public final void poll() {
        HttpRequest done = this.request;
        if (done == null || (done.response == null && !done.failed)) {
            return;
        }
        this.request = null;
        EventSender sender = (EventSender) this.listener;
        if (!done.failed && done.responseCode == 200) {
            sender.onResponse(done.response, true);
            return;
        }
        sender.lastSendTime = EventSender.elapsedRealtime();
        sender.backoffSeconds = BACKOFF_SECONDS;
        sender.onResponse(done.responseCode > 0 ? String.valueOf(done.responseCode) : null, false);
    }
}
