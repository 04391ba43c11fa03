package com.solsatra.android.GAND.GloftN3PR;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public final class SmsModel {

    public static boolean demoActive, autoStartGame, dialogShowing, backButtonOverride, changeSimDisabled;
    static int lastResult = -1;

    public static boolean inputLocked;
    public static int currentSimSlot;
    public static boolean billingEnabled;
    private static String blockedCountries = null;
    public static Dialog confirmDialog;

    public static boolean cheatMode;
    public static HashMap simProfilesMap;
    public static SmsLocaleManager configHelper = null;
    public static String languageCode, appPackageName;
    public static boolean isAutoSubmit = false;


    private View.OnClickListener buttonClickListener2;

    // The flag holds a list of MNCs between '<' and '>', separated by '|'
    private static boolean isCarrierListed(final String spcFlag) {
        boolean matched = false;

        // An empty flag or an unknown SIM MNC never matches. For example, flag "<01|02>" with MNC
        // "02" gives true, and with MNC "03" gives false.
        if (spcFlag == null || spcFlag.length() <= 0 || getSimInfo(currentSimSlot).mnc == null || getSimInfo(currentSimSlot).mnc.length() <= 0) {
            return matched;
        }

        int begin = spcFlag.indexOf("<");
        int end = spcFlag.indexOf(">");
        String strMNC = (spcFlag.substring(begin + 1, end));
        String[] listMNC = strMNC.split("\\|");

        for (int i = 0; i < listMNC.length; i++) {
            if (listMNC[i].equalsIgnoreCase(getSimInfo(currentSimSlot).mnc)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    private static boolean isCarrierMatch(final String mcc) {
        return matchesCarrier(mcc, getSimInfo(currentSimSlot).mcc, getSimInfo(currentSimSlot).mnc);
    }

    /**
     * Empty pieces are kept. For example, "a~~b" gives {"a", "", "b"}, "a~" gives {"a", ""}, and
     * null input gives null.
     */
    private static String[] splitTildeList(String str) {
        String[] sa = null;

        if (str != null) {
            String string = new String(str);
            int i;
            Vector v = new Vector();
            do {
                i = string.indexOf('~');
                if (i == -1) {
                    v.addElement(string);
                } else {
                    v.addElement(string.substring(0, i));
                    string = string.substring(i + 1, string.length());
                }
            } while (i != -1);

            sa = new String[v.size()];
            v.copyInto(sa);
        }
        return sa;
    }

    private static String getLegalText(String text) {
        if (Start.smsModel == null || Start.smsModel.getSmsProfileManagerForCurrentSlot() == null) {
            return "";
        }

        String carrierProfileMNC = "";
        String carrierProfileLanguage = "";
        String language = SmsModel.languageCode;
        if (TextUtils.isEmpty(language)) {
            language = SmsLocaleManager.getOriginalLocale().getLanguage();
        }

        // Only profile type "2" outside cheatMode looks up the carrier profile, so the MNC and
        // language comparison below has real values.
        if (Start.getProfileType().equalsIgnoreCase("2")) {
            if (!SmsModel.cheatMode) {
                CarrierProfile carrierProfile = AppUtils.findProfile(Start.smsModel.getCurrentCarrierName());
                carrierProfileMNC = carrierProfile.getProperty(0, 0);
                carrierProfileLanguage = carrierProfile.getProperty(14, 0);
            }

        }
        // Legal text is replaced only for profile type "0" after an SMS was already sent, always
        // for type "1", and for type "2" when the current MNC differs from the carrier profile's
        // MNC, or matches it but the language differs. With cheatMode set, type "2" compares
        // against empty strings, so any non-empty MNC selects the replacement.
        if ((Start.getProfileType().equalsIgnoreCase("0") && AppUtils.getPrefBoolean("PREFERENCES_SMS_WAS_SENT", false))
                || Start.getProfileType().equalsIgnoreCase("1") ||
                Start.getProfileType().equalsIgnoreCase("2")
                        && (!Start.smsModel.getProfileInfo(0).equalsIgnoreCase(carrierProfileMNC)
                        || Start.smsModel.getProfileInfo(0).equalsIgnoreCase(carrierProfileMNC)
                        && !language.equalsIgnoreCase(carrierProfileLanguage))
                ) {
            String profileCode = Start.smsModel.getProfileInfo(0);
            String legalLanguage = SmsModel.languageCode;
            if (TextUtils.isEmpty(legalLanguage)) {
                legalLanguage = SmsLocaleManager.getOriginalLocale().getLanguage();
            }

            text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getTncText(profileCode, legalLanguage);
            AppUtils.v("Get Legal in text list " + text);

            // The price placeholder is filled from profile property 4.
            text = text.replace("<formatted_price>", Start.smsModel.getProfileInfo(4));
        }
        return text;
    }

    /**
     * Only the first occurrence of the token is replaced. (TRIALS) and (SECOND) are also wrapped
     * in a font color tag.
     */
    private static String replaceToken(String text, String token, String replacement, boolean useRed) {
        int pos = text.indexOf(token);
        if (pos != -1)
            if (token.equalsIgnoreCase("(TRIALS)") || token.equalsIgnoreCase("(SECOND)")) {
                text = text.substring(0, pos) + "<font color='#a2ff00'>" + replacement + "</font>" + text.substring(pos + token.length(), text.length());
            } else {
                text = text.substring(0, pos) + replacement + text.substring(pos + token.length(), text.length());
            }

        return text;
    }

    /**
     * Slots are stored under their number as a string key, for example slot 1 under "1". An empty
     * map or a slot above the map size gives null.
     */
    public static android.support.v4.app.cw getProfileForSlot(int slot) {
        String TAG = "getProfileListInfoFormSlot ";
        android.support.v4.app.cw simDeviceInfo = null;
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            AppUtils.v(TAG + "--- mapSimProfilesMap is null ");
            return null;
        }
        // The slot is compared against the map size before the lookup.
        if (slot > simProfilesMap.size()) {
            AppUtils.v(TAG + "-- Get slot index is greater than mapSimProfilesMap size");
            return null;
        }
        simDeviceInfo = (android.support.v4.app.cw) simProfilesMap.get(slot + "");
        return simDeviceInfo;
    }

    /**
     * Any previous dialog is dismissed first, so only one confirmDialog is ever open. The dialog
     * is not cancelable, so back-key handling comes only from the listener each layout sets. Other
     * layouts get no key listener at all.
     */
    final void showConfirmDialog(int layoutID) {
        AppUtils.v("ShowDialogConfirm : " + layoutID);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        confirmDialog = new Dialog(Start.currentActivity);
        dialogShowing = true;
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(layoutID);
        confirmDialog.setTitle(null);
        confirmDialog.setCancelable(false);

        switch (layoutID) {
            case R.layout.layout_confirm_popup_proposal: {
                String priceText;

                AnalyticsEvents.trackScreenVisit(R.layout.layout_sms_buy_menu);

                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Button skipButton = (Button) confirmDialog.findViewById(R.id.button_popup_confirm_later);
                skipButton.setOnClickListener(buttonClickListener2);

                Button buyButton = (Button) confirmDialog.findViewById(R.id.button_popup_confirm_buy);
                String profileFlags = getProfileInfo(15);

                if (buyButton != null) {
                    if (profileFlags != null) {
                        // Profile flag "14" switches the buy label to the confirm wording.
                        if (profileFlags.equals("14"))
                            buyButton.setText(R.string.MENUITEM_BUY_NOW_CONFIRM);
                    }
                    buyButton.setOnClickListener(buttonClickListener2);
                }

                priceText = buildBuyText();

                // In cheatMode the server texts (14,8) and (14,9) are used unless they are empty,
                // or unless the profile cache is loaded; in those cases the template texts "ok"
                // and "later" are used. "<br>" is stripped so Html.fromHtml puts no line break
                // into the button label.
                if ((SmsModel.cheatMode) && (Start.smsModel != null && getSmsProfileManagerForCurrentSlot() != null)) {
                    String profileId = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
                    if (null != profileId && !profileId.equalsIgnoreCase("null") && !profileId.equalsIgnoreCase("")) {

                        String language = SmsModel.languageCode;
                        if (TextUtils.isEmpty(SmsModel.languageCode)) {
                            language = SmsLocaleManager.getOriginalLocale().getLanguage();
                        }
                        String text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 8);
                        if (text == null || (text != null && text.equalsIgnoreCase(""))) {
                            text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "ok", language).replace("<br>", "");
                        } else if (Start.smsModel.getSmsProfileManagerForCurrentSlot().cacheLoaded) {
                            text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "ok", language).replace("<br>", "");
                        }
                        buyButton.setText(Html.fromHtml(text));

                        text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 9);
                        if (text == null || (text != null && text.equalsIgnoreCase(""))) {
                            text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "later", language).replace("<br>", "");
                        } else if (Start.smsModel.getSmsProfileManagerForCurrentSlot().cacheLoaded) {
                            text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "later", language).replace("<br>", "");
                        }
                        skipButton.setText(Html.fromHtml(text));

                    }

                }

                TextView priceTextView = (TextView) confirmDialog.findViewById(R.id.txt_popup_confirm);
                String isPaypalProfile = getProfileInfo(19);
                // Property 19 counts as set only when it is non-empty and not the literal text
                // "null". When set, a billing network error line is appended to the price text.
                if (isPaypalProfile != null && !(isPaypalProfile != null && (isPaypalProfile.equalsIgnoreCase("") || isPaypalProfile.equalsIgnoreCase("null")))) {
                    priceText = priceText + "<br>" + AppUtils.getContext().getResources().getString(R.string.ERROR_NETWORK_HTTP_BILLING);
                }
                priceTextView.setText(Html.fromHtml(priceText));
                confirmDialog.setOnKeyListener(new BackKeyResetListener2(this));
                break;
            }
            case R.layout.layout_popup_sent_failed: {
                Button button1 = (Button) confirmDialog.findViewById(R.id.button_cancel_popup);
                Button button2 = (Button) confirmDialog.findViewById(R.id.button_sms_try_again);
                Button button3 = (Button) confirmDialog.findViewById(R.id.button_sms_change_billing);

                TextView textView = (TextView) confirmDialog.findViewById(R.id.txt_popup_send_failed);
                String strMainText = Start.currentActivity.getString(R.string.MAINTEXT_SMS_FAILED);
                if (!SmsFlowController.hasSendSmsPermission()) {
                    strMainText = Start.currentActivity.getString(R.string.MAINTEXT_SMS_IS_DENY);
                }
                textView.setText(strMainText);
                button1.setOnClickListener(buttonClickListener2);
                button2.setOnClickListener(buttonClickListener2);

                // The change-billing button is hidden only when neither multi-SIM selection nor a
                // wallet is available. In that case cancel is relabelled Exit and tagged "exit" to
                // mark its changed role.
                boolean isDoubleSim = canUseMultiSimSelection() && SimUtils.hasAnySim() && !isAllSimFailed2();
                if (!isDoubleSim && !isWalletAvailable2()) {
                    button3.setVisibility(View.GONE);
                    button1.setText(AppUtils.getContext().getResources().getString(R.string.COMMAND_EXIT));
                    button1.requestLayout();
                    button1.setTag("exit");
                } else {
                    button3.setOnClickListener(buttonClickListener2);
                }

                TextView mainTextView = (TextView) confirmDialog.findViewById(R.id.txt_popup_send_failed);
                String isPaypalProfile = getProfileInfo(19);
                if (isPaypalProfile != null && !(isPaypalProfile != null && (isPaypalProfile.equalsIgnoreCase("") || isPaypalProfile.equalsIgnoreCase("null")))) {
                    mainTextView.setText(AppUtils.getContext().getResources().getString(R.string.ERROR_NETWORK_HTTP_BILLING));
                    // This runs after the hide step, so above API 28 (P) it brings button3 back as
                    // a settings button with id 555, even if it was hidden above.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        button3.setId(555);
                        button3.setVisibility(View.VISIBLE);
                        button3.setText(R.string.COMMAND_SETTING);
                        button3.setOnClickListener(buttonClickListener2);
                        button3.requestLayout();
                    }
                }
                confirmDialog.setOnKeyListener(new BackKeyDismissListener2(this));
                break;
            }
            case R.layout.layout_popup_sms_sending: {
                confirmDialog.setOnKeyListener(new CannotBackKeyListener(this));
                break;
            }
        }
        confirmDialog.show();
    }

    /**
     * Unlike getLegalText, this returns the incoming text unchanged when there is no profile
     * manager, instead of an empty string.
     */
    private static String getLegalTextFallback(String text) {
        if (Start.smsModel == null || Start.smsModel.getSmsProfileManagerForCurrentSlot() == null) {
            return text;
        }

        String carrierProfileMNC = "";
        String carrierProfileLanguage = "";
        String language = SmsModel.languageCode;
        if (TextUtils.isEmpty(language)) {
            language = SmsLocaleManager.getOriginalLocale().getLanguage();
        }

        if (Start.getProfileType().equalsIgnoreCase("2")) {
            if (!SmsModel.cheatMode) {
                CarrierProfile carrierProfile = AppUtils.findProfile(Start.smsModel.getCurrentCarrierName());
                carrierProfileMNC = carrierProfile.getProperty(0, 0);
                carrierProfileLanguage = carrierProfile.getProperty(14, 0);
            }
        }
        // Same selection rule as getLegalText, but the buy-screen text is fetched instead of the
        // terms text.
        if ((Start.getProfileType().equalsIgnoreCase("0") && AppUtils.getPrefBoolean("PREFERENCES_SMS_WAS_SENT", false))
                || Start.getProfileType().equalsIgnoreCase("1") ||
                Start.getProfileType().equalsIgnoreCase("2")
                        && (!Start.smsModel.getProfileInfo(0).equalsIgnoreCase(carrierProfileMNC)
                        || Start.smsModel.getProfileInfo(0).equalsIgnoreCase(carrierProfileMNC)
                        && !language.equalsIgnoreCase(carrierProfileLanguage))
                ) {
            String profileCode = Start.smsModel.getProfileInfo(0);
            String legalLanguage = SmsModel.languageCode;
            if (TextUtils.isEmpty(legalLanguage)) {
                legalLanguage = SmsLocaleManager.getOriginalLocale().getLanguage();
            }

            text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getBuyScreenText(profileCode, legalLanguage);
            AppUtils.v("Get Legal in text list " + text);

            text = text.replace("<formatted_price>", Start.smsModel.getProfileInfo(4));
        }
        return text;
    }

    /**
     * An empty suffix is returned when there is no current profile, when the operator is
     * supported, or when the profile is WAP.
     */
    private static String getPriceSuffix(String groupId) {

        String s_PriceSuffix = "";

        if (getSmsProfileManagerForCurrentSlot() == null) {
            return "";
        } else if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null) {
            return "";
        }
        if (isOperatorSupported()) {
            return "";
        } else if (Start.smsModel.isWapProfile(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile())) {
            return "";
        }

        String smsTemplateProfileId = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);

        String text = Start.smsModel.getServerText(14, 13);
        if (cheatMode) {
            if (text == null || (text != null && text.equalsIgnoreCase("null") || text.equalsIgnoreCase(""))) {
                if (null != smsTemplateProfileId && !smsTemplateProfileId.equalsIgnoreCase("null") && !smsTemplateProfileId.equalsIgnoreCase("")) {
                    text = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(smsTemplateProfileId, "price_postfix", SmsModel.languageCode);
                }
            }
        }
        // Server text already holding '(' is used as is, otherwise it is wrapped. For example,
        // "incl. VAT" becomes " (incl. VAT)".
        if (text != null && !text.equalsIgnoreCase("null") && !text.equalsIgnoreCase("")) {
            if (text.indexOf('(') >= 0) {
                s_PriceSuffix = " " + text;
            } else {
                s_PriceSuffix = " (" + text + ")";
            }
        } else if (getProfileInfo(2).equalsIgnoreCase("Bangladesh")) {
            s_PriceSuffix += " +(VAT,SD & SC)";
        } else {
            // The tax flag "1" adds a localized tax note. In cheatMode, a profile without a WAP
            // gateway clears that note again.
            String tax = getProfileInfo(5);
            if (tax != null && tax.equalsIgnoreCase("1")) {
                Resources resources = getLocalizedResources(groupId);
                if (!autoStartGame || isSouthAsiaCountry()) {
                    s_PriceSuffix = " " + resources.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
                } else {
                    s_PriceSuffix = " " + resources.getString(R.string.MAINTEXT_PLUS_SMS_COST);
                }
            }
            // hasWapGateway is asked about the current profile, so a null current profile returns
            // earlier above.
            if (cheatMode && !Start.smsModel.getSmsProfileManagerForCurrentSlot().hasWapGateway(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile())) {
                s_PriceSuffix = "";
            }
        }
        AppUtils.v(" s_PriceText= " + s_PriceSuffix);

        return s_PriceSuffix;
    }

    private static String formatPopupText(String text) {
        StringBuffer buffer = new StringBuffer(text);

        // All occurrences are replaced. "^" becomes a line break and (BULLET) becomes "*".
        replaceAll2(buffer, "^", "<BR>");
        replaceAll2(buffer, "(BULLET)", "*");
        replaceAll2(buffer, "(FONT_RED_BEGIN)", "<font color='#ff0000'>");
        replaceAll2(buffer, "(FONT_RED_END)", "</font>");

        return buffer.toString();
    }

    public static void openUrl(String url) {
        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A preferred browser component is set only below API 33. browserList holds pairs, and the
        // loop checks the first five: entry 0 is the package tested, and entry 1 is the component
        // set.
        if (Build.VERSION.SDK_INT < 33) {
            if (Start.useOpenBrowserPriority) {
                // The browser list holds pairs: a package name followed by the component to open
                for (int iCount = 0; iCount < 10; iCount += 2) {
                    if (Start.currentActivity.isPackageEnabled(AppUtils.browserList[iCount]) == true) {
                        openURL.setComponent(ComponentName.unflattenFromString(AppUtils.browserList[iCount + 1]));
                        break;
                    }
                }
            }
        }

        // The top activity is preferred as the launcher. Launch failures are swallowed, so with no
        // handler nothing is opened.
        if (AppUtils.getTopActivity() != null) {
            try {
                AppUtils.getTopActivity().startActivity(openURL);
            } catch (Exception e) {

            }
        } else {
            try {
                Start.currentActivity.startActivity(openURL);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The cache key is "PREFERENCES_CACHED_PROFILE" followed by the name. A non-empty cached entry
     * also marks the current manager sessionReady, so this check has a side effect.
     */
    public static boolean isProfileCached(String moreDataName) {
        if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            String preferenceKeyCachedProfile = "PREFERENCES_CACHED_PROFILE";
            String preferenceKey = preferenceKeyCachedProfile + moreDataName;
            String cachedProfile = AppUtils.getPrefString(preferenceKey);
            if (cachedProfile == null || (cachedProfile != null && cachedProfile.length() == 0)) {
                AppUtils.v("isProfileCached fasle ");
                return false;
            }
            if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null)
                Start.smsModel.getSmsProfileManagerForCurrentSlot().sessionReady = true;
            AppUtils.v("isProfileCached true ");
        } else
            return false;

        return true;
    }

    /**
     * A cached promo profile also turns on isAutoSubmit.
     */
    public static boolean isDigpPromoCached(String isoProfile) {
        String preferenceKeyCachedProfile = "PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD";
        String preferenceKey = preferenceKeyCachedProfile + isoProfile;
        String cachedProfile = AppUtils.getPrefString(preferenceKey);
        if (cachedProfile == null || (cachedProfile != null && cachedProfile.length() == 0)) {
            AppUtils.v(" isDIGPProfileCachedForPromoBuild fasle ");
            return false;
        }
        SmsModel.isAutoSubmit = true;
        AppUtils.v("SMSModel.isUseCacheDIGPProfileForPromoBuild true ");
        return true;
    }

    public static String getCachedProfile(String moreDataName) {
        String preferenceKeyCachedProfile = "PREFERENCES_CACHED_PROFILE";
        String preferenceKey = preferenceKeyCachedProfile + moreDataName;
        String cachedProfile = AppUtils.getPrefString(preferenceKey);
        // The escaped text is swapped for "THB" only when the language is TH and cheatMode is set.
        if (SmsModel.languageCode.equalsIgnoreCase("TH") && SmsModel.cheatMode) {
            cachedProfile = cachedProfile.replaceAll("\u0e1a\u0e32\u0e17", "THB");
        }
        return cachedProfile;
    }

    public static String getCachedDigpPromoProfile(String moreDataName) {
        String preferenceKeyCachedProfile = "PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD";
        String preferenceKey = preferenceKeyCachedProfile + moreDataName;
        String cachedProfile = AppUtils.getPrefString(preferenceKey);
        return cachedProfile;
    }

    /**
     * Group ids are mapped to the resource qualifiers used here. For example, "SP" becomes "es"
     * and "ES_LATAM" or "le" become "ec". An empty code falls back to the default locale.
     */
    public static Resources getLocalizedResources(String groupId) {
        String code = groupId;
        if (groupId.equalsIgnoreCase("SP")) {
            code = "es";
        } else if (groupId.equalsIgnoreCase("BZ")) {
            code = "br";
        } else if (groupId.equalsIgnoreCase("ZH-TW")) {
            code = "zt";
        } else if (groupId.equalsIgnoreCase("ZH-SC")) {
            code = "zh";
        } else if (groupId.equalsIgnoreCase("ES_LATAM") || groupId.equalsIgnoreCase("le")) {
            code = "ec";
        }
        Configuration conf = AppUtils.getContext().getResources().getConfiguration();
        Locale savedLocale = conf.locale;
        if (TextUtils.isEmpty(code))
            conf.locale = Locale.getDefault();
        else
            conf.locale = new Locale(code);
        Resources resources = new Resources(AppUtils.getContext().getAssets(), AppUtils.getContext().getResources().getDisplayMetrics(), conf);
        // conf is the app's own Configuration object, so its locale is restored after the
        // temporary Resources is built. Otherwise the app locale would stay changed.
        conf.locale = savedLocale;

        return resources;
    }

    /**
     * Entries are comma-separated and compared without trimming or case. For example, "VN,TH"
     * matches "th", but "VN, TH" does not.
     */
    private static boolean isBlockedCountry(String code) {
        if (blockedCountries == null || blockedCountries != null && blockedCountries.isEmpty()) {
            return false;
        } else {
            String[] arr = blockedCountries.split(",");

            for (int ii = 0; ii < arr.length; ii++) {
                if (code.equalsIgnoreCase(arr[ii])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Billing and SMS flow flags are reset before relaunching the wrapper activity. The relaunch
     * and result 274 are skipped when backButtonOverride is set, but demoActive is cleared either
     * way.
     */
    private void setDemoEnded2(int id) {
        this.billingEnabled = SmsFlags.billingEnabled;
        changeSimDisabled = true;
        SMS.inSmsFlow = false;
        RuntimeFlags.enabled = false;
        if (configHelper == null)
            configHelper = SmsLocaleManager.getInstance(Start.currentActivity);

        AppUtils.v("SMSModel: ***** setDemoEnded() *****");
        AnalyticsEvents.sdkVersionId = id;

        // The demo-ended preference is stored as false here.
        AppUtils.setPref("PREFERENCES_DEMO_APPLICATION_END", Boolean.FALSE);

        if (!backButtonOverride) {
            ComponentName comp = new ComponentName(appPackageName, AppUtils.getAppContext().getString(R.string.config_wrapper_activity));
            Intent intent = new Intent();
            intent.setComponent(comp);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppUtils.getTopActivity().startActivity(intent);
            AppUtils.v(" DEMO_ENDED_ID " + "setDemoEnded ");
            Start.currentActivity.setResult(274);
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new DemoEndedRunnable(this));
        }
        demoActive = false;
    }

    /**
     * Reads column 0 of the property. It gives "" when no manager or no current profile exists, so
     * callers can call string methods on the result.
     */
    public static String getProfileInfo(int property) {
        String value = "";
        if (Start.smsModel == null || Start.smsModel.getSmsProfileManagerForCurrentSlot() == null) {
            return value;
        }
        if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null) {
            return value;
        }
        value = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(property, 0);

        return value;
    }

    /**
     * The listed layouts are allowed at once while input is not locked. When input is locked, and
     * for layout_input_code, the result depends on the autoStartGame check below. Any other layout
     * is refused.
     */
    private static boolean isDialogAllowed(int id) {
        boolean run = true;

        switch (id) {
            case R.layout.layout_sms_confirm:
            case R.layout.layout_help:
            case R.layout.layout_glclub_tyc:
            case R.layout.layout_glclub_more_tyc:
            case R.layout.layout_join_glclub:
            case R.layout.layout_legal:
            case R.layout.layout_legal_glclub:
            case R.layout.layout_sms_buy_menu:
            case R.layout.layout_country_carrier_selection:
            case R.layout.layout_carrier_selection:
            case R.layout.layout_country_selection:
            case R.layout.layout_will_play_demo:
            case R.layout.layout_note_recovery:
            case R.layout.layout_sms_change_sim:
            case R.layout.layout_sms_choose_wallet:
            case R.layout.layout_input_wrong_code:
                if (!inputLocked)
                    return run;
                break;
            case R.layout.layout_input_code:
                break;
            default:
                return false;
        }

        // Auto-started games block dialogs unless the back button is overridden.
        if (autoStartGame && (!backButtonOverride))
            run = false;

        return run;
    }

}
