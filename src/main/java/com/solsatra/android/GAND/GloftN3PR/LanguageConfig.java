package com.solsatra.android.GAND.GloftN3PR;

/**
 * Language selection of the SMS flow. When enabled, the chosen language is passed to the game it
 * starts; this build has it off.
 */
final class LanguageConfig
{
    static boolean selectionEnabled;
}
