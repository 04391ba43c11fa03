package com.solsatra.android.GAND.GloftN3PR;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.util.Set;

public final class SmsFlowController {

    /**
     * Not read by isDemoActive(), which checks smsModel.cheatMode and promoState instead.
     */
    public static boolean demoActive;

    public static boolean simReady;

    public static boolean profileReady;

    public static int lastSlotId;

    /** Delay in seconds before the demo unlock alarm fires (default: 43200 = 12 hours). */
    public static int demoIntervalSeconds;

    /** Alarm delay in seconds used when PREFERENCES_CHEAT_PROMO_TIME is set (default: 30). */
    public static int promoIntervalSeconds;

    public static int cachedSlotA;

    public static int cachedSlotB;

    /** When {@code true}, the next {@link #applyLanguage(String)} call reinitializes the profile. */
    private static boolean reinitProfileOnChange;

    public static int smsMode;

    public static int languageMode;

    public static int unlockMode;

    static {
        demoActive = false;
        simReady = false;
        profileReady = false;
        lastSlotId = -1;
        demoIntervalSeconds = 43200; // 12 hours
        promoIntervalSeconds = 30;
        cachedSlotA = -1;
        cachedSlotB = -1;
        reinitProfileOnChange = false;
        smsMode = 1;
        languageMode = 1;
        unlockMode = 0;
    }

    /**
     * Sets the game language and updates the SMS wrapper with reinitialization enabled.
     *
     * @param language The target language code
     */
    public static void setLanguage(String language) {
        setLanguageForSmsModule(language, true);
    }

    /**
     * Applies language normalization and configures the SMS wrapper.
     *
     * @param language The target language code
     */
    private static void applyLanguage(String language) {
        // One-shot flag: it is read and cleared here, so only the call right after
        // setLanguageForSmsModule can trigger a profile reinit.
        boolean reInitProfile = reinitProfileOnChange;
        reinitProfileOnChange = false;

        AppUtils.log(" setLanguageForWrapper = " + language
                + " SMSWrapperConfig.useNewLanguageDetectionRule true"
                + " reInitProfile " + reInitProfile);

        String normalized = language;

        // Map game language codes to wrapper codes, using the SIM country for PT and ES
        if (normalized.equalsIgnoreCase("SP")) {
            normalized = "es";
        } else if (normalized.equalsIgnoreCase("LATAM") || normalized.equalsIgnoreCase("ES_LATAM")) {
            normalized = "ec";
        } else if (normalized.equalsIgnoreCase("SC")) {
            normalized = "zh";
        } else if (normalized.equalsIgnoreCase("TC")) {
            normalized = "zt";
        } else if (normalized.equalsIgnoreCase("PT") && SmsModel.configHelper != null
                && SmsModel.configHelper.getOriginalLocale().getCountry().equalsIgnoreCase("BR")) {
            normalized = "br";
        } else if (normalized.equalsIgnoreCase("ES") && SmsModel.configHelper != null
                && !SmsModel.configHelper.getOriginalLocale().getCountry().equalsIgnoreCase("ES")) {
            normalized = "ec";
        }

        // Every code is lowercased, mapped or not, so "FR" is stored as "fr".
        SmsModel.languageCode = normalized.toLowerCase();

        // Update the SMS locale manager with the resolved language
        SmsLocaleManager.getInstance(Start.currentActivity);
        SmsLocaleManager.setLanguage(SmsModel.languageCode);

        AppUtils.log(" current wrapper language = " + SmsModel.languageCode);
        AppUtils.savePreference("PREFERENCES_GAME_LANGUAGE", SmsModel.languageCode);

        // If the profile was never initialized it is built on a background thread. Otherwise the
        // existing profile is reinitialized on the calling thread with forceReinitProfile forced to
        // true.
        if (reInitProfile) {
            if (!SmsModel.profileInited) {
                new Thread(new LanguageProfileTask()).start();
            } else {
                SmsModel.forceReinitProfile = true;
                AppUtils.log(" Reinitprofile in setLanguageForWrapper 1");
                Start.smsModel.reinitProfile();
            }
        }
    }

