/*
 * Immutable holder that pairs two maps handed in by the caller. The maps are kept as given, not
 * copied, so later changes to them show through the getters.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.util.HashMap;

/**
 * The terms texts and the buy-screen texts of one profile id, each keyed by language code.
 */
public final class TncTexts {
    private final HashMap tncTexts;
    private final HashMap buyScreenTexts;

    public TncTexts(HashMap tncTexts, HashMap buyScreenTexts) {
        this.tncTexts = tncTexts;
        this.buyScreenTexts = buyScreenTexts;
    }

    public final HashMap getTncTexts() {
        return tncTexts;
    }

    public final HashMap getBuyScreenTexts() {
        return buyScreenTexts;
    }
}
