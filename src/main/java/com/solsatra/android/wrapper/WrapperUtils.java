/*
 * Fixed build flags plus a rating code kept in the wrapper's preferences file. getGameTypeCode
 * returns an empty string until setGameTypeCode runs, and getDefaultGameTypeCode gives callers a
 * fallback.
 */
package com.solsatra.android.wrapper;

/**
 * Build flags of the wrapper and the stored game-rating code.
 */
public final class WrapperUtils
{
    private static final String DEFAULT_GAME_TYPE = "MIXT";

    /** False: this build runs the age gate and uses the localized texts. */
    public static boolean isCarrierBuild() {
        return false;
    }

    /** The stored rating code ("ADULT", "KIDS", "MIXT_PLUS" ...), "" when unset. The flag does not select another store. */
    public static String getGameTypeCode(boolean unused) {
        // Needs AndroidWrapper's context set; the key shares the file with the install id and the
        // age.
        return AndroidWrapper.store(AndroidWrapper.getContext()).getString("game_type", "");
    }

    public static void setGameTypeCode(String code, boolean unused) {
        AndroidWrapper.store(AndroidWrapper.getContext()).edit().putString("game_type", code).commit();
    }

    public static String getDefaultGameTypeCode() {
        return DEFAULT_GAME_TYPE;
    }
}
