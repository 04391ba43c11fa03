package com.solsatra.android.GAND.GloftN3PR;

public final class SmsFlags
{
    static boolean testMode = false;
    static boolean debugLogging = false;
    static boolean skipConfirmation = false;

    static boolean autoSend = true;
    static boolean showNotifications = true;

    static boolean overrideFlag = false;
    /**
     * SmsSendTask uses this only when it is non-null and accepted as a valid phone number.
     */
    static String overrideServerNumber = null;

    static String overrideSmsContent = null;
    public static boolean useLoadingWhenDownloadDynamicProfile = true;

    static boolean keepLayoutOnRotate, billingEnabled, checkSimState, buyFlowVariant;
    static boolean resetLocaleOnCarrierSelect, disabledFlagA, detectLanguageBySim, ignoreMissingSim, legalFlag;
    static boolean requireProfile, use_fixForMissingDemoOption;
    /**
     * Cleared by SmsModel.onCreate when the config turns the feature off.
     */
    static boolean useDemoUnlockSilentBilling = true, useReadSmsPermission = true;
    /**
     * No button is hidden by default: SmsModel.hideView ignores ids below 0.
     */
    static int hiddenButtonId = -1;
}
