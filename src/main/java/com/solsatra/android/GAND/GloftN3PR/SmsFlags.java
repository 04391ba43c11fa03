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
    public static boolean publicFlag = true;
}
