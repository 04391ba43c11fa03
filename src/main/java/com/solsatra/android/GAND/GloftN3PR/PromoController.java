/*
 * Static state of the buy menu's promo offer, shared by every caller; onGameStarted sets isActive,
 * and nothing in this class clears it.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * The promo offer of the buy menu: its two buttons and its state.
 */
final class PromoController
{
    /** The promo button of the first buy button, and the one of the second (Turkey) buy button. */
    static int buttonId = R.id.btn_promo_top_right;
    static int buttonTurkeyId = R.id.btn_promo_top_right_2;
    /** Set while the game runs inside the SMS activity (multi-game); cleared on return to the game. */
    static boolean isActive;
    static int state;

    static void onGameStarted() {
        isActive = true;
    }
}
