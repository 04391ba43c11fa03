/*
 * Hosts the launch screen of a demo game that can be unlocked through a paid SMS or a billing
 * request, and routes control between the SMS flow screens, the game activity and exit. onCreate
 * reads config resources and values into the static fields of SmsModel, then does one of four
 * things: hands off to a StartGame activity, shows an age gate, launches the demo game, or starts
 * the SMS screens. sendSms builds a padded bit string from profile and device fields, turns it
 * into Base32 text and starts the package's SMSSender activity with request code 666;
 * onActivityResult turns the outcome into a success, timed or failure screen. Almost all state is
 * static and shared with SmsModel, SmsFlowController, AppUtils and AndroidWrapper, so
 * currentActivity must be set in onCreate or onNewIntent before those helpers run, and onDestroy
 * clears it.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.ScreenSettings;
import com.solsatra.android.wrapper.SystemUiHelper;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import javax.microedition.midlet.BaseActivity;
import javax.microedition.midlet.MIDlet;

public class Start extends BaseActivity {

    /**
     * Set in onCreate and onNewIntent and cleared in onDestroy. Static helpers such as exitApp,
     * sendSms and onCreateDialog reach the activity through it, so they need a live instance
     * behind it.
     */
    public static Start currentActivity = null;
    /**
     * Created lazily, either in the age-gate branches of onCreate or just before
     * smsModel.onCreate. onDestroy nulls it unless the activity is coming back from the wrapper
     * screen or is being force-destroyed.
     */
    public static SmsModel smsModel;
    /**
     * Holds the launch intent's extras so that push data ("pn_data_bundle", "pn_title",
     * "pn_online", "discount_price") can be copied onto whichever activity intent onCreate starts
     * next.
     */
    private static Bundle launchExtras;
    static PurchaseRequest billingRequest;
    static SimDeviceInfo deviceInfo;
    /**
     * When true and SmsModel.cheatMode is also on, sendSms takes the profile ID and number from
     * the promo profile. The same combination changes the header bits, and with
     * usePrefilledRequestType it forces request type "3".
     */
    public static boolean smsPrefilled = false;
    /**
     * Built by appendSmsContent, which adds a trailing space after each piece. sendSms resets it
     * to "" before building. It becomes the SMS_TEXT extra and is also the body text shown in
     * dialog 6.
     */
    static String smsContent = "";
    public static String pendingText;

    //Watchdog SMS sent
    public static boolean receiverRegistered = false;
    /**
     * Registered for SMS_RECEIVED after a successful send while billing is enabled, and
     * unregistered in onDestroy. receiverRegistered records whether an unregister is still owed.
     */
    public static SMSReceiver smsReceiver = new SMSReceiver();
    /**
     * 30,000 ms. Used both as the fallback for SmsModel.smsWaitTime and as the delay before the
     * screen timer moves to the success layout after a send.
     */
    public static int retryDelayMs = 30 * 1000;

    /**
     * Mirrors the last value given to onWindowFocusChanged. onKeyDown and onResume copy it into
     * focusOnKeyUp.
     */
    static boolean hasWindowFocus = false;

    /**
     * Read by onKeyUp to ignore one Back release whose press began while the window had no focus
     * but which arrives once focus is back.
     */
    public static boolean focusOnKeyUp = false;

    /**
     * While set, a permission-screen result (request 60) without SMS permission switches to the
     * failed-send layout and clears this flag, so the failure is shown once.
     */
    public static boolean smsPermissionPending = false;

    public static boolean usePortrait = false;

    public static boolean paymentCompleted = false;
    public static boolean paymentCancelled = false;
    public static boolean paymentFailed = false;
    public static String paymentMessage = "";
    public static String paymentTitle = "";
    public static boolean paymentInProgress = false;
    public static String paymentUrl = "";
    public static String paymentResult = "";

    public static boolean useOpenBrowserPriority = false;

    /**
     * sendSms clears this just before it works out the request type.
     */
    public static boolean smsSendPending = false;
    /**
     * Set by startBillingRequest when a billing request is used in place of an SMS.
     */
    public static boolean billingStarted = false;
    /**
     * Stays true until a launch finds the game already unlocked. onCreate takes the demo-launch
     * branch only while it is still true.
     */
    public static boolean isFirstDemoLaunch = true;
    /**
     * Set as soon as any result for request 666 arrives, whatever that result is.
     */
    public static boolean smsAttempted = false;

    // Flags of the SMS flow; most are set from the config resources by SmsModel.onCreate.
    public static boolean checkNeededGame, usePiracy, simCheckEnabled, useDemoLatam, useSfrFlow, smsSendSkipped, isLandscape;
    public static boolean canRequestPermissions = true;
    public static String hepSupportedPackageName, hepSupportedGameName, hepSupportedModel, hepSupportedManufacture;

    // Starts the SMS sender activity of the game package
    static void sendSmsToServer(Start start, String serverNumber, String text) {
        // The sending layout is shown first so the user sees progress while the sender activity
        // runs.
        AppUtils.log("setLayout(R.layout.layout_sms_sending) 1");
        smsModel.setLayout(R.layout.layout_sms_sending);
        // The sender is addressed by an explicit component inside SmsModel.appPackageName, so that
        // package must declare an ".SMSSender" activity. Its result comes back to onActivityResult
        // under request code 666.
        ComponentName comp = new ComponentName(SmsModel.appPackageName, SmsModel.appPackageName + ".SMSSender");
        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.putExtra("SMS_SERVER_NUMBER", serverNumber);
        intent.putExtra("SMS_TEXT", text);
        start.startActivityForResult(intent, 666);
    }

    /**
     * Checks whether the stored unique code, after AppUtils.decodeString, appears anywhere inside
     * iCode. A null iCode, one shorter than the decoded code, or one without a match gives false.
     * Example: decoded code "4821" and iCode "CODE 4821" give index 5, so the result is true. If
     * decodeString returns null, the length call throws inside the try block and false is
     * returned.
     */
    static boolean validateUnlockCode(String iCode) {
        AppUtils.log("***** validateUnlockCode : randomCode: " + iCode);

        String message = AppUtils.decodeString(AppUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"));
        AppUtils.log("***** validateUnlockCode : unlocCodeString: " + message);

        boolean isValid = false;
        int getStartCodeIndex = -1;

        int i = 0;
        try {
            if (iCode != null && iCode.length() >= message.length()) {
                // The search always starts at 0, so the match may sit anywhere in iCode, including
                // after other text.
                getStartCodeIndex = iCode.indexOf(message, i); 
            }
            // indexOf returns -1 when there is no match, so only a found position counts. Once a
            // match is found, the upper bound always holds.
            if(getStartCodeIndex >= 0 && getStartCodeIndex < iCode.length()) {
                isValid = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return isValid;
        }

        AppUtils.log("***** validateUnlockCode : message: " + message);
        AppUtils.log("***** validateUnlockCode : isValid: " + isValid);
        AppUtils.log("***** validateUnlockCode : getStartCodeIndex: " + getStartCodeIndex);

        return isValid;
    }

    /**
     * Adds the piece followed by one space, so the finished content always ends in a space. A null
     * piece adds nothing, not even the space.
     */
    private static void appendSmsContent(String iContent, boolean iEncode) {
        if (iContent != null) {
            smsContent += iContent + " ";
        }
    }

    /**
     * Cancels notification id 23426 through the NotificationManager. It is called at the end of
     * onCreate's normal path and of onNewIntent, so that notification is gone whenever this screen
     * opens.
     */
    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(23426);
    }

/**
 * Looks up the raw resource "serialkey" in SmsModel.packageName and reads it in one call into a
 * buffer sized by available(). Any exception, including a missing resource whose id is 0, is
 * swallowed and null is returned. sendSms uses the text only when it is longer than one character;
 * startBillingRequest passes it on unchanged, null included.
 */
private static String readSerialKey() {
    int resId = AppUtils.getContext().getResources().getIdentifier("serialkey", "raw", SmsModel.packageName);
    String iKey = null;
    try {
        InputStream inputStream = AppUtils.getContext().getResources().openRawResource(resId);
        int size = inputStream.available();
        byte[] buffer = new byte[size];
        inputStream.read(buffer, 0, size);
        inputStream.close();
        iKey = new String(buffer);
    } catch (Exception e) {
    }
    return iKey;
}

/**
 * Maps the state of the current slot's profile manager to a code: sessionReady without a cache
 * gives "0", any state with cacheLoaded gives "2", and neither flag gives "1". Returns null when
 * there is no SmsModel or the slot has no manager. Example: sessionReady true and cacheLoaded true
 * gives "2".
 */
public static String getProfileType() {
		String type = "";

		if (smsModel == null || SmsModel.getSmsProfileManagerForCurrentSlot() == null) {
			return null;
		}
		AppUtils.log(" getProfileType SMSModel.s_loadProfilesSuccess "+SmsModel.getSmsProfileManagerForCurrentSlot().sessionReady+" isUseCacheProfile "+SmsModel.getSmsProfileManagerForCurrentSlot().cacheLoaded);
		if (SmsModel.getSmsProfileManagerForCurrentSlot().sessionReady) {
			if(!SmsModel.getSmsProfileManagerForCurrentSlot().cacheLoaded)
			type = "0"; //use regular ProfileType
			else type = "2";
		} else if (SmsModel.getSmsProfileManagerForCurrentSlot().cacheLoaded) {
			type = "2"; //use cache profile
		} else {
			type = "1"; //use default
		}
		return type;
}

// Falls back to "1" when the profile list is missing
public static String getProfileTypeOrDefault() {
	// A missing profile list gives "1" straight away. Otherwise the answer comes from
	// getProfileType, which can still return null when smsModel is null.
	String type = "";
	
	if (SmsModel.getSmsProfileManagerForCurrentSlot().getProfileList() == null) {
		type = "1";
	} else {
		type = getProfileType();
	}
	
	return type;
}

/**
 * Takes a View so it can serve as a click handler. It only switches the shared SmsModel to the
 * wallet chooser layout.
 */
public void StartPaymentWallet(View v) {
     smsModel.setLayout(R.layout.layout_sms_choose_wallet);
}   

    /**
     * Returns the enabled flag from the package's ApplicationInfo. A package that is not installed
     * gives false instead of an exception.
     */
    public final boolean isPackageEnabled(String packagename) {
        boolean enabled = false;
        PackageManager packageManager = getPackageManager();
        try {
            enabled = packageManager.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return enabled;
    }

    public void hidekeyboard(View v) {
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus. The resulting exception is
            // caught, so the call then does nothing.
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Ends the app unless a wallet payment screen is still pending before the game has started; in
     * that case it returns to the full game instead. Otherwise it tears down in order: notifies
     * GlotManager, clears the running flags, destroys SmsModel, and finishes the game activity,
     * any other activities, the MIDlet and this activity. It then deletes saved record stores when
     * the game is not a full one and finally starts ExitTask on a new thread.
     */
    public final void exitApp() {
        AppUtils.log("call Exit wrapper");
        boolean isSMSImpactOverride = SMS.inPurchaseFlow | RuntimeFlags.enabled | SmsFlowController.demoActive;
        // PaytmPayment.pendingLayoutId of -1 means no wallet layout is waiting, so the wallet
        // branch needs a real layout id and a game that has not started.
        if(SmsModel.walletEnabled && PaytmPayment.pendingLayoutId != -1 && !SmsModel.gameStarted) {
            SmsModel.comeBackFullGame();
        } else {
            GlotManager.onExit();
            SmsModel.fullGameRunning = false;
            if(smsModel != null) {
                SmsModel.exitRequested = true;
            }
            // Cleared so that a later result for request 274 does not take the demo-ended branch,
            // which wipes records and exits.
            AppUtils.savePreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.FALSE);
            if(smsModel != null) {
                SmsModel.onDestroy();
            }

            // finish game activity
            if (MIDlet.gameActivity != null) {
                MIDlet.gameActivity.finish();
            }

            // Other activities are finished only when the StartGame activity mode is on.
            if(SmsModel.useStartGameActivity) {
                Start.currentActivity.finishOthers();
            }

            if (MIDlet.current != null) {
                MIDlet.current.finish();
            }

            Start.currentActivity.finish();
            // Saved data is wiped when the game is neither launched with the IS_FULL extra nor
            // marked unlocked in preferences. Without a MIDlet, only the preference is checked.
            // Any failure while deleting is ignored so the exit still goes ahead.
            try {
                boolean tmp = SMS.isFullLaunch;
                if (MIDlet.current != null) {
                    boolean isFull = MIDlet.current.getIntent().hasExtra("IS_FULL") || AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED");
                    if (!isFull) {
                        javax.microedition.rms.RecordStore.deleteAllRecordStores();
                    }
                } else if (!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                    javax.microedition.rms.RecordStore.deleteAllRecordStores();
                }
            } catch(Exception e) {}
            (new Thread(new ExitTask(this))).start();
        }
    }

    /**
     * Builds and sends the unlock SMS. Without SMS permission it shows the sending layout, marks
     * the screen settings as coming from the SMS flow, asks for permission and returns; the
     * permission callbacks carry the flow on. It also returns quietly when there is no profile
     * manager. Profile fields 11, 12 and 0 supply the prefix text, the number the SMS goes to and
     * the profile ID. An empty profile ID shows the failed layout with an error title.
     */
    public final void sendSms() {
        boolean useReadPhoneStatePermission = SmsModel.useReadPhoneStatePermission;

        if (!SmsFlowController.hasSendSmsPermission()) {
            AppUtils.log("setLayout(R.layout.layout_sms_sending) 3");
            smsModel.setLayout(R.layout.layout_sms_sending);

            ScreenSettings.fromSmsFlow = true;

            SmsFlowController.requestSmsPermission();
            return;
        }

        if (smsModel == null || SmsModel.getSmsProfileManagerForCurrentSlot() == null) {
            return;
        }
        // The value read into countryCode is the one later sent as SMS_SERVER_NUMBER and saved as
        // PREFERENCES_SEVER_NUMBER.
        String strText = SmsModel.getProfileInfo(11);
        String countryCode = SmsModel.getProfileInfo(12);
        String language = AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE").toUpperCase();

        String profileID = SmsModel.getProfileInfo(0);
        AppUtils.log("sendSMS profileID "+profileID);

        // The country code is saved before any early return, so later screens such as dialog 8 can
        // read it.
        AppUtils.savePreference("PREFERENCES_COUNTRY_CODE", DemoUnlockReceiver.getCountryCode(AppUtils.getContext()));

        if (TextUtils.isEmpty(profileID)) {
            AppUtils.setErrorMessage(currentActivity.getString(R.string.PAYMENT_FAIL_TITILE));
            smsModel.setLayout(R.layout.layout_sms_sent_failed);
            return;
        }

        // With prefill and cheat mode both on, the promo profile's first entries of properties 0
        // and 12 replace the profile ID and the number.
        if (Start.smsPrefilled && SmsModel.cheatMode) {
            profileID = SmsModel.getSmsProfileManagerForCurrentSlot().promoProfile.getProperty(0, 0);
            countryCode = SmsModel.getSmsProfileManagerForCurrentSlot().promoProfile.getProperty(12, 0);
        }

        if (SmsFlags.overrideServerNumber != null) {
            // An override number replaces the profile's number only when
            // AppUtils.isValidPhoneNumber accepts it.
            if (AppUtils.isValidPhoneNumber(SmsFlags.overrideServerNumber)) {
                countryCode = SmsFlags.overrideServerNumber;
            }
        }

        // Reset so that nothing from an earlier send leaks into this message.
        Start.smsContent = "";
        // On the override path, smsContent gets only a fixed text built from the stored integer
        // code XOR 53412. No layout change or sender launch follows inside sendSms on this path.
        if (SmsFlags.overrideFlag) {
            String smsBody = "Your unlock code for your game is: " + (AppUtils.getPreferenceInt("PREFERENCES_UNIQUE_CODE", 0) ^ 53412) + ". Thanks for buying!";
            appendSmsContent(smsBody, false);
        } else {

            String messageSmsGen;

            // The message starts with an 8-character bit header. It is "10000001" in cheat mode
            // without prefill and "10000000" in every other case.
            if (SmsModel.cheatMode && !Start.smsPrefilled) {
                messageSmsGen = "100000"+"01";
            } else {
                messageSmsGen = "100000"+"00";
            }
            
            // Each AppUtils.encodeField call appends a field whose first argument is a
            // six-character bit string. The game code is encoded under "000000" when it has 4
            // characters and under "100011" when it has 5; any other length adds no field.
            String GameCode = SmsModel.getIgpCode();
            if (GameCode.length() == 4)//4 ky tu
            {
                messageSmsGen += AppUtils.encodeField("000000", GameCode);
            } else if (GameCode.length() == 5)//5 ky tu
            {
                messageSmsGen += AppUtils.encodeField("100011", GameCode);
            }
            AppUtils.log("ENCRYPTION_GAMECODE =  " + GameCode);

            String ramdomCode = AppUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE");
            AppUtils.log(" randomCode "+ramdomCode);
            // The field order is fixed: game code, unique code, platform ID, profile ID, device
            // ID, language, request type, then the optional fields.
            messageSmsGen += AppUtils.encodeField("011011", ramdomCode);

            messageSmsGen += AppUtils.encodeField("100000", SmsModel.getPlatformId());

            messageSmsGen += AppUtils.encodeField("000011", profileID);

            AppUtils.log(" ENCRYPTION_PROFILEID "+profileID);
            
            String IMEI = new SimDeviceInfo().deviceId;
            // Because && binds tighter than ||, this reads as (IMEI non-empty and SDK below M) or
            // hdidfvUpdate == 0. Example: SDK 30 with hdidfvUpdate 1 skips to the else branch and
            // sends the HDIDFV. SDK 21 with an IMEI and hdidfvUpdate 1 sends the IMEI.
            if (IMEI != null && !IMEI.equalsIgnoreCase("") && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
            || SmsModel.hdidfvUpdate == 0) {
                // Inside the branch, the IMEI is used unless hdidfvUpdate is 2. An empty IMEI with
                // hdidfvUpdate 0 and phone permission granted matches neither inner case, so no
                // device field is added.
                if (IMEI != null && !IMEI.equalsIgnoreCase("") && SmsModel.hdidfvUpdate != 2) {
                    // The bit string passed in front of the IMEI comes from
                    // AppUtils.getImeiTypeCode, so it depends on the IMEI value.
                    messageSmsGen += AppUtils.encodeField(AppUtils.getImeiTypeCode(IMEI), IMEI);

                    AppUtils.log(" ENCRYPTION_IMEI "+IMEI);
                } else if (SmsModel.hdidfvUpdate == 2 || !com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone)
                {
                    messageSmsGen += AppUtils.encodeField("011001", com.solsatra.android.wrapper.AndroidWrapper.getHdidfv(currentActivity));

                    AppUtils.log(" ENCRYPTION_HDIDFV "+com.solsatra.android.wrapper.AndroidWrapper.getHdidfv(currentActivity));
                }
            } else {
                messageSmsGen += AppUtils.encodeField("011001", com.solsatra.android.wrapper.AndroidWrapper.getHdidfv(currentActivity));
            }

            // The language is SmsModel.languageCode when it is non-blank, otherwise the language
            // of the original locale. The code "ec" is sent as "le".
            String lang = SmsModel.languageCode != null && !SmsModel.languageCode.equalsIgnoreCase("")
            ? SmsModel.languageCode : SmsLocaleManager.getOriginalLocale().getLanguage();
            if (lang.equalsIgnoreCase("ec")) {
                lang = "le";
            }

            messageSmsGen += AppUtils.encodeField("000100", lang);
            
            AppUtils.log(" ENCRYPTION_LANGUAGE "+lang);

            Start.smsSendPending = false;
            // The request type comes from profile field 13. When that is blank, profile field 1
            // decides it: text containing "retail" in any case gives "2", anything else (null
            // included) gives "0". Example: field 1 "Retail_EU" gives "2".
            String s_Req_Type = SmsModel.getProfileInfo(13);
            if (smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null) {
                if(SmsModel.getSmsProfileManagerForCurrentSlot().isBlankOrNull(s_Req_Type)) {
                    s_Req_Type = SmsModel.getProfileInfo(1);
                    if(s_Req_Type != null && s_Req_Type.toLowerCase().indexOf("retail") != -1) {
                        s_Req_Type = "2";
                    } else {
                        s_Req_Type = "0";
                    }
                    AppUtils.log("!!!SMSProfile's type is invalid!!! Forcing type to: " + s_Req_Type);
                }
            }

            // Prefill with usePrefilledRequestType set overrides every earlier choice with "3".
            if (SmsModel.usePrefilledRequestType && Start.smsPrefilled) {
                s_Req_Type = "3";
            }

            AppUtils.log(" ENCRYPTION_REQUESTTYPE "+s_Req_Type);
            messageSmsGen += AppUtils.encodeField("000101", s_Req_Type);
            
            String downloadCode = readSerialKey();
            // The serial key field is added only for text longer than one character, so a missing
            // or one-character resource leaves it out.
            if (downloadCode != null && downloadCode.length() > 1) {
                messageSmsGen += AppUtils.encodeField("000111", downloadCode);
            }

            messageSmsGen += AppUtils.encodeField("010110", getProfileType());
        
            if (AppUtils.extraInfo != null && AppUtils.extraInfo.length() > 0) {
                messageSmsGen += AppUtils.encodeField("011000", AppUtils.extraInfo);
            }

            // The promo-state bit, "1" or "0", is added only in cheat mode without prefill, the
            // same case that sets the last header bit to 1.
            if (SmsModel.cheatMode && !Start.smsPrefilled) {
                messageSmsGen += AppUtils.encodeField("011100", SmsModel.promoState ? "1" : "0");
            }

            AppUtils.log("1 binaryData length= "+messageSmsGen.length() + ":" + messageSmsGen);
            // Zeros are appended until the length is a multiple of 8, so AppUtils.binaryToBytes
            // receives whole bytes. Example: 61 bits get three zeros and become 64 bits, that is 8
            // bytes.
            while(messageSmsGen.length() % 8 != 0) {
                messageSmsGen += "0";
            }
            AppUtils.log("2 binaryData length= "+messageSmsGen.length() + ":" + messageSmsGen);

            // The key string and the bit bytes both go through android.support.v4.app.c.a. Its
            // two-argument result is Base32-encoded, and that text is the payload added to the
            // SMS.
            byte[] keyBytes = android.support.v4.app.c.a("YOUR_SMS_ENCRYPTION_KEY_HEX");
            byte[] binAsHexString = AppUtils.binaryToBytes(messageSmsGen);
            byte[] SMSGenByteArr = android.support.v4.app.c.a(binAsHexString, keyBytes);
            Base32Encoder encoder = new Base32Encoder();
            String messageSmsBase32 = ""+ new String(encoder.encode(SMSGenByteArr));

            // The content is laid out as the profile's prefix text (when present), then a fixed
            // marker word, then the Base32 payload, each followed by a space.
            if (strText != null && !strText.equalsIgnoreCase("")) {
                appendSmsContent(strText, false);// AddText before SMSContent
            }
            appendSmsContent("SolsatraOrder", false);
            appendSmsContent(messageSmsBase32, false);

            if(SmsFlags.overrideServerNumber != null) {
                // When an override number is set, everything built above is replaced by the
                // decoded stored unique code.
                Start.smsContent = AppUtils.decodeString(AppUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"));
            }

            AppUtils.log("3 m_strSMSContent= "+Start.smsContent);
            if(countryCode != null) {
                countryCode.trim();
            }

            // Saved so that dialog 6 can put the number in place of "#YYY" in its title.
            AppUtils.savePreference("PREFERENCES_SEVER_NUMBER", countryCode);

            String strTNBType =  SmsModel.getProfileInfo(15);
            // When profile field 15 is "45", confirmation dialog 6 is shown instead of sending at
            // once. Its send button listener then handles the choice.
            if (strTNBType != null && strTNBType.equals("" + 45)) {
                currentActivity.showDialog(6);
            } else {
                AppUtils.log("setLayout(R.layout.layout_sms_sending) 2");
                smsModel.setLayout(R.layout.layout_sms_sending);
                // This is the same launch as sendSmsToServer. The request code 666 routes the
                // result to the matching case in onActivityResult.
                ComponentName comp = new ComponentName(SmsModel.appPackageName, SmsModel.appPackageName + ".SMSSender");
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.putExtra("SMS_SERVER_NUMBER", countryCode);
                intent.putExtra("SMS_TEXT", Start.smsContent);
                startActivityForResult(intent, 666);
            }
            return;
        }
    }
 
    /** No SMS goes out on this route (smsSendSkipped): the flow goes back as the Back key would. */
    final void continueAfterSms() {
        smsModel.handleBackKey();
    }

    public final void restartApp() {

        // The PendingIntent repeats this activity's current intent. FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        // The alarm fires 100 ms later on the wall clock (RTC), after the process has exited with
        // status 2, and so starts the activity again in a new process.
        System.exit(2);
        return;
    }

    long lastTimestamp = 0;
    boolean pendingFlag = false;
    long timeoutMs = 25000; // 25s
    ProgressDialog progressDialog = null;

    /**
     * Shows the sending layout, then reads into final locals the billing URL (profile field 19),
     * the game code, the profile ID (field 0), the stored unique code, PROMO or STANDARD pricing,
     * the profile type and the serial key. BillingRequestTask gets them on the UI thread, so later
     * changes to the shared state do not change a request already made.
     */
    public final void startBillingRequest() {
        smsModel.setLayout(R.layout.layout_sms_sending);
        Start.billingStarted = true;

        final String billingUrl = SmsModel.getProfileInfo(19);
        final String igpCode = SmsModel.getIgpCode();
        final String profID = SmsModel.getProfileInfo(0);
        final String security_code = AppUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE");
        // PROMO is chosen from SmsModel.promoState, the same flag that sendSms encodes as its
        // promo bit.
        final String price_mode = SmsModel.promoState ? "PROMO" : "STANDARD";
        final String offline_profile = getProfileType();
        final String downloadCode = readSerialKey();

        AppUtils.log(" billingUrl "+billingUrl);
        AppUtils.log(" igpCode "+igpCode);
        AppUtils.log(" profID "+profID);
        AppUtils.log(" security_code "+security_code);
        AppUtils.log(" price_mode "+price_mode);
        AppUtils.log(" offline_profile "+offline_profile);
        AppUtils.log(" downloadCode "+downloadCode);
        
        currentActivity.runOnUiThread(new BillingRequestTask(this, billingUrl, igpCode, profID, security_code, price_mode, offline_profile, downloadCode));
    }

    /**
     * Lets callers on background threads have DismissProgressRunnable run on the UI thread.
     */
    public final void postToUiThread() {
        this.runOnUiThread(new DismissProgressRunnable(this));
    }

    /**
     * Handles four request codes: 60 for the permission screen, 274 for return from the demo game,
     * 666 for the SMS sender and 777 for the app settings screen. configHelper is rebuilt first
     * because the locale calls below need it. super.onActivityResult is called for every code,
     * handled or not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent bdl) {
        AppUtils.log("StartSMSDemo: ***** onActivityResult()  requestCode " + requestCode + " resultCode " + resultCode);

        if (SmsModel.configHelper == null) {
            SmsModel.configHelper = SmsLocaleManager.getInstance(currentActivity);
        }

        switch (requestCode) {
            case 60: {
                // The SMS module language is applied again before any layout change, so failure
                // screens appear in the selected language.
                if(smsPermissionPending || PaytmPayment.isIndiaFlow) {
                    String langCode = SmsModel.languageCode;
                    SmsFlowController.setLanguageForSmsModule(langCode,false);
                }
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        AppUtils.log("Permission RESULT_OK");

                        // The permission request has ended, which lets another one start.
                        AndroidWrapper.isRequestingPermission = false;
                        // With SMS permission granted nothing more happens here. Without it, the
                        // failed layout is shown once and the pending flag is cleared.
                        if(Start.smsPermissionPending) {
                            if(com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS) {
                                boolean useReadPhoneStatePermission = SmsModel.useReadPhoneStatePermission;
                            } else {
                                smsModel.setLayout(R.layout.layout_sms_sent_failed); //sorry can't send sms
                                Start.smsPermissionPending = false;
                            }
                        }

                        // The India flow needs both SMS and phone permission. Missing either one
                        // shows the India failure layout and leaves that flow.
                        if(PaytmPayment.isIndiaFlow) {
                            if(!com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS || !com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone) {
                                smsModel.setLayout(R.layout.layout_sms_sent_failed_india);
                                PaytmPayment.isIndiaFlow = false;
                            }
                        }

                        break;
                    }
                    case Activity.RESULT_FIRST_USER: {
                        AppUtils.log("Permission RESULT_FIRST_USER");

                        try {
                            // On RESULT_FIRST_USER the app settings page opens with request 777,
                            // whose result clears isRequestingPermission again. The same
                            // permission checks as for RESULT_OK then follow.
                            Intent intentDetail = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intentDetail.setData(Uri.parse("package:" + getPackageName()));
                            intentDetail.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivityForResult(intentDetail, 777);
                        } catch (Exception ex) {
                            AppUtils.log("error when open setting app screen:");
                        }
                        if(Start.smsPermissionPending) {
                            if(com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS) {
                                boolean useReadPhoneStatePermission = SmsModel.useReadPhoneStatePermission;
                            } else {
                                smsModel.setLayout(R.layout.layout_sms_sent_failed); //sorry can't send sms
                                Start.smsPermissionPending = false;
                            }
                        }

                        if(PaytmPayment.isIndiaFlow) {
                            if(!com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS || !com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone) {
                                smsModel.setLayout(R.layout.layout_sms_sent_failed_india);
                                PaytmPayment.isIndiaFlow = false;
                            }
                        }

                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        AppUtils.log("Permission RESULT_CANCELED");

                        try {
                            // On cancel, the settings page is started in a new task before this
                            // activity finishes and the process exits with status 0.
                            Intent intentDetail = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intentDetail.setData(Uri.parse("package:" + getPackageName()));
                            intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentDetail);
                        } catch (Exception ex) {
                            AppUtils.log("error when open setting app screen:");
                        }
                        finish();
                        System.exit(0);
                        break;
                    }
                    // Result -2 closes the activity and the process at once.
                    case -2: {
                        AppUtils.log("set flag = 2, click force close game");
                        finish();
                        System.exit(0);
                        break;
                    }
                }
                break;
            }
            case 274: {
                // Both purchase flags are cleared whatever the result, since the demo game has
                // returned.
                SMS.inPurchaseFlow = false;
                RuntimeFlags.enabled = false;
                AppUtils.log("DEMO_ENDED_ID: "+AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false));
                // Only a demo marked as ended is handled. Result 111 gives one attempt back; any
                // other result wipes progress on a locked game and exits.
                if (AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) { //Demo ended
                    if (resultCode != 111) {
                        if (!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                            try {
                                if (com.solsatra.android.wrapper.AndroidWrapper.getContext() == null) {
                                    com.solsatra.android.wrapper.AndroidWrapper.setContext(currentActivity);
                                }
                                // Records are kept when the wrapper screen is in use and this
                                // return comes from it.
                                if(!SmsModel.useWrapperScreen || (SmsModel.useWrapperScreen && !SmsModel.isComeBackFromWrapperScreen)) {
                                    javax.microedition.rms.RecordStore.deleteAllRecordStores();
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Cleared before exiting so the next launch does not treat the demo as
                        // ended again.
                        AppUtils.savePreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.FALSE); //Set app demo end as false
                        if (smsModel != null) {
                            SmsModel.onDestroy();
                        }
                        finish();
                        System.exit(0);
                        break;
                    } else {
                        AppUtils.savePreference("PREFERENCES_DEMO_STARTED", Boolean.FALSE); //Set app is not running demo
                        // Attempts are stored encoded. A value outside -1..200 is taken to be
                        // encoded and is decoded; a value inside that range is used as it stands.
                        // A count of 0 or more is then raised by one and saved encoded again, so
                        // -1 stays unchanged. Example: a decoded 2 is saved as encodeInt(3).
                        int attemptRemaning = AppUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", SmsModel.defaultDemoAttempts);
                        AppUtils.log("SMSModel: ***** attemptRemaning: " + attemptRemaning);
                        if (attemptRemaning < -1 || attemptRemaning > 200) {
                            attemptRemaning = AppUtils.decodeInt(attemptRemaning);
                            AppUtils.log("SMSModel: ***** attemptRemaning: " + attemptRemaning);
                        }
                        if(attemptRemaning >= 0) {
                            attemptRemaning++;
                            AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", AppUtils.encodeInt(attemptRemaning)); //Increase demo attempt remaining
                        }
                    }
                }
                break;
            }
            case 666: {
                Start.smsAttempted = true;

                // Only RESULT_FIRST_USER (1) from the sender counts as sent, and the override flag
                // forces success.
                Boolean isSMSSentSUCCESS = (resultCode == Activity.RESULT_FIRST_USER);

                if(SmsFlags.overrideFlag){
                    isSMSSentSUCCESS = true;
                }

                // The sent flag is written only while it is still false, so once a send succeeds
                // it stays true.
                if(!AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
                    AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", isSMSSentSUCCESS);
                }

                AppUtils.log("s_SMSModel.smsSent: "+isSMSSentSUCCESS);

                if(isSMSSentSUCCESS) {
                    boolean inPurchaseFlow = SMS.inPurchaseFlow;
                    AppUtils.savePreference("PREFERENCES_BILL_TYPE", SmsModel.getProfileInfo(7));

                    // With billing on, the user waits for the reply. smsWaitTime defaults to
                    // retryDelayMs when it is -1, and the screen timer moves to the success layout
                    // after retryDelayMs.
                    if(SmsModel.billingEnabled) {
                        if(SmsModel.smsWaitTime == -1) {
                            SmsModel.smsWaitTime = Start.retryDelayMs;
                            AppUtils.log("setLayout(R.layout.layout_sms_sending) 5");
                            if(smsModel != null) {
                                smsModel.setLayout(R.layout.layout_sms_sending);
                            }
                        }
                        // The receiver is registered only on SDK 34 and above, and only then is
                        // receiverRegistered set. Below 34 no registration happens on this path.
                        if (!Start.receiverRegistered) {
                            Start.smsReceiver = new SMSReceiver();
                            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                            if (android.os.Build.VERSION.SDK_INT >= 34) {
                                // RECEIVER_EXPORTED must be given explicitly for
                                // context-registered receivers on Android 14. The BROADCAST_SMS
                                // permission argument limits senders to apps holding that
                                // permission.
                                registerReceiver(Start.smsReceiver, intentFilter, Manifest.permission.BROADCAST_SMS, null, Context.RECEIVER_EXPORTED);
                                Start.receiverRegistered = true;
                            }
                        }

                        if(smsModel != null) {
                            smsModel.startScreenTimer(R.layout.layout_sms_sent_sucess, retryDelayMs, 0L);
                        }
                        break;
                    }
                    // Without billing, the success layout is shown at once.
                    if (smsModel != null) {
                        smsModel.setLayout(R.layout.layout_sms_sent_sucess);
                    }
                    break;
                }
                // Result code 3 shows the game-not-available layout. Every other code falls
                // through to the failed-send layout.
                if (resultCode == 3) {
                    if(smsModel != null) {
                        smsModel.setLayout(R.layout.layout_sms_game_not_available);
                    }
                    break;
                }
                if (smsModel != null) {
                    smsModel.setLayout(R.layout.layout_sms_sent_failed);
                }
                break;
            }

            case 777:
                // The return from the settings page opened under request 777 ends the permission
                // request.
                AppUtils.log("Permission DETAILS_SETTINGS");
                AndroidWrapper.isRequestingPermission = false;
                break;
        }
        super.onActivityResult(requestCode, resultCode, bdl);
    }

    /**
     * The stored language is applied again before any relayout, because the configuration change
     * may have reset the locale. The current layout is rebuilt unless keepLayoutOnRotate is set,
     * and forceRelayout overrides that setting.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        AppUtils.log("********** StartSMSDemo: onConfigurationChanged ********** " + newConfig.locale.getLanguage());
        super.onConfigurationChanged(newConfig);

        String localeName = SmsModel.languageCode;
        if(localeName != null && !localeName.equalsIgnoreCase("")) {
            SmsLocaleManager.setLanguage(localeName);
        }

        if (smsModel != null) {
            SmsModel model = smsModel;
            AppUtils.log("SMSModel: ***** onConfigurationChanged ***** s_iCurrentLayoutId " + SmsModel.currentLayout);
            if (!SmsFlags.keepLayoutOnRotate || SmsModel.forceRelayout) {
                SmsLocaleManager.reapplySelectedLocale();
                model.setLayout(SmsModel.currentLayout);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, so the window is full screen before any
        // content is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if(getResources().getBoolean(R.integer.is_debug_mode)) {
            AppUtils.debugMode = true;
        }
        AppUtils.log("********** StartSMSDemo: onCreate() ********** + Date" + DateFormat.getDateTimeInstance().format(new Date()) + " SDK_int = " + Build.VERSION.SDK_INT);
        super.onCreate(savedInstanceState);
        // There are three outcomes. With StartGame mode on, unless arriving from the SMS flow,
        // this activity hands off and closes. If a game already runs with a live wallet after the
        // demo has ended, it force-closes. Otherwise the full setup below runs.
        if(SmsModel.useStartGameActivity && !ScreenSettings.fromSmsFlow) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + ".StartGame");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Push data reaches the StartGame activity only when "pn_data_bundle" is present, and
            // then START_FROM_PUSH is also set.
            launchExtras = getIntent().getExtras();
            if (launchExtras != null) {
                Bundle myData = getIntent().getExtras().getBundle("pn_data_bundle");
                if (myData != null) {
                    intent.putExtra("pn_data_bundle", myData);
                    intent.putExtra("START_FROM_PUSH", true);

                    if(launchExtras.getString("pn_title") != null) {
                        intent.putExtra("pn_title", launchExtras.getString("pn_title"));
                    }
                    intent.putExtra("pn_online", launchExtras.getString("pn_online"));
                    intent.putExtra("discount_price", launchExtras.getBoolean("discount_price"));
                }
            }
            // The hand-off closes this activity right away. The direct onDestroy call releases the
            // static state at once.
            startActivity(intent);
            finish();
            onDestroy();
        } else if(AppUtils.getGameActivity() != null && SmsModel.useLiveWallet && SmsModel.isDemoEnded && SmsModel.demoEndTime > 0) {
            //Force close because demo is ended and live SMS wallet
            boolean temp = SMS.walletClosed;

            int bills = SMS.billCount;
            // forceDestroy makes onDestroy skip the SmsModel teardown and the receiver unregister,
            // so the running game keeps that state.
            forceDestroy = true;
            finish();
        } else {

        // Set first because nearly every helper below reaches the activity through
        // currentActivity.
        Start.currentActivity = this;

        // When start game from push, AppUtils current Context = null
        SmsModel.configHelper = null;
        // The wrapper context is replaced when it is missing or is not an Activity, for example
        // after a start from a push notification.
        if(com.solsatra.android.wrapper.AndroidWrapper.getContext() == null) {
            com.solsatra.android.wrapper.AndroidWrapper.setContext(this);
        } else if (!(com.solsatra.android.wrapper.AndroidWrapper.getContext() instanceof Activity)) {
            AppUtils.log(" Reset Context for game when it's context is not instace of android.app.Activity ");
            com.solsatra.android.wrapper.AndroidWrapper.setContext(this); // Reset Context for game when it's context is not instace of android.app.Activity
        }

        AppUtils.setContext(this);

        if (Start.currentActivity.getResources().getBoolean(R.integer.jad_content_move_to_res_raw_content_txt)) {
            javax.microedition.midlet.MIDlet.jadInRawContent = true;
        }

        // Order matters: the network listener, AppUtils and AndroidWrapper are set up before
        // configHelper and the resources are read.
        AppUtils.registerNetworkListener(); // Check and register network listener
        AppUtils.initialize();
        com.solsatra.android.wrapper.AndroidWrapper.initialize();

        if (SmsModel.configHelper == null) {
            SmsModel.configHelper = SmsLocaleManager.getInstance(currentActivity);
        }

        Resources res = com.solsatra.android.wrapper.AndroidWrapper.getContext().getResources();

        AppUtils.log("1 start : ***** s_iDemoAttempts: " + SmsModel.defaultDemoAttempts);

        if (SmsModel.demoHandler == null) {
            SmsModel.demoHandler = new Handler();
        }

        // The SMSDemoTrials config value overrides the default attempt count. Integer.parseInt
        // throws on text that is not a number.
        String daStr = AppUtils.getConfigValue("SMSDemoTrials");
        if(daStr != null && daStr.length() > 0) {
            SmsModel.defaultDemoAttempts = Integer.parseInt(daStr);
        }

        AppUtils.log("2 start : ***** s_iDemoAttempts: " + SmsModel.defaultDemoAttempts);


        boolean remove_trial_time = currentActivity.getResources().getBoolean(R.integer.is_unlimit_trial_time);
        SmsModel.s_isRetryAllowed = currentActivity.getResources().getBoolean(R.bool.use_samsung_tnb_custom_flow);
        // An attempt count of -1 ends the app unless the unlimited-trial resource is set.
        if (SmsModel.defaultDemoAttempts == -1) {
            if(!remove_trial_time) {
                currentActivity.exitApp();
            }
        }

        // From here on defaultDemoAttempts holds the encoded form, and readers decode it, as the
        // first-launch check does.
        SmsModel.defaultDemoAttempts = AppUtils.encodeInt(SmsModel.defaultDemoAttempts);

        AppUtils.log("3 start : ***** s_iDemoAttempts: " + SmsModel.defaultDemoAttempts);

        SmsModel.disableDemoTime = currentActivity.getResources().getBoolean(R.bool.use_disable_demo_time_and_trials);
        SmsModel.hdidfvUpdate = currentActivity.getResources().getInteger(R.integer.hdidfv_update);
        SmsModel.ageGateRequired = AppUtils.getContext().getResources().getBoolean(R.integer.isFullGame);
        ScreenSettings.hdidfvUpdate = SmsModel.hdidfvUpdate;
        SmsFlowController.initGameState();
        // When demo time is enabled, SMSDemoTime gives the duration in milliseconds. A value
        // outside 10,000–500,000 ends the app. Example: "120000" passes and is stored through
        // AppUtils.encodeLong.
        if (!SmsModel.disableDemoTime) {
            String dtStr = AppUtils.getConfigValue("SMSDemoTime");
            if(dtStr != null && dtStr.length() > 0) {
                SmsModel.demoDurationMs = Integer.parseInt(dtStr);
            }

            if (SmsModel.demoDurationMs > 500000 || SmsModel.demoDurationMs < 10000) {
                currentActivity.exitApp();
            }

            SmsModel.demoDurationMs = AppUtils.encodeLong(SmsModel.demoDurationMs);
        }

        SmsModel.ageCheckEnabled = currentActivity.getResources().getBoolean(R.bool.use_age_gate);
        SmsModel.useShowGateThirdLaunch = currentActivity.getResources().getBoolean(R.bool.use_show_gate_third_launch);
        SmsModel.cameraSpacingLeft = currentActivity.getResources().getInteger(R.integer.camera_spacing_left);
        SmsModel.cameraSpacingTop = currentActivity.getResources().getInteger(R.integer.camera_spacing_top);

        SmsModel.appPackageName = res.getString(R.string.config_game_package);
        SmsModel.wrapperActivity = res.getString(R.string.config_wrapper_activity);
        SmsModel.appActivityName = res.getString(R.string.config_game_activity);
        SmsModel.walletEnabled = res.getBoolean(R.integer.use_wallet_payment);

        SmsModel.indiaFlowDualSim = res.getBoolean(R.bool.india_flow_dual_sim);

        SmsModel.cheatMode = res.getBoolean(R.integer.use_tnb_promo);

        SmsModel.useIgpPhd = res.getBoolean(R.integer.use_igp_PHD);

        // UseTnBPromoPrice overrides the resource value of cheatMode: "1" turns it on, any other
        // value turns it off, and a missing value keeps the resource setting.
        String tnbStr = AppUtils.getConfigValue("UseTnBPromoPrice");//invoke override flag (short code)
        AppUtils.log("UseTnBPromoPrice= "+tnbStr);
        if(tnbStr != null) {
            if (tnbStr.equalsIgnoreCase("1")) {
                SmsModel.cheatMode = true;
            } else {
                SmsModel.cheatMode = false;
            }
        }

        String iso = AppUtils.getConfigValue("CheatSMSCountryISO");//invoke override flag (short code)

        AppUtils.log("CheatSMSCountryISO= "+iso);
        // CheatSMSCountryISO is split on commas into countryIdList. A null or empty value keeps
        // the earlier list.
        if (iso != null && (iso == null || iso.length() >0)) {
            SmsModel.countryIdList = iso.split(",");
        }

        AppUtils.log("1 Start: ***** isFirstDemoLaunch: " + Start.isFirstDemoLaunch);

        // When the dual-SIM resource is off, a dual-SIM device turns cheat mode off and the
        // dual-SIM flow on, while a single-SIM device loses wallet payment.
        if(!SmsModel.indiaFlowDualSim) {
            if(AppUtils.hasDualSim()) {
            SmsModel.cheatMode = false;
            SmsModel.indiaFlowDualSim = true;
            } else {
                SmsModel.walletEnabled = false;
            }
        }

        // The age-gate and demo-launch logic runs only when s_isRetryAllowed, read from a boolean
        // resource, is true. Otherwise onCreate goes straight to the common setup further down.
        if(SmsModel.s_isRetryAllowed) {
            SmsModel.checkAgeRestriction();
            
            // The age gate applies only to a locked game with age checking on, and only until the
            // age event has been sent once.
            if(!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && SmsModel.ageCheckEnabled) {
                boolean reset_age = SMS.inPurchaseFlow & SMS.walletClosed;

                if(!AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
                // A negative share age means no age is known yet, so the age gate may show. 0
                // leads to the reset-age confirmation. A positive value is tracked once as an
                // analytics event.
                int isAgoValue = SmsFlowController.getShareAge();
                
                if(isAgoValue < 0) {
                    if(smsModel == null) {
                        smsModel = new SmsModel();
                        // The launch counter rises only while the static counter is 0, so it grows
                        // at most once per process.
                        if(SmsModel.demoUnlockLaunchCounter == 0) {
                            int demou_launch_couter = AppUtils.getPreferenceInt("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", 0);
                            demou_launch_couter++;
                            SmsModel.demoUnlockLaunchCounter = demou_launch_couter;
                            AppUtils.savePreference("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", demou_launch_couter);
                            AppUtils.log("DemoUnlock_launch_couter "+demou_launch_couter);
                        }
                    }
                    // Any left camera spacing forces landscape, so the inset background matches
                    // the screen.
                    if(SmsModel.cameraSpacingLeft != 0) {
                        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // The inset background is built once and kept in SmsModel.backgroundDrawable
                    // for later screens.
                    if(SmsModel.backgroundDrawable == null) {
                        Drawable drawable = currentActivity.getResources().getDrawable(R.drawable.background_sms);
                        if(SmsModel.cameraSpacingLeft == 0 && SmsModel.cameraSpacingTop == 0) {
                            SmsModel.backgroundDrawable = new InsetDrawable(drawable, 0, 0, 0, 0);
                        } else {
                            SmsModel.backgroundDrawable = new InsetDrawable(drawable, SmsModel.cameraSpacingLeft, SmsModel.cameraSpacingTop, SmsModel.cameraSpacingRight, SmsModel.cameraSpacingBottom);
                        }
                        currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
                    }
                    // With useShowGateThirdLaunch set, the gate waits until the counter passes 2.
                    // Example: counter 3 shows the gate. The early return also skips
                    // smsModel.onCreate.
                    if(!SmsModel.useShowGateThirdLaunch || SmsModel.demoUnlockLaunchCounter > 2) {
                        if(SmsModel.ageCheckEnabled) {
                            (smsModel).setLayout(R.layout.layout_age_gate);
                            return;
                        }
                    }
                } else {//user set AgeGate
                    if(isAgoValue == 0) {//If child--->SMS get shared ageGate
                        if(smsModel == null) {
                            smsModel = new SmsModel();
                            if(SmsModel.demoUnlockLaunchCounter == 0) {
                                int demou_launch_couter = AppUtils.getPreferenceInt("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", 0);
                                demou_launch_couter++;
                                SmsModel.demoUnlockLaunchCounter = demou_launch_couter;
                                AppUtils.savePreference("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", demou_launch_couter);
                                AppUtils.log("DemoUnlock_launch_couter "+demou_launch_couter);
                            }
                        }
                        if(SmsModel.cameraSpacingLeft != 0) {
                            currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        if(SmsModel.backgroundDrawable == null) {
                            Drawable drawable = currentActivity.getResources().getDrawable(R.drawable.background_sms);
                            if(SmsModel.cameraSpacingLeft == 0 && SmsModel.cameraSpacingTop == 0) {
                                SmsModel.backgroundDrawable = new InsetDrawable(drawable, 0, 0, 0, 0);
                            } else {
                                SmsModel.backgroundDrawable = new InsetDrawable(drawable, SmsModel.cameraSpacingLeft, SmsModel.cameraSpacingTop, SmsModel.cameraSpacingRight, SmsModel.cameraSpacingBottom);
                            }
                            currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
                        }
                        (Start.smsModel).setLayout(R.layout.layout_confirm_resetage);
                        return;
                    } else {
                        // The preference is set before the event is tracked, so the age event goes
                        // out once.
                        if(!AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
                            AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
                            AnalyticsEvents.trackEvent(isAgoValue, com.solsatra.android.wrapper.AndroidWrapper.getUserGender());
                        }
                    }
                }
                }
            }

            // Played time starts from zero for each launch that reaches this point.
            SmsModel.demoPlayedTime = 0;

            if(!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                if(Start.isFirstDemoLaunch) { //first launch
                    ScreenSettings.fromSmsFlow = true;
                    // Marks the demo as ended in advance, so the result for request 274 takes the
                    // demo-ended path unless exitApp clears the flag first.
                    AppUtils.savePreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.TRUE); //Set app demo end
                    AppUtils.savePreference("PREFERENCES_DEMO_STARTED", Boolean.FALSE); //Set app is not running demo
                    int attemptRemaning = AppUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", SmsModel.defaultDemoAttempts);
                    AppUtils.log("1 Start: ***** attemptRemaning: "+AppUtils.decodeInt(attemptRemaning));
                    // The demo starts only when the decoded attempt count is above 0 or demo time
                    // is disabled. Otherwise control falls through to the SMS screens.
                    if (AppUtils.decodeInt(attemptRemaning) > 0 || SmsModel.disableDemoTime) {
                            AppUtils.log(new StringBuilder("1 Start: ***** SMSUtils.getGameInstance()==null ?= ").append(AppUtils.getGameActivity() == null).toString());    
                            // A game activity that already exists is returned to instead of
                            // starting a second one.
                            if(AppUtils.getGameActivity() != null){
                                SmsModel.comeBackFullGame();
                            } else {
                                if(SmsModel.cheatMode) {
                                    String promoTime = AppUtils.getConfigValue("PromoTime");
                                    AppUtils.log(" Cheat Promo Time =  "+promoTime);
                                    // PromoTime sets the promo period, and 60 times that value is
                                    // saved as the full-price period. Example: "5" stores 300.
                                    // While promo state is off,
                                    // SmsFlowController.scheduleDemoAlarm is called.
                                    if(promoTime != null && !promoTime.equalsIgnoreCase("")) {
                                        SmsModel.promoPeriod = Integer.parseInt(promoTime);
                                        AppUtils.savePreference("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", SmsModel.promoPeriod * 60L);
                                        AppUtils.savePreference("PREFERENCES_CHEAT_PROMO_TIME", Boolean.TRUE);
                                    }
                                    SmsModel.promoState = AppUtils.getPreferenceBoolean("PREFERENCES_PROMO_STATE", false);
                                    AppUtils.log(" isPromoState = "+ SmsModel.promoState);
                                    if (!SmsModel.promoState) SmsFlowController.scheduleDemoAlarm();
                                }

                                Intent i = new Intent();
                                // The IS_DEMO extra and MIDlet.isDemo both mark this game start as
                                // a demo. The target class is the configured game activity name.
                                i.putExtra("IS_DEMO", "demo");
                                MIDlet.isDemo = true;

                                i.setClassName(Start.currentActivity.getPackageName(), SmsModel.appActivityName);

                                launchExtras = getIntent().getExtras();
                                if (launchExtras != null) {
                                    Bundle myData = getIntent().getExtras().getBundle("pn_data_bundle");
                                    if (myData != null) {
                                        i.putExtra("pn_data_bundle", myData);
                                        i.putExtra("START_FROM_PUSH", true);
                                    
                                        if (launchExtras.getString("pn_title") != null) {
                                            i.putExtra("pn_title", launchExtras.getString("pn_title"));
                                        }
                                        
                                        i.putExtra("pn_online", launchExtras.getString("pn_online"));
                                        i.putExtra("discount_price", launchExtras.getBoolean("discount_price"));
                                    }
                                }

                                // Cleared so that no stale layout is restored when this screen
                                // shows again.
                                SmsModel.currentLayout = -1;
                                startActivity(i);
                            }
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // FinishRunnable is posted to the main looper, not run inline, so it
                            // runs only after onCreate has returned.
                            mainHandler.post(new FinishRunnable(this));
                    
                        return;
                    }
                }
            } else {
                Start.isFirstDemoLaunch = false; //Full launch
            }
        }

        // In StartGame mode the game always starts as a demo.
        if (SmsModel.useStartGameActivity) {
            javax.microedition.midlet.MIDlet.isDemo = true;
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        javax.microedition.midlet.MIDlet.aIy = true;

        boolean isPausedWhenMinimize = currentActivity.getResources().getBoolean(R.integer.use_pausedemo_when_minimize);
        Start.useOpenBrowserPriority = currentActivity.getResources().getBoolean(R.integer.is_use_open_broweser_priority);

        Start.usePortrait = currentActivity.getResources().getBoolean(R.bool.use_portrait);

        SmsModel.autoStartGame = AppUtils.getContext().getResources().getBoolean(R.bool.use_game_ui_tnb);
        SmsModel.useAskSmsPermissionAtLaunch = false;

        // The SMS, language and unlock modes worked out by SmsFlowController are copied into
        // AndroidWrapper for the wrapper code.
        AndroidWrapper.smsMode = SmsFlowController.smsMode;
        AndroidWrapper.languageMode = SmsFlowController.languageMode;
        AndroidWrapper.STATUS_REQUIRE_HAVE_STORAGE = SmsFlowController.unlockMode;
        AppUtils.log("com.solsatra.android.wrapper.Utils.STATUS_REQUIRE_HAVE_STORAGE = " + AndroidWrapper.STATUS_REQUIRE_HAVE_STORAGE);

        AppUtils.log("Start: ***** SMSModel.use_ask_sms_permission_at_launch = " + SmsModel.useAskSmsPermissionAtLaunch);
        AppUtils.log("Start: ***** SMSModel.is_request_permissionSMS_at_launch = " + SmsModel.isRequestPermissionSmsAtLaunch);

        AppUtils.log("Start: ***** SMSModel.use_read_phone_state_permission_to_send_sms = " + SmsModel.useReadPhoneStatePermission);

        // Permission mode 0 is used below SDK 33 and 1 from SDK 33 on.
        AndroidWrapper.smsPermissionMode = android.os.Build.VERSION.SDK_INT < 33 ? 0 : 1;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean useAskingPermission = SmsModel.useAskSmsPermissionAtLaunch;
        }

        // SmsModel is created here only when the age-gate branches did not create it. Its onCreate
        // must run before SmsModelStartThread starts.
        if (smsModel == null) {
            smsModel = new SmsModel();
        }
        smsModel.onCreate();
        
        currentActivity.runOnUiThread(new SmsModelStartThread(this));

        cancelNotification();
      }
    }

    /**
     * Set only by the force-close branch of onCreate. onDestroy reads it and then resets it.
     */
    private static boolean forceDestroy = false;

    /**
     * Builds the dialog for each ID: 0 exit confirm, 1 SMS failed, 2–4 send confirmations with
     * different listeners, 5 no permission, 6 the SMS confirm screen, 7 waiting, 8 blocked access,
     * 9 network error. Any other ID gives null. The wrapper localization is restored first, so the
     * strings use the wrapper's language.
     */
    @Override
    protected Dialog onCreateDialog(int iDialogID) {
        Dialog dialog = null;
        if(SmsModel.configHelper != null) {
            SmsLocaleManager.restoreWrapperLocalization();
        }
        switch (iDialogID) {
        case 0: {
            
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_confirm_exit);
                dialog.setOnKeyListener(new BackKeyListener(this));
                // Cancel is disabled, so Back reaches BackKeyListener instead of closing the
                // dialog.
                dialog.setCancelable(false);
                dialog.setOnCancelListener(new CancelFlagListener(this));
                Button btnYes = (Button) dialog.findViewById(R.id.button_yes);
                btnYes.setOnClickListener(new ResetClickListener(this));
                
                Button btnNo = (Button) dialog.findViewById(R.id.button_no);
                
                btnNo.setOnClickListener(new DismissAndResetClickListener(this, dialog));
        }
            break;
        case 1: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(R.string.MAINTEXT_SMS_FAILED).setNegativeButton(R.string.COMMAND_OK, null).create();
        }
            break;
        case 2: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder
                    .setTitle(R.string.MENUITEM_SEND_SMS)
                    .setMessage(R.string.MAINTEXT_CONFIRMATION_SMS)
                    .setPositiveButton(R.string.COMMAND_YES, new DeclineClickListener(this))
                    .setNegativeButton(R.string.COMMAND_NO, new SmsFailedGuardListener(this)).create();
        }
            break;
        case 3: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder
                    .setTitle(R.string.MENUITEM_SEND_SMS)
                    .setMessage(R.string.MAINTEXT_SMS_CONFIRM_INFO)
                    .setPositiveButton(R.string.COMMAND_YES, new ConfirmClickListener(this))
                    .setNegativeButton(R.string.COMMAND_NO, new SmsFailedClickListener(this)).create();
        }
            break;
        case 4: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder
                    .setTitle(R.string.MENUITEM_SEND_SMS)
                    .setMessage(R.string.MAINTEXT_CONFIRMATION_SMS)
                    .setPositiveButton(R.string.COMMAND_YES, new RejectClickListener(this))
                    .setNegativeButton(R.string.COMMAND_NO, new SmsFailedNullCheckListener(this)).create();
        }
            break;
        case 5: {
            dialog = SmsModel.createNoPermissionDialog();
        }
            break;
        case 6: {
            dialog = new Dialog(currentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_sms_confirm_tunisia);

            final Button task_later = (Button) dialog.findViewById(R.id.button_later);
            Button task_send = (Button) dialog.findViewById(R.id.button_send);

            final TextView txtBuyScreen = (TextView) dialog.findViewById(R.id.txt_buy_screen);

            final TextView txtA = (TextView) dialog.findViewById(R.id.txt_title_confirm);

            TextView txtB = (TextView) dialog.findViewById(R.id.text_content_sms);

            final RadioButton radDynamicPrice = (RadioButton) dialog.findViewById(R.id.rad_silent);
            final RadioButton radPriceA = (RadioButton) dialog.findViewById(R.id.rad_prefilled);
            final RadioButton radPriceB = (RadioButton) dialog.findViewById(R.id.rad_manual);

            // The number saved by sendSms replaces "#YYY", and the body shows smsContent, so
            // sendSms must run before this dialog is shown.
            String tunisia_type = AppUtils.getPreferenceString("PREFERENCES_SEVER_NUMBER");
            String textA = txtA.getText().toString();
            textA = textA.replace("#YYY", tunisia_type);
            txtA.setText(textA);
            txtB.setText(smsContent);

            // textA is reused for the buy text, which is parsed as HTML before display.
            textA = smsModel.buildBuyText();
            
            Spanned spannedTxtA = Html.fromHtml(textA);
            
            
            txtBuyScreen.setText(spannedTxtA);
            task_later.setOnClickListener(new DismissDialogClickListener(dialog));
            // The send button gets the three radio buttons, the number and the dialog, so the
            // choice is read only when it is pressed.
            task_send.setOnClickListener(new SmsChoiceClickListener(radDynamicPrice, tunisia_type, dialog, radPriceA, radPriceB));
            dialog.setOnShowListener(new ShowWrapperListener());

            // Returns at once, since nothing after the switch is needed for this dialog.
            return dialog;

        }
        case 7: {
            dialog = SmsModel.createWaitingDialog();
            }
            break;
        case 8: {
                String country_code = DemoUnlockReceiver.getCountryCode(AppUtils.getContext());
                String mess=null;
                // UK, IT, DE and GB get the newer blocked-access text; every other country gets
                // the older one.
                if(country_code.equalsIgnoreCase("UK") || country_code.equalsIgnoreCase("IT") || country_code.equalsIgnoreCase("DE") || country_code.equalsIgnoreCase("GB")) {
                    mess = currentActivity.getString(R.string.MAINTEXT_BLOCK_ACCESS_GAME_NEW);
                }else {
                    mess = currentActivity.getString(R.string.MAINTEXT_BLOCK_ACCESS_GAME);
                }
                // The message is wrapped in white font HTML, and the listener adjusts the negative
                // button color once the dialog is shown.
                dialog = new AlertDialog.Builder(this)
                    .setMessage(
                        Html.fromHtml("<font color='#ffffff'>"+mess+"</font>"))
                    .setNegativeButton(R.string.COMMAND_OK, null).create();
                ((AlertDialog) dialog).setOnShowListener(new NegativeButtonColorListener(this, (AlertDialog) dialog));
            }
            break;
        case 9: {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.ERROR_NETWORK_TITLE)
                    .setMessage(R.string.ERROR_NETWORK_CONTENT)
                    .setNeutralButton(R.string.COMMAND_OK, new CancelDialogClickListener(this)).create();
        }
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * Unless forceDestroy is set, SmsModel is destroyed and the network listener removed when not
     * coming back from the wrapper screen; the SMS receiver is unregistered under the same
     * condition. The wrapper-return flag is then reset. forceDestroy is always cleared, and the
     * confirm dialog is dismissed so it does not outlive the activity window.
     */
    @Override
    public void onDestroy() {
        AppUtils.log("********** StartSMSDemo: onDestroy()**********");
        AppUtils.log("isforceDestroy = " + forceDestroy);
        AppUtils.log("isComeBackFromWrapperScreen = " + SmsModel.isComeBackFromWrapperScreen);
        AppUtils.log("isRegisterSMSReceiver = " + Start.receiverRegistered);
        AppUtils.log(new StringBuilder("(s_SMSModel != null) = ").append(Start.smsModel != null).toString());
        
        super.onDestroy();
        if (!forceDestroy) {
            if (!SmsModel.isComeBackFromWrapperScreen) {
                if (Start.smsModel != null) {
                    SmsModel.onDestroy();
                    Start.smsModel = null;
                }
                AppUtils.removeNetworkListener(); // remove listener

            }
          
            if(Start.receiverRegistered && !SmsModel.isComeBackFromWrapperScreen) {
                unregisterReceiver(Start.smsReceiver);
                Start.receiverRegistered = false;
            }

            // Reset so the next destroy performs the full teardown again.
            SmsModel.isComeBackFromWrapperScreen = false;
        }

        forceDestroy = false;
        if(SmsModel.confirmDialog != null) {
            SmsModel.confirmDialog.dismiss();
            SmsModel.confirmDialog = null; 
        }
        Start.currentActivity = null;
    }

    /**
     * Records whether the window had focus when the key went down, for onKeyUp to compare.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppUtils.log("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);

        focusOnKeyUp = hasWindowFocus;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The return value says whether the key release was consumed. Without a window nothing is
     * consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isBusy = false;
        AppUtils.log("***** onKeyUp(), keyCode: " + keyCode + ", event: " + event);
        if (getWindow() == null) {
            return isBusy;
        }

        // A Back press that began while the window lacked focus but ends while it has focus is
        // ignored once, and the flag is set so the next release is handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && !focusOnKeyUp && hasWindowFocus) {
            focusOnKeyUp = true;
            return isBusy;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN: {
            // Only the first release counts. Back goes to SmsModel.handleBackKey, the D-pad keys
            // are only logged, a missing activity consumes the key, and a missing SmsModel opens
            // the exit confirm dialog 0.
            if (event.getRepeatCount() == 0) {
                if (smsModel != null) {
                    if (currentActivity != null) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            isBusy = smsModel.handleBackKey();
                        } else {
                            AppUtils.log(" keyCode = " + keyCode);
                        }
                    } else {
                        isBusy = true;
                    }
                } else {
                    currentActivity.showDialog(0);
                }
            }
        }
            break;
        case KeyEvent.KEYCODE_SEARCH: {
            // Search is always consumed.
            isBusy = true;
        }
            break;
        }
        return isBusy;
    }

    /**
     * setIntent makes getIntent return this new intent, and currentActivity and the AppUtils
     * context are reset to this instance. Unless a custom background is set, the background is
     * rebuilt with right and bottom insets of 0. An unlocked game then shows the unlocked layout,
     * the silent one when billing is on, unless that screen is skipped or age checking is on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AppUtils.log("********** StartSMSDemo: onNewIntent()**********");
        super.onNewIntent(intent);
        setIntent(intent);
        Start.currentActivity = this;

        AppUtils.setContext(this);

        if (smsModel != null) {
            SmsModel model = smsModel;
            AppUtils.log(" ************************** SMSModel onNewIntent  ************************** ");
            String localeName = SmsModel.languageCode;
            if(localeName != null && !localeName.equalsIgnoreCase("")) {
                SmsLocaleManager.setLanguage(localeName);
            }
            currentActivity.getIntent().getBooleanExtra("UNLOCK_GAME", false);
            boolean unlocked = AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED", false);
            if (!model.hasCustomBackground) {
                Drawable drawable = AppUtils.getContext().getResources().getDrawable(R.drawable.background_sms);
                if(SmsModel.cameraSpacingLeft == 0 && SmsModel.cameraSpacingTop == 0) {
                    SmsModel.backgroundDrawable = new InsetDrawable(drawable, 0, 0, 0, 0);
                } else {
                    SmsModel.backgroundDrawable = new InsetDrawable(drawable, SmsModel.cameraSpacingLeft, SmsModel.cameraSpacingTop, 0, 0);
                }
                currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
            }
            if (unlocked) {
                if (!SmsModel.skipUnlockedScreen && !SmsModel.ageCheckEnabled) {
                    if (SmsModel.billingEnabled) {
                        model.setLayout(R.layout.layout_unlocked_silent);
                    } else {
                        model.setLayout(R.layout.layout_unlocked);
                    }
                }
            }
            // The unlock state is refreshed before the game-started check. While no game runs,
            // exitOnNewIntent returns to the full game, and billingEnabled is reloaded from
            // SmsFlags.
            SmsModel.refreshUnlockState();
            if (!SmsModel.gameStarted) {
                if (SMS.exitOnNewIntent) {
                    SmsModel.comeBackFullGame();
                }
                SmsModel.billingEnabled = SmsFlags.billingEnabled;
            }
        }
         cancelNotification();
    }

    /**
     * Saves the text typed on the code-entry and age screens so it survives the pause. The screen
     * timer is cancelled while paused.
     */
    @Override
    protected void onPause() {
        AppUtils.log("********** StartSMSDemo: onPause()**********");
        super.onPause();

        GlotManager.onPause();

        if (smsModel != null) {
            AppUtils.log(" ************************** SMSModel onPause  ************************** ");
            SmsModel.isPaused = true;
            if (SmsModel.currentLayout == R.layout.layout_input_code) {
                EditText inputCodeText = (EditText) currentActivity.findViewById(R.id.editText_input_code);
                if (inputCodeText != null) {
                    SmsModel.enteredCode = inputCodeText.getText().toString();
                }
            }
            if (SmsModel.currentLayout == R.layout.layout_age_gate) {
                EditText ageText = (EditText) currentActivity.findViewById(R.id.editText_Age);
                if (ageText != null) {
                    SmsModel.ageText = ageText.getText().toString();
                }
            }
            SmsModel.cancelScreenTimer(false);
        }
    }

    /**
     * The dialog passed in is dropped from the activity's cache by removeDialog, and a new one
     * built by onCreateDialog is handed to the superclass.
     */
    @Override
    protected void onPrepareDialog(int iDialogID, Dialog dialog) {
        // Used to re-create the dialog when invoking AlertDialog.show()
        // because of thread-safe reason
        removeDialog(iDialogID);
        super.onPrepareDialog(iDialogID, onCreateDialog(iDialogID));
    }

    /**
     * The first loop only logs. The second updates the AndroidWrapper permission flags and sends a
     * denial event per permission. A denied SEND_SMS or READ_PHONE_STATE returns at once, so later
     * entries and the final check are skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.log("******************** onRequestPermissionsResult ***************");
        for (int i=0; i<permissions.length; i++) {
            String per_name = permissions[i];
            int code = grantResults[i];
            AppUtils.log("Permission: " + per_name + " is " + ((code == PackageManager.PERMISSION_GRANTED) ? "ALLOWED" : "DENIED"));
        }
        for (int i=0; i<permissions.length; i++) {
            String per_name = permissions[i];
            int code = grantResults[i];
            if(per_name.equals(Manifest.permission.SEND_SMS)) {
                if(code != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.log(" Dont have PERMISSION_SMS to send sms");
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS = false;
                    com.solsatra.android.wrapper.AndroidWrapper.sendPermissionEvent("game_permission_denied", !com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS, per_name);

                    return;
                } else {
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS = true;
                    // From SDK 26 on, a granted SEND_SMS leads to a request for READ_SMS and
                    // RECEIVE_SMS with code 0. That result comes back into this method.
                    if (android.os.Build.VERSION.SDK_INT > 25) {
                        String permission[] = new String[] { Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
                        requestPermissions(permission, 0);
                    }
                    com.solsatra.android.wrapper.AndroidWrapper.sendPermissionEvent("game_permission_denied", !com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS, per_name);
                }
            } else if (per_name.equals(Manifest.permission.READ_SMS)) {
                if (code == PackageManager.PERMISSION_GRANTED) {
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReadSMS = true;
                } else {
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReadSMS = false;
                }
            } else if (per_name.equals(Manifest.permission.RECEIVE_SMS)) {
                if (code == PackageManager.PERMISSION_GRANTED) {
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReceiveSMS = true;
                } else {
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReceiveSMS = false;
                }
            } else if (per_name.equals(Manifest.permission.READ_PHONE_STATE)) {
                if (code != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.log(" Dont have PERMISSION_PHONE to send sms");
                    // Phone denied on slot 4 returns to the full game when exitOnPhoneDenied is
                    // set and refreshes the SIM info otherwise. On any other slot the SIM info is
                    // refreshed only when exitOnPhoneDenied is off.
                    if(SmsFlowController.lastSlotId == 4) {
                        if(SmsModel.exitOnPhoneDenied) {
                            SmsModel.comeBackFullGame();
                        } else {
                            smsModel.updateSim(SmsModel.getSimInfo());
                        }
                    } else if(!SmsModel.exitOnPhoneDenied) {
                        smsModel.updateSim(SmsModel.getSimInfo());
                    }
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone = false;
                    com.solsatra.android.wrapper.AndroidWrapper.sendPermissionEvent("game_permission_denied", !com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone, per_name);
                    return;
                } else {
                    com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone = true;
                    com.solsatra.android.wrapper.AndroidWrapper.sendPermissionEvent("game_permission_denied", !com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone, per_name);
                }
            } else if (per_name.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (code == PackageManager.PERMISSION_GRANTED) {
                    AndroidWrapper.hasPermisionNotification = true;
                } else {
                    AndroidWrapper.hasPermisionNotification = false;
                }
            } 
        }
        AppUtils.log("Have Utils.hasPermisionSMS = " + com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS);
        AppUtils.log("Have Utils.hasPermisionPhone = " + com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone);
        AppUtils.log("Have Utils.hasPermisionReadSMS = " + com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReadSMS);
        AppUtils.log("Have Utils.hasPermisionReceiveSMS = " + com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReceiveSMS);

        // Only when SMS, phone, read-SMS and receive-SMS are all granted does the loading progress
        // appear and StartupWaiter start on a new thread.
        if (com.solsatra.android.wrapper.AndroidWrapper.hasPermisionSMS && com.solsatra.android.wrapper.AndroidWrapper.hasPermisionPhone && com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReadSMS && com.solsatra.android.wrapper.AndroidWrapper.hasPermisionReceiveSMS) {
            AppUtils.log("Have permission SMS");
            AppUtils.log("Have permission Phone");

            Start start = currentActivity;
            String loadingTxt = start.getString(R.string.MAINTEXT_LOADING);
            start.runOnUiThread(new ShowProgressRunnable(start, loadingTxt));
            new Thread(new StartupWaiter(this)).start();
        }

    }

    /**
     * The focus seen at the last key press is reset to the current focus, so a stale value does
     * not swallow the next Back release.
     */
    @Override
    public void onResume() {
        AppUtils.log("********** StartSMSDemo: onResume()**********");
        super.onResume();
        focusOnKeyUp = hasWindowFocus;
        if (smsModel != null) {
             smsModel.onResume();
        }
        SystemUiHelper.hideSystemUi(currentActivity);
        
    }

    /**
     * SmsModel.onStart runs only when a model exists.
     */
    @Override
    protected void onStart() {
        AppUtils.log("********** StartSMSDemo: onStart() **********");
        super.onStart();
        if (smsModel != null) {
             SmsModel.onStart();
        }

    }

    @Override
    protected void onStop() {
        AppUtils.log("********** StartSMSDemo: onStop()**********");
        super.onStop();
    }

    /**
     * Acts only on the first gain of focus since resume, while not paused. A failed-send screen
     * gets its background rebuilt and the language is applied again. Sending, logo, operator and
     * loading screens that are refreshing restart the screen timer from the layout saved in
     * preferences. Every other layout except main menu, demo ended and wallet chooser is rebuilt.
     * System UI is hidden after every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;
        AppUtils.log("********** Start: onWindowFocusChanged()********** " + "hasFocus : " + hasFocus);

        if (smsModel != null) {
            SmsModel.hasFocus = hasFocus;

            AppUtils.log("SMSModel: ***** onWindowFocusChanged ***** s_iCurrentLayoutId " + SmsModel.currentLayout + " hasFocus " + hasFocus + " hasFocusOnResume " + SmsModel.hasFocusOnResume + " s_bPaused " + SmsModel.isPaused);

            if (hasFocus == true && SmsModel.hasFocusOnResume == false && SmsModel.isPaused == false) {
                    if(SmsModel.currentLayout == R.layout.layout_sms_sent_failed) {
                        Drawable drawable = AppUtils.getContext().getResources().getDrawable(R.drawable.background_sms);
                        if(SmsModel.cameraSpacingLeft == 0 && SmsModel.cameraSpacingTop == 0) {
                            SmsModel.backgroundDrawable = new InsetDrawable(drawable, 0, 0, 0, 0);
                        } else {
                            SmsModel.backgroundDrawable = new InsetDrawable(drawable, SmsModel.cameraSpacingLeft, SmsModel.cameraSpacingTop, 0, 0);
                        }
                        currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
                    }

                    AppUtils.log("useSilentSmsBilling = " + SmsModel.billingEnabled);

                    // Recording the focus here stops later focus changes from repeating this block
                    // until hasFocusOnResume is cleared again.
                    SmsModel.hasFocusOnResume = SmsModel.hasFocus;
                    
                    String localeName = SmsModel.languageCode;
                    if(localeName != null && !localeName.equalsIgnoreCase("")) {
                        SmsLocaleManager.setLanguage(localeName);
                    }
                    if (SmsModel.currentLayout == R.layout.layout_sms_sending || SmsModel.currentLayout == R.layout.layout_gameloftlogo || SmsModel.currentLayout == R.layout.layout_operator || SmsModel.currentLayout == R.layout.layout_loading) {
                        if (SmsModel.isRefreshing) {
                            Resources res = AppUtils.getContext().getResources();

                            // Logo resource IDs are looked up again by name before the timer
                            // restarts, so the timed screens can show them.
                            SmsModel.operatorLogoId = res.getIdentifier("operator_logo", "drawable", SmsModel.packageName);
                            SmsModel.solsatraLogoId = res.getIdentifier("solsatra_logo", "drawable", SmsModel.packageName);
                            AppUtils.log("resumeScreenTimer : curLayotutScreenTimer " + SmsModel.refreshInterval + " s_iCurrentLayoutId: " + SmsModel.currentLayout + " nextLayotutScreenTimer: " + SmsModel.refreshCount);

                            SmsModel.currentLayout = AppUtils.getPreferenceInt("PREFERENCES_CURRENT_LAYOUT", 0);
                            // The timer resumes with the saved next layout and interval, and a
                            // starting offset of 0.
                            smsModel.startScreenTimer(SmsModel.refreshCount, SmsModel.refreshInterval, 0L);
                            
                        }
                    }  else {
                        if (SmsModel.currentLayout != R.layout.layout_main_menu && SmsModel.currentLayout != R.layout.layout_demo_ended && SmsModel.currentLayout != R.layout.layout_sms_choose_wallet) {
                            smsModel.setLayout(SmsModel.currentLayout);
                        }
                    }
            }
        }
        SystemUiHelper.hideSystemUi(currentActivity);
    }
}
