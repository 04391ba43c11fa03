package android.support.v4.app;

import java.util.HashMap;

/**
 * The terms texts and the buy-screen texts of one profile id, each keyed by language code.
 */
public final class cy {
    private final HashMap tncTexts;
    private final HashMap buyScreenTexts;

    public cy(HashMap tncTexts, HashMap buyScreenTexts) {
        this.tncTexts = tncTexts;
        this.buyScreenTexts = buyScreenTexts;
    }

    public final HashMap cb() {
        return tncTexts;
    }

    public final HashMap cc() {
        return buyScreenTexts;
    }
}
