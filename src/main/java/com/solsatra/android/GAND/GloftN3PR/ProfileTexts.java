/*
 * Stores fourteen text slots in a fixed array. The setters q through C write them and the getters
 * bE through bQ read them, each setter and getter bound to one fixed index.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * The texts of one language of an SMS profile (property 14): slot 0 is the language code, then the
 * legal text, the buy-screen text, the club buy, legal and more-legal texts and further texts, up
 * to slot 13. A slot never set reads as null.
 */
public final class ProfileTexts {
    /**
     * Fixed at 14, and every index has exactly one setter and one getter, so no accessor can go
     * out of bounds.
     */
    private final String[] texts = new String[14];

    /**
     * The setters run q to w for slots 0 to 6, then D for slot 7, then x to C for slots 8 to 13.
     */
    public final void q(String language) { texts[0] = language; }
    public final void r(String text) { texts[1] = text; }
    public final void s(String text) { texts[2] = text; }
    public final void t(String text) { texts[3] = text; }
    public final void u(String text) { texts[4] = text; }
    public final void v(String text) { texts[5] = text; }
    public final void w(String text) { texts[6] = text; }
    /**
     * D comes between w and x in the list but writes slot 7, the slot bR reads.
     */
    public final void D(String text) { texts[7] = text; }
    public final void x(String text) { texts[8] = text; }
    public final void y(String text) { texts[9] = text; }
    public final void z(String text) { texts[10] = text; }
    public final void A(String text) { texts[11] = text; }
    public final void B(String text) { texts[12] = text; }
    public final void C(String text) { texts[13] = text; }

    public final String bE() { return texts[0]; }
    public final String bF() { return texts[1]; }
    public final String bG() { return texts[2]; }
    public final String bH() { return texts[3]; }
    public final String bI() { return texts[4]; }
    public final String bJ() { return texts[5]; }
    public final String bK() { return texts[6]; }
    /**
     * bR, not bL, reads slot 7; bL reads slot 8, which x writes.
     */
    public final String bR() { return texts[7]; }
    public final String bL() { return texts[8]; }
    public final String bM() { return texts[9]; }
    public final String bN() { return texts[10]; }
    public final String bO() { return texts[11]; }
    public final String bP() { return texts[12]; }
    public final String bQ() { return texts[13]; }
}
