/*
 * Plain static fields shared by every caller in the process and kept only in memory, so a new
 * process starts from the defaults shown here. Values set at launch are read later by other
 * screens.
 */
package com.solsatra.android.wrapper;

/**
 * Settings shared by the launcher, the game and the SMS flow.
 */
public final class ScreenSettings
{
    /** "sensorLandscape" or "portrait": the launch size is swapped to match it. */
    public static String orientation = "sensorLandscape";
    /**
     * Zero until launch code assigns them.
     */
    public static int screenWidth, screenHeight;
    /** Align the profile with MultiScreenLauncher's tables (or their Alt variant). */
    public static boolean singleAxisAlign, singleAxisAlignAlt;
    /** Measure the full physical display instead of the game view. */
    public static boolean useRealSize;
    /** The player may choose among several SIMs. */
    public static boolean multiSimEnabled = true;
    /** Set before the SMS flow restarts Start, so that Start stays instead of launching the game. */
    public static boolean fromSmsFlow;
    public static int hdidfvUpdate;
    public static boolean smsModuleActive, checkNeededGame;
    public static String hepPackageName, hepGameName;
    public static int instanceCount;

    /** Whether a profile's own legal text may replace the localized one. */
    public static boolean useProfileTexts() {
        // Same flag as hasId; it is false in this build, so this returns false.
        return WrapperUtils.isCarrierBuild();
    }
}
