package com.solsatra.android.GAND.GloftN3PR;

/**
 * Language codes of the disclaimer texts, in the order of ActivityDisclaimer's string id arrays
 * (EN ... VI, TC = "zt", LATAM = "ec", SC = "zh").
 */
final class DisclaimerConfig {
    static String[] languageCodes = { "en", "fr", "de", "es", "it", "br", "ru", "tr", "pl", "ro", "jp", "kr", "ar",
            "th", "id", "vi", "zt", "ec", "zh" };
}