    /**
     * Checks if a given permission string is declared in the application manifest.
     *
     * @param permission The permission to check (e.g. "android.permission.SEND_SMS")
     * @return {@code true} if the permission is declared via {@code <uses-permission>}
     */
    public static boolean hasRequestedPermission(String permission) {
        try {
            PackageInfo pkgInfo = AppUtils.getContext().getPackageManager()
                    .getPackageInfo(AppUtils.getContext().getPackageName(),
                            PackageManager.GET_PERMISSIONS);
            if (pkgInfo.requestedPermissions != null) {
                for (String p : pkgInfo.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Manifest read failure - permission not available
        }
        return false;
    }

    /**
     * Starts the game share SMS flow, using the stored share list if one is present.
     *
     * @param shareType The sharing type identifier
     */
    public static void sendGameShareSms(int shareType) {
        // The literal string "null" counts as no list, the same as null or "".
        if (SmsModel.listGameShareAge == null
                || SmsModel.listGameShareAge.equalsIgnoreCase("")
                || SmsModel.listGameShareAge.equalsIgnoreCase("null")) {
            AndroidWrapper.sendSms(shareType, false);
        } else {
            AndroidWrapper.sendSmsWithList(shareType);
        }
    }

    /**
     * Persists the user's gender selection.
     *
     * @param gender The gender value
     */
    public static void saveUserGender(int gender) {
        AppUtils.savePreference("PREFERENCES_GLADS_USER_GENDER", gender);
        genderShared = true;
    }

    /** Set once the age, respectively the gender, was stored for sharing. */
    public static boolean ageShared, genderShared;

    /**
     * Stores the user's age for sharing when no share list is set.
     */
    public static void setShareAge(int age) {
        AndroidWrapper.setUserAge(age);
        ageShared = true;
    }

    /**
     * Returns the operator name for the specified SIM slot.
     * Prefers operatorInfo (index 4); for an India carrier falls back to the payment display price.
     *
     * @param simSlot SIM slot identifier
     * @return Operator name string, or empty string if unavailable
     */
    public static String getSimOperatorName(int simSlot) {
        // A non-null operatorInfo always wins, even if its entry is empty. The India carrier
        // fallback applies only when operatorInfo is null.
        if (SmsModel.getSimInfoForSlot(simSlot).operatorInfo != null) {
            return SmsModel.getSimInfoForSlot(simSlot).operatorInfo.getProperty(4, 0);
        }
        String result = "";
        if (SmsModel.getSimInfoForSlot(simSlot).getCarrierInfo() != null
                && SmsModel.getSimInfoForSlot(simSlot).getCarrierInfo().getProperty(2, 0).equalsIgnoreCase("India")) {
            result = PaytmPayment.displayPrice;
        }
        return result;
    }

    /**
     * Sets the language for the SMS module with optional profile reinitialization.
     *
     * @param language      The target language code
     * @param reinitProfile When {@code true}, reinitialize the profile after language change
     */
    public static void setLanguageForSmsModule(String language, boolean reinitProfile) {
        AppUtils.log(" setLanguageForSMSModule = " + language);

        // While retries are allowed on the first demo launch, the reinit request is ignored
        // whatever the argument is.
        if (Start.isFirstDemoLaunch && SmsModel.s_isRetryAllowed) {
            reinitProfileOnChange = false;
        } else {
            reinitProfileOnChange = reinitProfile;
        }
        applyLanguage(language);
    }

    /**
     * Cancels the demo unlock timer by removing its pending callback from the demo handler.
     */
    public static void stopDemoTimer() {
        AppUtils.log(" *************** stopDemoTimer **************");
        SmsModel.isPriceShown = false;
        // This only removes a pending post of demoTimer. A run already in progress is not
        // interrupted.
        Start.smsModel.demoHandler.removeCallbacks(Start.smsModel.demoTimer);
    }

    /**
     * Checks whether both the cheat mode and promo state flags are set.
     *
     * @return {@code true} if both flags are set
     */
    public static boolean isDemoActive() {
        if (Start.smsModel.cheatMode && Start.smsModel.promoState) {
            return true;
        }
        return false;
    }

    /**
     * Schedules the demo unlock alarm using AlarmManager.
     */
    public static void scheduleDemoAlarm() {
        AppUtils.getContext().getPackageName();
        Intent alarmIntent = new Intent(AppUtils.getContext(), DemoUnlockReceiver.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every call replaces
        // the previously set demo alarm instead of adding another.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                AppUtils.getContext(), 0, alarmIntent, flags);
        AlarmManager alarmManager = (AlarmManager) AppUtils.getContext()
                .getSystemService(Context.ALARM_SERVICE);

        // Reset interval based on current mode
        if (AppUtils.getPreferenceBoolean("PREFERENCES_CHEAT_PROMO_TIME", false)) {
            demoIntervalSeconds = promoIntervalSeconds;
        } else if (AppUtils.getPreferenceBoolean("PREFERENCES_CHECKING_SPECIFIC_TIME", false)) {
            demoIntervalSeconds = 1800; // 30 minutes
        }

        // The reference clock is saved only once. It is elapsedRealtime, which restarts from zero
        // after a reboot.
        if (!AppUtils.getPreferenceBoolean("PREFERENCES_FIRST_LAUNCH_TIME", false)) {
            AppUtils.savePreference("PREFERENCES_FIRST_LAUNCH_TIME", Boolean.TRUE);
            AppUtils.savePreference("PREFERENCES_LAST_SAVE_CLOCK_TIME",
                    SystemClock.elapsedRealtime());
        }

        // The product is an int, so 43200 s gives 43,200,000 ms. Intervals above about 2,147,483 s
        // would overflow before the widening to long.
        long triggerTime = SystemClock.elapsedRealtime() + (demoIntervalSeconds * 1000);
        // ELAPSED_REALTIME counts time spent in sleep but does not wake the device. On API 19+
        // set() may be delivered late.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerTime, pendingIntent);
    }

    /**
     * Initializes the game state: stores the device id in the SMS model,
     * initializes federation events while the game is locked, and sets up ads if enabled.
     */
    public static void initGameState() {
        Resources res = AppUtils.getContext().getResources();
        SmsModel.lastSmsText = SimDeviceInfo.getDeviceId();

        // Initialize federation events for the current game state
        if ((!SmsModel.ageGateRequired && !SmsModel.autoStartGame
                || SmsModel.ageGateRequired && SmsModel.appEnabled)
                && !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
            AnalyticsEvents.initFederationEvents();
        }

        // Initialize ads if enabled
        if (SmsModel.adsEnabled) {
            Start.pendingText = res.getString(R.string.ads_location);
            if (!SmsModel.autoStartGame) {
                RuntimeFlags.reset();
            }
        }
    }

    /**
     * Returns the share age, using the stored share list if present, otherwise the default.
     *
     * @return Share age value
     */
    public static int getShareAge() {
        // The share list is reloaded from preferences first, which also refreshes the field that
        // sendGameShareSms checks.
        SmsModel.listGameShareAge = AppUtils.getPreferenceString("PREFERENCES_LIST_GAME_SHARE_AGE");

        if (SmsModel.listGameShareAge == null
                || SmsModel.listGameShareAge.equalsIgnoreCase("")
                || SmsModel.listGameShareAge.equalsIgnoreCase("null")) {
            return AndroidWrapper.getShareAgeDefault(false);
        }
        return AndroidWrapper.getShareAgeList();
    }

    /**
     * Checks if the SEND_SMS runtime permission is granted.
     * Always returns {@code true} on API &le; 22 (permissions granted at install time).
     *
     * @return {@code true} if SMS permission is granted or pre-API-23
     */
    public static boolean hasSendSmsPermission() {
        // On API 23+ this needs Start.currentActivity to be non-null.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || Start.currentActivity.checkSelfPermission("android.permission.SEND_SMS")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if the READ_PHONE_STATE runtime permission is granted.
     * Always returns {@code true} on API &le; 22 (permissions granted at install time).
     *
     * @return {@code true} if phone state permission is granted or pre-API-23
     */
    public static boolean hasReadPhoneStatePermission() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || AppUtils.getContext().checkSelfPermission("android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the SMS permission in a background thread.
     */
    public static void requestSmsPermission() {
        new Thread(new SmsPermissionTask()).start();
    }

    /**
     * Records already granted permissions, then requests the SMS and phone state
     * permissions in a background thread.
     */
    public static void requestAllPermissions() {
        // Flags for permissions already held are set first, so PermissionCheckTask's check can
        // pass without a new grant.
        if (hasSendSmsPermission()) {
            AndroidWrapper.hasPermisionSMS = true;
        }
        if (hasReadPhoneStatePermission()) {
            AndroidWrapper.hasPermisionPhone = true;
        }
        new Thread(new PermissionCheckTask()).start();
    }

    /**
     * Checks whether any SIM slot's profile has one of its profile list init flags set.
     *
     * @return {@code true} if at least one profile has a flag set
     */
    public static boolean anyProfileInitialized() {
        boolean inited = false;

        if (Start.smsModel.simProfilesMap == null) {
            AppUtils.log("isParsingProfile(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
        } else {
            // Keys must be numeric slot ids; a non-numeric key makes parseInt throw
            // NumberFormatException.
            for (String slotKey : (Set<String>) Start.smsModel.simProfilesMap.keySet()) {
                int slotId = Integer.parseInt(slotKey);
                AppUtils.log("isParsingProfile slotID= " + slotId);
                boolean unlockState = Start.smsModel.getProfileForSlot(slotId).digpLoading;

                AppUtils.log(" DemoUnlock call isParsingProfile SMSModel.isinitProfileListForDIGP = "
                        + unlockState
                        + " SMSModel.isinitProfileListForTnB = "
                        + Start.smsModel.getProfileForSlot(slotId).tnbLoading);

                // The result is true if any slot has demoThreadStarted or isSmsPermitted. Once
                // true, later slots cannot reset it.
                if (!inited && !Start.smsModel.getProfileForSlot(slotId).digpLoading
                        && !Start.smsModel.getProfileForSlot(slotId).tnbLoading) {
                    inited = false;
                    continue;
                }
                inited = true;
            }
        }

        return inited;
    }

    public static void clearPendingState() {
    }

    /**
     * Spawns a background thread to re-initialize the SIM card profile.
     * Blocks the current thread until the profile is fully initialized.
     */
    public static void reInitSimcardProfile() {
        AppUtils.log(" reInitSimcardProfile ");
        Start.smsModel.profileInited = false;
        new Thread(new ProfileReinitTask()).start();

        // The calling thread blocks until ProfileReinitTask sets profileInited, polling every 100
        // ms after an initial 500 ms. There is no timeout. An interrupt ends the wait with the
        // profile possibly not ready.
        try {
            Thread.sleep(500L);
            while (!Start.smsModel.profileInited) {
                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting for profile reinit
        }
    }

}
