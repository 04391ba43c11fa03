package com.solsatra.android.GAND.GloftN3PR;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.ScreenSettings;
import com.solsatra.android.wrapper.StrikeSpan;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public final class SmsModel {
    static int lastResult = -1;

    public static boolean useMultiGame;
    public static SmsLocaleManager configHelper = null;

    // The flag holds a list of MNCs between '<' and '>', separated by '|'
    private static boolean isCarrierListed(final String spcFlag) {
        boolean matched = false;

        // An empty flag or an unknown SIM MNC never matches. For example, flag "<01|02>" with MNC
        // "02" gives true, and with MNC "03" gives false.
        if (spcFlag == null || spcFlag.length() <= 0 || getSimInfoForSlot(currentSimSlot).mnc == null || getSimInfoForSlot(currentSimSlot).mnc.length() <= 0) {
            return matched;
        }

        int begin = spcFlag.indexOf("<");
        int end = spcFlag.indexOf(">");
        String strMNC = (spcFlag.substring(begin + 1, end));
        String[] listMNC = strMNC.split("\\|");

        for (int i = 0; i < listMNC.length; i++) {
            if (listMNC[i].equalsIgnoreCase(getSimInfoForSlot(currentSimSlot).mnc)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    private static boolean isCarrierMatch(final String mcc) {
        return checkMccMnc(mcc, getSimInfoForSlot(currentSimSlot).mcc, getSimInfoForSlot(currentSimSlot).mnc);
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
                SmsProfile carrierProfile = DemoUnlockReceiver.parseProfileXml(Start.smsModel.getCurrentCarrierName(), -1);
                carrierProfileMNC = carrierProfile.getProperty(0, 0);
                carrierProfileLanguage = carrierProfile.getProperty(14, 0);
            }

        }
        // Legal text is replaced only for profile type "0" after an SMS was already sent, always
        // for type "1", and for type "2" when the current MNC differs from the carrier profile's
        // MNC, or matches it but the language differs. With cheatMode set, type "2" compares
        // against empty strings, so any non-empty MNC selects the replacement.
        if ((Start.getProfileType().equalsIgnoreCase("0") && AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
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
            AppUtils.log("Get Legal in text list " + text);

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
    public static SimSlot getProfileForSlot(int slot) {
        String TAG = "getProfileListInfoFormSlot ";
        SimSlot simDeviceInfo = null;
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            AppUtils.log(TAG + "--- mapSimProfilesMap is null ");
            return null;
        }
        // The slot is compared against the map size before the lookup.
        if (slot > simProfilesMap.size()) {
            AppUtils.log(TAG + "-- Get slot index is greater than mapSimProfilesMap size");
            return null;
        }
        simDeviceInfo = (SimSlot) simProfilesMap.get(slot + "");
        return simDeviceInfo;
    }

    /**
     * Any previous dialog is dismissed first, so only one confirmDialog is ever open. The dialog
     * is not cancelable, so back-key handling comes only from the listener each layout sets. Other
     * layouts get no key listener at all.
     */
    final void showConfirmDialog(int layoutID) {
        AppUtils.log("ShowDialogConfirm : " + layoutID);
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
                confirmDialog.setOnKeyListener(new AnyKeyDismissListener(this));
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
                boolean isDoubleSim = canUseMultiSimSelection() && SimUtils.hasAnySim() && !isAllSimFailed();
                if (!isDoubleSim && !isWalletAvailable()) {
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
                    mainTextView.setText(Html.fromHtml(AppUtils.getContext().getResources().getString(R.string.ERROR_NETWORK_HTTP_BILLING)));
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
                confirmDialog.setOnKeyListener(new AnyKeyDismissListener(this));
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
                SmsProfile carrierProfile = DemoUnlockReceiver.parseProfileXml(Start.smsModel.getCurrentCarrierName(), -1);
                carrierProfileMNC = carrierProfile.getProperty(0, 0);
                carrierProfileLanguage = carrierProfile.getProperty(14, 0);
            }
        }
        // Same selection rule as getLegalText, but the buy-screen text is fetched instead of the
        // terms text.
        if ((Start.getProfileType().equalsIgnoreCase("0") && AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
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
            AppUtils.log("Get Legal in text list " + text);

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
        AppUtils.log(" s_PriceText= " + s_PriceSuffix);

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
        if (AppUtils.getActivity() != null) {
            try {
                AppUtils.getActivity().startActivity(openURL);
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
            String cachedProfile = AppUtils.getPreferenceString(preferenceKey);
            if (cachedProfile == null || (cachedProfile != null && cachedProfile.length() == 0)) {
                AppUtils.log("isProfileCached fasle ");
                return false;
            }
            if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null)
                Start.smsModel.getSmsProfileManagerForCurrentSlot().sessionReady = true;
            AppUtils.log("isProfileCached true ");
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
        String cachedProfile = AppUtils.getPreferenceString(preferenceKey);
        if (cachedProfile == null || (cachedProfile != null && cachedProfile.length() == 0)) {
            AppUtils.log(" isDIGPProfileCachedForPromoBuild fasle ");
            return false;
        }
        SmsModel.isAutoSubmit = true;
        AppUtils.log("SMSModel.isUseCacheDIGPProfileForPromoBuild true ");
        return true;
    }

    public static String getCachedProfile(String moreDataName) {
        String preferenceKeyCachedProfile = "PREFERENCES_CACHED_PROFILE";
        String preferenceKey = preferenceKeyCachedProfile + moreDataName;
        String cachedProfile = AppUtils.getPreferenceString(preferenceKey);
        // The escaped text is swapped for "THB" only when the language is TH and cheatMode is set.
        if (SmsModel.languageCode.equalsIgnoreCase("TH") && SmsModel.cheatMode) {
            cachedProfile = cachedProfile.replaceAll("\u0e1a\u0e32\u0e17", "THB");
        }
        return cachedProfile;
    }

    public static String getCachedDigpPromoProfile(String moreDataName) {
        String preferenceKeyCachedProfile = "PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD";
        String preferenceKey = preferenceKeyCachedProfile + moreDataName;
        String cachedProfile = AppUtils.getPreferenceString(preferenceKey);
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
    private void setDemoEnded(int id) {
        this.billingEnabled = SmsFlags.billingEnabled;
        changeSimDisabled = true;
        SMS.inSmsFlow = false;
        RuntimeFlags.enabled = false;
        if (configHelper == null)
            configHelper = SmsLocaleManager.getInstance(Start.currentActivity);

        AppUtils.log("SMSModel: ***** setDemoEnded() *****");
        AnalyticsEvents.sdkVersionId = id;

        // The demo-ended preference is stored as false here.
        AppUtils.savePreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.FALSE);

        if (!backButtonOverride) {
            ComponentName comp = new ComponentName(appPackageName, AppUtils.getContext().getString(R.string.config_wrapper_activity));
            Intent intent = new Intent();
            intent.setComponent(comp);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppUtils.getActivity().startActivity(intent);
            AppUtils.log(" DEMO_ENDED_ID " + "setDemoEnded ");
            // As in endDemo: once Start is gone (it finishes when the demo starts), the Start
            // started above shows the demo end from onCreate (changeSimDisabled).
            if (Start.currentActivity != null) {
                Start.currentActivity.setResult(274);
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new DemoEndedRunnable(this));
            }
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
                if (!useMultiGame)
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

  private static String mainClassName = null;
  private static ArrayList carrierNameList = null;

  public static int pageIndex = 0;
  public static boolean checkInboxOnUnlock;
  public static boolean useWrongCodeLayout;
  public static boolean ageCheckEnabled = false;
  static boolean ageInvalid = false;
  static boolean genderSelected = false;

  public static SimDeviceInfo getSimInfoForSlot(int slotId)
  {
    SimDeviceInfo simDeviceInfo = null;
    AppUtils.log("getSimDeviceInfoFormSlot slotIndex =  " + slotId);

    if ((simProfilesMap == null) || (simProfilesMap.size() == 0))
    {
      AppUtils.log("getSimDeviceInfoFormSlot --- mapSimProfilesMap is null ");
      return simDeviceInfo;
    }

    if (slotId > simProfilesMap.size())
    {
      AppUtils.log("getSimDeviceInfoFormSlot -- Get slot index is greater than mapSimProfilesMap size");
      return simDeviceInfo;
    }

    simDeviceInfo =   ((SimSlot) simProfilesMap.get(slotId + "")).getSimInfo();
    return simDeviceInfo;
  }

  public static ProfileManager getProfileManagerForSlot(int slotId)
  {
    ProfileManager profileListInfo = null;
    AppUtils.log("getSMSProfileManagerFormSlot slotIndex =  " + slotId);

    if ((simProfilesMap == null) || (simProfilesMap.size() == 0))
    {
      AppUtils.log("getProfileListInfoFormSlot --- mapSimProfilesMap is null ");
      return profileListInfo;
    }

    if (slotId > simProfilesMap.size())
    {
      AppUtils.log("getProfileListInfoFormSlot -- Get slot index is greater than mapSimProfilesMap size");
      return profileListInfo;
    }

    profileListInfo =   ((SimSlot) simProfilesMap.get(slotId + "")).getProfileManager();
    return profileListInfo;
  }

  public static String getUnlockClassName()
  {
    if (mainClassName == null)
    {
      mainClassName =   AppUtils.getContext().getResources().getString(R.string.config_main_class);
    }

    return "com.solsatra." + mainClassName + "." + "Android_Unlock2D";
  }

  // Each entry lists codes as "<mnc|mnc>" or, with the MCC prefixed, "[mccmnc|mccmnc]"
  public static boolean checkMccMnc(String regEx, String mccInPhone, String mncInPhone)
  {
    AppUtils.log(" checkMCCMNC mcc= " + mccInPhone + " mnc " + mncInPhone);
    if ((regEx == null) || (regEx.length() <= 0) || (mncInPhone == null) || (mncInPhone.length() <= 0))
    {
      return false;
    }

    if (regEx.charAt(0) == '*')
    {
      regEx = regEx.substring(1, regEx.length());
    }

    String[] possibleValues = splitTildeList(regEx);

    for (int i = 0; i < possibleValues.length; i++)
    {
      String mccMncFromXML = possibleValues[i];
      if (mccMncFromXML == null)
        continue;
      int start = mccMncFromXML.indexOf(60);
      int end = 62;
      String securedCode = null;
      int i_start = mccMncFromXML.indexOf('[');
      if (i_start != -1)
      {
        start = i_start;
        end = 93;

        if (mncInPhone != null)
        {
          securedCode = mccInPhone + mncInPhone;
        }
      }
      else
      {
        securedCode = mncInPhone;
      }

      if (start == -1)
      {
        return false;
      }

      if ((start == -1) || (mncInPhone == null))
        continue;
      while (true)
      {
        int begin = start + 1;
        int off = mccMncFromXML.indexOf('|', begin);
        if (off == -1)
        {
          off = mccMncFromXML.indexOf(end, begin);
        }

        if (off == -1)
        {
          break;
        }

        String temp = mccMncFromXML.substring(begin, off);
        if (securedCode.equals(temp))
        {
          AppUtils.log(" check MCCMNC = true");
          return true;
        }

        start = off;
      }
    }

    return false;
  }

  public static String replaceTokenDefault(String s, String a, String b)
  {
    return replaceToken(s, a, b, false);
  }

  private static String formatLegalText(String s, boolean forEdit)
  {
    StringBuffer sb = new StringBuffer(s);

    replaceAll2(sb, "#C_GREEN_BEGIN#", "<font color='green'>");
    replaceAll2(sb, "#C_GREEN_END#", "</font>");
    replaceAll2(sb, "#C_BLUE_BEGIN#", "<font color='#00BFFF'>");
    replaceAll2(sb, "#C_BLUE_END#", "</font>");

    if (Start.usePortrait == true)
    {
      replaceAll2(sb, "#GAME_NAME#", "<br><big>" + Start.currentActivity.getString(R.string.MIDlet_Name) + "</big>");
    }

    else
    {
      replaceAll2(sb, "#GAME_NAME#", "<big>" + Start.currentActivity.getString(R.string.MIDlet_Name) + "</big>");
    }

    return sb.toString();
  }

  public static boolean isFirstRun()
  {
    return firstRun;
  }

  private static SmsProfile findProfileForCarrier(String profileFollowCarrierName, boolean isFollowCarrier)
  {
    if ((Start.smsModel == null) || (Start.smsModel.getSmsProfileManagerForCurrentSlot() == null))
    {
      return null;
    }

    SmsProfile theProfile = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile();
    if (theProfile == null)
    {
      theProfile = Start.smsModel.getSmsProfileManagerForCurrentSlot().findEmbeddedProfileForCarrier();
      if (theProfile == null)
      {
        return null;
      }
    }

    String profileFollowCarrierName2 = profileFollowCarrierName;
    AppUtils.log("ProfileFollowCarrierName = " + profileFollowCarrierName2);
    String allCarriersName = theProfile.getProperty(3, 0);
    if (allCarriersName == null)
    {
      return null;
    }

    int index = allCarriersName.indexOf(profileFollowCarrierName2);
    if (index == -1)
    {
      return null;
    }

    if (allCarriersName.charAt(0) == '*')
    {
      allCarriersName = allCarriersName.substring(1, allCarriersName.length());
    }

    String allCarriersNameArray[] = splitTildeList(allCarriersName);

    for (int j = 0; j < allCarriersNameArray.length; j++)
    {
      AppUtils.log("allCarriersNameArray = " + allCarriersNameArray[j]);

      if ((allCarriersNameArray[j].indexOf(profileFollowCarrierName2) == -1) || (!isCarrierMatch(allCarriersNameArray[j])))
        continue;
      return theProfile;
    }

    return null;
  }

  static void checkUnlockCode(SmsModel model)
  {
    String code = ((EditText) Start.currentActivity.findViewById(R.id.editText_input_code)).getText().toString();
    enteredCode = code;
    if (code.length() != 0)
    {
      code.length();
    }

    if (AppUtils.decodeString(AppUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE")).equals(enteredCode))
    {
      enteredCode = "";
      AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
      model.setLayout(R.layout.layout_unlocked);
      try
      {
        if ((checkInboxOnUnlock) && (SmsFlags.useReadSmsPermission) && (AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)))
        {
          AppUtils.log("********* Read SMS from inbox 3 *********");
          Uri uri = Uri.parse("content://sms/inbox");
          Cursor cursor = Start.currentActivity.getContentResolver().query(uri, null, null, null, null);
          String body;
          do
          {
            if (!cursor.moveToNext())
            {
              break;
            }
            body = cursor.getString(cursor.getColumnIndex("body"));
          } while (!Start.validateUnlockCode(body));
        }
      }
      catch (Exception e)
      {
        AppUtils.log("********* Read SMS from inbox : Exception: 3 " + e);
      }
      AnalyticsEvents.trackPurchaseEvent();
    }
    else if (useWrongCodeLayout)
    {
      model.setLayout(R.layout.layout_input_wrong_code);
    }
    else
    {
      TextView view = (TextView) Start.currentActivity.findViewById(R.id.textView_wrong_code);
      view.setText(R.string.MAINTEXT_UNLOCK_FAILED);
      view.setVisibility(View.VISIBLE);
      ((Button) Start.currentActivity.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
    }
  }

  static void handleSmsNotSent(SmsModel model)
  {
    if ((((TelephonyManager) AppUtils.getContext().getSystemService("phone")).getSimCountryIso().equals("")) && (!SmsFlags.ignoreMissingSim))
    {
      model.setLayout(R.layout.layout_sms_sent_failed);
    }
    else
    {
      Start.smsSendSkipped = true;
      Start.currentActivity.continueAfterSms();
    }
  }

  static void submitAgeGate(SmsModel model)
  {
    EditText ageInput = (EditText) Start.currentActivity.findViewById(R.id.editText_Age);
    int checkedRadioButtonId = ((RadioGroup) Start.currentActivity.findViewById(R.id.radiogroup_gender)).getCheckedRadioButtonId();
    if (checkedRadioButtonId == R.id.radio_male)
    {
      genderSelection = 1;
    }
    else if (checkedRadioButtonId == R.id.radio_female)
    {
      genderSelection = 2;
    }
    else
    {
      genderSelection = 0;
    }

    if ((!TextUtils.isEmpty(ageInput.getText())) && (!ageInput.getText().toString().equalsIgnoreCase("0")) &&
      (!ageInput.getText().toString().equalsIgnoreCase("00")))
    {
      ageInvalid = false;
    }
    else
    {
      ageInvalid = true;
    }
    genderSelected = true;

    if ((!ageInvalid) && (genderSelected))
    {
      int age = Integer.parseInt(ageInput.getText().toString());
      if (AppUtils.isUnderAge(age))
      {
        Start.currentActivity.showDialog(8);
      }
      else
      {
        ageText = "";
        AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
        if ((listGameShareAge != null) && (!listGameShareAge.equalsIgnoreCase("")))
        {
          AndroidWrapper.setUserAge(age);
        }
        else
        {
          SmsFlowController.setShareAge(age);
        }
        AndroidWrapper.setUserGender(genderSelection);
        AnalyticsEvents.trackEvent(age, genderSelection);
        if (adsEnabled)
        {
          SmsFlowController.saveUserGender(genderSelection);
        }
        boolean ageShared = SmsFlowController.ageShared;
        boolean genderShared = SmsFlowController.genderShared;
        if ((!autoStartGame) && (!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")))
        {
          model.setLayout(R.layout.layout_main_menu);
        }
        else
        {
          AppUtils.log(" startFullGame 2 ");
          startFullGame();
        }
      }
    }
    else
    {
      model.setLayout(R.layout.layout_wrong_age);
    }
  }

  public static void endDemo()
  {
    RuntimeFlags.isActive();
    AnalyticsEvents.sdkVersionId = 159741;
    SmsFlowController.stopDemoTimer();

    Start.isFirstDemoLaunch = false;

    ComponentName componentName = new ComponentName(appPackageName, AppUtils.getContext().getString(R.string.config_wrapper_activity));

    Intent intent = new Intent();
    intent.setComponent(componentName);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    AppUtils.getActivity().startActivity(intent);

    AppUtils.log(" DEMO_ENDED_ID setDemoEnded ");
    if (Start.currentActivity != null)
    {
      Start.currentActivity.setResult(274);
    }
  }

  public static int getStartLayout()
  {
    int retLayout = R.layout.layout_main_menu;

    if (!isPromoActive)
    {
      if (!AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false))
      {
        retLayout = R.layout.layout_demo_ended;
      }
      else if (ageCheckEnabled)
      {
        int ageFromPrefs = SmsFlowController.getShareAge();
        if (ageFromPrefs < 0)
        {
          if ((!useShowGateThirdLaunch) || (demoUnlockLaunchCounter > 2))
          {
            retLayout = R.layout.layout_age_gate;
          }
        }
        else if (ageFromPrefs == 0)
        {
          retLayout = R.layout.layout_confirm_resetage;
        }
        else if (!AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE"))
        {
          AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.valueOf(true));
          AnalyticsEvents.trackEvent(ageFromPrefs, AndroidWrapper.getUserGender());
        }
      }
    }

    return retLayout;
  }

  // Returns the cached action for the slot, or detects it from the SIM's country and carrier profiles
  private static int resolveAction(int slotID)
  {
    AppUtils.log("getAction s_iActionSelected " + lastResult);
    int retValue = 0;
    if ((lastResult == -1) || (slotID != currentSimSlot))
    {
      if ((Start.smsModel == null) || (Start.smsModel.getSmsProfileManagerForCurrentSlot() == null))
      {
        lastResult = retValue;
        return retValue;
      }

      carrierNameList = buildCountryList();
      if (carrierNameList != null)
      {
        AppUtils.log(" countriesAvailables " + carrierNameList.size());
      }

      if ((getSimInfoForSlot(slotID).mcc + getSimInfoForSlot(slotID).mnc).equals("000000"))
      {
        retValue = 1;
        lastResult = retValue;
        return retValue;
      }
      AppUtils.log(" getAction slot= " + slotID + " mcc= " + getSimInfoForSlot(slotID).mcc + " mnc= " + getSimInfoForSlot(slotID).mnc);

      AppUtils.log("SMS.DIGP= " + SMS.DIGP);

      boolean digpPromoForSlot = SMS.DIGP;

      ProfileTag countryDetected = null;
      boolean countryFound = false;
      if (countryCode.equals(""))
      {
        AppUtils.log(" CountryISO is null ");
        retValue = 0;
        lastResult = retValue;
        return retValue;
      }

      boolean is_use_MCC_MNC_detection =   AppUtils.getContext().getResources().getInteger(R.integer.is_use_MCC_MNC_detection) == 1;

      if (is_use_MCC_MNC_detection)
      {
        for (ProfileTag country : (ArrayList<ProfileTag>) carrierNameList)
        {
          AppUtils.log(" country.getCountryCodeMCC() " + country.mccCodes);
          String mcc = country.mccCodes;
          if (mcc != null)
          {
            String[] mccArray = mcc.split("\\|");
            for (int l = 0; l < mccArray.length; l++) {
              AppUtils.log(" MCCcodes = " + mccArray[l] + 
                " getSimDeviceInfoFormSlot(" + l + ").getMCC()= " + 
                getSimInfoForSlot(slotID).mcc);
              if (mccArray[l].equalsIgnoreCase(getSimInfoForSlot(slotID).mcc))
              {
                AppUtils.log(" country.getCountryName() " + country.countryName);
                countryDetected = country;
                countryFound = true;
                break;
              }
            }

            if (countryFound)
              break;
          }
        }
      }
      if (!countryFound)
      {
        for (ProfileTag country : (ArrayList<ProfileTag>) carrierNameList)
        {
          AppUtils.log(" country.getCountryCodeISO2() " + country.isoCode);
          if ((country.isoCode != null) && (country.isoCode.equalsIgnoreCase(getSimInfoForSlot(slotID).simCountryIso)))
          {
            countryDetected = country;
            countryFound = true;
            break;
          }
        }
      }

      if (!countryFound)
      {
        if ((!Start.smsModel.getSmsProfileManagerForCurrentSlot().sessionReady) && 
          (!isProfileCached(getSimInfoForSlot(slotID).operatorCode)))
        {
          AppUtils.log(" false == simCountryIsInProfiles ");
          retValue = 0;
          lastResult = retValue;
          return retValue;
        }
      }

      if ((getProfileManagerForSlot(slotID).getProfileList() != null) && 
        (getProfileManagerForSlot(slotID).getProfileList().size() == 1))
      {
        SmsProfile theOne = (SmsProfile) getProfileManagerForSlot(slotID).getProfileList().get(0);
        if (isWapProfile(theOne))
        {
          AppUtils.log(" checkWapProfile(theOne) ");
          retValue = 0;
          lastResult = retValue;
          return retValue;
        }

        AppUtils.log(" setCurrentProfile getAction() 1 ");

        getProfileManagerForSlot(slotID).setCurrentProfile(theOne);

        currentProfileLabel = AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE");

        String operatorName = getProfileInfo(3).substring(0, 3);
        if ((operatorName != null) && 
          (operatorName.equalsIgnoreCase("SFR")))
        {
          SMS.sfrDetected = true;
        }
        lastResult = 4;
        SmsLocaleManager.clearLocale();

        return lastResult;
      }

      ArrayList prolist = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileList();
      carrierList = new ArrayList();

      if (!cheatMode)
      {
        if (prolist != null)
        {
          for (SmsProfile p : (ArrayList<SmsProfile>) prolist)
          {
            if (!p.getCountry().equals(countryDetected))
              continue;
            carrierList.add(p);
          }
        }
      }
      else {
        carrierList = Start.smsModel.getSmsProfileManagerForCurrentSlot().getPromoProfilesInCountry(Start.smsModel.getSimInfoForSlot(Start.smsModel.currentSimSlot).mcc, Start.smsModel.getSmsProfileManagerForCurrentSlot().getPromoMode());
        AppUtils.log("Get Action CurrentProfile In List");
        for (SmsProfile profile : (ArrayList<SmsProfile>) carrierList) {
          AppUtils.log("p ID =" + profile.getProperty(0, 0));
        }
      }
      if (AppUtils.getContext().getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected))
      {
        int l1 = SMS.pageCount;
        if ((carrierNameList != null) && (carrierNameList.size() > 1) && (carrierList != null) && (carrierList.size() > 0))
        {
          lastResult = 2;

          AppUtils.log(" setCurrentProfile getAction() 2 ");

          Start.smsModel.getProfileManagerForSlot(slotID).setCurrentProfile((SmsProfile) carrierList.get(0));

          currentProfileLabel = getServerText(14, 0);

          if (SmsFlags.detectLanguageBySim)
          {
            SmsLocaleManager.clearLocale();
          }
          return lastResult;
        }
      }

      if (!cheatMode)
      {
        for (SmsProfile prof : (ArrayList<SmsProfile>) carrierList)
        {
          if (!checkMccMnc(prof.getProperty(3, 0), getSimInfoForSlot(slotID).mcc, getSimInfoForSlot(slotID).mnc))
            continue;
          AppUtils.log("getAction setCurrentProfile getAction() 3 ");
          getProfileManagerForSlot(slotID).setCurrentProfile(prof);
          currentProfileLabel = getServerText(14, 0);

          if (SmsFlags.detectLanguageBySim)
          {
            SmsLocaleManager.clearLocale();
          }

          String operatorName = getProfileInfo(3).substring(0, 3);
          if ((operatorName != null) && 
            (operatorName.equalsIgnoreCase("SFR")))
          {
            SMS.sfrDetected = true;
          }
          lastResult = 4;
          return lastResult;
        }

      }
      else
      {
        String promoName = Start.smsModel.getProfileManagerForSlot(slotID).getProfileEntryPart(Start.smsModel.getSimInfoForSlot(slotID).mcc, Start.smsModel.getSimInfoForSlot(slotID).mnc, Start.smsModel.getProfileManagerForSlot(slotID).getPromoMode());
        if (promoName != null)
        {
          SmsProfile tempProfile = Start.smsModel.getProfileManagerForSlot(slotID).getProfileById(Start.smsModel.getProfileManagerForSlot(slotID).getProfileEntryPart(Start.smsModel.getSimInfoForSlot(Start.smsModel.currentSimSlot).mcc, Start.smsModel.getSimInfoForSlot(slotID).mnc, Start.smsModel.getProfileManagerForSlot(slotID).getPromoMode()));

          AppUtils.log(" setCurrentProfile getAction() 4 ");

          if (isWapProfile(tempProfile))
          {
            AppUtils.log(" checkWapProfile(tempProfile) ");
            retValue = 0;
            lastResult = retValue;
            return retValue;
          }

          Start.smsModel.getProfileManagerForSlot(slotID).setCurrentProfile(tempProfile);
          currentProfileLabel = getServerText(14, 0);

          if (SmsFlags.detectLanguageBySim)
          {
            SmsLocaleManager.clearLocale();
          }

          String operatorName = getProfileInfo(3);
          if ((operatorName != null) && (!operatorName.equalsIgnoreCase("")))
          {
            operatorName = operatorName.substring(0, 3);
          }

          if ((operatorName != null) && 
            (operatorName.equalsIgnoreCase("SFR")))
          {
            SMS.sfrDetected = true;
          }
          lastResult = 4;
          return lastResult;
        }

      }

      Start.smsModel.getSmsProfileManagerForCurrentSlot();

      if (carrierList != null)
      {
        AppUtils.log(" getAction profilesOfTheCountry.size " + carrierList.size());
        if (carrierList.size() > 1)
        {
          if (cheatMode)
          {
            operatorList = Start.smsModel.getProfileManagerForSlot(slotID).getPromoProfilesInCountry(countryDetected.mccCodes, 0);
          }

          lastResult = 3;
          return lastResult;
        }

        if (carrierList.size() == 1)
        {
          SmsProfile tempProfile = (SmsProfile) carrierList.get(0);

          String profileCarrier = tempProfile.getProperty(3, 0);
          AppUtils.log(" getAction profileCarrier " + profileCarrier);

          if ((pageIndex > 0) && (profileCarrier != null) && 
            (!profileCarrier.startsWith("*")))
          {
            lastResult = 3;
            return lastResult;
          }

        }
        else if (carrierList.size() == 0)
        {
          retValue = 0;
          lastResult = retValue;
          return retValue;
        }

        AppUtils.log(" setCurrentProfile getAction() 5 ");

        Start.smsModel.getProfileManagerForSlot(slotID).setCurrentProfile((SmsProfile) carrierList.get(0));
      }
      currentProfileLabel = getServerText(14, 0);

      if (SmsFlags.detectLanguageBySim)
      {
        SmsLocaleManager.clearLocale();
      }
      lastResult = 4;
    }
    return lastResult;
  }

  private static void hideView(int viewID)
  {
    if (viewID < 0)
    {
      return;
    }
    View v = Start.currentActivity.findViewById(viewID);
    if (v != null)
    {
      v.setVisibility(View.GONE);
    }
  }

  public static boolean isDigpPromoForSlot(int slotId)
  {
    return isDigpPromoCached(getSimInfoForSlot(slotId).operatorCode);
  }

  private static void loadTnbProfile(int slotID)
  {
    if ((Start.smsModel.getProfileForSlot(slotID).getTnbFeed() != null) && 
      (Start.smsModel.getProfileForSlot(slotID).getTnbFeed().isConnectionBusy()))
    {
      Start.smsModel.getProfileForSlot(slotID).getTnbFeed().cancelProgress();
    }

    if ((Start.smsModel.getProfileForSlot(slotID).tnbThread != null) && 
      (Start.smsModel.getProfileForSlot(slotID).tnbThread != null))
    {
      try
      {
        Start.smsModel.getProfileForSlot(slotID).tnbThread.join();
      }
      catch (Exception e)
      {
      }
    }
    try
    {
      Start.smsModel.getProfileForSlot(slotID).tnbThread = new Thread(new TnbProfileFallbackLoader(slotID));
      Start.smsModel.getProfileForSlot(slotID).tnbThread.start();
    }
    catch (Exception e)
    {
      AppUtils.log("5 *********** loadTnBProfile() Exception: " + e);
    }
  }

    public static boolean ageGateRequired2;
    public static boolean walletEnabled;
    public static boolean indiaFlowDualSim;

    private void setupSimChooser()
    {
        // Precondition: simProfilesMap must be filled first. A null or empty map leaves the screen
        // untouched.
        if (simProfilesMap == null || simProfilesMap.size() == 0)
        {
            AppUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }

        if (isSimServiceable() || !SimUtils.hasReadySim())
        {
            // A previously unlocked game goes straight to the full game, unless the demo was
            // launched.
            if (AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !demoLaunched)
            {
                AppUtils.log(" startFullGame 1 ");
                startFullGame();
            }
            else if (autoStartGame && !demoLaunched)
            {
                startGame();
            }
            else
            {
                setLayout(getStartLayout());
            }
        }
        else
        {
            Start.currentActivity.runOnUiThread(new ChooseSimLayoutThread(this));

            // Add radio button
            RadioGroup chooseButton = (RadioGroup) Start.currentActivity.findViewById(R.id.group_radio);

            // The background drawable is restored only for an unlocked game.
            if (AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
            {
                Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
            }

            // Slot 1 is preselected when its profile reports isReady(). Otherwise the preselection
            // falls back to getFirstAvailableSlot(). Only a button whose slot equals this value
            // gets checked.
            int safeSlot = 1;
            if (!getProfileForSlot(safeSlot).isReady())
            {
                safeSlot = getFirstAvailableSlot();
            }

            // Radio buttons are added in HashMap key order, so the on-screen order is not
            // guaranteed to follow slot numbers.
            for (String key : (Set<String>) simProfilesMap.keySet())
            {
                // Keys must be decimal slot numbers. parseInt throws NumberFormatException on any
                // other key.
                int slotID = Integer.parseInt(key);
                AppUtils.log("fixLayoutStartChooseSim slotID= " + slotID);
                RadioButton rb = new RadioButton(Start.currentActivity);
                // The slot number doubles as the view id, so the checked id identifies the chosen
                // slot.
                rb.setId(slotID);

                if (getProfileForSlot(slotID).isReady())
                {
                    AppUtils.log("fixLayoutStartChooseSim slotID= " + slotID + " isAvailable ");
                }
                else
                {
                    AppUtils.log("fixLayoutStartChooseSim slotID= " + slotID + " not isAvailable ");
                    if (!indiaFlowDualSim)
                    {
                        rb.setEnabled(false);
                    }
                    else
                    {
                        continue;
                    }
                }

                SimDeviceInfo sdi = getSimInfoForSlot(slotID);
                if (sdi != null)
                {
                    // Slots are numbered from 0 but shown from 1, so slot 0 appears as "Sim 1".
                    rb.setText("Sim " + (slotID + 1) + " (" + getSimInfoForSlot(slotID).simOperatorName + ")");
                }
                else
                {
                    rb.setText("Sim " + (slotID + 1) + " (Sim is not available!)");
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                params.setMargins(15, 5, 15, 5);
                rb.setLayoutParams(params);

                if (slotID == safeSlot)
                {
                    rb.setChecked(true);
                }
                chooseButton.addView(rb);
            }

            // Offer the wallet option when a wallet is available and the game is still locked
            if (isWalletAvailable() && !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
            {
                boolean walletSelected = SMS.walletSelected;
                ((TextView) Start.currentActivity.findViewById(R.id.txt_change_sim)).setText(Start.currentActivity.getString(R.string.MAINTEXT_SELECT_WALLET));
                LinearLayout.LayoutParams paramsWallet = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                RadioButton walletPayTM = new RadioButton(Start.currentActivity);
                // The fixed ids 654321 and 123456 share the RadioGroup with the slot-number ids
                // and must not equal any slot number.
                walletPayTM.setId(654321);
                walletPayTM.setText("PayTM");
                walletPayTM.setLayoutParams(paramsWallet);

                // With no ready SIM, the wallet is preselected so the group always has a checked
                // option.
                if (!SimUtils.hasReadySim())
                {
                    walletPayTM.setChecked(true);
                }

                RadioButton walletFreeCharge = new RadioButton(Start.currentActivity);
                walletFreeCharge.setId(123456);
                walletFreeCharge.setText("Freecharge");

                // Both wallet buttons share this one params object, and a view keeps the object it
                // is given, so these margins also apply to walletPayTM even though it received the
                // params earlier.
                paramsWallet.setMargins(15, 5, 15, 5);
                walletFreeCharge.setLayoutParams(paramsWallet);

                chooseButton.addView(walletPayTM);
            }

            hideView(R.id.sk_back_button);

            Button button = (Button) Start.currentActivity.findViewById(R.id.button_select_sim);
            // These buttons are collected in buttonList rather than given a listener here.
            buttonList.add(button);
        }
    }

    /**
     * Returns -1 when the map is null or empty. Otherwise the loop stops at the first later key
     * whose isReady() is true and returns it. If no such key is reached, it returns 0. "First" follows
     * HashMap iteration order, which is not sorted by slot number.
     */
    private static int getFirstAvailableSlot()
    {
        if (simProfilesMap == null || simProfilesMap.size() == 0)
        {
            AppUtils.log("getFirstAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return -1;
        }
        boolean found = false;

        // Otherwise check the first available sim in sim list
        Iterator<String> iSlot = simProfilesMap.keySet().iterator();//get the first slot in simProfilesMap
        int resultSlot = Integer.parseInt((String) iSlot.next());
        AppUtils.log("getFirstAvailableSlotIndex(): index: " + resultSlot + " available: " + getProfileForSlot(resultSlot).isReady());
        while (iSlot.hasNext() && !getProfileForSlot(resultSlot).isReady())
        {
            resultSlot = Integer.parseInt((String) iSlot.next());
            if (getProfileForSlot(resultSlot).isReady())
            {
                found = true;
            }
        }
        if (!found)
        {
            resultSlot = 0;
        }
        return resultSlot;
    }

    private static boolean isSimServiceable()
    {
        AppUtils.log("****** Check sim is serviceable? **********");
        int sdkInt = Build.VERSION.SDK_INT;
        AppUtils.log("****** Skip check if phone SDK < android.os.Build.VERSION_CODES.LOLLIPOP_MR1 and permissions aren't granted");
        return true;
    }

    /**
     * Returns false as soon as one slot has isAvailable() true and isSendFailed() false. An empty map yields true,
     * and a null map throws.
     */
    private static boolean isAllSimFailed()
    {
        for (String key : (Set<String>) simProfilesMap.keySet())
        {
            int slotID = Integer.parseInt(key);

            if (getProfileForSlot(slotID).isAvailable() && (!getProfileForSlot(slotID).isSendFailed()))
            {
                AppUtils.log(" isAllSimFailed(): false");
                return false;
            }
        }
        AppUtils.log(" isAllSimFailed(): true");
        return true;
    }

    /**
     * Returns false whenever walletEnabled is off. Otherwise the checks run in order:
     * indiaFlowDualSim, then wallet-only, then the carrier-build slot scan. The first one that
     * applies decides the result.
     */
    private static boolean isWalletAvailable()
    {
        if (walletEnabled)
        {
            if (indiaFlowDualSim)
            {
                boolean walletSupported = SMS.walletSupported;
                return true;
            }

            if (AppUtils.isWalletOnly())
            {
                return true;
            }
            else
            {
                if (com.solsatra.android.wrapper.WrapperUtils.isCarrierBuild())
                {
                    // With two or more SIMs and none ready, the wallet is offered without checking
                    // any slot.
                    if (SimUtils.hasReadySim() || SimUtils.getSimCount() <= 1)
                    {
                        boolean result = false;
                        // Check wallet is available in sim
                        for (int i = 0; i < SimUtils.getSlotCount(); i++)
                        {
                            // State 5 is TelephonyManager.SIM_STATE_READY. A slot counts only when
                            // it is ready and has a non-empty wallet value.
                            if ((SimUtils.getSimState(i) == TelephonyManager.SIM_STATE_READY) && (!SmsFlowController.getSimOperatorName(i).equals("")))
                            {
                                AppUtils.log("isWalletAvailable in slot: " + i);
                                result = true;
                            }
                        }
                        return result;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    //============ Profile ================

    private void setupProfileScreen()
    {
        // 1536 is 1024 | 512, the window flags FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS. Passing
        // the same value as the mask sets both and touches no other flag.
        Start.currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getSmsProfileManagerForCurrentSlot().loadProfilesFromData();

        populateCountryList();

        if (selectedCountry == null)
        {
            // populateCountryList() already fills this when it is null; this is only a fallback.
            selectedCountry = (ProfileTag) carrierNameList.get(0);
        }
        fixCarrierButtons(selectedCountry, true);

        // Add button listener
        Button confirmButton = (Button) Start.currentActivity.findViewById(R.id.button_confirm_profile);
        buttonList.add(confirmButton);

        Button supportButton = (Button) Start.currentActivity.findViewById(R.id.button_support);
        buttonList.add(supportButton);
    }

    private void refreshSelectedCountry()
    {
        fixCarrierButtons(selectedCountry, true);
    }

    static ProfileTag selectedCountry; //Currently selected country
    static boolean isOverridden = false;
    private static boolean countryListShown = false;

    final void populateCountryList()
    {
        countryListShown = true;
        LinearLayout menu_country_selection = (LinearLayout) Start.currentActivity.findViewById(R.id.menu_country_selection);
        menu_country_selection.removeAllViews();

        ProfileTag currentCountry = null;

        if (AppUtils.getContext().getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected))
        {
            int countryMode = SMS.countryMode;
            currentCountry = findCountryByCode();
        }

        ArrayList list = buildCountryList();
        carrierNameList = list;

        int size = carrierNameList.size();
        // Pairwise swap sort by countryName, ascending and case-sensitive. For example, "Brazil"
        // sorts before "India". It runs in O(n²), which is fine for a short country list.
        for (int i = 0; i < (size - 1); i++)
        {
            for (int j = (i + 1); j < size; j++)
            {
                if (((ProfileTag) carrierNameList.get(i)).countryName.compareTo(((ProfileTag) carrierNameList.get(j)).countryName) > 0)
                {
                    ProfileTag temp = (ProfileTag) carrierNameList.get(i);
                    carrierNameList.set(i, carrierNameList.get(j));
                    carrierNameList.set(j, temp);
                }
            }
        }

        int idx = 0;

        //Pick default country on create
        if (selectedCountry == null)
        {
            // The default selection is the first country after sorting. An empty list makes get(0)
            // throw.
            selectedCountry = (ProfileTag) carrierNameList.get(0);
        }
        for (ProfileTag country : (ArrayList<ProfileTag>) carrierNameList)
        {
            // Entries named "International" never get a button.
            if (!country.countryName.equalsIgnoreCase("International"))
            {
                AppUtils.log(" country.getCountryName() = " + country.countryName);

                Button btne = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, menu_country_selection, false);

                btne.setText(country.countryName);
                // Ids run 5445, 5446, ... in display order. 222 and 444 mark the "Others" and
                // "show all" buttons.
                btne.setId(5445 + idx);
                btne.setTag(country);
                btne.setOnClickListener(buttonClickListener);

                if (country.countryName.equalsIgnoreCase(selectedCountry.countryName))
                {
                    btne.setBackgroundResource(R.drawable.textview_highlight);
                }
                else
                {
                    btne.setBackgroundResource(R.drawable.textview_normal);
                }
                // With a detected country and no override, only that country plus the "Others"
                // button (id 222) are shown, and every other country is skipped.
                if (currentCountry != null && !isOverridden)
                {
                    if (country.equals(currentCountry))
                    {
                        //show only the detected country, followed by the "Others" button
                        menu_country_selection.addView(btne, idx);
                        idx++;

                        Button btnOther = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, menu_country_selection, false);

                        btnOther.setText(Start.currentActivity.getString(R.string.MENUITEM_OTHERS));

                        btnOther.setId(222);
                        btnOther.setOnClickListener(buttonClickListener);
                        menu_country_selection.addView(btnOther, idx);
                        idx++;
                    }
                    continue;
                }
                else if (currentCountry != null && isOverridden && country.equals(currentCountry))
                {
                    continue;
                }
                else
                {
                    menu_country_selection.addView(btne, idx);
                    idx++;
                }
            }
        }

        //Add Show all countries button
        Button btnSeparator = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, menu_country_selection, false);

        btnSeparator.setText(Start.currentActivity.getString(R.string.MENUITEM_OTHER_COUNTRIES));

        btnSeparator.setId(444);
        btnSeparator.setOnClickListener(buttonClickListener);
        menu_country_selection.addView(btnSeparator, idx);
    }

    //============  Setup Promo ================
    private void setupPromoButtons()
    {
        // Returns without touching the views when there is no model or no profile manager for the
        // current slot.
        if (Start.smsModel == null)
        {
            return;
        }
        if (getSmsProfileManagerForCurrentSlot() == null)
        {
            return;
        }

        // already send sms
        if (AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
        {
            // lets user input the code
            Button insertButton = (Button) Start.currentActivity.findViewById(R.id.button_insert_code);

            buttonList.add(insertButton);

            //Hide get the game button
            hideView(R.id.button_get_the_game);
            if (adsEnabled)
            {
                //Hide ads button
                hideView(R.id.button_get_the_game_ads);
            }
        }
        else
        {
            Button getTheGameButton = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game);
            buttonList.add(getTheGameButton);

            hideView(R.id.button_insert_code);
        }

        hideView(R.id.button_support);
        hideView(R.id.button_get_the_game_ads);

        if (cheatMode)
        {
            boolean walletSupported = SMS.walletSupported;
        }

        // Setup friendly text
        SmsProfile currentGamePromoProfile = getSmsProfileManagerForCurrentSlot().getCurrentProfile();

        String friendlyText = Start.currentActivity.getString(R.string.MENUITEM_BUY_GAME);
        String priceTag;
        String samplePriceTextPromo;

        if (cheatMode)
        {
            SmsProfile promoProfile = getSmsProfileManagerForCurrentSlot().getStandardProfile();
            if (promoProfile != null && currentGamePromoProfile != null)
            {
                samplePriceTextPromo = promoProfile.getProperty(4, 0);
                priceTag = currentGamePromoProfile.getProperty(4, 0);
            }
            else
            {
                priceTag = "";
                samplePriceTextPromo = "";
            }
        }
        else
        {
            priceTag = "";
            samplePriceTextPromo = "";
        }

        String currencyTag;
        String priceText;

        if (currentGamePromoProfile != null)
        {
            AppUtils.log(" ID " + currentGamePromoProfile.getProperty(0, 0));
            if (isWapProfile(currentGamePromoProfile))
            {
                currencyTag = "";
                priceText = "";
            }
            else
            {
                String samplePriceText = currentGamePromoProfile.getProperty(4, 0);
                // The return value is ignored.
                currentGamePromoProfile.getProperty(10, 0);
                String formattedPrice = (String) formatPrice("(PRICE)", samplePriceText);

                // An explicitly set languageCode takes precedence over the original locale's
                // language.
                if (languageCode != null && !languageCode.equalsIgnoreCase(""))
                {
                    currencyTag = getPriceSuffix(languageCode);
                }
                else
                {
                    currencyTag = getPriceSuffix(SmsLocaleManager.getOriginalLocale().getLanguage());
                }

                if (currencyTag != null && !currencyTag.equalsIgnoreCase("null"))
                {
                    // Both a null reference and the literal text "null" count as having no suffix.
                    priceText = formattedPrice + "\n" + currencyTag;
                }
                else
                {
                    priceText = formattedPrice;
                }
            }
        }
        else
        {
            AppUtils.log("profile is null ");
            currencyTag = "";
            priceText = "";
        }

        Button freeButton = (Button) Start.currentActivity.findViewById(R.id.button_exit);
        buttonList.add(freeButton);

        Button gettheGame = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game);

        //switch between price button or non price buttons
        if (!priceText.equalsIgnoreCase(""))
        {
            //Set button background text empty
            gettheGame.setText("");
            gettheGame.setBackgroundResource(R.drawable.button_background_promo);
            //Set price text
            TextView promoPriceText = (TextView) Start.currentActivity.findViewById(R.id.txt_promoprice);
            //Set friendly text
            TextView getTheGameText = (TextView) Start.currentActivity.findViewById(R.id.txt_getthegame);
            getTheGameText.setText(friendlyText);

            String promopricetag;

            if (cheatMode && promoState)
            {
                if (Start.isLandscape)
                {
                    // Landscape stacks old price, new price and suffix on three lines. Portrait
                    // keeps both prices on one line.
                    promopricetag = samplePriceTextPromo + "\n" + priceTag + "\n" + currencyTag;
                }
                else
                {
                    promopricetag = samplePriceTextPromo + " " + priceTag + "\n" + currencyTag;
                }
            }
            else
            {
                promopricetag = priceText;
            }
            SpannableString ss = new SpannableString(promopricetag);

            if (cheatMode && promoState)
            {
                // samplePriceTextPromo always starts the string, so a strikethrough from index 0
                // marks the standard price.
                ss.setSpan(new StrikeSpan(Color.GRAY), 0, samplePriceTextPromo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // indexOf finds the first occurrence of priceTag. An empty priceTag gives index 0
                // and a zero-length span.
                ss.setSpan(new ForegroundColorSpan(Color.BLACK), promopricetag.indexOf(priceTag), promopricetag
                    .indexOf(priceTag) + priceTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), promopricetag.indexOf(priceTag), promopricetag
                    .indexOf(priceTag) + priceTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss.setSpan(new RelativeSizeSpan(1.2f), promopricetag.indexOf(priceTag), promopricetag
                    .indexOf(priceTag) + priceTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss.setSpan(new ForegroundColorSpan(Color.BLACK), promopricetag.indexOf(currencyTag), promopricetag
                    .indexOf(currencyTag) + currencyTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                // Set textcolor for all
                ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, promopricetag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Enlarge the price, leaving the suffix line at normal size
                if (currencyTag != null && !currencyTag.equalsIgnoreCase(""))
                {
                    // The end index stops one short of the suffix to leave out the "\n" separator.
                    // For "9.99\nX" the suffix starts at 5, so the 2x size covers 0..4, which is
                    // "9.99".
                    ss.setSpan(new RelativeSizeSpan(2.0f), 0, promopricetag.indexOf(currencyTag) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else
                {
                    ss.setSpan(new RelativeSizeSpan(2.0f), 0, promopricetag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            promoPriceText.setText(ss, TextView.BufferType.SPANNABLE);
        }
        else
        {
            // BEHAVIOR: If price is not available set the regular buy the game button
            gettheGame.setText(friendlyText);
            hideView(R.id.txt_getthegame);
            hideView(R.id.txt_promoprice);
            hideView(R.id.btn_promo_top_right);
        }

        // The top-right promo badge is hidden when promo is off, even if a price is shown.
        if (!promoState)
        {
            hideView(R.id.btn_promo_top_right);
        }
        hideView(R.id.btn_promo_top_right_2);
        // already send sms
        if (AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
        {
            // Once the SMS has been sent, every purchase prompt is hidden and only the insert-code
            // path remains.
            hideView(R.id.button_get_the_game_wallet);
            hideView(R.id.txt_getfullgamenow);
            hideView(R.id.button_support);
            hideView(R.id.txt_getthegame);
            hideView(R.id.txt_promoprice);
            hideView(R.id.btn_promo_top_right);
            hideView(R.id.rel_button_get_the_game);
        }

        //Set up wallet button (in sim check)
        if (isWalletAvailable()
            && !AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)
            && priceText.equalsIgnoreCase(""))
        {
            //This button invoke show sim
            String wallettext = Start.currentActivity.getString(R.string.TEXT_WALLET_BUTTON);

            // The wallet button replaces the get-the-game block only when no price text exists and
            // no SMS has been sent.
            Button payTm = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_wallet);
            buttonList.add(payTm);

            String buttonText = friendlyText + "\n" + wallettext;
            SpannableString ss = new SpannableString(buttonText);
            //Set wallet text smaller
            int start = friendlyText.length();
            // The span starts at friendlyText.length(), which is the index of the "\n". For an
            // 8-character friendly text it covers 8 to the end: the newline plus the wallet line.
            ss.setSpan(new RelativeSizeSpan(0.75f), start, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            payTm.setText(ss);

            hideView(R.id.rel_button_get_the_game);
        }
        else
        {
            hideView(R.id.button_get_the_game_wallet);
        }
    }

    private void setupAgeGate()
    {
        // ageGateShown alternates between calls. One call shows the gate and sets it, and the next
        // call takes the else path and clears it.
        if (!com.solsatra.android.wrapper.WrapperUtils.isCarrierBuild()
            && ageGateRequired2
            && !ageGateShown)
        {
            ageGateShown = true;
            // The age gate is always shown in English.
            languageCode = "EN";
            SmsLocaleManager.setLanguage("EN");

            setLayout(R.layout.layout_age_gate);
        }
        else
        {
            ageGateShown = false;

            if (AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE"))
            {
                // When the age event was already sent, the full game starts if ageGateRequired is
                // set or the game is unlocked. Otherwise the main menu is shown.
                if (ageGateRequired || AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
                {
                    startFullGame();
                }
                else
                {
                    //Back to main menu instead
                    setLayout(R.layout.layout_main_menu);
                }
            }
            else
            {
                LinearLayout askAgeLayout = (LinearLayout) Start.currentActivity.findViewById(R.id.linear_ask_age);
                // When the ask-age layout exists it is hidden and the gender radios are not wired.
                // The radios are set up only when that layout is absent.
                if (askAgeLayout != null)
                {
                    boolean simReady = SmsFlowController.simReady;
                    askAgeLayout.setVisibility(View.GONE);
                }
                else
                {
                    RadioButton mRadioMale = (RadioButton) Start.currentActivity.findViewById(R.id.radio_male);
                    RadioButton mRadioFemale = (RadioButton) Start.currentActivity.findViewById(R.id.radio_female);
                    RadioGroup mRadioGroup = (RadioGroup) Start.currentActivity.findViewById(R.id.radiogroup_gender);

                    // 1 checks male and 2 checks female. Any other value leaves both unchecked.
                    if (genderSelection == 1)
                    {
                        mRadioMale.setChecked(true);
                    }
                    else if (genderSelection == 2)
                    {
                        mRadioFemale.setChecked(true);
                    }

                    mRadioGroup.setOnCheckedChangeListener(new GenderRadioListener(this));
                }

                EditText enterAge = (EditText) Start.currentActivity.findViewById(R.id.editText_Age);
                enterAge.setOnTouchListener(new TouchHideKeyboardListener(this));

                if (ageText != "")
                {
                    enterAge.setText(ageText);
                }

                ((TextView) Start.currentActivity.findViewById(R.id.txt_Privacy_Policy)).setOnClickListener(new SelectFirstOptionListener(this));
                ((TextView) Start.currentActivity.findViewById(R.id.txt_Cookies_Policy)).setOnClickListener(new SelectSecondOptionListener(this));
                ((TextView) Start.currentActivity.findViewById(R.id.txt_Term)).setOnClickListener(new SelectThirdOptionListener(this));
                ((TextView) Start.currentActivity.findViewById(R.id.txt_License)).setOnClickListener(new SelectFourthOptionListener(this));
                TextView txtgame = (TextView) Start.currentActivity.findViewById(R.id.txt_to_play_this_game);

                // force to reload
                if (TextUtils.isEmpty(com.solsatra.android.wrapper.WrapperUtils.getGameTypeCode(false)))
                {
                    // Runs before getGameType() below, so an empty stored code is replaced with
                    // the default first.
                    com.solsatra.android.wrapper.WrapperUtils.setGameTypeCode(com.solsatra.android.wrapper.WrapperUtils.getDefaultGameTypeCode(), false);
                }

                String gameType = AppUtils.getGameType();
                AppUtils.log("gameType " + gameType);
                String ageGate = AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK)
                    + "\n" + AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK_EXTEND);

                txtgame.setText(Html.fromHtml(ageGate));

                Button acceptButton = (Button) Start.currentActivity.findViewById(R.id.button_accept);
                buttonList.add(acceptButton);
            }
        }
    }

    /**
     * Same texts as the age gate, but each policy link gets the Alt listener variant.
     */
    private void fixAcceptanceLink()
    {
        Start.currentActivity.runOnUiThread(new AcceptanceLayoutThread(this));

        TextView TxtPriPolicy = (TextView) Start.currentActivity.findViewById(R.id.txt_Privacy_Policy);
        TxtPriPolicy.setOnClickListener(new SelectFirstOptionAltListener(this));

        TextView TxtCookiesPolicy = (TextView) Start.currentActivity.findViewById(R.id.txt_Cookies_Policy);
        TxtCookiesPolicy.setOnClickListener(new SelectSecondOptionAltListener(this));

        TextView TxtTermPolicy = (TextView) Start.currentActivity.findViewById(R.id.txt_Term);
        TxtTermPolicy.setOnClickListener(new SelectThirdOptionAltListener(this));

        TextView TxtLicensePolicy = (TextView) Start.currentActivity.findViewById(R.id.txt_License);
        TxtLicensePolicy.setOnClickListener(new SelectFourthOptionAltListener(this));

        TextView txtgame = (TextView) Start.currentActivity.findViewById(R.id.txt_to_play_this_game);
        String gameType = AppUtils.getGameType();
        AppUtils.log("fixAcceptancelink gameType " + gameType);
        String accepted_link = AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK)
            + "\n" + AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK_EXTEND);

        txtgame.setText(Html.fromHtml(accepted_link));

        Button btnacceptance = (Button) Start.currentActivity.findViewById(R.id.button_acceptance_link);

        buttonList.add(btnacceptance);
    }

    /**
     * Holds the state for the SMS purchase menus and the demo timer. All fields except buttonList are
     * static and shared.
     */

    /**
     * The encoded duration. It always goes through AppUtils.getDemoRemainingMs before it is posted or stored
     * in demoTimeoutMs.
     */
    public static long demoDurationMs; // demo duration
    // scaled demo duration used for the timeout
    public static long demoTimeoutMs; // remaining time
    // Demo start elapsed real time
    /**
     * Uses the elapsedRealtime clock, so changing the wall clock does not change the demo time.
     */
    private static long demoStartElapsed = 0L; // time when demo was started
    public static boolean gameUiFlow = false;
    private static boolean carrierSelectionPending = false;
    static int lastClickedId = -1;
    private static boolean isTurkey = false;
    private static boolean countrySelectionNeeded;
    private static boolean profilesLoading;
    public static DemoEndRunnable demoTimer = new DemoEndRunnable();

    private void buildMainMenu() {
        if (Start.smsModel == null || getSmsProfileManagerForCurrentSlot() == null) {
            return;
        }

        // Full screen, layout without limits
        Start.currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        gameUiFlow = false;
        refreshFlags();

        // While the device is unconfigured, the age gate shows on every other call. This branch
        // sets the flag, and the next call clears it in the else branch. The gate always uses
        // English.
        if (!com.solsatra.android.wrapper.WrapperUtils.isCarrierBuild() && ageGateRequired2 && !ageGateShown) {
            ageGateShown = true;
            languageCode = "EN";
            SmsLocaleManager.setLanguage(languageCode);
            setLayout(R.layout.layout_main_menu);
            return;
        } else {
            ageGateShown = false;
        }

        // The preference records whether the code SMS was sent. It chooses between the unlock-code
        // buttons and the get-the-game button.
        if (AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_insert_code)));
            buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_help)));
            hideButton((Button) Start.currentActivity
                    .findViewById(R.id.button_get_the_game));
            hideButton((Button) Start.currentActivity
                    .findViewById(R.id.button_get_the_game_2));
            buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code)));

            // Increase the height of the unlock code button for these languages
            if (useMultiGame
                    && (languageCode.equalsIgnoreCase("it")
                    || languageCode.equalsIgnoreCase("de") || (languageCode
                    .equalsIgnoreCase("br")))) {
                Button unlockGameBtn = (Button) Start.currentActivity
                        .findViewById(R.id.button_get_new_unlock_code);
                ViewGroup.LayoutParams params = unlockGameBtn.getLayoutParams();
                // Turns the dp height into pixels and drops the fraction. For example, 45 dp at
                // density 1.5 gives 67 px.
                params.height = (int) TypedValue
                        .applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                buttonHeightDp,
                                AppUtils.getContext().getResources()
                                        .getDisplayMetrics());
                unlockGameBtn.requestLayout();
            }

            if (adsEnabled) {
                hideView(R.id.button_get_the_game_ads);
            }
        } else {
            // Hide 'insert code', 'get unlock code' and 'help' buttons
            // until the code SMS has been sent
            hideView(R.id.button_insert_code);
            hideView(R.id.button_get_new_unlock_code);
            hideView(R.id.button_help);

            // Exactly one of the two get-the-game buttons is listed, and the other is hidden.
            if (!isTurkey) {
                buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_get_the_game)));
                hideView(R.id.button_get_the_game_2);
            } else {
                hideView(R.id.button_get_the_game);
                buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2)));
            }
        }

        if (cheatMode) {
            boolean wapMode = SMS.wapMode;
        }

        SmsProfile currentProf = getSmsProfileManagerForCurrentSlot()
                .getCurrentProfile();

        String buttonText = Start.currentActivity
                .getString(R.string.MENUITEM_BUY_GAME);
        String currentTextPart1 = "";
        String currentTextPart2 = "";
        if (cheatMode) {
            SmsProfile standardProfile = getSmsProfileManagerForCurrentSlot()
                    .getStandardProfile();
            if (standardProfile != null && currentProf != null) {
                currentTextPart1 = standardProfile
                        .getProperty(4, 0);
                currentTextPart2 = currentProf
                        .getProperty(4, 0);
            }
        }
        String s_PriceText = "";
        String priceText = "";
        if (currentProf != null) {
            AppUtils.log( " ID " + currentProf.getProperty(0, 0));
            if (isWapProfile(currentProf)) {
            } else {
                String priceTag = currentProf.getProperty(4, 0);
                currentProf.getProperty(10, 0);
                String formattedPrice = (String) formatPrice("(PRICE)", priceTag);

                // A null or empty language code falls back to the language of the original locale.
                if (languageCode != null
                        && !languageCode.equalsIgnoreCase("")) {
                    priceText = getPriceSuffix(languageCode);
                } else {
                    priceText = getPriceSuffix(SmsLocaleManager.getOriginalLocale()
                            .getLanguage());
                }
                // The price line comes first, then the suffix on its own line, as in "5
                // USD\nsuffix".
                if (priceText != null && !TextUtils.isEmpty(priceText)) {
                    s_PriceText = formattedPrice + "\n" + priceText;
                } else {
                    s_PriceText = formattedPrice;
                }
            }
        } else {
            AppUtils.log( "profile is null ");
        }

        Button mainMenuButton = ((Button) Start.currentActivity
                .findViewById(R.id.button_get_the_game));
        hideView(SmsFlags.hiddenButtonId);
        SpannableString s_PriceMoreTextPromo = new SpannableString(s_PriceText);
        // A non-empty price switches to the promo layout. An empty price shows plain button text
        // and hides the promo views.
        if (!s_PriceText.equalsIgnoreCase("")) {
            mainMenuButton.setText("");
            AppUtils.log( "profile is null ");
            mainMenuButton
                    .setBackgroundResource(R.drawable.button_background_promo);

            TextView s_TextPromo = (TextView) Start.currentActivity
                    .findViewById(R.id.txt_promoprice);

            TextView s_TextButton = ((TextView) Start.currentActivity
                    .findViewById(R.id.txt_getthegame));
            s_TextButton.setText(buttonText);
            String promoText;
            if (cheatMode && promoState) {
                // Portrait puts the two profile texts on separate lines, and landscape puts them
                // on one line with a space.
                if (Start.usePortrait) {
                    promoText = currentTextPart1 + "\n" + currentTextPart2
                            + "\n" + priceText;
                } else {
                    promoText = currentTextPart1 + " " + currentTextPart2
                            + "\n" + priceText;
                }
                s_PriceMoreTextPromo = new SpannableString(promoText);
            } else {
                promoText = s_PriceText;
            }
            if (cheatMode && promoState) {
                // The first text starts the promo string, so striking [0, its length) covers
                // exactly that text.
                s_PriceMoreTextPromo.setSpan(new StrikeSpan(Color.GRAY), 0,
                        currentTextPart1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // indexOf finds the first occurrence of the second text. For example, "10 5\n..."
                // with second text "5" marks index 3 to 4.
                s_PriceMoreTextPromo.setSpan(new ForegroundColorSpan(
                                Color.BLACK),
                        promoText.indexOf(currentTextPart2),
                        promoText.indexOf(currentTextPart2)
                                + currentTextPart2.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s_PriceMoreTextPromo.setSpan(new StyleSpan(Typeface.BOLD),
                        promoText.indexOf(currentTextPart2),
                        promoText.indexOf(currentTextPart2)
                                + currentTextPart2.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                RelativeSizeSpan s1 = new RelativeSizeSpan(1.2f);
                s_PriceMoreTextPromo.setSpan(s1,
                        promoText.indexOf(currentTextPart2),
                        promoText.indexOf(currentTextPart2)
                                + currentTextPart2.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                s_PriceMoreTextPromo.setSpan(new ForegroundColorSpan(
                                Color.BLACK),
                        promoText.indexOf(priceText),
                        promoText.indexOf(priceText)
                                + priceText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                s_PriceMoreTextPromo.setSpan(new ForegroundColorSpan(
                                Color.BLACK), 0, promoText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (priceText != null
                        && !priceText.equalsIgnoreCase("")) {
                    RelativeSizeSpan s2 = new RelativeSizeSpan(2f);
                    // The span stops before the "\n" that comes ahead of the suffix. For example,
                    // "5 USD\nincl. tax" enlarges [0, 5), which is "5 USD".
                    s_PriceMoreTextPromo.setSpan(s2, 0,
                            promoText.indexOf(priceText) - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    RelativeSizeSpan s2 = new RelativeSizeSpan(2f);
                    s_PriceMoreTextPromo.setSpan(s2, 0, promoText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            s_TextPromo.setText(s_PriceMoreTextPromo,
                    TextView.BufferType.SPANNABLE);
        } else {
            mainMenuButton.setText(buttonText);
            hideView(R.id.txt_getthegame);
            hideView(R.id.txt_promoprice);
            hideView(R.id.btn_promo_top_right);
        }
        // With promoState off, the top-right promo is hidden even when a price is shown.
        if (!promoState) {
            hideView(R.id.btn_promo_top_right);
        }
        hideView(R.id.btn_promo_top_right_2);
        // Once the SMS is sent, the wallet, support and promo views are always hidden.
        if (AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            hideView(R.id.button_get_the_game_wallet);
            hideView(R.id.txt_getfullgamenow);
            hideView(R.id.button_support);
            hideView(R.id.txt_getthegame);
            hideView(R.id.txt_promoprice);
            hideView(R.id.btn_promo_top_right);
        }
        AppUtils.log("s_PriceText  " + s_PriceText);
        AppUtils.log("isWalletAvailable()  " + isWalletAvailable());

        // The wallet button appears only when a wallet is available, no SMS was sent and there is
        // no price text.
        if (isWalletAvailable()
                && !AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)
                && (s_PriceText.equalsIgnoreCase(""))) {
            // activate the button
            String buttonTextWallet = Start.currentActivity.getString(
                    R.string.TEXT_WALLET_BUTTON);
            Button walletButton = (Button) Start.currentActivity
                    .findViewById(R.id.button_get_the_game_wallet);
            buttonList.add(walletButton);
            String walletButtonText = buttonText + "\n"
                    + buttonTextWallet;
            SpannableString spannable = new SpannableString(walletButtonText);
            RelativeSizeSpan s2 = new RelativeSizeSpan(0.75f); // smaller font for the wallet line
            // The smaller size starts at the "\n", so it covers only the wallet line. For example,
            // "Buy" shrinks from index 3 to the end.
            spannable.setSpan(s2, buttonText.length(),
                    spannable.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            walletButton.setText(spannable);
            hideView(R.id.rel_button_get_the_game);
        } else {
            // make the wallet button invisible
            hideView(R.id.button_get_the_game_wallet);
        }

        // Refresh the number of remaining attempts and time
        int demoAttempts = AppUtils.decodeInt(AppUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts));

        TextView trialsTextView = (TextView) Start.currentActivity
                .findViewById(R.id.text_view_trials_messasge);

        String s_TrialsStart;
        // With no attempts left, the demo button goes away. In landscape the help button loses its
        // top margin to close the gap.
        if (demoAttempts == 0) {
            hideView(R.id.button_play_demo);
            if (!Start.usePortrait) {
                Button buttonHelpRef = (Button) Start.currentActivity
                        .findViewById(R.id.button_help);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonHelpRef
                        .getLayoutParams();
                params.topMargin = 0;
                buttonHelpRef.setLayoutParams(params);
            }
            s_TrialsStart = Start.currentActivity
                    .getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
        } else {
            // The demo button is listed only after the demo has ended once. Before that, the trial
            // texts and the get-the-game row are hidden.
            if (AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
                buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_play_demo)));
            } else {
                hideView(R.id.button_play_demo);
                hideView(R.id.text_view_trials_messasge);
                hideView(R.id.rel_button_get_the_game);
            }

            String s_TrialsTime = Start.currentActivity
                    .getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
            Start.currentActivity.getString(R.string.MAINTEXT_MINUTE);
            Start.currentActivity.getString(R.string.MAINTEXT_SECOND);
            // Integer division drops the fraction, so 90500 ms shows as 90 seconds.
            long remainTimeSecond = AppUtils.getDemoRemainingMs(demoDurationMs) / 1000L;
            String s_TrialsStartSLINGLE = replaceToken(Start.currentActivity.getString(R.string.MAINTEXT_SECOND),
                    "(SECOND)", String.valueOf(remainTimeSecond), false);
            String replaceText = replaceToken(s_TrialsTime, "(TIME)",
                    String.valueOf(s_TrialsStartSLINGLE), false);

            if (demoAttempts > 0) {
                String s_Trials = Start.currentActivity
                        .getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS);
                s_Trials = replaceToken(s_Trials, "(TRIALS)", String.valueOf(demoAttempts), false);

                replaceText = replaceText + "\n" + s_Trials;
            }

            // A "$" placeholder in the text also takes the attempt count.
            s_TrialsStart = replaceToken(replaceText, "$", String.valueOf(demoAttempts), false);
            boolean textMode = SMS.textMode;
        }
        // Parsed as HTML so that markup in the string resources renders.
        trialsTextView.setText(Html.fromHtml(s_TrialsStart));
        boolean textMode = SMS.textMode;
        hideView(R.id.button_get_the_game_ads);

        if (demoAvailable) {
            TextView moreGamesTextBox = (TextView) Start.currentActivity
                    .findViewById(R.id.txt_getfullgamenow);

            DisplayMetrics metrics = AppUtils.getContext().getResources()
                    .getDisplayMetrics();
            float dp = metrics.density;

            // Screens with a density below 2 get a fixed 16 sp text size for both texts.
            if (dp < 2) {
                trialsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                moreGamesTextBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        if (!Start.usePortrait) {
            Start.currentActivity.getString(R.string.MENUITEM_SUPPORT_AIRTEL).replaceAll("\n", "/");
        }

        // Exit button
        buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));

        // Support layout texts
        setPolicyLinks((TextView) Start.currentActivity.findViewById(R.id.support));

        isOverridden = false;
    }

    private void updateHelpText() {
        TextView textView = (TextView) Start.currentActivity
                .findViewById(R.id.text_view_help);
        AppUtils.log("text = " + textView);

        // The support text is set in every case but one: help was clicked last and the legal
        // layout with demo is not showing. Then the current text stays.
        if (lastClickedId != R.id.button_support) {
            if (demoAvailable && currentLayout == R.layout.layout_legal) {
                textView.setText(Start.currentActivity
                        .getString(R.string.MAINTEXT_SUPPORT));
            } else {
                if (demoAvailable) {
                    boolean legalFlag = SmsFlags.legalFlag;
                }
                if (lastClickedId != R.id.button_help) {
                    textView.setText(Start.currentActivity
                            .getString(R.string.MAINTEXT_SUPPORT));
                }
            }
        } else {
            textView.setText(Start.currentActivity
                    .getString(R.string.MAINTEXT_SUPPORT));
        }

        if ((lastClickedId == R.id.button_support
                || lastClickedId == R.id.sk_back_button
                || currentLayout == R.layout.layout_legal
                || lastClickedId != R.id.button_help) && Start.smsModel != null) {
            if (getSmsProfileManagerForCurrentSlot() != null
                    && isCurrentSimUsable()
                    && !isWapProfile(getSmsProfileManagerForCurrentSlot()
                    .getCurrentProfile())) {

                String msgLink = getSmsProfileManagerForCurrentSlot()
                        .getCurrentProfile()
                        .getProperty(18, 0);
                String url = getSmsProfileManagerForCurrentSlot()
                        .getCurrentProfile().getProperty(14, 10);
                // In cheat mode, an empty or "null" URL, or an unconfigured device, falls back to
                // the "tnc_title" profile text when a message link exists.
                if (cheatMode
                        && ((url == null) || (url.equalsIgnoreCase("null"))
                        || (url.equalsIgnoreCase("")) || !com.solsatra.android.wrapper.WrapperUtils.isCarrierBuild())
                        && msgLink != null && !msgLink.equalsIgnoreCase("null")
                        && !msgLink.equalsIgnoreCase("")) {
                    String privacyPolicyLang = languageCode;
                    // An empty language code falls back to the language of the original locale.
                    if (TextUtils.isEmpty(languageCode)) {
                        privacyPolicyLang = SmsLocaleManager.getOriginalLocale()
                                .getLanguage();
                    }
                    url = getSmsProfileManagerForCurrentSlot().getProfileText(msgLink, "tnc_title", privacyPolicyLang);
                }

                if (url != null && !url.equalsIgnoreCase("")) {
                    url.replace("<br>", "");
                }
            }
        }
    }

    static void openWapStore() {
        AppUtils.log( " Open Wap store ");
        boolean wapMode = SMS.wapMode;
        if (fullVersionUrl
                .equalsIgnoreCase("")) {
            fullVersionUrl = AppUtils.getContext().getResources()
                    .getString(R.string.config_wap_site);
        }
        // String.replace changes every occurrence, not just the first.
        fullVersionUrl = fullVersionUrl.replace("ingameads",
                "201205igp");

        // The URL must contain "from=" and an '&' after it. Otherwise the array index or the
        // substring call throws.
        String[] urls = fullVersionUrl.split("from=");
        String s_partner = getIgpCode();
        // Replaces the value after "from=" up to the first '&' with the IGP code. For example,
        // "...from=ABC&x=1" with code "XYZ" becomes "...from=XYZ&x=1".
        urls[1] = s_partner
                + urls[1].substring(
                urls[1].indexOf("&"),
                urls[1].length());
        fullVersionUrl = urls[0]
                + "from=" + urls[1];
        openUrl(fullVersionUrl);
    }

    final void updateBackLayout() {
        AppUtils.log( "update_back_in_layout_sms_buy_menu "
                + getOperatorState());

        // The layout to return to depends on the operator state. Unknown states go to the default
        // layout.
        switch (getOperatorState()) {
            case 1:
            case 2:
                // Both inner branches choose carrier selection unless country selection is needed.
                // The carrier count does not change the result.
                if (carrierList.size() > 1 && !countrySelectionNeeded) {
                    setLayout(R.layout.layout_carrier_selection);
                } else {
                    if (!countrySelectionNeeded) {
                        setLayout(R.layout.layout_carrier_selection);
                    } else {
                        setLayout(R.layout.layout_country_selection);
                    }
                }
                break;
            case 3: {
                setLayout(R.layout.layout_carrier_selection);
            }
            break;
            case 4: {
                boolean wapMode = SMS.wapMode;
                if (adsEnabled) {
                    boolean flagEnabled = RuntimeFlags.enabled;
                }
                // A selection screen that is already showing is set again. Otherwise a pending
                // carrier choice wins over the back flag, and the back flag wins over the default.
                if (currentLayout == R.layout.layout_country_selection
                        || currentLayout == R.layout.layout_carrier_selection) {
                    setLayout(currentLayout);
                } else {
                    if (carrierSelectionPending) {
                        setLayout(R.layout.layout_carrier_selection);
                    } else {
                        if (countryListShown) {
                            setLayout(R.layout.layout_country_selection);
                        } else {
                            setLayout(getStartLayout());
                        }
                    }
                }
            }
            break;
            default:
                setLayout(getStartLayout());

        }

    }

    public static boolean isPromoDisabled() {
        return false;
    }

    // Check age restriction
    public static void checkAgeRestriction() {
        // Runs only until the age event flag is set. A missing country is replaced with the device
        // default and stored.
        if (ageCheckEnabled && !AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
            String userCountry = AndroidWrapper
                    .getStoredCountry(AppUtils.getContext(), false);
            if (TextUtils.isEmpty(userCountry)) {
                userCountry = AndroidWrapper.getCountryCode();
                AndroidWrapper.storeCountry(AppUtils.getContext(), userCountry, false);
            }

            String gameType = AppUtils.getGameType();
            AppUtils.log("country " +
                    userCountry);
            AppUtils.log("gameType " + gameType);
            // An ADULT or KIDS game, or a non-negative age restriction, turns off further age
            // checks and enables the acceptance link.
            if ((gameType.equalsIgnoreCase("ADULT"))
                    || (SmsFlowController.getShareAge() >= 0)
                    || gameType.equalsIgnoreCase("KIDS")) {
                ageCheckEnabled = false;
                acceptanceLinkEnabled = true;
            }
        }
    }

    private static void showPromoDialog() {
        // Only the first call while dialogShown is false opens dialog 0.
        if (!dialogShown) {
            dialogShown = true;
            Start.currentActivity.showDialog(0);
        }
    }

    public static String getCurrentLabel() {
        return currentProfileLabel;
    }

    public static void pauseDemo() {
        AppUtils.log( "1 SMSModel: PauseDemo remainTime: false s_isDemo " + fullGameRunning);
        // The demoPaused check stops a second pause from removing the timer again and overwriting
        // the saved remaining time.
        if (!autoStartGame && demoHandler != null && !demoPaused && fullGameRunning) {
            if (useMultiGame
                    || AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
                // Remaining demo time is the stored remaining time minus the time run since the
                // last start or resume. For example, 300000 ms stored and 120000 ms run gives
                // 180000 ms.
                demoTimeoutMs = AppUtils.getDemoRemainingMs(demoDurationMs) - (SystemClock.elapsedRealtime() - demoStartElapsed);
                AppUtils.log( "2 SMSModel: PauseDemo remainTime: "
                        + demoTimeoutMs);
                demoHandler.removeCallbacks(demoTimer);
                // The remaining time is stored in preferences only when useMultiGame is set.
                // Otherwise it lives only in this static field.
                if (useMultiGame) {
                    AppUtils.savePreference("PREFERENCES_REMAIN_DEMO_TIME",
                            demoTimeoutMs);
                }
                demoPaused = true;
            }
        }
    }

    public static void resumeDemo() {
        AppUtils.log( "1 SMSModel: ResumeDemo remainTime: false TnB+Ads is avalable =  false s_isDemo "
                + fullGameRunning);
        if (!autoStartGame && demoHandler != null && demoPaused && fullGameRunning) {
            AppUtils.log( "2 SMSModel: ResumeDemo remainTime: "
                    + demoTimeoutMs);
            // A remaining time of 1000 ms or less still waits a full second before the end task
            // runs. The start time is not moved back in that case.
            if (demoTimeoutMs > 1000) {
                demoHandler.postDelayed(demoTimer, demoTimeoutMs);
                // Moves the start time back so that the subtraction in pauseDemo still gives the
                // right remaining time. For example, 300000 ms stored and 180000 ms left puts the
                // start 120000 ms before now.
                demoStartElapsed = SystemClock.elapsedRealtime() - (AppUtils.getDemoRemainingMs(demoDurationMs) - demoTimeoutMs);
            } else {
                demoHandler.postDelayed(demoTimer, 1000);
            }
            // Cleared so a later resume cannot post the same timeout again without a pause first.
            demoTimeoutMs = 0;
            demoPaused = false;
        }
    }

    public static boolean isCarrierSupported() {
        boolean result = true;
        // From SDK 29 on, without the phone state permission (checkSelfPermission returns
        // nonzero), a different set of SIM states counts as supported.
        if (Build.VERSION.SDK_INT >= 29
                && AppUtils.getContext().checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            switch (AndroidWrapper.getSimState()) {
                case 1:
                case 11:
                    break;
                default:
                    result = false;
                    break;
            }
        } else {
            switch (AndroidWrapper.getSimState()) {
                case 1:
                case 7:
                case 8:
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    public static boolean isCurrentCarrierSupported() {
        return isProfileCached(getSimInfoForSlot(currentSimSlot).operatorCode);
    }

    public static String getCurrentCarrierName() {
        return getCachedProfile(getSimInfoForSlot(currentSimSlot).operatorCode);
    }

    public static String buildProductInfo() {
        String productInfo = "";

        // The result is five fields joined by ':', as in "a:b:c:d:e". A null lookup shows up as
        // the text "null".
        productInfo += MIDlet.getAppProperty(Start.currentActivity, "GAME-PRODUCT-ID") + ":";
        productInfo += MIDlet.getAppProperty(Start.currentActivity, "GAME-GGI") + ":";
        productInfo += MIDlet.getAppProperty(Start.currentActivity, "MIDlet-Version") + ":";
        productInfo += MIDlet.getAppProperty(Start.currentActivity, "GAME-PLATFORM") + ":";
        productInfo += MIDlet.getAppProperty(Start.currentActivity,
                "GAME-SHOP");
        return productInfo;
    }

    public static boolean hasBuyScreenText() {
        if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            String textFromProfile = null;
            // The glclub profile wins over the current profile whenever it is present.
            if (Start.smsModel.getSmsProfileManagerForCurrentSlot().glclubProfile != null) {
                textFromProfile = Start.smsModel.getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(14, 4);
                if (textFromProfile == null || textFromProfile.equals("") || textFromProfile.equals("null")) {
                    String url = Start.smsModel.getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(18, 0);
                    if (cheatMode && (url != null && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase(""))) {
                        textFromProfile += Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(
                                url,"unlock_glclub_buy_screen", languageCode);
                    }
                }
            } else if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() != null) {
                textFromProfile = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 4);
            }
            // A literal "null" text counts the same as missing or empty text.
            return textFromProfile != null && !textFromProfile.equals("") && !textFromProfile.equals("null");
        }
        return false;
    }

    private void updateGlclubText() {
        if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            // Without a current profile, operator selection is shown instead of the text.
            if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null) {
                selectOperator();
                return;
            }
            String readStrings[] = AppUtils.readStringArray(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(0, 0)
                    + "_GLClubText", "iso-8859-1", "<glclub_more_legal>");
            ((TextView) Start.currentActivity.findViewById(R.id.textView_more_tyc_glclub_text)).setText(Html.fromHtml(formatPopupText(readStrings[1])));
        }
    }

    public static float getPriceValue() {
        // Stays 0 when there is no current profile, no price text, or the text cannot be parsed.
        float priceValue = 0f;

        if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null && Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() != null) {
            String priceText = getProfileInfo(10);
            if (priceText != null) {
                try {
                    // Some countries use a comma as decimal separator
                    priceValue = Float.valueOf(priceText.replaceAll(",", ".").trim());
                    AppUtils.log( "float f = " + priceValue);
                } catch (NumberFormatException nfe) {
                    AppUtils.log( "NumberFormatException: " + nfe.getMessage());
                }
            }

        }
        return priceValue;
    }

    public static String getIgpCode() {
        String igpCode = null;
        // An Activity context reads the code from the game properties. Any other context uses the
        // value cached in preferences, and an empty cached value counts as absent.
        if (Start.currentActivity instanceof Activity) {
            igpCode = MIDlet.getAppProperty(Start.currentActivity, "GAME-IGP-CODE");
        } else {
            igpCode = AppUtils.getPreferenceString("PREFERENCES_IGP_CODE", null);
            if (igpCode == null || igpCode.equalsIgnoreCase("")) {
                igpCode = null;
            }
        }

        // Only a non-null code is written, so a cached code is never overwritten with null.
        if (igpCode != null) {
            AppUtils.savePreference("PREFERENCES_IGP_CODE", igpCode);
        }
        AppUtils.log( " Get IGP code from GAME-IGP-CODE = " + igpCode);
        return igpCode;
    }

    public static String getGgiCode(){
        return MIDlet.getAppProperty(Start.currentActivity, "GAME-GGI");
    }

    private static void startSimProfileThreads() {
        // simProfilesMap must be filled in before this call. Its keys are slot numbers as decimal
        // strings, and a non-numeric key makes parseInt throw.
        if (simProfilesMap == null) {
            AppUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }

        Set<String> keys = simProfilesMap.keySet();

        for (String s : keys) {
            int slotID = Integer.parseInt(s);
            AppUtils.log("loadDIGPProfileInPromoBuild slotID= " + slotID);

            AppUtils.log("********* loadDIGPProfileInPromoBuild() ********* slotID= " + slotID);

            AppUtils.log("Current mXPlayerForDIGP = " + Start.smsModel.getProfileForSlot(slotID).getDigpFeed());

            // A busy load for this slot is cancelled before a new loader starts.
            if (Start.smsModel.getProfileForSlot(slotID).getDigpFeed() != null && Start.smsModel.getProfileForSlot(slotID).getDigpFeed().isConnectionBusy()) {
                Start.smsModel.getProfileForSlot(slotID).getDigpFeed().cancelProgress();
            }

            // Waits for the slot's previous loader thread to end, which blocks the caller. Any
            // exception from join is ignored, and a new loader starts anyway.
            if (Start.smsModel.getProfileForSlot(slotID).digpThread != null && Start.smsModel.getProfileForSlot(slotID).digpThread != null) {
                try {
                    Start.smsModel.getProfileForSlot(slotID).digpThread.join();
                } catch (Exception e) {
                }
            }

            Start.smsModel.getProfileForSlot(slotID).digpLoading = true;
            Start.smsModel.getProfileForSlot(slotID).digpThread = new Thread(new DigpPromoProfileLoader(slotID));

            Start.smsModel.getProfileForSlot(slotID).digpThread.start();
        }
    }

    /*
     * SmsModel handles the SMS profile loading, the buy confirmation dialogs
     * and the screen timer.
     */

    public static boolean isTosRequired;

    public static boolean forceReinitProfile;

    public static boolean useSilentProfileDownload;
    static long refreshInterval;
    public static SmsScreenTimerTask screenTimerTask;

    /**
     * Keys are slot indexes as decimal strings ("0", "1", ...). Once this map is non-null,
     * initSimCardValues returns at once, so it is built a single time per process.
     */
    public static HashMap simProfilesMap = null;

    private static void loadProfiles() {
    	
		// Returns without loading anything when the SIM map has not been built yet.
		if(simProfilesMap == null){
			AppUtils.log("loadTnBProfile(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
			return;
		}
    
		new ArrayList<>();
		
		 // Keys must be decimal strings. parseInt sits outside every try, so a non-numeric key
		 // throws out of the method and leaves the remaining slots unloaded.
		 for (String s: (Set<String>)simProfilesMap.keySet()) {
		     
			 final int _simSlot = Integer.parseInt(s);
			 AppUtils.log("loadTnBProfile slotID= "+_simSlot);
			 
	        		AppUtils.log("********* loadTnBProfile() ********* for slot "+_simSlot);
	        		AppUtils.log("SMSWrapperConfig.isUseLoadingWhenDownloadDynamicProfile = "+SmsFlags.useLoadingWhenDownloadDynamicProfile);
	
	        		if(getSimInfoForSlot(_simSlot)!=null){
						getProfileForSlot(_simSlot).tnbLoading=true;
	
						if(cheatMode)
						{
							AppUtils.log("Init map profile and texts in initProfile");
							getProfileManagerForSlot(_simSlot).loadProfilesMap();
							getProfileManagerForSlot(_simSlot).loadProfileTexts();
						}
	
						if(SmsFlags.useLoadingWhenDownloadDynamicProfile)
						{
							if (getProfileForSlot(_simSlot).getTnbFeed() != null)
							{
								if (getProfileForSlot(_simSlot).getTnbFeed().isRequestRunning())
								{
									getProfileForSlot(_simSlot).getTnbFeed().cancelProgress();
								}
							}
		
							// Waits for the slot's previous eS thread to finish before replacing
							// it, so two loader threads never run at once for one slot. Errors
							// from join are ignored.
							if (getProfileForSlot(_simSlot).tnbThread!=null) {
								if (getProfileForSlot(_simSlot).tnbThread!=null) {
									try {
										getProfileForSlot(_simSlot).tnbThread.join();
									} catch (Exception ex) {
									}
								}
							}
		
							// With localized TnC texts, the ToS requirement is cleared before the threaded load starts.
							if(useLocalizedTnc)
								isTosRequired=false;
							
							// load the profile on its own thread
							try{
		
								// Stored in eS so the next call can join this thread before
								// starting another.
								getProfileForSlot(_simSlot).tnbThread = new Thread(
										new TnbProfileLoader(_simSlot));
								getProfileForSlot(_simSlot).tnbThread.start();
							}catch (Exception xex) {
								AppUtils.log("4 *********** loadTnBProfile() Exception: "+xex);
							}
						}else {
							try {
								AppUtils.log("loadTnBProfile Creating device instance in initProfile ");
								AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
								AppUtils.log("2 loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
								// Cleared before loading, so an exception below leaves the session
								// marked not ready.
								getProfileManagerForSlot(_simSlot).sessionReady = false;
		
								AppUtils.log("loadTnBProfile Creating xplayer instance in initProfile slotID= "+ _simSlot);
								getProfileForSlot(_simSlot).initTnbFeed();
								// online path only when a network, a usable SIM, a country and a supported carrier are there
								if (AndroidWrapper.hasNetwork()
										&& !isAirplaneModeOn(AppUtils.getContext().getApplicationContext())
										&& (getSimInfoForSlot(_simSlot) == null
											|| getSimInfoForSlot(_simSlot).telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
											&& getSimInfoForSlot(_simSlot).telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN)
										&& (currentCountryCode != null && !currentCountryCode.equalsIgnoreCase(""))
										&& isCarrierSupported()) {
		
									// In silent-download mode the feed only refreshes the cache in the background; now it reads the
									// cache or the bundled data instead.
									if (useSilentProfileDownload) {
										loadTnbProfile(_simSlot);
										// On the cache path the TnC texts load before the
										// profiles. On the data path they load after.
										if (isProfileCached(getSimInfoForSlot(_simSlot).operatorCode))
										{
											if(useLocalizedTnc)
											{
												isTosRequired=true;
												getProfileManagerForSlot(_simSlot).loadTncTexts();
											}
											getProfileManagerForSlot(_simSlot).loadProfilesFromCache();
										} else {
											getProfileManagerForSlot(_simSlot).loadProfilesFromData();
		
											if(useLocalizedTnc)
											{
												isTosRequired=true;
												getProfileManagerForSlot(_simSlot).loadTncTexts();
											}
		
										}
									} else {
										getProfileManagerForSlot(_simSlot).sessionReady = getProfileManagerForSlot(
												_simSlot).loadProfilesFromServer(
												getProfileForSlot(_simSlot).getTnbFeed()
														);
										AppUtils.log("2 loadTnBProfile set s_loadProfilesSuccess 2 "
												+getProfileManagerForSlot(_simSlot).sessionReady);
									}
		
								} else {
									if (isProfileCached(getSimInfoForSlot(_simSlot).operatorCode))
									{
										if(useLocalizedTnc)
										{
											isTosRequired=true;
											getProfileManagerForSlot(_simSlot).loadTncTexts();
										}
										getProfileManagerForSlot(_simSlot).loadProfilesFromCache();
									} else {
										getProfileManagerForSlot(_simSlot).loadProfilesFromData();
		
										if(useLocalizedTnc)
										{
											isTosRequired=true;
											getProfileManagerForSlot(_simSlot).loadTncTexts();
										}
		
									}
								}
		
								// On the threaded path above, TnbProfileLoader clears it when it ends.
								getProfileForSlot(_simSlot).tnbLoading=false;
			
								
							} catch (Exception ex) {
								AppUtils.log("2 *********** loadTnBProfile() Exception: ");
								ex.printStackTrace();
							}
						}
					}
	        	
	        	try {
					// 10 ms pause between slots.
					Thread.sleep(10L);
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
        	
        }
    }

	public static Dialog createTurkeyBuyConfirmationDialog() {
		dialogShowing=true;
		final Dialog d1 = new Dialog(Start.currentActivity);
		d1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d1.setContentView(R.layout.layout_buy_confirmation_turkey);
		d1.setCancelable(false);
		d1.setTitle(null);
		final Button btnLater = (Button) d1.findViewById(R.id.button_later);
		btnLater.setText(R.string.MAINTEXT_POPUP_CANCEL);
		final Button btnOk = (Button) d1.findViewById(R.id.button_ok);
		btnOk.setText(R.string.COMMAND_OK);
		final TextView tv = (TextView) d1.findViewById(R.id.textView1);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		String headerAes = getServerText(14, 7);
		tv.setText(Html.fromHtml(headerAes));
		btnOk.setOnClickListener(new DialogExitConfirmListener(d1));
		btnLater.setOnClickListener(new DialogDismissListener(d1));
		d1.setOnKeyListener(new BackKeyDismissListener());
		return d1;
	}

	public static Dialog createBuyConfirmationDialog() {
		AppUtils.log(" *********** createBuyConfirmationDialog ***********");
		
		dialogShowing=true;
		if (getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null) {
			return null;
		}
		String profileId = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
		String langCode = languageCode;

		// With no language set, the original locale's language is used for profile texts.
		if(TextUtils.isEmpty(languageCode)){
			langCode = SmsLocaleManager.getOriginalLocale().getLanguage();
		}
		
		final Dialog d1 = new Dialog(Start.currentActivity);
		d1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppUtils.log(" *********** getBuyConfirmationLayout *********** ");
		// The flow id picks the layout: 2 or 5 German, 17 sp, anything else or none the default. A
		// value that is set must parse as an int or this throws.
		int flowId = getProfileInfo(15) == null ? -1 : Integer.parseInt(getProfileInfo(15));
		AppUtils.log(" *********** getBuyConfirmationLayout *********** flow id = "+flowId);
		int buyconfirmationLayout;
		if (flowId == 2 || flowId == 5) {
			buyconfirmationLayout = R.layout.layout_buy_confirmation_german;
		} else if (flowId == 17) {
			buyconfirmationLayout = R.layout.layout_buy_confirmation_sp;
		} else {
			buyconfirmationLayout = R.layout.layout_buy_confirmation;
		}
		d1.setContentView(buyconfirmationLayout);
		
		// Not cancellable, so only the buttons and the key listener close it.
		d1.setCancelable(false);
		d1.setTitle(null);
		final Button btnLater = (Button) d1.findViewById(R.id.button_later);
		final Button btnOk = (Button) d1.findViewById(R.id.button_ok);
		final TextView tvPrompts = (TextView) d1.findViewById(R.id.textView1);
		tvPrompts.setMovementMethod(ScrollingMovementMethod.getInstance());

		String prompt = getServerText(14, 2);
		// Falls back to the profile text when the server text is missing, empty, the literal
		// "null", or when there is no network.
		if (prompt == null || (prompt != null && (prompt.equalsIgnoreCase("null") || prompt.equalsIgnoreCase(""))) 
				|| !AndroidWrapper.hasNetwork()) {
			prompt = getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "unlock_buy_screen", langCode);
		}
		String formatedPrice = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(4, 0);
		String shortCode = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(12, 0);
		// The price tags are filled only for a non-empty price. Otherwise "<price>" and its two
		// variants stay in the text.
		if (formatedPrice != null && !formatedPrice.equalsIgnoreCase("")) {
			prompt = prompt.replace("<formatted_price>", formatedPrice)
			               .replace("<formatted price>", formatedPrice)
			               .replace("<price>", formatedPrice);
		}
		if (shortCode != null && !shortCode.equalsIgnoreCase("")) {
			prompt = prompt.replace("<shortcode>", shortCode);
		}
		prompt = prompt.replace("<product_name>", MIDlet.getAppProperty(Start.currentActivity, "MIDlet-Name"));
		// Html.fromHtml treats newlines as spaces, so they become <BR> to keep line breaks.
		prompt = prompt.replaceAll("\n", "<BR>");
		tvPrompts.setText(Html.fromHtml(prompt));

		String buyText = getServerText(14, 8);
		// Once the cache is loaded, profile texts win even over non-empty server texts.
		if (buyText == null || (buyText!=null && buyText.equalsIgnoreCase("")) || 
				getSmsProfileManagerForCurrentSlot().cacheLoaded) {
			buyText = getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "ok", langCode).replace("<br>", "");
		}
		btnOk.setText(Html.fromHtml(buyText));

		String laterText =  getServerText(14, 9);
		if(laterText == null || (laterText != null && laterText.equalsIgnoreCase("")) 
				|| getSmsProfileManagerForCurrentSlot().cacheLoaded){
			laterText = getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "later", langCode).replace("<br>", "");
		}
		btnLater.setText(Html.fromHtml(laterText));

		// In the failed-send layout or the game UI flow, this returns null unless cheatMode is set
		// and a profile with a flow id exists. Callers must handle null, and dialogShowing is
		// already true by then.
		if(currentLayout == R.layout.layout_sms_sent_failed || gameUiFlow){
			if(!cheatMode){
				return null;
			}
			if(getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null){
				return null;
			}
			if(getSmsProfileManagerForCurrentSlot().getCurrentProfile() != null){
				if (getProfileInfo(15) == null) {
					return null;
				}
			}
			if (Integer.parseInt(getProfileInfo(15)) == 7) {
				String confirmText = getServerText(14, 11);
				if (confirmText == null || (confirmText != null && confirmText.equalsIgnoreCase(""))) {
					confirmText = getSmsProfileManagerForCurrentSlot().getProfileText(profileId, "resend_confirm", langCode);
				}
				tvPrompts.setText(confirmText);
				Resources res = getLocalizedResources(languageCode);
				btnOk.setText(res.getString(R.string.COMMAND_YES));
				btnLater.setText(res.getString(R.string.COMMAND_NO));
			}
		}
		
		if (buyconfirmationLayout == R.layout.layout_buy_confirmation_german) {
			String agb = getServerText(14, 10);
			final Button clAgbs = (Button) d1.findViewById(R.id.button_tnc);
			// The profile's tnc title replaces an empty server text only in cheatMode. Otherwise
			// the button may show null or an empty label.
			if (cheatMode
					&& (agb == null || (agb != null && agb
							.equalsIgnoreCase("")))) {
				agb = getSmsProfileManagerForCurrentSlot().getProfileText(
						profileId, "tnc_title", langCode);
			}
			clAgbs.setText(agb);
			clAgbs.setOnClickListener(new DialogLegalListener(d1));
		}
		btnOk.setOnClickListener(new DialogContinueListener(d1));
		btnLater.setOnClickListener(new DialogCloseListener(d1));
		d1.setOnKeyListener(new BackKeyDismissListener());

		return d1;
	}

    public static void reinitProfile() {
        AppUtils.log(" Reinit Profile " + profileReinited + " SMS.DIGP " + SMS.DIGP
                + " is_force_reInitProfile " + forceReinitProfile);
        AppUtils.profileLoaded = false;
        // runs once, or again when a re-init is forced
        if (forceReinitProfile || !profileReinited) {
                profileReinited = true;
                forceReinitProfile = false;
                if(dataStore == null){
                    dataStore = new ProfileManager();
                }
                if(cheatMode && useIgpPhd){
                    startSimProfileThreads();
                }
                
                loadProfiles();
            profileInited=true;
            AppUtils.log("11********** is_inited_profile "+profileInited);
        }

    }

	private static boolean isCurrentSimUsable() {
		// a usable SIM is present and its operator code is not empty
		SimDeviceInfo sdi = getSimInfoForSlot(currentSimSlot);
		String operatorId = sdi.operatorCode;
		// A null operator code counts as usable. Only an empty one is rejected.
		boolean simStateChecksPassed = sdi.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
				&& sdi.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN
				&& (operatorId == null || !operatorId.equalsIgnoreCase(""));
		return simStateChecksPassed;
	}

	static void refreshFlags() {
		checkRemoveDoubleConfirm();
		// Order matters: flags load before the age-gate check, and applyFlags runs after it.
		ageGateRequired2 = isAgeGateRequired();
		applyFlags();
		// An available demo always clears the region lock, whatever applyFlags set.
		if (demoAvailable) {
			isRegionLocked = false;
		}
	}

	private static CharSequence replaceDollar(String text, String value) {
		// Plain replace, not regex. Every "$" is swapped, e.g. "Pay $" with "2.99" gives "Pay
		// 2.99".
		return text.replace("$", value);
	}

	/**
	 * Format price for display, according to platform-specific rules
	 * 
	 * @param format
	 *            the price format (string)
	 * @param price
	 *            the price to insert
	 * @return formatted price
	 */
	public static CharSequence formatPrice(String format, String price) {
		return replaceToken(format, "(PRICE)", price, false);
	}

	public static void onDestroy() {

		AppUtils.log("******************** SMSModel ondestroy ********************");
		isCarrierListShown = false;

		AppUtils.savePreference("PREFERENCES_DEMO_STARTED", Boolean.FALSE);
		try {
			boolean sessionActive = SMS.sessionActive;
			// Same as !adsEnabled || !demoLaunched. deleteAllRecordStores() is skipped only when the activity carries
			// IS_FULL or the game is unlocked. Any exception is swallowed.
			if (!adsEnabled || adsEnabled && !demoLaunched) {
				if (MIDlet.current != null) {
					if (!MIDlet.current.getIntent().hasExtra("IS_FULL")
							&& !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
						javax.microedition.rms.RecordStore.deleteAllRecordStores();
					}
				} else if (!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
					javax.microedition.rms.RecordStore.deleteAllRecordStores();
				}
			}
		} catch (Exception ex) {
		}

		// firstRun is cleared only when the full game was running.
		if (fullGameRunning) {
			firstRun = false;
		}
	}

	public static void onStart() {

		// Fetched only when unset or empty. On failure the DeviceInfo value is used instead.
		if (DeviceConfig.deviceProfile == null || DeviceConfig.deviceProfile.length() == 0) {

			try {
				DeviceConfig.deviceProfile = AndroidWrapper
						.getDeviceInfo();
			} catch (Exception e) {
				DeviceConfig.deviceProfile = DeviceInfo.deviceProfile;

			}

		}

	}

	public static void cacheProfile(String sms, String prm) {
		// The key is the prefix plus prm, e.g. prm "310" gives "PREFERENCES_CACHED_PROFILE310".
		// The value comes first in the arguments.
		AppUtils.savePreference("PREFERENCES_CACHED_PROFILE" + prm, sms);
	}

	/**
	 * Caches the DIGP profile for the promo build under the given key.
	 * 
	 * @param digpProfile
	 * @param country
	 */
	public static void cacheDigpProfileForPromo(String digpProfile, String country) {
		AppUtils.savePreference("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + country, digpProfile);
	}

	public static void cancelScreenTimer(boolean isForce){
		// This local shadows the static field. It reads the layout saved in preferences, with 0
		// when none is saved.
		int currentLayout  = AppUtils.getPreferenceInt("PREFERENCES_CURRENT_LAYOUT", 0);

		AppUtils.log("cancelScreenTimer cur_layout= "+currentLayout+" isForce "+isForce);

		// A cancelled Timer cannot be reused, hence the null. isRefreshing true records the
		// cancellation.
		if(isForce || (currentLayout == R.layout.layout_gameloftlogo || currentLayout == R.layout.layout_operator ||
				currentLayout == R.layout.layout_sms_start_choose_sim
				|| currentLayout == R.layout.layout_loading)){

			AppUtils.log("cancelScreenTimer");
			if(refreshTimer != null){
				isRefreshing = true;
				refreshTimer.cancel();
				refreshTimer  = null;
			}
		}else{
			isRefreshing =false;
		}
	}

	public final void startScreenTimer(int nextLayoutId, long delay, long period)
	{
		refreshInterval = delay;
		// Holds the next layout id, not a count.
		refreshCount = nextLayoutId;
		isRefreshing = false;

		// A TimerTask cannot be scheduled twice, so each call cancels the old task and makes a new
		// one.
		if(screenTimerTask != null){
			AppUtils.log("startScreenTimer  cancel timerTask");
			screenTimerTask.cancel();
			screenTimerTask = null;
		}

		screenTimerTask = new SmsScreenTimerTask(this, nextLayoutId);
		// May cancel and null the timer if the stored layout is a splash or loading one. A fresh
		// Timer is then created below.
		cancelScreenTimer(false);
		if(refreshTimer == null){
			refreshTimer  = new Timer();
		}

		AppUtils.log("startScreenTimer nextLayoutId: "+nextLayoutId+" delay: "+delay+" period: "+ period);
		// 0 means one-shot after delay ms. Otherwise it repeats every period ms. A negative delay
		// makes Timer throw.
		if (period == 0L) {
			refreshTimer.schedule(screenTimerTask, delay);
		} else {
			refreshTimer.schedule(screenTimerTask, delay, period);
		}
	}

    /**
     * Holds the static state of the demo and SMS unlock screens and decides which layout to show on
     * create, resume, back and unlock. Most fields are static, so they keep their values across
     * activity recreations within one process.
     */

	static int solsatraLogoId;
    /**
     * -1 means no layout has been set yet.
     */
	/**
	 * Layout currently shown; -1 until the first setLayout.
	 */
	public static int currentLayout = -1;
	public static boolean isPaused;
	private static boolean isCarrierSelected;
	public static boolean disableDemoTime;

	/**
	 * Maps the back key to a layout change for each screen. It always returns false, so the caller
	 * never blocks the system back action because of this method.
	 */
	boolean handleBackKey(){
		AppUtils.log ( "********** StartSMSDemo: onKeyBack() ********** currentLayoutID = " + currentLayout );

		switch ( currentLayout )
		{
		case R.layout.layout_acceptance_link:
		case R.layout.layout_age_gate:
		case R.layout.layout_confirm_resetage:
		case R.layout.layout_sms_sending:
			AppUtils.showToast( Start.currentActivity.getString( R.string.CANNOT_BACK ) );
			break;

		case R.layout.layout_carrier_selection:
			// Operator state 3 skips country selection and goes straight to the home layout.
			if ( getOperatorState() == 3 ) {
				setLayout( getStartLayout() );
				break;
			}
			setLayout( R.layout.layout_country_selection );
			if ( gameUiFlow ) {
				carrierSelectionPending = false;
			}
			break;

		case R.layout.layout_sms_buy_menu:
			// When a confirm popup is configured, back from the buy menu opens it. Otherwise this
			// falls through to the same handling as the popup itself.
			if ( useConfirmPopupWhenBuy )
			{
				setLayout( R.layout.layout_confirm_popup );
				break;
			}
			// falls through
		case R.layout.layout_confirm_popup:
			updateBackLayout();
			break;

		case R.layout.layout_country_carrier_selection:
			// Clears the partial choice so the selection starts empty next time.
			selectedCountry = null;
			carrierName = "";
			if (gameUiFlow == true) {
				setLayout(R.layout.layout_note_recovery);
			} else {
				setLayout(R.layout.layout_main_menu);
			}

			break;

		case R.layout.layout_country_selection:
		{
			countryListShown = false;

			// An overridden country list is reset once and reloaded, instead of leaving the
			// screen.
			if ( isOverridden )
			{
				isOverridden = false;
				setLayout( R.layout.layout_country_selection );
				break;
			}

			if ( gameUiFlow == true )
			{
				// restore the fallback profile before going back to the recovery note
				if (Start.smsModel != null &&
						Start.smsModel.getSmsProfileManagerForCurrentSlot() != null &&
						Start.smsModel.getSmsProfileManagerForCurrentSlot().getFallbackProfile() != null )
				{
					// In promo mode the standard profile is also rolled back from the backup
					// before the fallback becomes current.
					if ( cheatMode )
						Start.smsModel.getSmsProfileManagerForCurrentSlot().setStandardProfile(Start.smsModel.getSmsProfileManagerForCurrentSlot().getBackupProfile());

					Start.smsModel.getSmsProfileManagerForCurrentSlot().setCurrentProfile( Start.smsModel.getSmsProfileManagerForCurrentSlot().getFallbackProfile() );

				}

				gameUiFlow = false;
				setLayout( R.layout.layout_note_recovery );
				break;
			}

			if (autoStartGame) {
				Start.currentActivity.exitApp();
			} else {
				setLayout( getStartLayout() );
			}

			break;
		}

		case R.layout.layout_demo_ended:
			exitRequested = true;
			showPromoDialog();
			break;

		case R.layout.layout_operator:
			// With auto start, back from the operator screen exits the app. Otherwise it falls
			// through and sends the app to the home screen.
			if (autoStartGame) {
				Start.currentActivity.exitApp();
				break;
			}
			// falls through
		case R.layout.layout_gameloftlogo:
		case R.layout.layout_language_selection:
		{
			// Launching the home screen puts the app in the background without finishing it.
			Intent i = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME);
			Start.currentActivity.startActivity(i);
			break;
		}

		case R.layout.layout_glclub_more_tyc:
			setLayout( R.layout.layout_glclub_tyc );
			break;

		case R.layout.layout_glclub_tyc:
			setLayout( R.layout.layout_sms_buy_menu );
			break;

		case R.layout.layout_help:
			AppUtils.log(" DemoUnlock.isGetUnlockGame  " + SmsFlowController.demoActive);
			if (autoStartGame) {
				if (demoAvailable) {
					boolean demoUnlocked = SmsFlowController.demoActive;
				}
				// In auto start mode, help opened from code entry returns to code entry.
				if (previousLayout == R.layout.layout_input_code) {
					setLayout(R.layout.layout_input_code);
					break;
				}
			}

			if (gameUiFlow == true) {
				setLayout(R.layout.layout_country_carrier_selection);
			} else {
				setLayout(R.layout.layout_main_menu);
			}
			break;

		case R.layout.layout_input_code:
			// Discards the typed code so the entry screen starts empty next time.
			enteredCode = "";
			setLayout(getStartLayout());
			break;

		case R.layout.layout_input_wrong_code:
			setLayout( R.layout.layout_input_code );
			break;

		case R.layout.layout_install:
		case R.layout.layout_main_menu:
		case R.layout.layout_sms_game_not_available:
		case R.layout.layout_sms_sent_sucess:
		case R.layout.layout_sms_wait_unlock:
			if (autoStartGame) {
				Start.currentActivity.exitApp();
			} else {
				exitRequested = true;
				showPromoDialog();
			}
			break;

		case R.layout.layout_join_glclub:
			setLayout( R.layout.layout_sms_buy_menu);
			break;

		case R.layout.layout_legal:
			setLayout( SMS.smsFlowFlag ? R.layout.layout_help : R.layout.layout_help );
			break;

		case R.layout.layout_legal_glclub:
			if ( blueUiTnb )
			{
				setLayout( R.layout.layout_help );
			}
			else {
				setLayout(R.layout.layout_sms_buy_menu);
			}

			break;

		case R.layout.layout_note_recovery:
			if (!autoStartGame) {
				setLayout(R.layout.layout_main_menu);
			} else {
				setLayout(R.layout.layout_input_code);
			}
			break;

		case R.layout.layout_purchase_fail_wallet:
			if (autoStartGame) {
				comeBackFullGame();
			} else {
				if (changeSimDisabled) {
					setLayout(R.layout.layout_demo_ended);
				} else {
					setLayout(R.layout.layout_main_menu);
				}
			}
			break;

		case R.layout.layout_recover_igp:
		case R.layout.layout_recover_igp_mo:
			setLayout( R.layout.layout_main_menu );
			break;

		case R.layout.layout_sms_change_sim:
			setLayout(R.layout.layout_sms_sent_failed);
			break;

		case R.layout.layout_sms_choose_wallet:
			if (autoStartGame) {
				comeBackFullGame();
			} else {
				if (changeSimDisabled) {
					setLayout(R.layout.layout_demo_ended);
				} else {
					setLayout(R.layout.layout_main_menu);
				}
			}
			break;

		case R.layout.layout_sms_confirm:
		{
			boolean smsFlow = SMS.smsFlowFlag;
			boolean runtimeEnabled = RuntimeFlags.enabled;
			setLayout( R.layout.layout_sms_buy_menu );
			break;
		}

		case R.layout.layout_sms_sent_failed:
		case R.layout.layout_sms_sent_failed_india:
		case R.layout.layout_sms_sent_sucess_igp:
		{
			boolean smsFlow = SMS.smsFlowFlag;
			if (autoStartGame) {
				Start.currentActivity.exitApp();
			} else {
				exitRequested = true;
				showPromoDialog();
			}
			break;
		}

		case R.layout.layout_sms_start_choose_sim:
			AppUtils.showToast( Start.currentActivity.getString( R.string.CANNOT_BACK ) );
			break;

		case R.layout.layout_unlocked:
		case R.layout.layout_unlocked_silent:
			if (acceptanceLinkEnabled) {
				setLayout(R.layout.layout_acceptance_link);
			} else {
				AppUtils.log(" startFullGame 4 ");
				startFullGame();
			}
			// unregisterReceiver throws if the receiver is not registered. The flag is cleared
			// only when unregistering succeeds; a failure is just logged.
			try {
				Start.currentActivity.unregisterReceiver(Start.smsReceiver);
				Start.receiverRegistered = false;
			} catch (Exception e) {
				AppUtils.log("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
			}

			break;

		case R.layout.layout_will_play_demo:
			setLayout(getStartLayout());
			break;

		case R.layout.layout_wrong_age:
			setLayout(R.layout.layout_age_gate);
			break;

		default:
			// if in operator layout, so not set layout here
			if ( previousLayout != -1 && currentLayout != R.layout.layout_gameloftlogo &&
			        currentLayout != R.layout.layout_operator && currentLayout != R.layout.layout_loading )
			{
				setLayout( previousLayout );
			}
		}

		// return true will prevent from going back
		return false;
	}

	/**
	 * Completes an unlock request. With the override flag set, the game is marked bought and
	 * unlocked locally and no SMS or server call is made. Otherwise a sending popup is shown and
	 * billing starts.
	 */
	public final void onUnlockResult()
	{
		if ( SmsFlags.overrideFlag )
		{
			// All purchase preferences are saved before the unlocked layout is shown, so that
			// screen reads the bought state.
			AppUtils.savePreference( "PREFERENCES_BUY_TIME", System.currentTimeMillis() );

			AppUtils.savePreference( "PREFERENCES_SMS_WAS_SENT", Boolean.TRUE );

			AppUtils.savePreference( "PREFERENCES_BILL_TYPE", getProfileInfo(7) );

			AppUtils.savePreference( "PREFERENCES_GAME_UNLOCKED", Boolean.TRUE );

			setLayout( R.layout.layout_unlocked );
		}
		else
		{
			showConfirmDialog( R.layout.layout_popup_sms_sending );

			String profileValue = getProfileInfo(19);
			// Profile field 19 picks server billing. It is ignored when null, empty or the literal
			// text "null", in any case, and SMS sending is used instead.
			if ( profileValue != null && !profileValue.equalsIgnoreCase("") && !profileValue.equalsIgnoreCase("null") )
			{
				Start.currentActivity.startBillingRequest();
			}
			else
			{
				Start.currentActivity.sendSms();
			}
		}
	}

	/**
	 * Reads the configuration resources, sets up the demo limits, the language and the profile,
	 * then picks the first screen. The order matters: the flags read before the piracy and game
	 * checks are set even when those checks return early, and everything after them is not.
	 */
	public final void onCreate()
	{
		AppUtils.log ( "********** SMSModel: onCreate() **********" );

		isCarrierListShown = false;
		firstRun = true; // reset first run flag on create
		demoActive = false;
		SMS.popupShown = false;
		ScreenSettings.smsModuleActive = true;

		Resources res = AppUtils.getContext().getResources();

		AppUtils.useTxtFileContent = res.getBoolean( R.integer.use_txt_file_content_for_sms_configs );
		Start.useSfrFlow = res.getBoolean( R.integer.is_use_SFR_flow );

		Start.usePiracy = res.getBoolean( R.integer.is_use_piracy );
		Start.hepSupportedModel = res.getString( R.string.config_hep_supported_model );
		Start.hepSupportedManufacture = res.getString( R.string.config_hep_supported_manufacture );

		Start.checkNeededGame = res.getBoolean( R.integer.is_check_needed_game );
		Start.hepSupportedPackageName = res.getString( R.string.config_hep_supported_package_name );
		Start.hepSupportedGameName = res.getString( R.string.config_hep_supported_game_name );

		ScreenSettings.hepPackageName = Start.hepSupportedPackageName;
		ScreenSettings.hepGameName = Start.hepSupportedGameName;
		ScreenSettings.checkNeededGame = Start.checkNeededGame;

		Start.useDemoLatam = res.getBoolean( R.integer.is_use_demo_Latam );
		isRegionLocked = res.getBoolean(R.integer.is_use_remove_one_click_flow_for_digp);
		blueUiTnb = res.getBoolean(R.bool.use_blue_ui_tnb);
		useShowGateThirdLaunch = res.getBoolean( R.bool.use_show_gate_third_launch );
		useRemoveDoubleConfirm = res.getBoolean(R.bool.use_remove_double_confirm_in_config);
		checkAgeRestriction();
		useLocalizedTnc = res.getBoolean(R.integer.use_tnb_localized_tnc);
		useConfirmPopupWhenBuy = res.getBoolean(R.integer.use_popup_confirm_when_buy_game);
		res.getBoolean(R.integer.use_igp_code_from_file);
		isCarrierSelected = res.getBoolean(R.bool.use_latam_requirement_when_no_sim_card);
		demoUnlockLatamFlow = res.getBoolean(R.bool.use_demounlock_follow_latam_flow);

		ScreenSettings.hdidfvUpdate = hdidfvUpdate = res.getInteger( R.integer.hdidfv_update );

		useDisclaimerPopup = res.getBoolean(R.bool.use_show_popup_disclaimer_agreement);
		encryptedContent = res.getBoolean(R.bool.use_encrypted_content);
		disableDemoTime = res.getBoolean(R.bool.use_disable_demo_time_and_trials);
		isStartedFromMenu = false;
		backButtonOverride = res.getBoolean(R.integer.use_custom_end_demo_in_gamesource);
		disableLogoHeader = res.getBoolean(R.bool.use_disable_solsatra_logo_header);
		useSilentProfileDownload = res.getBoolean(R.bool.use_silent_download_dynamic_profiles);
		useMultiGame = res.getBoolean(R.bool.use_multi_game);
		if(useSilentProfileDownload){
			SmsFlags.useLoadingWhenDownloadDynamicProfile = false;
		}
		res.getString(R.string.list_country_ask_age);

		cameraSpacingLeft = res.getInteger(R.integer.camera_spacing_left);
		cameraSpacingTop = res.getInteger(R.integer.camera_spacing_top);

		if(cameraSpacingLeft != 0){
			Start.currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}

        if (res.getBoolean(R.integer.use_disable_demounlock_silent_billing))
			SmsFlags.useDemoUnlockSilentBilling = false;

		if (res.getBoolean(R.integer.remove_read_sms_permission))
			SmsFlags.useReadSmsPermission = false;

		final boolean unlimitedDemoAttempts = res.getBoolean(R.integer.is_unlimit_trial_time);
		useIgpPhd = res.getBoolean(R.integer.use_igp_PHD);

		if(res.getBoolean(R.integer.use_glclub)) {
			clubEnabled = true;
		}
		if(res.getBoolean(R.integer.use_ads_in_demotime)) {
			adsEnabled = true;
		}

		// count the launches of the demo
		if(demoUnlockLaunchCounter == 0) {
			demoUnlockLaunchCounter = AppUtils.getPreferenceInt("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", 0);
			demoUnlockLaunchCounter++;
			AppUtils.savePreference("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", demoUnlockLaunchCounter);
			AppUtils.log("DemoUnlock_launch_couter " + demoUnlockLaunchCounter);
		}

		SmsFlowController.initGameState();

		final boolean flagPiracy = Start.usePiracy && !PiracyGuard.isLicensed();
		// Unlicensed copies stop here, before any screen or profile is set up.
		if ( flagPiracy ) {
			return;
		}
		onCreateLicensed(res, unlimitedDemoAttempts);
	}

	/** The rest of onCreate, which runs only past the licence check. */
	final void onCreateLicensed(Resources res, boolean unlimitedDemoAttempts)
	{
		final boolean flagGame = Start.checkNeededGame && !AndroidWrapper.isHepGame();
		if ( flagGame ) {
			return;
		}

		appPackageName = res.getString( R.string.config_game_package );
		appActivityName = res.getString( R.string.config_game_activity );
		wrapperActivity = res.getString( R.string.config_wrapper_activity );
		mainClassName = res.getString( R.string.config_main_class );
		MIDlet.aIQ = false;

		if ( MIDlet.getAppProperty( Start.currentActivity, "MIDLET-FULLVERSION-URL" ) != null )
			fullVersionUrl = MIDlet.getAppProperty( Start.currentActivity, "MIDLET-FULLVERSION-URL" );

		if ( backgroundDrawable == null ) {
			Drawable drawable = res.getDrawable(R.drawable.background_sms);

			// The background is built only once per process, inset by the camera spacing. Example:
			// left 40 and top 20 shift it 40 px right and 20 px down.
			if ((cameraSpacingLeft == 0) && (cameraSpacingTop == 0)) {
				backgroundDrawable = new InsetDrawable(drawable, 0, 0, 0, 0);
			} else {
				backgroundDrawable = new InsetDrawable(drawable, cameraSpacingLeft, cameraSpacingTop, 0, 0);
			}
		}

		try {
			if(useDisclaimerPopup) {
				// A missing preference counts as confirmed. An exception keeps the default of
				// true.
				confirmEntered = AndroidWrapper.getBoolean("KEY_ENTER_CONFIRMED", true, Start.currentActivity.getPackageName());
			}
		} catch ( Exception e ) {
		}

		// initialize resources package name
		packageName = res.getResourcePackageName( R.drawable.wrapper_background );

		// initialize custom logos
		operatorLogoId	= res.getIdentifier( "operator_logo", "drawable", packageName );
		solsatraLogoId = res.getIdentifier( "solsatra_logo", "drawable", packageName );

		AppUtils.log("SMSModel: ***** m_strPackageName: " + packageName );
		AppUtils.log("SMSModel: ***** m_iOperator_Logo_Id: " + operatorLogoId  );
		AppUtils.log("SMSModel: ***** m_iSolsatra_Logo_Id: " + solsatraLogoId );

		TelephonyManager telMgr = (TelephonyManager)Start.currentActivity.getApplicationContext().getSystemService("phone");
		// The ISO code from the SIM is trimmed. A non-null override from SmsFlags replaces it.
		countryCode = telMgr.getSimCountryIso().trim();

		if ( SmsFlags.overrideSmsContent != null )
			countryCode = SmsFlags.overrideSmsContent;

		currentCountryCode = telMgr.getSimOperator();

		if ( null != currentCountryCode ) {
			currentCountryCode.length();
		}

		AppUtils.getConfigValue("CountryCode");

		AppUtils.log("SMSModel: onCreate(): Infomation of Sim card ");
		AppUtils.log("Infomation of Sim card : SimCountryIso : "
				+ telMgr.getSimCountryIso() );
		AppUtils.log("Infomation of Sim card : NetworkCountryIso : "
				+ telMgr.getNetworkCountryIso() );
		AppUtils.log("Infomation of Sim card : SimOperator : "
				+ telMgr.getSimOperator() );
		AppUtils.log("Infomation of Sim card : SimOperatorName : "
				+ telMgr.getSimOperatorName() );

		AppUtils.log(" isFullGame : " + ageGateRequired );
		AppUtils.log(" isUse_Game_UI_TnB : " + autoStartGame );
		AppUtils.log(" useTnBPromo : " + cheatMode );
		AppUtils.log(" use_encrypted_content : " + encryptedContent );

		listGameShareAge = AppUtils.getConfigValue("SMSListGameShareAge");
		AppUtils.savePreference("PREFERENCES_LIST_GAME_SHARE_AGE", listGameShareAge);

		initSimCardValues();

		if ( !disableDemoTime ) {
			// Start.onCreate has just stored both limits encoded; start again from the plain
			// values, so a limit that is not read again below is not encoded twice.
			demoDurationMs = AppUtils.getDemoRemainingMs(demoDurationMs);
			defaultDemoAttempts = AppUtils.decodeInt(defaultDemoAttempts);
			// LATAM demo limits apply to supported operators, or when there is no usable SIM and
			// the no-SIM rule is on. In the latter case a flag is also set.
			if ( Start.useDemoLatam && (isOperatorSupported() || (isCarrierSelected && !isCurrentSimUsable()))) {
				String time = AppUtils.getConfigValue("SMSDemoTimeLatam");
				// Empty or missing config values keep the previous static value. Non-empty ones
				// must be decimal integers, or parseInt throws.
				if (time != null && time.length() > 0)
					demoDurationMs = Integer.parseInt(time);

				String trails = AppUtils.getConfigValue("SMSDemoTrialsLatam");
				if (trails != null && trails.length() > 0)
					defaultDemoAttempts = Integer.parseInt(trails);
				if(isCarrierSelected && !isCurrentSimUsable()){
					SmsFlags.disabledFlagA = true;
				}
			} else {
				// demo parameters
				String strDemoTime = AppUtils.getConfigValue("SMSDemoTime");
				if (strDemoTime != null && strDemoTime.length() > 0)
					demoDurationMs = Integer.parseInt(strDemoTime);

				String strDemoAttempts = AppUtils.getConfigValue("SMSDemoTrials");
				if (strDemoAttempts != null && strDemoAttempts.length() > 0)
					defaultDemoAttempts = Integer.parseInt(strDemoAttempts);
			}

			AppUtils.log( " Demo Time = " + demoDurationMs + " Trails= "
					+ defaultDemoAttempts);

			if ( !useMultiGame ) {
				// Outside multi-game, a configured demo time outside 10000 to 500000 exits the
				// app. Example: 600000 exits, 300000 passes. The check runs before encodeLong.
				if (demoDurationMs > 500000 || demoDurationMs < 10000) {
					Start.currentActivity.exitApp();
				}
			} else {
				// In multi-game the stored remaining time wins, and the config value is only the
				// default.
				demoDurationMs = AppUtils.getLongPreference("PREFERENCES_REMAIN_DEMO_TIME",
						demoDurationMs);
			}
			demoDurationMs = AppUtils.encodeLong(demoDurationMs);

			// -1 trials is allowed only when unlimited trials are configured.
			if (defaultDemoAttempts == -1 && !unlimitedDemoAttempts) {
				Start.currentActivity.exitApp();
			}

			defaultDemoAttempts = AppUtils.encodeInt(defaultDemoAttempts);
		}

		if ( isOperatorSupported() )
			SmsFlags.detectLanguageBySim = true;

		if ( cheatMode )
		{
			promoState = AppUtils.getPreferenceBoolean("PREFERENCES_PROMO_STATE", false);
			AppUtils.log( " isPromoState = " + promoState );
			AppUtils.savePreference( "PREFERENCES_MIDLET_NAME", MIDlet.getAppProperty( Start.currentActivity, "MIDlet-Name" ) );
		}
		else
		{
			// Without promo mode, profiles use the full property count.
			SmsProfile.propertyCount = SmsProfile.PROPERTY_MAX;
		}

		if ( configHelper == null ) {
			// initialize the localization manager for sms module
			configHelper = SmsLocaleManager.getInstance( Start.currentActivity );

			// The device locale becomes the SMS language only on first setup, outside auto start
			// and the full-game age gate, and only when no game language is set.
			if ( !autoStartGame && !ageGateRequired && (languageCode == null || languageCode != null && languageCode.equalsIgnoreCase( "" ) )) {
				SmsFlowController.setLanguageForSmsModule(SmsLocaleManager.getOriginalLocale().
						getLanguage(), false);
			}
		}

		if ( autoStartGame )
		{
			// With no language file and the second age gate flag set, English is forced.
			if ( !AndroidWrapper.isLanguageSupported() && ageGateRequired2 ) {
				languageCode = "EN";
				SmsLocaleManager.setLanguage("EN");
			} else {
				if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
					SmsLocaleManager.setLanguage(languageCode);
				}
			}
		}

		if ( !SmsFlags.useLoadingWhenDownloadDynamicProfile )
		{
			if ( dataStore == null )
				dataStore = new ProfileManager();

			// The profile is initialised once per process. Later creates only restore the
			// localization.
			if ( !profileInited )
			{
				initProfile();
				profileInited = true;
			}

			SmsLocaleManager.restoreWrapperLocalization();
		}
		else
		{
			if ( profileInited )
			{
				if ( configHelper == null )
					configHelper = SmsLocaleManager.getInstance( Start.currentActivity );

				SmsLocaleManager.restoreWrapperLocalization();
			}
		}

		if ( useMultiGame )
		{
			buttonHeightDp = (int) res.getDimension(-1);
		}

		final String unique_number = AppUtils.getUniqueNumber();

		AppUtils.log("SMSModel: ***** unique_number: " + unique_number );

		final String codeSaved = AppUtils.getPreferenceString( "PREFERENCES_UNIQUE_CODE" );
		// The unique code is stored only when none exists, so it stays the same across launches.
		if ( codeSaved == null || codeSaved.equalsIgnoreCase("") )
			AppUtils.savePreference( "PREFERENCES_UNIQUE_CODE", unique_number );

		final long buyTime = AppUtils.getLongPreference( "PREFERENCES_BUY_TIME", 0L );
		if ( buyTime > 0 && ( System.currentTimeMillis() - buyTime ) <= 0 )
			System.currentTimeMillis();

		// Marks the demo as ended and not started until a screen starts it. The demo-ended path
		// below sets the end flag back to false.
		AppUtils.savePreference( "PREFERENCES_DEMO_APPLICATION_END", Boolean.TRUE );
		AppUtils.savePreference( "PREFERENCES_DEMO_STARTED", Boolean.FALSE );

		// A second live instance exits instead of showing any screen.
		if ( ScreenSettings.instanceCount > 1 ){
			Start.currentActivity.exitApp();
		} else
		{
			if ( AppUtils.getPreferenceBoolean( "PREFERENCES_GAME_UNLOCKED" ) )
				billingEnabled = false;

			if ( !SmsFlags.useLoadingWhenDownloadDynamicProfile )
			{
				if ( SMS.priceLabel == null || SMS.priceLabel.equalsIgnoreCase("") )
				{
					// A price is shown only for operator states 2 and 4. Other states, and a
					// hidden price, get empty labels. The tax-free price is still computed
					// whenever hidePrice is set.
					if ( getOperatorState() != 4 && getOperatorState() != 2 )
					{
						SMS.priceLabel = "";
						SMS.priceText = "";
					}
					else
					{
						if ( !SMS.hidePrice )
						{
							SMS.priceText = getPriceText();
						}
						else
						{
							SMS.priceLabel = "";
							SMS.priceText = "";
						}

						RuntimeFlags.pendingValue = getPriceTextWithoutTaxes();
					}
				}

				refreshFlags();
			}

			// The window background is set directly before showing the demo-ended layout.
			if ( changeSimDisabled && !backButtonOverride )
			{
				AppUtils.savePreference( "PREFERENCES_DEMO_APPLICATION_END", Boolean.FALSE );

				Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);

				setLayout(R.layout.layout_demo_ended);
			}
			else if ( useDisclaimerPopup && confirmEntered ) {
				// The disclaimer dialog must run on the UI thread.
				Start.currentActivity.runOnUiThread( new DisclaimerDialogRunnable( this ) );
			}
			else {
				startCorrectScreen();
			}
		}
	}

	/**
	 * Repeats the licence and game checks from onCreate, then reapplies the language, the layout
	 * and the orientation that a pause may have lost.
	 */
	public final void onResume()
	{
		final boolean flagPiracy = Start.usePiracy && !PiracyGuard.isLicensed();
		if ( flagPiracy )
		{
			return;
		}
		onResumeLicensed();
	}

	/** The rest of onResume, which runs only past the licence check. */
	final void onResumeLicensed()
	{
		final boolean flagGame = Start.checkNeededGame && !AndroidWrapper.isHepGame();
		if ( flagGame )
		{
			return;
		}

		AppUtils.log( " ************************** SMSModel onReume  ************************** s_currentGameLanguage " + languageCode);

		isPaused = false;

		// A pending SMS state comes from the WAP check flag on each resume.
		isSmsPending = isWapChecked;

		if ( languageCode != null && !languageCode.equalsIgnoreCase("") )
			SmsLocaleManager.setLanguage( languageCode );

		// These layouts are set again on resume so their content is rebuilt, and a pending SMS
		// also redraws the current screen.
		if ( isSmsPending
			|| currentLayout == R.layout.layout_sms_sent_failed
			|| currentLayout == R.layout.layout_operator
			|| currentLayout == R.layout.layout_gameloftlogo
			|| currentLayout == R.layout.layout_sms_choose_wallet
		){
			setLayout( currentLayout );
		}

		if ( cameraSpacingLeft != 0 ){
			Start.currentActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
	}

    public static boolean appEnabled;
    // Excerpt of a larger class that drives the game start sequence. This part sets up the
    // buttons and their labels, shows the SMS result, builds the country list and runs the
    // profile initialisation and the start, resume and return-to-game steps.
    /**
     * Package name of the game activity started by the launch intents.
     */
    public static String appPackageName;
    /**
     * Class name of the game activity started by the launch intents.
     */
    public static String appActivityName;
    public static String wrapperActivity;
    public static String packageName;
    private static String pendingMessage;
    static int operatorLogoId;
    static int operatorNameId;
    // number of demo attempts
    public static int defaultDemoAttempts;
    public static boolean isSmsConfirmed;
    public static Handler demoHandler;
    static ArrayList<SmsProfile> carrierList;
    static ArrayList<SmsProfile> operatorList;
    private static ArrayList countryList;
    /**
     * Extras of a push notification that are forwarded to the game.
     */
    private static Bundle launchExtras;
    public static SmsRequest smsRequest;
    /**
     * fixSmsSending cancels any running timer before creating a new one.
     */
    public static CountDownTimer retryTimer;
    private static ProfileManager dataStore;
    static boolean adsEnabled = false;
    static boolean isInitialized = false;
	/**
	 * Layout that back returns to by default; -1 means there is none.
	 */
    private static int previousLayout = -1;
    public static boolean isPromoActive = false;
    public static long startTime = 0L;
    private static long lastUpdateTime = 0L;
    static String carrierName = "";
    static boolean carrierSelected = false;
    public static boolean countrySelected = false;
    private static boolean purchaseStarted = false;
    private static boolean purchaseCompleted = false;
    private static boolean purchaseCanceled = false;
    static int selectedCountryIndex = -1;
    static int selectedCarrierIndex = -1;
    public static int retryCount = 0;
    private static boolean retryPending = false;
    public static int smsSentCount = 0;
    public static String enteredCode = "";
    public static String ageText = "";
    public static boolean isPromoPrice = false;

    static {
        Uri.parse("content://com.solsatra.android.magicbox");
    }

    public static boolean dialogShown = false;
    public static boolean exitRequested = false;
    public static boolean dialogShowing = false;
    public static String countryCode = "";
    public static String currentCountryCode = "";
    private static String[] operatorCodes = new String[]{"750", "702", "704", "706", "708", "710", "712", "714", "372", "716", "334", "368", "722", "724", "730", "732", "734", "736", "738", "740", "340", "744", "746", "748", "362", "330"};
    /**
     * The club's Chile operator, compared with the MCC and MNC of the SIM in slot operatorIndex.
     */
    private static String chileClaroMccMnc = "73003";
    private static String blockedCountries = "255,0";
    public static boolean isAutoSend = false;
    public static int smsWaitTime = -1;
    private static boolean restrictedFlag = false;
    public static boolean isPurchaseFlow = false;
    public static String currentProfileLabel = "";
    public static String languageCode = "";
    public static String fullVersionUrl = "";
    public static String listGameShareAge = "";
    public static boolean demoActive = false;
    public static boolean demoExpired = false;
    public static boolean demoUnlocked = false;
    private static boolean demoUnlockLatamFlow = false;
    public static boolean firstRun = false;
    public static int hdidfvUpdate = 0;
    public static boolean showPrice = true;
    public static boolean priceLoaded = false;
    public static boolean promoLoaded = false;
    public static InsetDrawable backgroundDrawable = null;
    public static String lastSmsText = "";
    public static String promoCodeDigits = "11111";
    public static String orderPrefix = "order #";
    public static String orderDelimiter = "[#E-";
    private static boolean orderFound = false;
    public static boolean orderConfirmed = false;
    public static long lastSmsTime = -1L;
    public static boolean promoState = false;
    public static boolean useLocalizedTnc = false;
    private static boolean profileReinited = false;
    private static boolean isSmsPermitted = false;
    public static boolean isCarrierListShown = false;
    public static boolean glClubFlow = false;
    public static boolean ageGateRequired = false;
    public static boolean demoAvailable = false;
    public static boolean ageGateShown = false;
    private static boolean useDisclaimerPopup = false;
    private static boolean isCarrierPrompt = false;
    private static boolean isRegionLocked = false;
    public static boolean useShowGateThirdLaunch = false;
    public static boolean isOptInChecked = false;
    private static boolean useRemoveDoubleConfirm = false;
    private static boolean demoThreadStarted = false;
    public static boolean isStartedFromMenu = false;
    public static boolean isCountryCustom = false;
    public static boolean backButtonOverride = false;
    public static boolean customLayoutEnabled = false;
    /**
     * Selects the new blue design buttons.
     */
    private static boolean blueUiTnb = false;
    public static boolean isWapChecked = false;
    private static boolean disableLogoHeader = false;
    public static boolean showLogo = true;
    public static boolean useIgpPhd = false;
    private static boolean isNetworkBlocked = false;
    private static boolean encryptedContent = false;
    public static boolean fullGameRunning = false;
    public static boolean billingEnabled = false;
    public static boolean isAutoSubmit = false;
    public static boolean isOfflineMode = false;
    public static boolean isPriceShown = false;
    private static boolean useConfirmPopupWhenBuy = false;
    /**
     * Set while the confirm popup is up and cleared by the next setLayout call.
     */
    public static boolean confirmPopupShown = false;
    public static boolean autoStartGame = false;
    public static int tierIndex = 0;
    public static boolean demoLaunched = false;
    /**
     * Height of the enlarged buttons in dp.
     */
    private static int buttonHeightDp = 0;
    public static boolean cheatMode = false;
    public static int genderSelection = 0;
    static boolean isSmsPending = false;
    static boolean isSmsSending = false;
    public static int cameraSpacingLeft = 0;
    public static int cameraSpacingTop = 0;
    public static int attemptCount = 0;
    public static int demoUnlockLaunchCounter = 0;
    public static int currentSimSlot = 0;
    public static String[] carrierNames = null;
    public static String[] carrierIds = null;
    public static boolean profileInited = false;
    public static boolean changeSimDisabled = false;
    private static boolean fullGameStarted = false;
    public static SmsHelper smsHelper = new SmsHelper();
    public static boolean acceptanceLinkEnabled = false;
    public static Timer refreshTimer = null;
    static long refreshStartTime = 0L;
    static int refreshCount = 0;
    static boolean isRefreshing = false;
    public static boolean demoPaused = false;
    public static Dialog confirmDialog = null;
    private ArrayList buttonList;
    boolean confirmEntered = true;
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener buttonClickListener2;

    public SmsModel() {
        new ButtonTouchListener(this);
        this.buttonClickListener = new ButtonClickListener(this);
        this.buttonClickListener2 = new SmsButtonClickListener(this);
        AppUtils.log("********** SMSModel: Contructor() **********");
        // The flag is static, so creating a new instance makes isWapProfile treat null profiles as
        // not WAP again until profiles are initialised.
        profileInited = false;
    }

    /**
     * Returns "" when there is no model, no manager for the current slot, or no current profile.
     * Otherwise it returns property 14 of the current profile for the given category.
     */
    public static String getServerText(int index, int categories) {
        if (Start.smsModel != null && getSmsProfileManagerForCurrentSlot() != null) {
            if (glClubFlow) {
                boolean debugMode = SMS.debugMode;
            }
            if (getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null) {
                return "";
            }
            return getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, categories);
        }
        return "";
    }

    /**
     * Fills the text view with server text for a category. Category 4 is prefixed with a bulleted
     * header. With no current profile, handleMissingProfile runs instead, in the club flow too.
     */
    private void setTextFromServer(int id, int categories) {
        if (Start.smsModel != null && getSmsProfileManagerForCurrentSlot() != null) {
            if (getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null) {
                selectOperator();
                return;
            }
            TextView buyConfirmTextView = (TextView) Start.currentActivity.findViewById(id);
            String strMsg = "";
            String serverText2 = "";
            if (categories == 4) {
                strMsg = "^(BULLET)" + Start.currentActivity.getString(R.string.MAINTEXT_TYC_GLCLUB_HEADER);
            }
            String tempServerText;
            if (glClubFlow) {
                String locale = null;
                if (getSmsProfileManagerForCurrentSlot().glclubProfile != null) {
                    locale = getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(18, 0);
                }
                // The literal string "null" and the empty string both count as no locale. In that
                // case only the header, if any, is kept before the tokens are replaced.
                if (locale != null && !locale.equalsIgnoreCase("null") && !locale.equalsIgnoreCase("")) {
                    if (categories == 4) {
                        // Only categories 4 and 5 have a profile text key. Any other category uses
                        // an empty key.
                        serverText2 = "unlock_glclub_buy_screen";
                    } else if (categories == 5) {
                        serverText2 = "unlock_glclub_legal";
                    }

                    String profileText = getSmsProfileManagerForCurrentSlot().getProfileText(locale, serverText2, languageCode);
                    String serverText = getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(14, categories);
                    // The server text wins over the localized profile text when present
                    if (serverText != null && !serverText.equals("") && !serverText.equals("null")) {
                        strMsg += serverText;
                    } else {
                        strMsg += profileText;
                    }
                }

                // Club text uses the <shortcode> and <formatted_price_sub> tokens. The regular
                // flow below uses (SERVER_NUMBER). Without a club profile only the header is left.
                tempServerText = strMsg;
                if (getSmsProfileManagerForCurrentSlot().glclubProfile != null) {
                    strMsg = replaceToken(strMsg, "<shortcode>", getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(12, 0), false);
                    tempServerText = replaceToken(strMsg, "<formatted_price_sub>", getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(4, 0), false);
                }
            } else {
                strMsg += getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, categories);
                tempServerText = replaceToken(strMsg, "(SERVER_NUMBER)", getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(12, 0), false);
            }
            // Markup in the text is first passed through formatPopupText and then parsed as HTML.
            buyConfirmTextView.setText(Html.fromHtml(formatPopupText(tempServerText)));
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting is read as 0, meaning off. Any non-zero value means airplane mode is
        // on.
        return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    private static void hideButton(Button aButton) {
        if (aButton != null) {
            // GONE also frees the button's space in the layout. A null button is ignored.
            aButton.setVisibility(View.GONE);
        }
    }

    private static void setPromoPriceForButton(Button button, String text, String price, String promoPrice) {
        String strMsg = "setPromoPriceForTextView - text: " + text + "; standardPrice: " + price + "; promoPrice: " + promoPrice;
        AppUtils.log(strMsg);

        // On the confirmed buy button, an asterisk is appended for South Asia countries other than
        // Sri Lanka.
        if (isSouthAsiaCountry() && !getProfileInfo(2).equalsIgnoreCase("Sri Lanka")) {
            if (button.getId() == R.id.button_get_the_game_confirmed) {
                text += " *";
            }
        }

        // Equal prices mean there is no discount to show, so the plain text is set with no colour
        // spans.
        if (price.equals(promoPrice)) {
            if (!blueUiTnb) {
                button.setText(text, TextView.BufferType.SPANNABLE);
            }
            return;
        }

        String strinText = "";
        String buttonText;
        // In this layout the prices are inserted into the button's current label, not into the
        // given text. When both prices match, the label is left untouched (see above).
        if (blueUiTnb) {
            buttonText = button.getText().toString();
            strMsg = "button.getText().toString() - text: " + buttonText;
            AppUtils.log(strMsg);
            strinText = text;
        } else {
            buttonText = text;
        }

        int STANDARDPRICE_TEXT_START = buttonText.indexOf(price);
        if (STANDARDPRICE_TEXT_START < 0) {
            // The text may already show the promo price; put the standard price back in its place
            String replacedText = buttonText.replace(promoPrice, price);
            if (replacedText.indexOf(price) != -1) {
                strinText = replacedText;
            }
            STANDARDPRICE_TEXT_START = strinText.indexOf(price);
        } else {
            strinText = buttonText;
        }

        // With promo display on, the standard price stays and the promo price follows after one
        // space, for example "Buy 5$" becomes "Buy 5$ 3$". Otherwise the standard price is swapped
        // for the promo price.
        strinText = DemoUnlockReceiver.canShowPromo(AppUtils.getContext()) ? strinText.replace(price, price + " " + promoPrice) : strinText.replace(price, promoPrice);

        // Worked offsets for "Buy 5$ 3$" with price "5$" and promo "3$": standard price spans 4 to
        // 6, the space is at 6, and the promo price spans 7 to 9. These offsets only hold for the
        // "price promoPrice" layout built just above.
        final int STANDARDPRICE_TEXT_END = price.length() + STANDARDPRICE_TEXT_START;
        final int PROMOPRICE_TEXT_START = STANDARDPRICE_TEXT_END + 1;
        final int PROMOPRICE_TEXT_END = promoPrice.length() + PROMOPRICE_TEXT_START;

        SpannableString spannableText = new SpannableString(strinText);

        if (DemoUnlockReceiver.canShowPromo(AppUtils.getContext())) {
            spannableText.setSpan(new StrikeSpan(Color.RED), STANDARDPRICE_TEXT_START, STANDARDPRICE_TEXT_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(Color.RED), PROMOPRICE_TEXT_START, PROMOPRICE_TEXT_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Here the promo price has replaced the standard one, so its position is looked up
            // again instead of reusing the computed offsets.
            spannableText.setSpan(new ForegroundColorSpan(Color.RED), strinText.indexOf(promoPrice), strinText.indexOf(promoPrice) + promoPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        button.setText(spannableText, TextView.BufferType.SPANNABLE);

        if (blueUiTnb) {
            Spannable span = (Spannable) button.getText();
            // Text before the price is doubled in size, except for the one character just before
            // the price. The price part, from the standard price start to the end, is shrunk to
            // three quarters.
            span.setSpan(new RelativeSizeSpan(2f), 0, STANDARDPRICE_TEXT_START - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.75f), STANDARDPRICE_TEXT_START, strinText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void setPolicyLinks(TextView textView) {
        String mess = Start.currentActivity.getString(R.string.MAINTEXT_POLICY_UNLOCK);
        String HEADER = mess + " ";

        if (Start.smsModel != null && getSmsProfileManagerForCurrentSlot() != null) {
            SmsProfile TACprofile = getSmsProfileManagerForCurrentSlot().getCurrentProfile();
            final int TAC_START = HEADER.length();
            String MESSAGE_TEXT_BODY;
            if (TACprofile != null) {
                HEADER += Start.currentActivity.getString(R.string.PURCHASE_TERMS_AND_CONDITIONS) + ", ";
            }
            // The minus 2 keeps the trailing ", " out of each link span. For example, a header
            // "Read: " (6 chars) plus "Terms, " gives a link from 6 to 11. When there is no
            // current profile, nothing is added, and the terms span is never set below.
            final int TAC_END = HEADER.length() - 2;
            final int PRIVACY_START = HEADER.length();
            MESSAGE_TEXT_BODY = HEADER + Start.currentActivity.getString(R.string.MENUITEM_PRIVACY_POLICY) + ", ";
            final int PRIVACY_END = MESSAGE_TEXT_BODY.length() - 2;

            final int COOKIES_START = MESSAGE_TEXT_BODY.length();
            MESSAGE_TEXT_BODY = MESSAGE_TEXT_BODY + Start.currentActivity.getString(R.string.MAINTEXT_SMS_COOKIES_POLICY) + ", ";
            final int COOKIES_END = MESSAGE_TEXT_BODY.length() - 2;

            final int TOS_USE_START = MESSAGE_TEXT_BODY.length();
            MESSAGE_TEXT_BODY = MESSAGE_TEXT_BODY + Start.currentActivity.getString(R.string.TERMS_OF_USE) + ", ";
            final int TOS_USE_END = MESSAGE_TEXT_BODY.length() - 2;

            final int EULA_START = MESSAGE_TEXT_BODY.length();
            MESSAGE_TEXT_BODY = MESSAGE_TEXT_BODY + Start.currentActivity.getString(R.string.END_USER_LICENSE_AGREEMENT);
            // The last entry has no trailing separator, so its span runs to the end of the text.
            final int MESSAGE_TEXT_END = MESSAGE_TEXT_BODY.length();

            SpannableString messageBodySpan = new SpannableString(MESSAGE_TEXT_BODY);

            int highlightColor = Color.TRANSPARENT;
            int shadowColor = Color.LTGRAY;
            ColoredSelectFirstOptionListener PrivacyPolicyClickListener = new ColoredSelectFirstOptionListener(this, Color.CYAN, highlightColor, shadowColor, 0);
            ColoredSelectSecondOptionListener CookiesClickListener = new ColoredSelectSecondOptionListener(this, Color.CYAN, highlightColor, shadowColor, 0);
            ColoredSelectThirdOptionListener TermsOfUseClickListener = new ColoredSelectThirdOptionListener(this, Color.CYAN, highlightColor, shadowColor, 0);
            ColoredSelectFourthOptionListener UserAgreementClickListener = new ColoredSelectFourthOptionListener(this, Color.CYAN, highlightColor, shadowColor, 0);
            HelpButtonListener HelpClickListener = new HelpButtonListener(this, Color.CYAN, highlightColor, shadowColor, 0);

            messageBodySpan.setSpan(PrivacyPolicyClickListener, PRIVACY_START, PRIVACY_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageBodySpan.setSpan(CookiesClickListener, COOKIES_START, COOKIES_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageBodySpan.setSpan(TermsOfUseClickListener, TOS_USE_START, TOS_USE_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageBodySpan.setSpan(UserAgreementClickListener, EULA_START, MESSAGE_TEXT_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (TACprofile != null) {
                // The terms link uses the help listener and only exists when a current profile was
                // found above.
                messageBodySpan.setSpan(HelpClickListener, TAC_START, TAC_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A transparent highlight keeps a tapped link from showing a coloured selection box.
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setText(messageBodySpan);
            textView.setMovementMethod(new ClickableLinkMovementMethod());
        }
    }

    void refreshCarrierButtons(ProfileTag paramCountry) {
        // Unlike a reset, this keeps the stored carrier name, so the carrier already chosen stays
        // highlighted.
        fixCarrierButtons(paramCountry, false);
    }

    /**
     * Rebuilds the carrier button list for a country. With aResetCarrier, the stored carrier name
     * is cleared and the first carrier added becomes highlighted. In the non-club path, that first
     * profile also becomes the current profile. The flag is cleared after the first highlight, so
     * only one button is highlighted.
     */
    void fixCarrierButtons(ProfileTag aCountry, boolean aResetCarrier) {
        if (Start.smsModel != null && getSmsProfileManagerForCurrentSlot() != null) {
            String buttonTitle;
            AppUtils.log(" fixCarrierButtons ");
            if (aResetCarrier) {
                carrierName = "";
            }

            carrierList = new ArrayList<>();
            if (!glClubFlow) {
                ArrayList<SmsProfile> profiles = (ArrayList<SmsProfile>) getSmsProfileManagerForCurrentSlot().getProfileList();

                for (SmsProfile profile : profiles) {
                    // Only profiles whose country equals the given country are offered.
                    if (profile.getCountry().equals(aCountry)) {
                        carrierList.add(profile);
                    }
                }
            }

            LinearLayout carrierGroup = (LinearLayout) Start.currentActivity.findViewById(R.id.menu_carrier_selection);
            // Old buttons are removed first so that repeated calls do not stack duplicate rows.
            carrierGroup.removeAllViews();

            Button addGameCarrier;
            ArrayList<Button> list = new ArrayList<>();
            int buttonNum = 0;

            if (!glClubFlow) {
                boolean buttonFound;

                for (SmsProfile profile : (ArrayList<SmsProfile>) carrierList) {
                    addGameCarrier = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, carrierGroup, false);
                    buttonTitle = profile.getProperty(3, 0);
                    if (aResetCarrier) {
                        // This runs before the flag is cleared further down, so only the first
                        // profile reaching this point is made current.
                        getSmsProfileManagerForCurrentSlot().setCurrentProfile(profile);
                    }

                    AppUtils.log(" carrier " + buttonTitle);
                    int itemIndex;
                    int stringLen;
                    if (buttonTitle != null && buttonTitle.startsWith("*")) {
                        // Such a title holds several carrier names, each starting at '~' or '*' and ending at '<'
                        stringLen = buttonTitle.length();
                        for (itemIndex = 0; itemIndex < stringLen; itemIndex++) {
                            char currentChar = buttonTitle.charAt(itemIndex);

                            if (currentChar == '~' || currentChar == '*') {
                                Button addGameCarrier2 = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, carrierGroup, false);

                                int endIndex = itemIndex;
                                // Every name started by '~' or '*' must be closed by a later '<'.
                                // Otherwise charAt runs past the end and throws
                                // StringIndexOutOfBoundsException.
                                while (buttonTitle.charAt(endIndex) != '<') {
                                    endIndex++;
                                }
                                // The marker character itself is dropped. In "*A<~B<", this yields
                                // "A" and then "B".
                                String carrierN = buttonTitle.substring(itemIndex + 1, endIndex);

                                buttonFound = false;
                                for (Button b : list) {
                                    String bt = (String) b.getText();
                                    if (bt.equalsIgnoreCase(carrierN)) {
                                        buttonFound = true;
                                        break;
                                    }
                                }
                                // Names are compared ignoring case, so a carrier listed by several
                                // profiles gets a single button. That button is tagged with the
                                // first profile that produced it.
                                if (!buttonFound) {
                                    if (carrierN.equalsIgnoreCase(carrierName) || aResetCarrier) {
                                        addGameCarrier2.setBackgroundResource(R.drawable.textview_highlight);
                                        aResetCarrier = false;
                                    } else {
                                        addGameCarrier2.setBackgroundResource(R.drawable.text_view_background);
                                    }

                                    addGameCarrier2.setText(carrierN);
                                    // IDs count up only for buttons actually added, so they stay
                                    // contiguous from 2245 whatever duplicates are skipped.
                                    addGameCarrier2.setId(2245 + buttonNum);
                                    addGameCarrier2.setTag(profile);
                                    addGameCarrier2.setOnClickListener(this.buttonClickListener);
                                    list.add(addGameCarrier2);
                                    buttonNum++;
                                }
                            }
                        }
                    } else {
                        if (buttonTitle != null) {
                            // Only the part of the title before the first '<' is shown.
                            stringLen = buttonTitle.indexOf('<');
                            if (stringLen != -1) {
                                buttonTitle = buttonTitle.substring(0, stringLen);
                            }

                            if (buttonTitle.equalsIgnoreCase(carrierName) || aResetCarrier) {
                                addGameCarrier.setBackgroundResource(R.drawable.textview_highlight);
                                aResetCarrier = false;
                            } else {
                                addGameCarrier.setBackgroundResource(R.drawable.text_view_background);
                            }

                            buttonFound = false;
                            for (Button b : list) {
                                String bt = (String) b.getText();
                                if (bt.equalsIgnoreCase(buttonTitle)) {
                                    buttonFound = true;
                                    break;
                                }
                            }

                            if (!buttonFound) {
                                addGameCarrier.setText(buttonTitle);
                                addGameCarrier.setId(2245 + buttonNum);
                                addGameCarrier.setTag(profile);
                                addGameCarrier.setOnClickListener(this.buttonClickListener);
                                list.add(addGameCarrier);
                                buttonNum++;
                            }
                        }
                    }
                }
            } else {
                // Entries come as "carrier name|profile id"
                ArrayList<String> countryNames;
                if (aCountry != null) {
                    ProfileManager profileMgr = getSmsProfileManagerForCurrentSlot();
                    String countryMcc = aCountry.mccCodes;
                    // The carrier list comes from the given country. If there is none, it comes
                    // from the current profile's country, and failing that from the SIM in the
                    // current slot.
                    countryNames = profileMgr.getCarrierNamesInCountry(countryMcc, getSmsProfileManagerForCurrentSlot().getPromoMode());
                } else if (getSmsProfileManagerForCurrentSlot().getCurrentProfile() != null) {
                    ProfileManager profileMgr = getSmsProfileManagerForCurrentSlot();
                    String countryMcc = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getCountry().mccCodes;
                    countryNames = profileMgr.getCarrierNamesInCountry(countryMcc, getSmsProfileManagerForCurrentSlot().getPromoMode());
                } else {
                    ProfileManager profileMgr = getSmsProfileManagerForCurrentSlot();
                    String simMcc = getSimInfoForSlot(currentSimSlot).mcc;
                    countryNames = profileMgr.getCarrierNamesInCountry(simMcc, getSmsProfileManagerForCurrentSlot().getPromoMode());
                }

                for (String name : countryNames) {
                    addGameCarrier = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, carrierGroup, false);
                    AppUtils.log(" carrier name and ID " + name);
                    String carrierN = name.split("\\|")[0];
                    // Each entry must contain a '|'. Otherwise index 1 is out of bounds and an
                    // ArrayIndexOutOfBoundsException is thrown.
                    String carrierId = name.split("\\|")[1];
                    AppUtils.log(" carrier name= " + carrierN + " ID= " + carrierId);
                    if (aResetCarrier) {
                        // The profile ID after the '|' selects the profile, both for the current
                        // profile on reset and for the button tag.
                        SmsProfile profile = getSmsProfileManagerForCurrentSlot().getProfileById(carrierId);
                        getSmsProfileManagerForCurrentSlot().setCurrentProfile(profile);
                    }

                    if (carrierN.equalsIgnoreCase(carrierName) || aResetCarrier) {
                        addGameCarrier.setBackgroundResource(R.drawable.textview_highlight);
                        aResetCarrier = false;
                    } else {
                        addGameCarrier.setBackgroundResource(R.drawable.text_view_background);
                    }

                    boolean buttonFound = false;
                    for (Button b : list) {
                        String bt = (String) b.getText();
                        if (bt.equalsIgnoreCase(carrierN)) {
                            buttonFound = true;
                            break;
                        }
                    }

                    if (!buttonFound) {
                        addGameCarrier.setText(carrierN);
                        addGameCarrier.setId(2245 + buttonNum);
                        addGameCarrier.setTag(getSmsProfileManagerForCurrentSlot().getProfileById(carrierId));
                        addGameCarrier.setOnClickListener(this.buttonClickListener);
                        list.add(addGameCarrier);
                        buttonNum++;
                    }
                }
            }

            Button addGameCarrier3 = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, carrierGroup, false);
            addGameCarrier3.setText(Start.currentActivity.getString(R.string.MENUITEM_OTHER_OPERATORS));
            // The fixed ID 333 tells this entry apart from the carrier buttons numbered from 2245.
            // It carries no profile tag.
            addGameCarrier3.setId(333);
            addGameCarrier3.setOnClickListener(this.buttonClickListener);
            list.add(addGameCarrier3);

            // Move the "other operators" button to the end of the list
            int listSize = list.size();
            int itemI = 0;
            boolean itemFound = false;

            // This finds the first button whose text equals the "other operators" label and swaps
            // it with the last entry. If a carrier has that same text, the carrier is the one
            // moved to the end.
            while (itemI < listSize) {
                buttonTitle = (String) list.get(itemI).getText();
                String opMenuString = AppUtils.getContext().getResources().getString(R.string.MENUITEM_OTHER_OPERATORS);
                if (buttonTitle.equals(opMenuString)) {
                    itemFound = true;
                    break;
                }
                itemI++;
            }

            if (itemFound) {
                Button noCarrierButton = list.get(itemI);
                list.set(itemI, list.get(listSize - 1));
                list.set(listSize - 1, noCarrierButton);
            }

            int viewIndex = 0;
            for (Button button : list) {
                // The same click listener is set again on every button before it is added in list
                // order.
                button.setOnClickListener(this.buttonClickListener);
                carrierGroup.addView(button, viewIndex);
                viewIndex++;
            }
        }
    }

    /**
     * Deletes each match and inserts the replacement at the same spot. The next search starts one
     * character after where the last match began.
     */
    private static void replaceAll2(StringBuffer buffer, String target, String replacement) {
        int i = buffer.indexOf(target);
        int j = target.length();
        while (i != -1) {
            buffer.delete(i, i + j);
            buffer.insert(i, replacement);
            i = buffer.indexOf(target, i + 1);
        }
    }

    /**
     * Counts as WAP when delivery type is exactly "WAP" or status is exactly "deprecated" (both
     * case-sensitive). A null profile counts as WAP only once profiles are initialised. Before
     * that, it returns false so that no check is made too early.
     */
    public static boolean isWapProfile(SmsProfile aProfile) {
        if (aProfile == null) {
            AppUtils.log("checkWapProfile: is_inited_profile = " + profileInited);
            if (!profileInited) {
                AppUtils.log("checkWapProfile: is_inited_profile doesn't init yet. So ignore checking wap profile");
                return false;
            }

            AppUtils.log("checkWapProfile: Profile is null ");
            return true;
        }

        String valTmp = aProfile.getProperty(6, 0);
        AppUtils.log("checkWapProfile: delivery_type = " + valTmp);
        if ((valTmp != null) && valTmp.equals("WAP")) {
            return true;
        }

        valTmp = aProfile.getProperty(21, 0);
        AppUtils.log("checkWapProfile: status = " + valTmp);
        if ((valTmp != null) && valTmp.equals("deprecated")) {
            return true;
        }
        return false;
    }

    /**
     * A null array matches every string. A null or empty string never matches a non-null array.
     * Otherwise matching ignores case.
     */
    public static boolean containsIgnoreCase(String[] aStringArr, String aStr) {
        if (aStringArr == null)
            return true;
        if ((aStr == null) || (aStr.equalsIgnoreCase("")))
            return false;
        for (int i = 0; i < aStringArr.length; i++)
            if (aStr.equalsIgnoreCase(aStringArr[i]))
                return true;
        return false;
    }

    /**
     * All flow state is static and shared. Only buttonList belongs to an instance, collecting the
     * buttons that each show method adds.
     */

    /**
     * Decides the purchase path. With no country list the WAP store opens, several countries show
     * country selection, and a single country continues to carrier matching.
     */
    private void selectOperator() {
        if (carrierNameList == null)
            carrierNameList = buildCountryList();

        if (carrierNameList == null) {
            openWapStore();
        } else if (carrierNameList.size() > 1) {
            setLayout(R.layout.layout_country_selection);
        } else {
            selectedCountry = (ProfileTag) carrierNameList.get(0);
            ProfileTag currentCountry = (ProfileTag) carrierNameList.get(0);
            if (currentCountry.isoCode == null) {
                openWapStore();
            } else {
                // Without an SMS model or a current-slot profile manager, control reaches the
                // openWapStore call after this block.
                if (Start.smsModel != null
                        && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
                    countrySelectionNeeded = false;
                    ArrayList profileList = Start.smsModel
                            .getSmsProfileManagerForCurrentSlot()
                            .getProfileList();
                    carrierList = new ArrayList();
                    operatorList = new ArrayList();
                    carrierList.clear();
                    // Outside cheatMode the carriers are all profiles whose contact country equals
                    // this country. In cheatMode they are the promo profiles for the current promo
                    // mode, and operatorList gets the mode-0 promo profiles that later become the
                    // standard profile.
                    if (!cheatMode) {
                        for (Iterator e = profileList.iterator(); e.hasNext(); ) {
                            SmsProfile profile = (SmsProfile) e.next();
                            if (profile.getCountry().equals(currentCountry))
                                carrierList.add(profile);
                        }

                    } else {
                        carrierList = Start.smsModel
                                .getSmsProfileManagerForCurrentSlot()
                                .getPromoProfilesInCountry(
                                        currentCountry.mccCodes,
                                        ProfileManager.getPromoMode());
                        operatorList = Start.smsModel
                                .getSmsProfileManagerForCurrentSlot()
                                .getPromoProfilesInCountry(
                                        currentCountry.mccCodes, 0);
                        AppUtils.log("Select Operator CurrentProfile In List");
                        for (Iterator iterator = carrierList.iterator(); iterator
                                .hasNext(); ) {
                            SmsProfile p = (SmsProfile) iterator.next();
                            AppUtils.log("p ID =" + p.getProperty(0, 0));
                        }

                    }
                    // if a listed sms profile is found, we can buy it.
                    boolean smsFound = false;
                    // The first carrier whose property 3 passes isCarrierListed becomes the
                    // current profile and goes straight to the buy menu. In the game UI flow this
                    // never happens, and control falls through to carrier selection or the
                    // single-carrier path.
                    for (Iterator iterator = carrierList.iterator(); iterator
                            .hasNext(); ) {
                        SmsProfile profile = (SmsProfile) iterator.next();
                        if (isCarrierListed(profile.getProperty(3, 0))
                                && !gameUiFlow) {
                            smsFound = true;
                            AppUtils.log(" setCurrentProfile at selectOperator 1 ");
                            Start.smsModel
                                    .getSmsProfileManagerForCurrentSlot()
                                    .setCurrentProfile(profile);
                            currentProfileLabel = getServerText(14, 0);
                            if (SmsFlags.detectLanguageBySim) {
                                SmsLocaleManager.clearLocale();
                            }
                            setLayout(R.layout.layout_sms_buy_menu);
                            countrySelectionNeeded = true;
                            break;
                        }
                    }
                    // matching not found: let the user choose, or take the only carrier
                    if (!smsFound) {
                        Start.smsModel
                                .getSmsProfileManagerForCurrentSlot();
                        // With more than one carrier the user picks. In the game UI flow
                        // carrierSelectionPending is set as well.
                        if (carrierList.size() > 1) {
                            setLayout(R.layout.layout_carrier_selection);
                            refreshCarrierButtons(currentCountry);
                            if (gameUiFlow)
                                carrierSelectionPending = true;
                            return;
                        }
                        String profileString = ((SmsProfile) carrierList.get(0))
                                .getProperty(3, 0);
                        // Java binds && tighter than ||, so this reads as (pageIndex > 0 and the
                        // profile string is non-null and does not start with "*") or the slot's
                        // MNC is null or empty. Any one of these sends the user to manual carrier
                        // selection.
                        if (pageIndex > 0 && profileString != null
                                && !profileString.startsWith("*")
                                || getSimInfoForSlot(currentSimSlot).mnc == null
                                || getSimInfoForSlot(currentSimSlot).mnc
                                .equalsIgnoreCase("")) {
                            setLayout(R.layout.layout_carrier_selection);
                            refreshCarrierButtons(currentCountry);
                            if (gameUiFlow)
                                carrierSelectionPending = true;
                            return;
                        }

                        AppUtils.log(" setCurrentProfile at selectOperator 2 ");
                        // The current profile is set before the WAP check, so even a WAP carrier
                        // is left as the slot's current profile.
                        Start.smsModel
                                .getSmsProfileManagerForCurrentSlot().setCurrentProfile(
                                (SmsProfile) carrierList
                                        .get(0));
                        currentProfileLabel = getServerText(14, 0);

                        if (isWapProfile((SmsProfile) carrierList.get(0))) {

                            openWapStore();
                        } else {
                            AppUtils.log(" setCurrentProfile at selectOperator 3 ");
                            Start.smsModel
                                    .getSmsProfileManagerForCurrentSlot()
                                    .setCurrentProfile((SmsProfile) carrierList
                                            .get(0));
                            // Outside cheatMode, operatorList was just replaced by an empty list.
                            // So a standard profile is set only when cheatMode filled it with the
                            // mode-0 promo profiles.
                            if (operatorList != null && operatorList.size() > 0) {
                                Start.smsModel
                                        .getSmsProfileManagerForCurrentSlot()
                                        .setStandardProfile((SmsProfile) operatorList.get(0));
                            }
                            currentProfileLabel = getServerText(14, 0);

                            setLayout(R.layout.layout_sms_buy_menu);
                            // countrySelectionNeeded is cleared on entry and set again only when
                            // the buy menu is shown.
                            countrySelectionNeeded = true;
                        }
                        if (SmsFlags.detectLanguageBySim) {
                            SmsLocaleManager.clearLocale();
                        }
                    }
                    // Returning here leaves the openWapStore call below only for the case with no
                    // SMS model or profile manager.
                    return;
                }
                openWapStore();
            }
        }
    }

    public static int getOperatorState() {
        return resolveAction(currentSimSlot);
    }

    /**
     * Returns the contact country of the first profile whose ISO code matches countryCode,
     * ignoring case. Returns null when there is no model, no countryCode or no match.
     */
    private static ProfileTag findCountryByCode() {
        if (Start.smsModel != null
                && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            ArrayList profileList = Start.smsModel
                    .getSmsProfileManagerForCurrentSlot()
                    .getProfileList();
            if (countryCode == null)
                return null;
            for (Iterator e = profileList.iterator(); e.hasNext(); ) {
                SmsProfile profile = (SmsProfile) e.next();
                ProfileTag country = profile.getCountry();
                if (country.isoCode != null
                        && country.isoCode.equalsIgnoreCase(countryCode))
                    return country;
            }
        }
        return null;
    }

    /**
     * Only the MCC is compared against operatorCodes, so every network of a listed country counts.
     * A null carrier info gives false; operatorCodes must be set before this runs.
     */
    private static boolean isOperatorSupported() {
        SimDeviceInfo carrierInfo = getSimInfoForSlot(currentSimSlot);
        if (carrierInfo != null) {
            for (int j = 0; j < operatorCodes.length; j++) {
                if (operatorCodes[j]
                        .equalsIgnoreCase(carrierInfo.mcc))
                    return true;
            }
        }
        return false;
    }

    /**
     * Sets the window background before choosing the next layout.
     */
    private void showOperatorLogo() {
        AppUtils.log(" fixOperatorLogo ");
        AppUtils.log(" m_iLogoTime " + 0L);
        AppUtils.log(" isUseLoadingWhenDownloadDynamicProfile " + SmsFlags.useLoadingWhenDownloadDynamicProfile);
        // set background

        Start.currentActivity.getWindow().setBackgroundDrawable(
                backgroundDrawable);

        // check time
        if (0L > 0) {
            // set operator logo
            if (operatorLogoId != 0) {
                operatorLogoId = 0;
                ((ImageView) Start.currentActivity
                        .findViewById(R.id.operator_logo))
                        .setImageResource(AppUtils
                                .getContext()
                                .getResources()
                                .getIdentifier("operator_logo", "drawable",
                                        packageName));
                startScreenTimer(R.layout.layout_gameloftlogo, 0L,
                        0L);
            } else
                setLayout(R.layout.layout_gameloftlogo);
        } else {
            // With useLoadingWhenDownloadDynamicProfile set the loading screen follows; otherwise the SIM choice screen
            // does.
            if (SmsFlags.useLoadingWhenDownloadDynamicProfile)
                setLayout(R.layout.layout_loading);
            else
                setLayout(R.layout.layout_sms_start_choose_sim);

        }

    }

    /**
     * A non-zero logo id starts a timed switch to the loading or SIM-choice layout. A zero id
     * switches at once, and with useLoadingWhenDownloadDynamicProfile set the loading layout is shown only while the profile
     * is not yet initialised.
     */
    private void showSolsatraLogo() {
        AppUtils.log(" m_iSolsatra_Logo_Id " + solsatraLogoId);
        if (solsatraLogoId != 0) {
            // check time
            if (SmsFlags.useLoadingWhenDownloadDynamicProfile) {
                if (0L > 0
                        && !SmsFlags.useLoadingWhenDownloadDynamicProfile) {
                    startScreenTimer(getStartLayout(), 0L, 0L);

                } else
                    startScreenTimer(R.layout.layout_loading, 0L, 0L);
            } else
                startScreenTimer(R.layout.layout_sms_start_choose_sim,
                        0L, 0L);
        } else {
            if (!SmsFlags.useLoadingWhenDownloadDynamicProfile)
                setLayout(getStartLayout());
            else if (!profileInited)
                setLayout(R.layout.layout_loading);
        }
    }

    /**
     * Fills the legal text for the current profile. With no current profile it reruns operator
     * selection instead.
     */
    private void fixLegalText() {
        AppUtils.log(" fixLegalText ");
        if (Start.smsModel != null
                && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() == null) {
                selectOperator();
            } else {
                TextView textView_legal_text = (TextView) Start.currentActivity
                        .findViewById(R.id.textView_legal_text);
                String text = getServerText(14, 1);
                String processedText = text;

                AppUtils.log("Get Legal buy Property " + processedText
                        + " s_SMSProfileManager.isInfoInvalid(text) "
                        + Start.smsModel.getSmsProfileManagerForCurrentSlot()
                        .isBlankOrNull(processedText) + " useTnBPromo "
                        + cheatMode);
                // When the server text is unusable in cheatMode, the "unlock_tnc" text for the
                // profile's property 18 key is used, in languageCode or else the system language.
                if (Start.smsModel.getSmsProfileManagerForCurrentSlot()
                        .isBlankOrNull(processedText) && cheatMode) {
                    String tncKey = Start.smsModel
                            .getSmsProfileManagerForCurrentSlot()
                            .getCurrentProfile().getProperty(18, 0);
                    String tncLang = languageCode;
                    if (TextUtils.isEmpty(tncLang)) {
                        tncLang = SmsLocaleManager.getOriginalLocale().getLanguage();
                    }
                    processedText = Start.smsModel
                            .getSmsProfileManagerForCurrentSlot()
                            .getProfileText(tncKey,
                                    "unlock_tnc", tncLang);
                    AppUtils.log("Get Legal in text list " + processedText);
                }
                String priceWithCurrency = Start.smsModel
                        .getSmsProfileManagerForCurrentSlot()
                        .getCurrentProfile().getProperty(4, 0);

                String shortCode = getProfileInfo(12);
                // Placeholders are replaced only by non-empty values; otherwise they stay in
                // the text as written.
                if (priceWithCurrency != null
                        && !priceWithCurrency.equalsIgnoreCase("")) {
                    processedText = processedText.replace(
                            "<formatted_price>", priceWithCurrency);
                }
                if (shortCode != null && !shortCode.equalsIgnoreCase("")) {
                    processedText = processedText.replace("<shortcode>",
                            shortCode);
                }
                if (useLocalizedTnc) {
                    if (isTosRequired) {
                        if (cheatMode) {
                            boolean promoFlag = SMS.promoFlag;
                        } else {
                            processedText = getLegalText(processedText);
                        }
                    }
                }
                // The bullet marker is looked for in the text before formatPopupText runs, and its
                // presence left-aligns the whole legal text.
                if (textView_legal_text != null && processedText.indexOf("(BULLET)") != -1) {
                    textView_legal_text.setGravity(Gravity.LEFT);
                }
                // Html.fromHtml treats plain newlines as whitespace, so they are turned into <BR>
                // tags first to keep the line breaks.
                processedText = formatPopupText(processedText).replaceAll("\n",
                        "<BR>");
                if (textView_legal_text != null)
                    textView_legal_text.setText(Html
                            .fromHtml(processedText));

            }
        }
    }

    /**
     * Shows the cost warning for the current profile. With no current profile it reruns operator
     * selection instead.
     */
    private void updateCostWarning() {
        if (Start.smsModel != null
                && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            AppUtils.log(" useTnBPromo " + cheatMode + "  isPromoState "
                    + promoState);
            if (Start.smsModel.getSmsProfileManagerForCurrentSlot()
                    .getCurrentProfile() == null) {
                selectOperator();
            } else {
                TextView textView_cost_warning = (TextView) Start.currentActivity
                        .findViewById(R.id.textView_cost_warning);
                TextView textView_cost_warning_India_region = (TextView) Start.currentActivity
                        .findViewById(R.id.textView_cost_warning_India_region);
                String costWarning = buildBuyText();
                String price = getProfileInfo(15);
                if (textView_cost_warning != null) {
                    // In cheatMode the warning is set only for one main class name, or for
                    // the two country names below with a non-null warning.
                    if (cheatMode) {
                        if (mainClassName.equalsIgnoreCase("GloftDBMP")
                                || ((getProfileInfo(2)
                                .equalsIgnoreCase("Denmark") || getProfileInfo(
                                2).equalsIgnoreCase("Sri Lanka"))
                                && costWarning != null))
                            textView_cost_warning.setText(Html
                                    .fromHtml(costWarning));

                        else
                            textView_cost_warning.setVisibility(View.GONE);
                    } else {
                        textView_cost_warning.setText(Html
                                .fromHtml(costWarning));
                    }
                    // This check decides the final visibility. Unless blueUiTnb is set and
                    // property 15 is "45", the text is set again and the view shown, which undoes
                    // any GONE chosen in the cheatMode branch above.
                    if (blueUiTnb && price.equals("45")) {
                        textView_cost_warning.setVisibility(View.GONE);
                    } else {
                        textView_cost_warning.setText(Html
                                .fromHtml(costWarning));

                        textView_cost_warning.setVisibility(View.VISIBLE);
                    }

                }
                // The regional warning view is always hidden here.
                if (textView_cost_warning_India_region != null) {
                    textView_cost_warning_India_region
                            .setVisibility(View.GONE);
                }

                if (cheatMode) {
                    // The promo button needs a standard profile for its regular price. Without one
                    // the flow falls back to the WAP store.
                    if (Start.smsModel.getSmsProfileManagerForCurrentSlot()
                            .getStandardProfile() == null) {
                        AppUtils.log("Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null");
                        openWapStore();
                    } else {
                        Button button_get_the_game = (Button) Start.currentActivity
                                .findViewById(R.id.button_get_the_game_confirmed);
                        // The button text is the buy label, a newline, then the standard price,
                        // giving two lines.
                        StringBuilder buttonText = new StringBuilder(
                                Start.currentActivity
                                        .getString(R.string.MENUITEM_BUY_FULL_VERSION));
                        String standardPrice = Start.smsModel
                                .getSmsProfileManagerForCurrentSlot()
                                .getStandardProfile().getProperty(4, 0);
                        buttonText.append("\n").append(standardPrice);
                        String promoPrice = Start.smsModel
                                .getSmsProfileManagerForCurrentSlot()
                                .getCurrentProfile().getProperty(4, 0);
                        AppUtils.log(" formattedPriceStandard = " + standardPrice
                                + "  formattedPricePromo " + promoPrice);
                        boolean promoFlag = SMS.promoFlag;
                        // The promo price goes on the button only for a non-WAP current profile
                        // and only when autoStartGame is off.
                        if (!isWapProfile(Start.smsModel
                                .getSmsProfileManagerForCurrentSlot()
                                .getCurrentProfile())
                                && !autoStartGame)
                            setPromoPriceForButton(button_get_the_game,
                                    buttonText.toString(), standardPrice, promoPrice);
                    }
                }
            }
        }
    }

    /**
     * Price for display: digpProfile in cheatMode, else the current profile. Returns empty for a
     * missing model, a missing profile or a WAP profile.
     */
    private static String getPriceText() {
        AppUtils.log("******************** getPriceText() *******************");
        if (Start.smsModel != null
                && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            SmsProfile profile;
            if (cheatMode) {
                profile = Start.smsModel.getSmsProfileManagerForCurrentSlot().digpProfile;
            } else {
                profile = Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile();
            }
            if (profile == null) {
                AppUtils.log("getPriceText() profile is null ");
                return "";
            } else if (isWapProfile(profile))
                return "";

            String priceWithCurrency = profile.getProperty(4, 0);
            String formattedPrice;

            profile.getProperty(10, 0);
            // The country test below reads property 2 of the slot's current profile, not of the
            // profile chosen above. The two differ in cheatMode, where digpProfile is used.
            formattedPrice = (String) formatPrice("(PRICE)", priceWithCurrency);

            // Bangladesh gets a VAT suffix instead of the tax label
            if (getProfileInfo(2).equalsIgnoreCase("Bangladesh"))
                return formattedPrice + " +(VAT,SD & SC)";

            // append the tax label only for profiles whose property 5 is "1"
            if (profile.getProperty(5, 0) != null
                    && profile.getProperty(5, 0).equalsIgnoreCase("1"))
                return formattedPrice + " " + getTaxLabel();
            else {
                return formattedPrice;
            }

        }
        return "";
    }

    /**
     * Empty unless there is a current profile and isSimServiceable holds. WAP profiles also give
     * an empty string.
     */
    private static String getPriceTextWithoutTaxes() {
        AppUtils.log("******************** getPriceTextWithoutTaxes() *******************");
        if (Start.smsModel != null
                && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null
                && Start.smsModel.getSmsProfileManagerForCurrentSlot()
                .getCurrentProfile() != null && isSimServiceable()) {

            String priceWithCurrency;
            if (isWapProfile(Start.smsModel
                    .getSmsProfileManagerForCurrentSlot()
                    .getCurrentProfile()))
                return "";

            priceWithCurrency = getProfileInfo(4);
            getProfileInfo(10);

            return (String) formatPrice("(PRICE)", priceWithCurrency);
        }

        return "";
    }

    /**
     * Returns the tax label for the chosen language, or the system language
     * when no language code is set.
     */
    public static String getTaxLabel() {
        String taxLabel;
        String language = SmsLocaleManager.getOriginalLocale().getLanguage();
        // An empty languageCode counts as unset, so the system language is used.
        if (languageCode != null && !languageCode.equalsIgnoreCase(""))
            language = languageCode;

        taxLabel = getPriceSuffix(language);

        return taxLabel;
    }

    private void showPlayDemo() {
        TextView textView_play_demo = (TextView) Start.currentActivity
                .findViewById(R.id.textView_play_demo);

        // The converted duration is shown in whole seconds, with integer division dropping the
        // rest. For instance 90500 from getDemoRemainingMs shows as "90" followed by the seconds word.
        textView_play_demo.setText(replaceDollar(
                Start.currentActivity.getString(R.string.MAINTEXT_PLAY_GAME),
                String.valueOf(AppUtils.getDemoRemainingMs(demoDurationMs) / 1000L)
                        + Start.currentActivity
                        .getString(R.string.MAINTEXT_SECOND)));
        buttonList.add((Button) Start.currentActivity
                .findViewById(R.id.button_play_demo_now));
    }

    /**
     * In autoStartGame the exit button is hidden. Help and new-code buttons appear only once the
     * sent-SMS preference is true, and only visible buttons are added to buttonList.
     */
    private void showConfirmCodeButtons() {
        if (autoStartGame) {
            TextView text_view_trials_messasge = (TextView) Start.currentActivity.findViewById(R.id.text_view_trials_messasge);
            text_view_trials_messasge
                    .setText(R.string.MAINTEXT_UNLOCK_VIRTUAL_KEYPAD);
        }

        buttonList.add((Button) Start.currentActivity
                .findViewById(R.id.button_confirm_code));
        if (autoStartGame) {
            hideView(R.id.button_exit);
            if (!AppUtils
                    .getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT",
                            false)) {
                hideView(R.id.button_get_new_unlock_code);
                hideView(R.id.button_help);
            } else {
                buttonList.add((Button) Start.currentActivity
                        .findViewById(R.id.button_help));

                buttonList
                        .add((Button) Start.currentActivity
                                .findViewById(R.id.button_get_new_unlock_code));

                // languageCode must be non-null here. For these three languages with useMultiGame,
                // the new-code button gets buttonHeightDp converted to pixels, e.g. 48 dp at
                // density 2.0 gives 96 px.
                if (useMultiGame && (languageCode.equalsIgnoreCase("it") || (languageCode.equalsIgnoreCase("de") || (languageCode.equalsIgnoreCase("br"))))) {

                    Button getNewButton = (Button) Start.currentActivity
                            .findViewById(R.id.button_get_new_unlock_code);
                    getNewButton.getLayoutParams().height = (int) TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    buttonHeightDp,
                                    AppUtils.getContext().getResources()
                                            .getDisplayMetrics());
                    // requestLayout is needed for the changed height to take effect.
                    getNewButton.requestLayout();
                }
            }
        }
        EditText editText = (EditText) Start.currentActivity
                .findViewById(R.id.editText_input_code);

        editText.setOnTouchListener(new TouchClearFlagsListener(this));
        editText.setOnEditorActionListener(new EditorActionFlagsListener(this));
        if (enteredCode != "") {
            editText.setText(enteredCode);
        }

    }

    private void showWrongCode() {
        TextView textView_wrong_code = (TextView) Start.currentActivity
                .findViewById(R.id.textView_wrong_code);
        textView_wrong_code.setText(R.string.MAINTEXT_UNLOCK_FAILED);
        textView_wrong_code.setVisibility(View.VISIBLE);
        // The same confirm button is reused with a retry label.
        buttonList.add((Button) Start.currentActivity
                .findViewById(R.id.button_confirm_code));
        ((Button) Start.currentActivity.findViewById(R.id.button_confirm_code))
                .setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
    }

    private static void checkTurkeyRegion() {
        // countryCode must be non-null. The flag is only set here, and nothing in this class
        // clears it.
        if (countryCode.equalsIgnoreCase("TR")) {
            isTurkey = true;
        }
    }

    private void showWrongAge() {
        // runOnUiThread runs the layout change at once only when called on the UI thread. From any
        // other thread it is queued and runs later than the view lookups below.
        Start.currentActivity.runOnUiThread(new WrongAgeLayoutThread(this));
        TextView textViewWrongAge = (TextView) Start.currentActivity
                .findViewById(R.id.txt_wrong_age);
        buttonList.add((Button) Start.currentActivity
                .findViewById(R.id.button_wrong_age));

        // The invalid age message wins over the gender prompt. With a valid age and a gender
        // selected, the text is left as the layout has it.
        if (ageInvalid) {
            textViewWrongAge.setText(R.string.TEXT_AGE_INVALID);
        } else {
            if (!genderSelected)
                textViewWrongAge.setText(R.string.TEXT_SELECT_GENDER);
        }
    }

    // true for two specific MCC+MNC combinations
    private static boolean isChileEntel() {
        // The MCC and MNC strings are joined before comparing; a null part becomes the text "null"
        // and never matches.
        return (getSimInfoForSlot(currentSimSlot).mcc + getSimInfoForSlot(currentSimSlot).mnc)
                .equals("73001")
                || (getSimInfoForSlot(currentSimSlot).mcc + getSimInfoForSlot(currentSimSlot).mnc)
                .equals("73010");
    }

    /**
     * When true, starting or returning to the game clears BillingState.inProgress and step.
     */
    static boolean resetBillingOnStart = false;

    /**
     * When true, comeBackFullGame restores the saved profiles and then clears this flag.
     */
    public static boolean restoreProfiles = false;

    public static boolean purchaseInProgress;

    public static boolean isSending;

    public static boolean exitRestricted;

    public static boolean gameStarted;

    /**
     * True when the current profile price differs from the standard profile price.
     */
    private static boolean priceChanged;

    public static boolean resumeRunningGame;

    public static boolean exitHidden;

    public static int operatorIndex;

    /**
     * Set once the full game is launched. It lets comeBackFullGame finish the start activity even
     * when the game intent lacks IS_FULL.
     */
    private static boolean fullGameLaunched;

    public static boolean startPending;

    /**
     * Collects and labels the purchase screen buttons. Nothing happens unless Start.smsModel
     * and the current slot's profile manager exist. In Turkey the second confirm button replaces
     * the first.
     */
    private void setupButtons() {
        AppUtils.log("s_isTurkeys_isTurkeys_isTurkeys_isTurkey" + isTurkey);
        if (Start.smsModel != null) {
            if (getSmsProfileManagerForCurrentSlot() != null) {
                if (!isTurkey) {
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
                    hideView(R.id.button_get_the_game_confirmed_2);
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    if (useMultiGame && cheatMode) {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                        // Converts the dp height to pixels with the display density, e.g. 48 dp at
                        // density 2.0 gives 96 px. The cast drops any fraction.
                        button.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonHeightDp,
                                AppUtils.getContext().getResources().getDisplayMetrics());
                        button.requestLayout();
                    }
                    // language must be non-null in in-game mode. Only the cheat-mode branch below
                    // falls back when language is empty.
                    if (useMultiGame && languageCode.equalsIgnoreCase("ru")) {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_legal);
                        button.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonHeightDp,
                                AppUtils.getContext().getResources().getDisplayMetrics());
                        button.requestLayout();
                    }
                    if (useMultiGame && languageCode.equalsIgnoreCase("pl")) {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_exit);
                        button.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonHeightDp,
                                AppUtils.getContext().getResources().getDisplayMetrics());
                        button.requestLayout();
                    }
                    hideView(R.id.button_exit);
                    String smsType = getProfileInfo(15);
                    Button backButton = (Button) Start.currentActivity.findViewById(R.id.sk_back_button);
                    Button buyButton = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                    if (smsType.equals("14")) {
                        buyButton.setText(R.string.MENUITEM_BUY_NOW_CONFIRM);
                    }
                    // Runs after the type "14" check, so with the club enabled in LATAM this label
                    // wins.
                    if (clubEnabled && isOperatorSupported()) {
                        buyButton.setText(R.string.MENUITEM_BUY_NOW_LATAM);
                    }
                    if (cheatMode) {
                        if (getSmsProfileManagerForCurrentSlot().getStandardProfile() == null) {
                            AppUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                        }
                        String lang = languageCode;
                        if (TextUtils.isEmpty(languageCode)) {
                            lang = SmsLocaleManager.getOriginalLocale().getLanguage();
                        }
                        Button legalButton = (Button) Start.currentActivity.findViewById(R.id.button_legal);
                        String textsId = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
                        // A textsId that is null, the text "null" or empty skips all cheat-mode
                        // relabelling, so the buttons keep their earlier texts.
                        if (textsId != null && !textsId.equalsIgnoreCase("null") && !textsId.equalsIgnoreCase("")) {
                            String legalText = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 10);
                            // The profile's legal text is used only when present and
                            // WrapperConfig.useProfileTexts() is true. Otherwise the localized
                            // "tnc_title" text is used, with "<br>" removed.
                            if (legalText == null || legalText.equalsIgnoreCase("null") || legalText.equalsIgnoreCase("")
                                    || !ScreenSettings.useProfileTexts()) {
                                legalText = getSmsProfileManagerForCurrentSlot().getProfileText(textsId, "tnc_title", lang);
                            }
                            if (legalText != null) {
                                legalButton.setText(Html.fromHtml(legalText.replace("<br>", "")));
                            }
                            String okText = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 8);
                            // The condition reduces to okText being non-empty. A profile text is
                            // then replaced only when useTranslatedTexts holds, and otherwise the
                            // localized "ok" text is used. Only the localized text has "<br>"
                            // removed.
                            if (okText != null && (okText == null || !okText.equalsIgnoreCase(""))) {
                                if (getSmsProfileManagerForCurrentSlot().cacheLoaded) {
                                    okText = getSmsProfileManagerForCurrentSlot().getProfileText(textsId, "ok", lang).replace("<br>", "");
                                }
                            } else {
                                okText = getSmsProfileManagerForCurrentSlot().getProfileText(textsId, "ok", lang).replace("<br>", "");
                            }
                            buyButton.setText(Html.fromHtml(okText));
                            String laterText = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 9);
                            // Same rule as for okText, using the localized "later" text.
                            if (laterText != null && (laterText == null || !laterText.equalsIgnoreCase(""))) {
                                if (getSmsProfileManagerForCurrentSlot().cacheLoaded) {
                                    laterText = getSmsProfileManagerForCurrentSlot().getProfileText(textsId, "later", lang).replace("<br>", "");
                                }
                            } else {
                                laterText = getSmsProfileManagerForCurrentSlot().getProfileText(textsId, "later", lang).replace("<br>", "");
                            }
                            if (backButton != null) {
                                backButton.setText(Html.fromHtml(laterText));
                            }
                        }
                    }
                    if (exitRestricted && AnalyticsEvents.sdkVersionId == 159741 && exitHidden && !useMultiGame) {
                        hideView(R.id.button_exit);
                    }
                } else {
                    hideView(R.id.button_get_the_game_confirmed);
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed_2));
                    if (!useMultiGame) {
                        hideView(R.id.button_exit);
                    }
                }
                // Club buttons stay only when clubEnabled and isLatam both hold, yet the labels
                // below are set when either holds. button_glclub_buy is hidden again further down,
                // so only the blue-design club button can remain, and without useBlueDesign that
                // one is hidden too.
                if (!clubEnabled || !isOperatorSupported()) {
                    hideView(R.id.button_glclub_buy);
                    hideView(R.id.button_glclub_buy_new_blue_design);
                }
                if (clubEnabled || isOperatorSupported()) {
                    Button clubButton;
                    if (!blueUiTnb) {
                        clubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy);
                    } else {
                        clubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design);
                    }
                    // Matches when the SIM's MCC and MNC give chileClaroMccMnc. Otherwise the Entel text
                    // is used if isChileEntel holds.
                    if (chileClaroMccMnc.equals(getSimInfoForSlot(operatorIndex).mcc + getSimInfoForSlot(operatorIndex).mnc)) {
                        clubButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
                    } else if (isChileEntel()) {
                        clubButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
                    }
                }
                if (blueUiTnb) {
                    hideView(R.id.button_glclub_buy);
                    Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                    if (isTurkey) {
                        button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed_2);
                    }
                    if (cheatMode) {
                        boolean digp = SMS.DIGP;
                    }
                    SmsProfile profile = getSmsProfileManagerForCurrentSlot().getCurrentProfile();
                    // Both early returns skip everything after this block. The promo top-right
                    // buttons, the club button and the legal button stay as they were, and the
                    // subscribe button is neither relabelled nor added to buttonList.
                    if (profile == null) {
                        AppUtils.log("getPriceText() profile is null ");
                        return;
                    }
                    if (isWapProfile(profile)) {
                        return;
                    }
                    String price = profile.getProperty(4, 0);
                    profile.getProperty(10, 0);
                    String priceText = (String) formatPrice("(PRICE)", price);
                    String priceSuffix;
                    if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                        priceSuffix = getPriceSuffix(languageCode);
                    } else {
                        priceSuffix = getPriceSuffix(SmsLocaleManager.getOriginalLocale().getLanguage());
                    }
                    // A suffix that is null or the text "null" adds nothing.
                    if (priceSuffix != null && !priceSuffix.equalsIgnoreCase("null")) {
                        priceText = priceText + priceSuffix;
                    }
                    // The " *" marker goes only on the first confirm button, and never for Sri
                    // Lanka.
                    if (isSouthAsiaCountry() && !getProfileInfo(2).equalsIgnoreCase("Sri Lanka")
                            && button.getId() == R.id.button_get_the_game_confirmed) {
                        priceText = priceText + " *";
                    }
                    String title = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
                    if (getProfileInfo(15).equals("45")) {
                        String buyText = getBuyButtonText();
                        // getBuyButtonText must contain "<br>", or indexOf gives -1 and substring
                        // throws. Example: "Buy now<br>2 EUR" gives firstLine "Buy now" (7 chars),
                        // shown at double size over 0..7, with "\n2 EUR" at 0.75 size.
                        String firstLine = buyText.substring(0, buyText.indexOf("<br>"));
                        String lines = buyText.replace("<br>", "\n");
                        SpannableString spannable = new SpannableString(lines);
                        spannable.setSpan(new RelativeSizeSpan(2.0F), 0, firstLine.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new RelativeSizeSpan(0.75F), firstLine.length(), spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        button.setText(spannable);
                    } else if (priceText != null && !priceText.equalsIgnoreCase("")) {
                        SpannableString spannable = new SpannableString(title + "\n" + priceText);
                        spannable.setSpan(new RelativeSizeSpan(2.0F), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new RelativeSizeSpan(0.75F), title.length(), spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        button.setText(spannable);
                    } else {
                        button.setText(title);
                    }
                    hideView(R.id.button_legal);
                    if (cheatMode) {
                        // In cheat mode the standard profile must exist here, because the null
                        // check above only logs. The price comparison ignores case. Outside cheat
                        // mode priceChanged keeps its last value.
                        String standardPrice = getSmsProfileManagerForCurrentSlot().getStandardProfile().getProperty(4, 0);
                        priceChanged = !getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(4, 0).equalsIgnoreCase(standardPrice);
                    }
                    if (cheatMode && promoState) {
                        // Either every condition holds and exactly one promo button stays, the one
                        // matching the Turkey mode, or both are hidden.
                        if (button.isEnabled() && DemoUnlockReceiver.canShowPromo(AppUtils.getContext()) && priceChanged) {
                            if (!isTurkey) {
                                hideView(PromoController.buttonTurkeyId);
                            } else {
                                hideView(PromoController.buttonId);
                            }
                        } else {
                            hideView(PromoController.buttonId);
                            hideView(PromoController.buttonTurkeyId);
                        }
                    } else {
                        hideView(PromoController.buttonId);
                        hideView(PromoController.buttonTurkeyId);
                    }
                } else {
                    hideView(R.id.button_glclub_buy_new_blue_design);
                }
                hideView(R.id.btn_promo_top_right);
                hideView(R.id.btn_promo_top_right_2);
                hideView(R.id.button_glclub_buy);
                Button subscribeButton = (Button) Start.currentActivity.findViewById(R.id.button_subcribe);
                if (chileClaroMccMnc.equals(getSimInfoForSlot(operatorIndex).mcc + getSimInfoForSlot(operatorIndex).mnc)) {
                    subscribeButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
                } else if (isChileEntel()) {
                    subscribeButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
                }
                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_subcribe));
                hideView(R.id.button_legal);
            }
        }
    }

    private void showSmsSuccess() {
        // Stops the sending countdown so it cannot fire after the success text is shown.
        if (isSending && retryTimer != null) {
            retryTimer.cancel();
        }
        buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_main_menu));
        ((TextView) Start.currentActivity.findViewById(R.id.text_sms_sent_success))
                .setText(Html.fromHtml(formatLegalText(Start.currentActivity.getString(R.string.MAINTEXT_SMS_SUCCESS_NEW), true)),
                TextView.BufferType.SPANNABLE);
    }

    private void fixSmsSending() {
        AppUtils.log(" fixSMSSending ! SMSModel.waitingTime: " + smsWaitTime + " Start.loadingTime " + Start.retryDelayMs);
        // The timer restarts only when waitingTime equals Start.loadingTime. The old timer is
        // cancelled first so two countdowns never tick at once. With loadingTime 30000, the new
        // one ticks once a second for about 30 seconds.
        if (smsWaitTime == Start.retryDelayMs) {
            boolean digp = SMS.DIGP;
            if (retryTimer != null) {
                retryTimer.cancel();
            }
            isSending = true;
            (retryTimer = new SendingSmsCountdown(this, Start.retryDelayMs, 1000L)).start();
        }
    }

    private static ArrayList buildCountryList() {
        ArrayList countries = new ArrayList<>();
        ArrayList profiles = new ArrayList<>();
        if (getSmsProfileManagerForCurrentSlot() != null) {
            profiles = getSmsProfileManagerForCurrentSlot().getProfileList();
        }
        if (cheatMode) {
            ProfileTag country = new ProfileTag();
            country.countryName = "International";
            countries.add(country);
        }
        if (profiles != null && profiles.size() > 0) {
            for (SmsProfile profile : (ArrayList<SmsProfile>) profiles) {
                // Duplicates are dropped via ArrayList.contains, so by Country.equals, and
                // countries with an empty name are skipped. The list keeps first-seen order, with
                // "International" first in cheat mode. With no profiles it holds at most that
                // entry.
                if (!countries.contains(profile.getCountry()) && !profile.getCountry().countryName.equalsIgnoreCase("")) {
                    countries.add(profile.getCountry());
                }
            }
        }
        return countries;
    }

    /**
     * Every generated language button shares buttonClickListener and is added in the order
     * returned.
     */
    private void bindCountryButtons() {
        LinearLayout layout = (LinearLayout) Start.currentActivity.findViewById(R.id.menu_country_selection);
        for (Button button : (ArrayList<Button>) SmsLocaleManager.createLanguageButtons(layout)) {
            button.setOnClickListener(buttonClickListener);
            layout.addView(button);
        }
    }

    public static String getPlatformId() {
        String platformId;
        // The configured platform id wins unless it is null, empty or "0". In that case the
        // PHONE-MODEL value is used.
        if (AppUtils.smsPlatformId != null && !AppUtils.smsPlatformId.equalsIgnoreCase("")
                && !AppUtils.smsPlatformId.equalsIgnoreCase("0")) {
            platformId = AppUtils.smsPlatformId;
            AppUtils.log("1 Platform ID from SMSUtils.SMS_PLATFORMID = " + platformId);
        } else {
            boolean digp = SMS.DIGP;
            platformId = MIDlet.getAppProperty(Start.currentActivity, "PHONE-MODEL");
            AppUtils.log("3 Platform ID from PHONE-MODEL = " + platformId);
        }
        return platformId;
    }

    /**
     * AppUtils.profileLoaded is cleared first. Profiles load, and their loader threads are awaited
     * before locale and SMS server setup.
     */
    public static void initProfile() {
        AppUtils.log("initProfile SMSModel.isinitProfileListForDIGP = " + false
                + " SMSModel.isinitProfileListForTnB = false");
        AppUtils.profileLoaded = false;
        if (dataStore == null) {
            dataStore = new ProfileManager();
        }
        if (cheatMode && useIgpPhd) {
            startSimProfileThreads();
        }
        loadProfiles();
        // wait while a slot's TnB or DIGP profiles are still loading
        boolean loading;
        // Blocks the calling thread in 50 ms steps, always sleeping at least once. Any exception,
        // including an interrupt, ends the wait early while loading may still be in progress.
        do {
            try {
                Thread.sleep(50L);
                loading = SmsFlowController.anyProfileInitialized();
            } catch (Exception e) {
                break;
            }
        } while (loading);
        // Both branches make sure localeManager exists. The locale is applied only when the
        // profiles are not cached.
        if (Start.smsModel != null && getSmsProfileManagerForCurrentSlot() != null
                && getSmsProfileManagerForCurrentSlot().cacheLoaded) {
            if (configHelper == null) {
                configHelper = SmsLocaleManager.getInstance(Start.currentActivity);
            }
        } else {
            if (configHelper == null) {
                configHelper = SmsLocaleManager.getInstance(Start.currentActivity);
            }
            SmsLocaleManager.restoreWrapperLocalization();
        }
        // Server settings are filled only while no server number is set. Billing methods other
        // than 4 and 2 clear both number and URL. For 4 and 2 the URL comes from getServerUrl
        // unless a local server is used, and BillingState.serverAddress is set either way.
        if (SMS.serverNumber == null || SMS.serverNumber.equalsIgnoreCase("")) {
            if (getOperatorState() != 4 && getOperatorState() != 2) {
                SMS.serverNumber = "";
                SMS.serverUrl = "";
            } else {
                if (!SMS.useLocalServer) {
                    SMS.serverUrl = getServerUrl();
                } else {
                    SMS.serverNumber = "";
                    SMS.serverUrl = "";
                }
                BillingState.serverAddress = getServerAddress();
            }
        }
        // isInitedProfile is only set true here, so a later call with profilesMap null leaves it
        // true.
        if (simProfilesMap != null) {
            profileInited = true;
        }
        AppUtils.log("22222********** is_inited_profile " + profileInited);
    }

    public static void startFullGame() {
        AppUtils.log("SMSModel: ***** startFullGame() ***** ");
        AppUtils.log("SMSModel: TnB+Ads is avalable = " + false);
        AppUtils.log("javax.microedition.midlet.MIDlet.m_isDemo = " + MIDlet.isDemo);
        AppUtils.log("javax.microedition.midlet.MIDlet.s_instStart = null? " + (MIDlet.current == null));
        GameInfo.onFullGameStart();
        purchaseInProgress = false;
        startPending = false;
        if (configHelper == null) {
            configHelper = SmsLocaleManager.getInstance(Start.currentActivity);
        }
        SmsLocaleManager.restoreOriginalLocale();
        ComponentName name = new ComponentName(appPackageName, appActivityName);
        AppUtils.savePreference("PREFERENCES_DIGP_STARTED", Boolean.TRUE);
        Intent intent = new Intent();
        intent.setComponent(name);
        // startGame passes the same flag value, so both launch paths should change together.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("IS_FULL", "full");
        Start.currentActivity.getIntent();
        // Push data is forwarded only when a pn_data_bundle exists. pn_title is copied only when
        // non-null, while pn_online and discount_price are always copied, with discount_price
        // false if absent.
        if (launchExtras != null) {
            Bundle bundle = launchExtras.getBundle("pn_data_bundle");
            if (bundle != null) {
                AppUtils.log(" infopush: " + bundle.getString("infopush"));
                intent.putExtra("pn_data_bundle", bundle);
                intent.putExtra("START_FROM_PUSH", true);
                if (launchExtras.getString("pn_title") != null) {
                    intent.putExtra("pn_title", launchExtras.getString("pn_title"));
                }
                intent.putExtra("pn_online", launchExtras.getString("pn_online"));
                intent.putExtra("discount_price", launchExtras.getBoolean("discount_price"));
            }
        }
        if (LanguageConfig.selectionEnabled && AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "") {
            intent.putExtra("LANGUAGE", AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
        }
        // Outside in-game mode a new game activity is started only when MIDlet.current is null. When
        // it exists and resumeRunningGame is set, it is finished and play returns to the game, and
        // the early return skips the finish, billing reset and flags below. When it exists and
        // resumeRunningGame is false, no activity is started.
        if (!useMultiGame) {
            if (MIDlet.current == null) {
                Start.currentActivity.startActivity(intent);
            } else if (resumeRunningGame) {
                MIDlet.current.finish();
                comeBackFullGame();
                return;
            }
        }
        // The starting activity is finished before the state flags are updated. In in-game mode
        // this is the only launch step, apart from PromoController.onGameStarted.
        Start.currentActivity.finish();
        if (resetBillingOnStart) {
            BillingState.inProgress = false;
            BillingState.step = 0;
        }
        gameStarted = true;
        MIDlet.isDemo = false;
        MIDlet.aIs = false;
        fullGameLaunched = true;
        if (useMultiGame) {
            PromoController.onGameStarted();
        }
    }

    public static void startGame() {
        AppUtils.log("SMSModel: ***** startGame() ***** ");
        // From API 23 on, an existing game activity is resumed through comeBackFullGame rather
        // than started anew, and none of the steps below run.
        if (Build.VERSION.SDK_INT >= 23 && AppUtils.getGameActivity() != null) {
            comeBackFullGame();
        } else {
            purchaseInProgress = false;
            if (configHelper == null) {
                configHelper = SmsLocaleManager.getInstance(Start.currentActivity);
            }
            SmsLocaleManager.restoreOriginalLocale();
            ComponentName name = new ComponentName(appPackageName, appActivityName);
            AppUtils.savePreference("PREFERENCES_DIGP_STARTED", Boolean.TRUE);
            Intent intent = new Intent();
            intent.setComponent(name);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (launchExtras != null) {
                Bundle bundle = launchExtras.getBundle("pn_data_bundle");
                if (bundle != null) {
                    intent.putExtra("pn_data_bundle", bundle);
                    intent.putExtra("START_FROM_PUSH", true);
                    if (launchExtras.getString("pn_title") != null) {
                        intent.putExtra("pn_title", launchExtras.getString("pn_title"));
                    }
                    intent.putExtra("pn_online", launchExtras.getString("pn_online"));
                    intent.putExtra("discount_price", launchExtras.getBoolean("discount_price"));
                }
            }
            if (LanguageConfig.selectionEnabled) {
                AppUtils.log(" SMSUtils.getPreferenceString(SMSUtils.PREFERENCES_SELECTED_LANGUAGE) "
                        + AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
                if (AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "") {
                    intent.putExtra("LANGUAGE", AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
                }
            }
            // Unless the unlock preference is true the game is launched as a demo, and a missing
            // preference counts as locked.
            if (!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED", false)) {
                intent.putExtra("IS_DEMO", "demo");
            }
            if (!useMultiGame) {
                Start.currentActivity.startActivity(intent);
            }
            if (resetBillingOnStart) {
                BillingState.inProgress = false;
                BillingState.step = 0;
            }
            gameStarted = true;
            Start.currentActivity.finish();
        }
    }

    public static void comeBackFullGame() {
        AppUtils.log("SMSModel: ***** comeBackFullGame() *****  SMS.DIGP= " + SMS.DIGP);
        if (Start.smsModel != null) {
            if (getSmsProfileManagerForCurrentSlot() != null) {
                if (Start.currentActivity != null) {
                    if (configHelper == null) {
                        configHelper = SmsLocaleManager.getInstance(Start.currentActivity);
                    }
                    SmsLocaleManager.restoreOriginalLocale();
                }
                boolean digp = SMS.DIGP;
                gameStarted = true;
                // When this runs on the main thread, the posted ComeBackFinishRunnable cannot start until
                // this method returns, so it runs after SMS.DIGP is cleared, after the one-second
                // pause and after the billing, promo and profile resets below.
                new Handler(Looper.getMainLooper()).post(new ComeBackFinishRunnable());
                SMS.DIGP = false;
                SMS.retryCount = 0;
                if (AppUtils.getGameActivity() != null
                        && (AppUtils.getGameActivity().getIntent().hasExtra("IS_FULL") || fullGameLaunched)) {
                    if (SMS.purchaseResult == null || SMS.purchaseResult.length() <= 0) {
                        AppUtils.getGameActivity().finishActivity(111);
                    }
                    Start.currentActivity.finish();
                }
                // Pauses the calling thread for one second before billing and promo state is
                // reset. An exception only cuts the pause short.
                try {
                    boolean inProgress = BillingState.inProgress;
                    boolean active = PromoController.isActive;
                    Thread.sleep(1000L);
                } catch (Exception e) {}
                if (resetBillingOnStart) {
                    BillingState.inProgress = false;
                    BillingState.step = 0;
                }
                PromoController.isActive = false;
                PromoController.state = 0;
                // Saved profiles are restored only when a saved current profile exists, with the
                // standard one also restored in cheat mode. restoreProfiles is cleared either way.
                if (restoreProfiles) {
                    if (getSmsProfileManagerForCurrentSlot().getFallbackProfile() != null) {
                        if (cheatMode) {
                            ProfileManager manager = getSmsProfileManagerForCurrentSlot();
                            manager.setStandardProfile(getSmsProfileManagerForCurrentSlot().getBackupProfile());
                        }
                        ProfileManager manager = getSmsProfileManagerForCurrentSlot();
                        manager.setCurrentProfile(getSmsProfileManagerForCurrentSlot().getFallbackProfile());
                    }
                }
                restoreProfiles = false;
                MenuState.currentMenu = -1;
            }
        }
    }

    /**
     * Static state shared by the demo launch and SIM slot selection. Each entry point reads and writes
     * these fields directly.
     */

    public static boolean           s_isRetryAllowed;

    /**
     * Indexed by slot. An entry longer than three characters replaces that slot's mcc and mnc: its
     * first three characters become the mcc and the rest the mnc.
     */
    public static String[] countryCodeList;

    /**
     * Indexed by slot. An entry longer than one character replaces that slot's sim country ISO.
     */
    public static String[] countryIdList;
    
    /**
     * Launches the demo once, or again when game-UI TnB or retry is allowed. It consumes one
     * stored attempt, schedules the timeout, counts the launch and starts or resumes the game.
     */
    public static void playDemo()
    {
        AppUtils.log("SMSModel: ***** startDemo() ***** ");
        AppUtils.log("SMSModel.isUse_Game_UI_TnB " + autoStartGame);
        AppUtils.log("SMSModel.use_samsung_tnb_custom_flow " + s_isRetryAllowed);
        AppUtils.log("SMSUtils.getPreferenceBoolean(SMSUtils.PREFERENCES_DEMO_STARTED, false) " + AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_STARTED", false));
        // Without either flag this blocks every launch after the first. PREFERENCES_DEMO_STARTED
        // is set further down, before the game starts, so a second call returns without touching
        // attempts, the timer or the launch counter.
        if ((!autoStartGame && !s_isRetryAllowed) && (AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_STARTED", false)))
        {
            return;
        }
        demoActive = true;
        fullGameRunning = true;
        MIDlet.isDemo = true;
        AppUtils.log("is_Game_Call_Start_Demo " + false); 
        AppUtils.log("SMSModel: TnB+Ads is avalable =  " + false);
        AppUtils.log("SMSWrapperConfig.fixRestartBugWhenExitGameInSomeCase " + false);
        if (configHelper == null)
            configHelper = SmsLocaleManager.getInstance(Start.currentActivity);
        SmsLocaleManager.restoreOriginalLocale();

        // When no attempt count is stored, defaultDemoAttempts is the default. It then goes through
        // decodeInt just like a stored value.
        AppUtils.log("1 SMSModel: ***** s_iDemoAttempts: " + defaultDemoAttempts);
        // we will get value of demo attempt from preference 
        int attemptRemaning = AppUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts);
        
        AppUtils.log("1 SMSModel: ***** attemptRemaning: " + attemptRemaning);
    
        // decode the stored value
        attemptRemaning = AppUtils.decodeInt(attemptRemaning);
        AppUtils.log("2 SMSModel: ***** attemptRemaning: " + attemptRemaning);
        
        // decrease by one and rewrite the new value
        if (attemptRemaning > 0)
        {
            // The count stops at zero and is never written below it. A count of zero does not stop
            // the demo here; the launch goes on regardless.
            AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", AppUtils.encodeInt(attemptRemaning-1));
        }
        
        // schedule the demo timeout task
        demoTimer.screen = Start.smsModel;
        // The timer must be reset and any earlier pending run removed before posting. Otherwise a
        // repeated start would leave two timeouts queued and the first would end the new demo
        // early.
        demoTimer.isDemoEnded = false;
        demoHandler.removeCallbacks(demoTimer);

        demoHandler.postDelayed(demoTimer, AppUtils.getDemoRemainingMs(demoDurationMs));
        // The start time is taken after posting. demo_timeout_time holds the same scaled delay
        // that was posted, so remaining time can be derived from the two.
        demoStartElapsed = SystemClock.elapsedRealtime();
        demoTimeoutMs = AppUtils.getDemoRemainingMs(demoDurationMs);

        // save demo used, we add demo used in preferences
        int nDemoUsed = AppUtils.getPreferenceInt("PREFERENCES_TRIAL_USED", 0) + 1;
        
        // Unlike the attempt count, this counter grows on every launch that passes the guard
        // above.
        AnalyticsEvents.trackLaunch(nDemoUsed);
        AppUtils.savePreference("PREFERENCES_TRIAL_USED", nDemoUsed);

        // start Demo

        ComponentName componentName = new ComponentName(appPackageName, appActivityName);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("IS_DEMO", "demo");
        // Extras exist only if loadLaunchExtras ran first. Push fields are forwarded only when a
        // pn_data_bundle is present.
        if (launchExtras != null)
        {
            // forward push notification data to the game
            Bundle bundle1 = launchExtras.getBundle("pn_data_bundle");
            if(bundle1 != null) {
                AppUtils.log(" infopush: "+bundle1.getString("infopush") );
                intent.putExtra("pn_data_bundle", bundle1);
                intent.putExtra("START_FROM_PUSH", true);                
                // The title is copied only when present. pn_online is copied even when null, and
                // discount_price becomes false when absent, per Bundle.getBoolean.
                if (launchExtras.getString("pn_title") != null) {
                    intent.putExtra("pn_title", launchExtras.getString("pn_title"));
                }
                intent.putExtra("pn_online", launchExtras.getString("pn_online"));
                intent.putExtra("discount_price", launchExtras.getBoolean("discount_price"));
            }
        }
        

        if (SmsFlags.use_fixForMissingDemoOption)
        {
            if (AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "")
            {
                intent.putExtra("LANGUAGE", AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
            }
        }

        // Set before the game is started, so a re-entry during launch is already caught by the
        // guard at the top.
        AppUtils.savePreference("PREFERENCES_DEMO_STARTED", Boolean.TRUE);

        // When a game is already running it is resumed instead, and the intent built above is not
        // sent.
        if (AppUtils.getGameActivity() != null)
        {
           comeBackFullGame();
        }
        else
        {
            // The current activity finishes right after handing over, so it does not stay in the
            // back stack under the game.
            Start.currentActivity.startActivity(intent);
            Start.currentActivity.finish();
        }
        
        // Set on both the resume and the new-launch path.
        demoLaunched = true;
    }
    
    // Decides whether the double confirmation is skipped for the current sim
    private static void checkRemoveDoubleConfirm()
    {
        // Each level returns silently when null, leaving s_demoAvailable unchanged.
        if(Start.smsModel != null)
        {
            if(Start.smsModel.getSmsProfileManagerForCurrentSlot() != null)   
            {
                AppUtils.log(" checkingRemoveDoubleConfirm ");
                if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile() != null)
                {
                    // check RemoveDoubleConfirm for the current sim
                    if ((useRemoveDoubleConfirm))
                    {
                        // The resource holds two lines of the form "label:value,value". The first
                        // lists operators that enable the demo; the second lists countries that
                        // disable it. Only the text after the first ':' is split, so "ops:A,B"
                        // gives ["A", "B"]. A line with no ':' is split whole.
                        demoAvailable = false;
                        String[] DoubleConfirmCountryAndOperator = AppUtils.readStringArray("smsInfoRemoveDoubleConfirm",
                                "UTF-8", "\n");
                        // strip line breaks
                        DoubleConfirmCountryAndOperator[0] = DoubleConfirmCountryAndOperator[0].replace("\n", "").replace("\r", "");
                        DoubleConfirmCountryAndOperator[1] = DoubleConfirmCountryAndOperator[1].replace("\n", "").replace("\r", "");
                        String[] opCode_list = DoubleConfirmCountryAndOperator[0].substring(
                                DoubleConfirmCountryAndOperator[0].indexOf(":") + 1,
                                DoubleConfirmCountryAndOperator[0].length()).split(",");
                        
                        String[] iso_list = DoubleConfirmCountryAndOperator[1].substring(
                                DoubleConfirmCountryAndOperator[1].indexOf(":") + 1,
                                DoubleConfirmCountryAndOperator[1].length()).split(",");
                        //check operator
                        for (int i = 0; i < opCode_list.length; i++)
                        {
                        
                            // This compares the same profile field that isSouthAsiaCountry
                            // compares with country names. The comparison ignores case, and the
                            // first match ends the loop.
                            if (getProfileInfo(2).equalsIgnoreCase(opCode_list[i]))
                            {
                                demoAvailable = true;
                                break;
                            }
                        }
                        //check country
                        for (int j = 0; j < iso_list.length; j++)
                        {
                            
                            // This runs after the operator check, so a country match turns the
                            // demo off even when the operator turned it on.
                            if (countryCode.equalsIgnoreCase(iso_list[j]))
                            {
                                demoAvailable = false;
                                break;
                            }
                        }
                    }
                    // This runs whether or not the trial is over. A blocked country here forces
                    // the demo on, overriding both lists above.
                    String profile_flow_type_current_slot = getProfileInfo(15);
                    AppUtils.log(" profile_flow_type= "+profile_flow_type_current_slot);
                    
                    if (profile_flow_type_current_slot != null && isBlockedCountry(profile_flow_type_current_slot))
                    {
                        demoAvailable = true;
                        
                    }
                }
                
            }
            
        }
        
    }

    /**
     * Returns true only when a profile for the named operator is found and made current for this
     * slot. Otherwise the current profile is left as it was.
     */
    private static boolean checkIndiaAirtelFlow()
    {
        if (Start.smsModel != null
            && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null){

            SmsProfile targetProfile = findProfileForCarrier("Bharti Airtel", true);

            if (targetProfile != null)
            {
                AppUtils.log("Set current profile in checkMCCMNCforIndiaAirtelflow methode ");
                Start.smsModel.getSmsProfileManagerForCurrentSlot().setCurrentProfile(targetProfile);
                return true;
            }
            else return false;
            
        }
        else return false;

    }
    
    /**
     * Case is ignored. The profile field is read again for each comparison.
     */
    private static boolean isSouthAsiaCountry()
    {
        return (getProfileInfo(2).equalsIgnoreCase("India") ||
                getProfileInfo(2).equalsIgnoreCase("Pakistan") ||
                getProfileInfo(2).equalsIgnoreCase("Bangladesh") ||
                getProfileInfo(2).equalsIgnoreCase("Sri Lanka"));
    }

    // keeps the extras of the launching intent
    static void loadLaunchExtras()
    {
        // Must run before playDemo so that push data reaches the game. Bundle extras are null
        // when the launching intent carried none.
        launchExtras = AppUtils.getActivity().getIntent().getExtras();
    }
    
    /**
     * Builds one entry per slot in simProfilesMap and picks currentSimSlot. The full
     * per-subscription path needs API 22+, the phone-state permission and more than one available
     * SIM. Every other case falls back to entries built only from countryCodeList and
     * countryIdList.
     */
    public static void initSimCardValues()
    {
        if (simProfilesMap != null)
            return;

        AppUtils.log(" Start initSimCardValues 1 ");
        AppUtils.log(" Start initSimCardValues 2 ");
        
        AppUtils.log(" use_ask_sms_permission_at_launch: " + false);
        AppUtils.log(" DemoUnlock.hasPermissionReadPhoneState(): " + SmsFlowController.hasReadPhoneStatePermission());
        AppUtils.log(" SimUtil.totalSimAvailable(): " + SimUtils.getAvailableSimCount());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && SmsFlowController.hasReadPhoneStatePermission()
                && SimUtils.getAvailableSimCount() > 1)
        {
            if (simProfilesMap == null)
            {
                List<SubscriptionInfo> mSelectableSubInfos;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    mSelectableSubInfos = SubscriptionManager.from(AppUtils.getContext())
                            .getActiveSubscriptionInfoList();
                else
                    mSelectableSubInfos = null;

                if ((mSelectableSubInfos != null)
                        && (mSelectableSubInfos == null || mSelectableSubInfos.size() != 0))
                {

                    SubscriptionInfo sub = null;
                    SubscriptionManager mSubscriptionManager = SubscriptionManager.from(AppUtils
                            .getContext());

                    if (simProfilesMap == null)
                        simProfilesMap = new HashMap();

                    for (int i = 0; i < SimUtils.getSimCount(); i++)
                    {
                        String networkOperator = "";
                        String simOperator = "";
                        String networkCountryIso = "";
                        String simCountryIso = "";
                        boolean roaming = false;
                        int mcc = 0;
                        int mnc = 0;
                        sub = null;
                        SimSlot cinfo = new SimSlot();
                        int simState = SimUtils.getSimState(i);
                        AppUtils.log("Check sim in slot: " + i + " state: " + simState);
                        // Absent or not-ready slots still get an empty entry, so the map keys
                        // cover every slot index from 0 to getSimCount() - 1.
                        if (simState == TelephonyManager.SIM_STATE_ABSENT
                                || simState == TelephonyManager.SIM_STATE_NOT_READY)
                        {
                            simProfilesMap.put("" + i, cinfo);
                            continue;
                        }

                        AppUtils.log(" getSimOperatorFromSlotIndex "
                                + SimUtils.getSimOperatorFromSlot(i));
                        
                        // This picks the subscription whose slot index matches the current slot.
                        // A slot with none gets an empty entry, like an absent one.
                        for (int j = 0; j < mSelectableSubInfos.size(); j++)
                        {
                            sub = mSelectableSubInfos.get(j);
                            if (sub.getSimSlotIndex() == i)
                                break;
                        }
                        if (sub.getSimSlotIndex() != i)
                        {
                            simProfilesMap.put("" + i, cinfo);
                            continue;
                        }
                        
                        networkOperator = sub.getCarrierName().toString();
                        AppUtils.log("initSimCardValues networkOperator " + networkOperator);
                        
                        String simOperatorNameFromSlot = sub.getDisplayName().toString();
                        sub.getDisplayName().toString();
                        networkCountryIso = sub.getCountryIso().toString();
                        // Both ISO values start from the subscription's country ISO. Each falls
                        // back to its own slot-based lookup only when empty.
                        if (TextUtils.isEmpty(networkCountryIso))
                        {
                            networkCountryIso = SimUtils
                                    .getNetworkCountryIso(i);
                            AppUtils.log("initSimCardValues getNetworkCountryIsoFromSlotIndex "
                                    + networkCountryIso);
                        }
                        AppUtils.log("initSimCardValues networkCountryIso " + networkCountryIso);
                        simCountryIso = sub.getCountryIso().toString();
                        if (TextUtils.isEmpty(simCountryIso))
                        {
                            simCountryIso = SimUtils.getSimCountryIso(i);
                            AppUtils.log("initSimCardValues getSimCountryIsoFromSlotIndex "
                                    + simCountryIso);
                        }
                        AppUtils.log("1 initSimCardValues simCountryIso " + simCountryIso);
                        roaming = mSubscriptionManager.isNetworkRoaming(sub.getSubscriptionId());
                        
                        simOperator = SimUtils.getSimOperatorFromSlot(i);

                        // The operator string is split after three digits: "310260" gives mcc 310
                        // and mnc 260. The mnc is parsed as an int, so "23405" gives mnc 5, losing
                        // the leading zero.
                        if (simOperator != null && simOperator.trim().length() != 0)
                        {
                            mcc = Integer.parseInt(simOperator.substring(0, 3));
                            mnc = Integer.parseInt(simOperator.substring(3));
                        }
                        else
                        {
                            mcc = sub.getMcc();
                            mnc = sub.getMnc();
                        }

                        if(countryCodeList != null)
                        {
                            AppUtils.log("initSimCardValues countryCodeList.length: "
                                    + countryCodeList.length);
                        }
                        // An override from countryCodeList replaces whatever mcc and mnc were read
                        // from the device for this slot.
                        if (countryCodeList != null && countryCodeList.length >= i + 1)
                        {

                            if (countryCodeList[i].length() > 3)
                            {
                                mcc = Integer
                                        .parseInt(countryCodeList[i].substring(0, 3));
                                mnc = Integer.parseInt(countryCodeList[i]
                                        .substring(3, countryCodeList[i].length()));
                            }

                        }

                        if (countryIdList != null && countryIdList.length >= i + 1)
                        {
                            if (countryIdList[i].length() > 1)
                            {
                                simCountryIso = countryIdList[i];
                            }
                        }
                        
                        AppUtils.log("initSimCardValues mcc: " + mcc + " mnc: " + mnc);
                        
                        AppUtils.log("2 initSimCardValues simCountryIso: " + simCountryIso);
                        
                        cinfo.setSimInfo(new SimDeviceInfo(mcc, mnc, networkOperator,
                                simOperatorNameFromSlot, "0",
                                networkCountryIso, simCountryIso, roaming));
                        
                        AppUtils.log("initSimCardValues sub.getSimSlotIndex() " + sub.getSimSlotIndex());
                        simProfilesMap.put("" + i, cinfo);

                    }
                    
                    // The map is empty only when getSimCount() is 0. In that case a default entry
                    // is placed at key "0" so slot 0 can always be looked up.
                    if (simProfilesMap.size() == 0)
                    {
                        SimSlot cinfo = new SimSlot();
                        SimDeviceInfo simDeviceInfo = new SimDeviceInfo();
                        cinfo.setSimInfo(simDeviceInfo);
                        simProfilesMap.put("" + 0, cinfo);

                    }
                    else
                    {
                        // The slot of the default SMS subscription is preferred. It is replaced by
                        // the first available slot when that slot has no entry or its operator
                        // code is "00000".
                        SubscriptionInfo _sub = SimUtils.getSubscriptionInfo(SmsManager
                                .getDefaultSmsSubscriptionId());
                        if (_sub != null)
                        {
                            AppUtils.log("initSimCardValues: Can get default sim slot =  "
                                    + _sub.getSimSlotIndex());
                            currentSimSlot = _sub.getSimSlotIndex();

                            if (((SimSlot) simProfilesMap.get("" + currentSimSlot) == null )
                                    || (getProfileForSlot(currentSimSlot).getSimInfo().operatorCode.equalsIgnoreCase("00000")))
                            {                 
                                AppUtils.log("Can't get profile from default slot =  "
                                        + currentSimSlot);
                                currentSimSlot = getFirstAvailableSlot();
                                AppUtils.log("use s_currentSimSlot = " + currentSimSlot);
                            }
                        }
                        else
                        {
                            AppUtils.log("Can't get default sim card info of dual sim slot. So we use other slot for default sim info.");
                            currentSimSlot = getFirstAvailableSlot();
                            AppUtils.log("use s_currentSimSlot = " + currentSimSlot);
                        }

                        // The chosen slot is persisted. This is the only part of the multi-SIM
                        // path that writes the preference.
                        AppUtils.savePreference("PREFERENCES_CURRENT_SIM_SLOT", currentSimSlot);
                        getSimInfoForSlot(currentSimSlot);
                    }
                }
                else
                {
                    // Entries here carry only the override values. Slots without overrides keep
                    // the SimDeviceInfo defaults.
                    AppUtils.log(" List of Sim SubscriptionInfo is null try to load default value ");
                    if (simProfilesMap == null)
                    {
                        simProfilesMap = new HashMap();
                        for (int i = 0; i < SimUtils.getSimCount(); i++)
                        {
                            SimSlot cinfo = new SimSlot();
                            SimDeviceInfo simDeviceInfo = new SimDeviceInfo();

                            if (countryCodeList != null && countryCodeList.length >= i + 1)
                            {
                                if (countryCodeList[i].length() > 3)
                                {
                                    String mcc = countryCodeList[i].substring(0, 3);
                                    String mnc = countryCodeList[i].substring(3,
                                            countryCodeList[i].length());
                                    simDeviceInfo.mcc = mcc;
                                    simDeviceInfo.mnc = mnc;

                                    simDeviceInfo.setOperatorCode(mcc + mnc);
                                }
                            }

                            if (countryIdList != null && countryIdList.length >= i + 1)
                            {
                                if (countryIdList[i].length() > 1)
                                {
                                    simDeviceInfo.simCountryIso = countryIdList[i];
                                }
                            }

                            cinfo.setSimInfo(simDeviceInfo);

                            simProfilesMap.put("" + i, cinfo);
                        }
                    }
                }
            }
        }
        else
        {
            if (simProfilesMap == null)
            {
                simProfilesMap = new HashMap();
                for (int i = 0; i < SimUtils.getSimCount(); i++)
                {
                    SimSlot cinfo = new SimSlot();
                    SimDeviceInfo simDeviceInfo = new SimDeviceInfo();

                    if (countryCodeList != null && countryCodeList.length >= i + 1)
                    {
                        if (countryCodeList[i].length() > 3)
                        {
                            String mcc = countryCodeList[i].substring(0, 3);
                            String mnc = countryCodeList[i].substring(3,
                                    countryCodeList[i].length());
                            simDeviceInfo.mcc = mcc;
                            simDeviceInfo.mnc = mnc;
                            simDeviceInfo.setOperatorCode(mcc + mnc);
                        }

                    }

                    if (countryIdList != null && countryIdList.length >= i + 1)
                    {
                        if (countryIdList[i].length() > 1)
                        {
                            simDeviceInfo.simCountryIso = countryIdList[i];
                        }

                    }
                    cinfo.setSimInfo(simDeviceInfo);
                    simProfilesMap.put("" + i, cinfo);
                }

                // With a single SIM the slot is always 0. Otherwise the first inserted SIM is
                // chosen.
                if (SimUtils.getSimCount() > 1)
                    currentSimSlot = SimUtils.getFirstInsertSimSlot();
                else
                    currentSimSlot = 0;
                AppUtils.savePreference("PREFERENCES_CURRENT_SIM_SLOT", currentSimSlot);
            }
        }

    }
    
    public static SimDeviceInfo getSimInfo()
    {
        return getSimInfoForSlot(currentSimSlot);
    }
    
    public static ProfileManager getSmsProfileManagerForCurrentSlot()
    {
        AppUtils.log("getSMSProfileManagerFormCurrentSlot s_currentSimSlot =  " + currentSimSlot);
        return getProfileManagerForSlot(currentSimSlot);
    }

    public static SimSlot getCurrentSimSlotProfile()
    {

        return getProfileForSlot(currentSimSlot);

    }
    
    /**
     * Needs the wrapper's multi-SIM switch on, more than one available SIM and at least one usable
     * SIM. All three must hold.
     */
    public static boolean canUseMultiSimSelection()
    {
        AppUtils.log("Have SMSModel.use_ask_sms_permission_at_launch: " + false);
        AppUtils.log("Have SimUtil.totalSimAvailable(): " + SimUtils.getAvailableSimCount());
        AppUtils.log("Have SimUtil.GetPurchasableSims(): " + SimUtils.getUsableSimCount());
        return ScreenSettings.multiSimEnabled
                                            && (SimUtils.getAvailableSimCount() > 1)
                                            && (SimUtils.getUsableSimCount() > 0);
    }

    /**
     * Fills the change-SIM radio group with one button per listed slot. The button id is the slot
     * index, so the checked id maps straight back to a slot.
     */
    private void fixLayoutChangeSim()
    {
        RadioGroup group = (RadioGroup) Start.currentActivity.findViewById(R.id.group_radio);
        HashMap map = simProfilesMap;
        if (map != null && map.size() != 0)
        {
            Iterator<String> iterator = map.keySet().iterator();

            // current slot cannot be used: move to another slot
            if (!getProfileForSlot(currentSimSlot).isAvailable())
            {
                // Runs only when the current slot fails the check above, so that a different slot
                // becomes current before the buttons are built.
                int slotid = currentSimSlot;
                int i;
                if (map != null && map.size() != 0)
                {
                    Iterator<String> iterator2 = map.keySet().iterator();

                    i = Integer.parseInt(iterator2.next());

                    boolean isFound = false;
                    AppUtils.log("getOtherAvailableSlotIndex(): index: "+i+" available: "+getProfileForSlot(i).isReady());
                    while (i == slotid)
                    {
                        AppUtils.log("getOtherAvailableSlotIndex(): index: "+i+" currentSlot "+slotid);
                        i = Integer.parseInt(iterator2.next());
                        if (i != slotid)
                        {
                            isFound = true;
                        }
                    }
                    AppUtils.log("getOtherAvailableSlotIndex(): is found: "+ isFound);
                    if (isFound == false)
                    {
                        i = 0;
                    }
                }
                else
                {
                    AppUtils.log("getOtherAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
                    i = -1;
                }
                currentSimSlot = i;
            }
            // HashMap key order is not numeric, so buttons may be added in any slot order.
            while (iterator.hasNext())
            {
                int slotID = Integer.parseInt(iterator.next());
                AppUtils.log("fixLayoutChangeSim slotID= "+slotID);
                RadioButton radioButton_SimX = new RadioButton(Start.currentActivity);
                radioButton_SimX.setId(slotID);
                // A slot is listed only when both profile checks pass and its mcc is not "000". An
                // mcc of "000" is what the default SimDeviceInfo entries can carry.
                if ((getProfileForSlot(slotID).isReady()) && (!getSimInfoForSlot(slotID).mcc.equalsIgnoreCase("000")))
                {
                    AppUtils.log("fixLayoutChangeSim slotID= " + slotID+" isAvailable ");
                    boolean simSelectionFlag = SMS.simSelectionFlag;
                    
                    if ((getProfileForSlot(slotID).isAvailable()) && (!getProfileForSlot(slotID).isSendFailed()))
                    {
                        SimDeviceInfo simdelvier= getSimInfoForSlot(slotID);
                        // Slot indexes start at 0 but labels start at 1: slot 0 shows as "Sim 1".
                        radioButton_SimX.setText("Sim "
                                + (slotID + 1)
                                + " ("
                                + ((simdelvier != null) ? getSimInfoForSlot(slotID).operatorName : "Sim is not available!")
                                + ")");
                        LinearLayout.LayoutParams radio_params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                        radio_params.setMargins(15, 15, 15, 15);
                        radioButton_SimX.setLayoutParams(radio_params);
                        // The current slot is checked. Failing that, the last slot is checked if
                        // nothing in the group is checked yet.
                        if ((slotID == currentSimSlot))
                        {
                            currentSimSlot = getFirstAvailableSlot();
                            radioButton_SimX.setChecked(true);
                        }
                        else if ((slotID == SimUtils.getSimCount() - 1)
                                && (group.getCheckedRadioButtonId() == -1))
                        {
                            radioButton_SimX.setChecked(true);
                        }

                        group.addView(radioButton_SimX);

                    }
                    else
                    {
                        AppUtils.log("fixLayoutChangeSim slotID= " + slotID+" not enough balane");
                    }
                }
                else {
                    AppUtils.log("fixLayoutChangeSim slotID= " + slotID+"(not available)");      
                }
            }

            // wallet option available in India
            if (isWalletAvailable())
            {
                boolean simSelectionFlag = SMS.simSelectionFlag;
                LinearLayout.LayoutParams radio_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                RadioButton radioButton_wallet_paytm = new RadioButton(Start.currentActivity);
                // The wallet ids 654321 and 123456 lie far above any slot index, so they cannot
                // clash with the SIM button ids.
                radioButton_wallet_paytm.setId(654321);
                radioButton_wallet_paytm.setText("PayTM");
                radioButton_wallet_paytm.setLayoutParams(radio_params);
                // The wallet option is preselected only when no SIM button was added.
                if (group.getChildCount() <= 0)
                    radioButton_wallet_paytm.setChecked(true);
                RadioButton radioButton_wallet_freecharge = new RadioButton(Start.currentActivity);
                radioButton_wallet_freecharge.setId(123456);
                radioButton_wallet_freecharge.setText("Freecharge");
                radio_params.setMargins(15, 15, 15, 15);
                radioButton_wallet_freecharge.setLayoutParams(radio_params);
                group.addView(radioButton_wallet_paytm);
            }

            buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_ok_change_sim));
            
        }
        else
        {
            AppUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
           
        }
    }

    /**
     * Same listing as fixLayoutChangeSim but with tighter vertical margins and an exit button. It
     * does not change the current slot first.
     */
    private void fixLayoutSentFailIndia()
    {
        RadioGroup group = (RadioGroup) Start.currentActivity.findViewById(R.id.group_radio);
        HashMap map = simProfilesMap;
        if (map != null && map.size() != 0)
        {
           for (String s : (Set<String>) map.keySet()) {
             int slotID=     Integer.parseInt(s);
            AppUtils.log("fixLayoutChangeSim slotID= "+slotID);
            RadioButton radioButton_SimX = new RadioButton(Start.currentActivity);
            radioButton_SimX.setId(slotID);
            if ((getProfileForSlot(slotID).isReady()) && (!getSimInfoForSlot(slotID).mcc.equalsIgnoreCase("000")))
            {
                AppUtils.log("fixlayoutSentfailIndia slotID= " + slotID+" isAvailable ");
                boolean simSelectionFlag = SMS.simSelectionFlag;
                
                if ((getProfileForSlot(slotID).isAvailable()) && (!getProfileForSlot(slotID).isSendFailed()))
                {
                    SimDeviceInfo simdelvier= getSimInfoForSlot(slotID);
                    radioButton_SimX.setText("Sim "
                            + (slotID + 1)
                            + " ("
                            + ((simdelvier != null) ? getSimInfoForSlot(slotID).operatorName : "Sim is not available!")
                            + ")");
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                    params1.setMargins(15, 5, 15, 5);
                    radioButton_SimX.setLayoutParams(params1);
                    // Every listed slot is marked checked. RadioGroup keeps only one checked
                    // child, so the last slot added ends up selected.
                    radioButton_SimX.setChecked(true);
                    group.addView(radioButton_SimX);

                }
                else
                {
                    AppUtils.log("fixlayoutSentfailIndia slotID= " + slotID+" not enough balane");
                }
            }
            else {
                AppUtils.log("fixlayoutSentfailIndia slotID= " + slotID+"(not available)");      
            }
         }

            // wallet option available in India
            if (isWalletAvailable())
            {
                LinearLayout.LayoutParams radio_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                RadioButton radioButton_wallet_paytm = new RadioButton(Start.currentActivity);
                radioButton_wallet_paytm.setId(654321);
                radioButton_wallet_paytm.setText("PayTM");
                radioButton_wallet_paytm.setLayoutParams(radio_params);
                if (group.getChildCount() <= 0)
                    radioButton_wallet_paytm.setChecked(true);
                RadioButton radioButton_wallet_freecharge = new RadioButton(Start.currentActivity);
                radioButton_wallet_freecharge.setId(123456);
                radioButton_wallet_freecharge.setText("Freecharge");
                radio_params.setMargins(15, 5, 15, 5);
                radioButton_wallet_freecharge.setLayoutParams(radio_params);
                group.addView(radioButton_wallet_paytm);
            }

            buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_ok_change_sim));
            buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
        }
        else
        {
            AppUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
           
        }
    }

    // Switches the screen layouts, runs the actions behind the buttons and picks the first screen of the SMS flow.

    /**
     * Enables the buy menu for action 4.
     */
    static boolean clubEnabled = false;
    public static long promoPeriod;
    public static boolean directUnlockEnabled;

    /**
     * @param layout
     */
    public final void setLayout(int layout) {
        AppUtils.log("setLayout : "+layout);

        // -1 means "no layout" (currentLayout starts at -1), so such a request is ignored.
        if(layout == -1)
            return;

        // Once the full game has started and no age check is enabled, every layout request goes
        // back to the full game and no screen is shown.
        if(SMS.fullGameStarted && !ageCheckEnabled)
        {
            comeBackFullGame();
            return;
        }
        if (autoStartGame && customLayoutEnabled) {
            // In auto-start mode with a custom layout pending, a request for the main menu returns
            // to the full game instead.
            if(PaytmPayment.pendingLayoutId != -1 && layout == R.layout.layout_main_menu)
            {
                comeBackFullGame();
                return;
            }
        }

        // With the legal text shown, entering the buy menu from any screen except the buy menu or
        // the legal screen opens the confirm popup instead. The one exception is a call made just
        // after that popup.
        if(useConfirmPopupWhenBuy && layout == R.layout.layout_sms_buy_menu && currentLayout != R.layout.layout_sms_buy_menu &&  !confirmPopupShown && currentLayout!= R.layout.layout_legal )
        {
            layout = R.layout.layout_confirm_popup;
        }

        // confirmPopupShown is one-shot: any later setLayout call clears it. So the buy-menu
        // diversion above is skipped exactly once, right after the confirm popup.
        if (confirmPopupShown )
            confirmPopupShown = false;

        AnalyticsEvents.trackScreenVisit(layout);

        // previousLayout changes only for layouts that allow the back dialog and only on a real
        // change. Re-entering the same layout keeps the earlier back target.
        if (isDialogAllowed(layout) && layout != currentLayout)
            previousLayout = currentLayout;

        // A request for the sending layout skips everything below. It only logs, records analytics
        // and may update previousLayout; currentLayout is left as it was, nothing is saved and no
        // screen is posted.
        if (layout != R.layout.layout_sms_sending) {
            // Both single selection screens are merged into the combined country and carrier
            // screen.
            if (layout == R.layout.layout_country_selection || layout == R.layout.layout_carrier_selection) {
                layout = R.layout.layout_country_carrier_selection;
            }

            // A send failure is shown as a popup over the current screen, and currentLayout is not
            // changed.
            if(layout == R.layout.layout_sms_sent_failed)
            {
                showConfirmDialog(R.layout.layout_popup_sent_failed);
            }
            else
            {
                // Success and unlocked screens close any open confirm dialog first.
                if(layout == R.layout.layout_unlocked || layout == R.layout.layout_sms_sent_sucess || layout == R.layout.layout_unlocked_silent || layout == R.layout.layout_sms_sent_sucess_igp)
                {
                    if(confirmDialog != null)
                        confirmDialog.dismiss();
                }

                if(layout == R.layout.layout_sms_sent_failed && indiaFlowDualSim && SmsFlowController.hasReadPhoneStatePermission() && !autoStartGame)
                    layout = R.layout.layout_sms_sent_failed_india;

                currentLayout = layout;

                // The wait-to-copy screen is not persisted, so it is never the saved current
                // layout.
                if(layout != R.layout.layout_wait_to_copy && currentLayout != R.layout.layout_sms_sending)
                    AppUtils.savePreference("PREFERENCES_CURRENT_LAYOUT", currentLayout);

                // If the game is already unlocked and no demo is running, the SIM chooser is
                // skipped and the full game starts. This needs a serviceable SIM or no SIM at all.
                if((layout == R.layout.layout_sms_start_choose_sim&& AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !demoActive) && (isSimServiceable() || !SimUtils.hasAnySim()) )
                    startFullGame();
                else {
                    // The choose-SIM layout is never posted to the UI thread here; only its setup
                    // call in the switch below runs.
                    if(currentLayout != R.layout.layout_sms_start_choose_sim)
                        Start.currentActivity.runOnUiThread(new ScreenLayoutThread(this));

                    // Buttons collected by the switch below all get the shared click listener at
                    // the end.
                    buttonList = new ArrayList();
                    AppUtils.log("SET LAYOUT  ===================== "+currentLayout);

                    // Without an SMS model or a profile manager for the current slot, the layout
                    // is still posted, but no per-screen setup or button wiring happens.
                    if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
                        switch (currentLayout) {
                            case R.layout.layout_loading:
                                // The loading background is set unless this is auto-start mode
                                // with the game still locked.
                                if(!autoStartGame || AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
                                    Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);

                                AppUtils.log(" layout_loading - is_inited_profile: "+profileInited);
                                // There are three cases. If nothing is initialized, a background
                                // profile init starts beside the timer. If another profile is
                                // initialized, only the timer runs. If this one is initialized but
                                // none is reported, the chooser opens at once. If both are
                                // initialized, nothing is scheduled and the loading screen stays.
                                if (!profileInited && !SmsFlowController.anyProfileInitialized()) {
                                    startScreenTimer (R.layout.layout_sms_start_choose_sim, 1000, 1000);
                                    (new Thread(new ProfileInitRunnable(this))).start();
                                } else if (!profileInited && SmsFlowController.anyProfileInitialized()) {
                                    startScreenTimer (R.layout.layout_sms_start_choose_sim, 1000, 1000);
                                }
                                else if (profileInited && !SmsFlowController.anyProfileInitialized()) {
                                    // This recursive call replaces buttonList and currentLayout
                                    // before the outer call resumes.
                                    setLayout(R.layout.layout_sms_start_choose_sim);
                                }
                                break;
                            // Returning here skips the back-key and button wiring at the end of
                            // this method.
                            case R.layout.layout_gameloftlogo:
                                showSolsatraLogo();
                                return;
                            case R.layout.layout_operator:
                                showOperatorLogo();
                                return;
                            case R.layout.layout_help:
                                updateHelpText();
                                // falls through: the help screen also shows the legal text
                            case R.layout.layout_legal:
                                fixLegalText();

                                break;
                            case R.layout.layout_sms_sent_sucess:
                            case R.layout.layout_sms_wait_unlock:
                                showSmsSuccess();
                                break;
                            case R.layout.layout_sms_change_sim:
                                fixLayoutChangeSim();
                                break;
                            case R.layout.layout_sms_sent_failed_india:
                                fixLayoutSentFailIndia();
                                break;
                            case R.layout.layout_sms_start_choose_sim:
                                setupSimChooser();
                                break;
                            case R.layout.layout_country_carrier_selection:
                                setupProfileScreen();
                                break;
                            case R.layout.layout_carrier_selection:
                                refreshSelectedCountry();
                                break;
                            case R.layout.layout_country_selection:
                                populateCountryList();
                                break;
                            case R.layout.layout_language_selection:
                                bindCountryButtons();
                                break;
                            case R.layout.layout_demo_ended:
                                setupPromoButtons();
                                break;
                            case R.layout.layout_age_gate:
                                setupAgeGate();
                                break;
                            case R.layout.layout_acceptance_link:
                                fixAcceptanceLink();
                                break;
                            case R.layout.layout_input_code:
                                showConfirmCodeButtons();
                                break;
                            case R.layout.layout_wrong_age:
                                showWrongAge();
                                break;
                            case R.layout.layout_input_wrong_code:
                                showWrongCode();
                                break;
                            case R.layout.layout_will_play_demo:
                                showPlayDemo();
                                break;
                            case R.layout.layout_confirm_popup:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_popup_confirm_later));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_popup_confirm_buy));
                                break;
                            case R.layout.layout_sms_buy_menu:
                                setupButtons();
                                updateCostWarning();

                                break;
                            case R.layout.layout_sms_confirm:
                                getProfileInfo(10);
                                String price = getProfileInfo(4);
                                String msg = (String) formatPrice(AppUtils.getContext().getResources().getString(R.string.MAINTEXT_SPECIAL_SMS_CONFIRM),price);
                                TextView warning = (TextView) Start.currentActivity.findViewById(R.id.textView_cost_warning);
                                warning.setText(Html.fromHtml(msg));
                                Button box_buy = (Button) Start.currentActivity.findViewById(R.id.button_buy_now_confirm);
                                // In cheat mode, the warning and the button label come from the
                                // texts of the profile whose id is in property (18, 0). An id that
                                // is null, "null" or empty falls back to properties (14, 2) and
                                // (14, 8).
                                if (cheatMode) {
                                    // A missing standard profile is only logged; the code
                                    // continues with the current profile.
                                    if (Start.smsModel.getSmsProfileManagerForCurrentSlot().getStandardProfile() == null) {
                                        AppUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                                    }
                                    String profile_id =Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
                                    if (profile_id != null && !profile_id.equalsIgnoreCase("null") && !profile_id.equalsIgnoreCase("")) {
                                        String lan2 = languageCode;
                                        String strContent = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profile_id, "unlock_buy_screen", lan2);
                                        warning.setText(Html.fromHtml(strContent));
                                        AppUtils.log(" unlock_buy_screen = " + strContent);
                                        String popup_proceed = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profile_id, "ok", lan2);
                                        AppUtils.log(" ok = " + popup_proceed);
                                        box_buy.setText(popup_proceed);
                                    } else {
                                        warning.setText(Html.fromHtml(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 2)));
                                        box_buy.setText(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14,8));
                                    }
                                }
                                // The buy button gets a different background for these two names,
                                // matched without regard to case.
                                if(getProfileInfo(2).equalsIgnoreCase("Germany") || getProfileInfo(2).equalsIgnoreCase("Austria")){
                                    box_buy.setBackgroundResource(R.drawable.button_normal_german);
                                }
                                buttonList.add(box_buy);
                                break;
                            case R.layout.layout_sms_choose_wallet:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_paytm));
                                hideView(R.id.button_frecharge);

                                break;
                            case R.layout.layout_sms_sending:
                                fixSmsSending();

                                break;
                            case R.layout.layout_sms_sent_failed:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_sms_try_again));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_sms_change_sim));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                                TextView failMessage = (TextView) Start.currentActivity.findViewById(R.id.txt_send_fail_message);
                                String isDeny = Start.currentActivity.getString(R.string.MAINTEXT_SMS_IS_DENY);
                                String failString = Start.currentActivity.getString(R.string.MAINTEXT_SMS_FAILED);
                                // The deny text is used only when SMS sending is permitted and at
                                // least two SIMs are present; otherwise the generic failure text
                                // is shown.
                                if (SmsFlowController.hasSendSmsPermission() && SimUtils.getSimCount() >= 2) {
                                    failMessage.setText(isDeny);
                                } else {
                                    failMessage.setText(failString);
                                }
                                if (blueUiTnb) {
                                    buttonList.add((Button) Start.currentActivity.findViewById(-1));
                                    if (changeSimDisabled)
                                        hideView(-1);
                                    else
                                        hideView(R.id.button_exit);
                                }
                                // Change SIM is offered only if multi-SIM selection or a wallet is
                                // available.
                                if (!canUseMultiSimSelection() && !isWalletAvailable()) {
                                    hideView(R.id.button_sms_change_sim);
                                }

                                break;
                            case R.layout.layout_unlocked:
                            case R.layout.layout_unlocked_silent:

                                // Unlocking stops the retry countdown and the unlock polling.
                                if(billingEnabled && retryTimer != null )
                                    retryTimer.cancel();

                                if(billingEnabled && refreshTimer != null) {
                                    // stop checking whether the player unlocked the game
                                    refreshTimer.cancel();
                                    // The timer is cleared so the next check finds none running.
                                    refreshTimer = null;
                                }

                                TextView unlocktext = (TextView) Start.currentActivity.findViewById(R.id.textView_unlock_susess);
                                String currentString = unlocktext.getText().toString();
                                // The unlock text is read from the inflated view and rewritten in
                                // place.
                                unlocktext.setText(Html.fromHtml(formatLegalText(currentString, true)), TextView.BufferType.SPANNABLE);
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_play_full_game));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));

                                break;
                            case R.layout.layout_sms_game_not_available:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                                break;
                            case R.layout.layout_glclub_tyc:
                                setTextFromServer(R.id.textView_tyc_glclub_text, 5);
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_full_tyc));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_join_glclub));
                                String glclubfulllegaltext = "";
                                // Index 1 of the read sections is taken. Any exception, including
                                // a too-short array, leaves the text empty.
                                try {
                                    glclubfulllegaltext = AppUtils.readStringArray(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(0, 0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
                                } catch (Exception e2) {
                                }
                                // An empty string or the literal "null" counts as no text, so the
                                // full-terms button is hidden.
                                if (glclubfulllegaltext == null || glclubfulllegaltext.equals("") || glclubfulllegaltext.equals("null")) {
                                    hideView(R.id.button_full_tyc);
                                }

                                break;
                            case R.layout.layout_glclub_more_tyc:
                                updateGlclubText();
                                break;
                            case R.layout.layout_join_glclub:
                                setTextFromServer(R.id.textView_join_glclub_text, 4);
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_join_glclub));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_legal_join_glclub));
                                // The button still gets the listener but starts hidden.
                                hideView(R.id.button_legal_join_glclub);
                                break;
                            case R.layout.layout_confirm_resetage:
                                Start.currentActivity.runOnUiThread(new ResetAgeLayoutThread(this));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_reset_age));
                                break;
                            case R.layout.layout_legal_glclub:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_legal_glclub_direct_buy));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_legal_glclub_free_game));
                                break;

                            case R.layout.layout_purchase_fail_wallet:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_YES));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_NO));
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                                break;
                            case R.layout.layout_recover_igp:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_recover_IGP));
                                break;
                            case R.layout.layout_recover_igp_mo:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_recover_IGP_MO));
                                break;
                            case R.layout.layout_sms_sent_sucess_igp:
                                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_main_menu_IGP));
                                break;
                            case R.layout.layout_main_menu:
                                buildMainMenu();
                                break;
                            case R.layout.layout_note_recovery:
                                gameUiFlow = true;
                                long buyTime = AppUtils.getLongPreference("PREFERENCES_BUY_TIME", 0L);
                                String text_RECOVERY;
                                // The recovery window is 600000 ms (10 minutes) since the stored
                                // buy time. For example, a purchase 4 minutes ago gives 240000, so
                                // the button is hidden. A buy time of 0, or a clock set back so
                                // the difference is 0 or less, counts as outside the window.
                                if(buyTime > 0 && (System.currentTimeMillis() - buyTime) <= 600000L && (System.currentTimeMillis() - buyTime) > 0){
                                    hideView(R.id.button_note_recovery);
                                    text_RECOVERY = AppUtils.getContext().getResources().getString(R.string.MAINTEXT_RECOVERY);
                                }else {
                                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_note_recovery));
                                    text_RECOVERY = AppUtils.getContext().getResources().getString(R.string.MAINTEXT_RECOVERY_OVER_TEN_MINUTE);
                                }
                                ((TextView)Start.currentActivity.findViewById(R.id.textView_note_recovery)).setText(text_RECOVERY);
                                break;

                        }

                        // With the logo header disabled, pending state is cleared after every
                        // screen setup.
                        if(disableLogoHeader)
                            SmsFlowController.clearPendingState();

                        // The back soft key is wired only where the back dialog is allowed. This
                        // check uses the layout after the remapping above.
                        if (isDialogAllowed(layout)) {
                            Button sk = (Button) Start.currentActivity.findViewById(R.id.sk_back_button);
                            if (sk != null) {
                                sk.setOnClickListener(buttonClickListener);
                            }
                        }

                        // An exception stops the loop, and buttons after the failing one get no
                        // listener. It is only logged.
                        try {
                            for (Button btn : (ArrayList<Button>) buttonList) {
                                if (btn != null) {
                                    btn.setOnClickListener(buttonClickListener);
                                    // In auto-start mode the exit button is relabelled. With a
                                    // custom layout pending, it reads back for the listed SDK id.
                                    // Otherwise, if input is locked, it reads exit once the demo
                                    // time is used up and the game is unlocked, else main menu. If
                                    // not locked, it reads back to game. With no layout pending,
                                    // it always reads exit.
                                    if (autoStartGame && btn.getId() == R.id.button_exit) {
                                        if (customLayoutEnabled && PaytmPayment.pendingLayoutId != -1) {
                                            if(backButtonOverride && AnalyticsEvents.sdkVersionId == 159741) {
                                                btn.setText(R.string.COMMAND_BACK);
                                            }
                                            else if(useMultiGame) {
                                                if (AppUtils.getDemoRemainingMs(demoDurationMs) <= 0 && AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
                                                    btn.setText(R.string.MENUITEM_EXIT);
                                                else
                                                    btn.setText(R.string.MENUITEM_MAIN_MENU);
                                            } else {
                                                btn.setText(R.string.MENU_ITEM_BACK_TO_GAME);
                                            }
                                        } else {
                                            btn.setText(R.string.MENUITEM_EXIT);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.log(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the flow action behind a button. Actions 1 to 3 all open the combined country and
     * carrier screen.
     */
    public final void handleAction(int action) {
        AppUtils.log("********* SMSModel: getTheGame: action: " + action);
        switch (action) {
            case 0:
                // The override flag records a purchase locally and unlocks without sending. The
                // saved buy time also drives the 10-minute recovery window.
                if (SmsFlags.overrideFlag) {
                    AppUtils.savePreference("PREFERENCES_BUY_TIME", System.currentTimeMillis());
                    AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
                    AppUtils.savePreference("PREFERENCES_BILL_TYPE", getProfileInfo(7));
                    AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
                    setLayout(R.layout.layout_unlocked);
                } else {
                    // the result is not used here
                    isWalletAvailable();
                    openWapStore();
                }
                break;
            case 1:
            case 2:
                setLayout(R.layout.layout_country_carrier_selection);
                break;
            case 3:
                setLayout(R.layout.layout_country_carrier_selection);
                break;
            case 4:
                // The buy menu needs both the flag and buy text. With no text and direct unlock
                // enabled, the game unlocks at once. Every other case shows the proposal popup.
                if(clubEnabled && hasBuyScreenText())
                    setLayout(R.layout.layout_sms_buy_menu);
                else if (directUnlockEnabled && !hasBuyScreenText())
                    onUnlockResult();
                else
                    showConfirmDialog(R.layout.layout_confirm_popup_proposal);
                break;
        }
    }

    public final void restartGame() {
        FeatureAds.updateAdState();
        setDemoEnded(159741);
    }

    /**
     * Builds the buy-screen text and returns null without an SMS model or profile manager.
     */
    final String buildBuyText() {
        String textContent = null;
        if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
            // The sent-SMS text (14, 3) is used only after an SMS was sent; a blank value falls
            // back to (14, 2).
            if (AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
                textContent = getServerText(14, 3);
            }
            if (ProfileManager.isBlankOrNull(textContent)) {
                textContent = getServerText(14, 2);
            }
            // In cheat mode, a blank text or no wrapper id switches to the profile text. The
            // language override takes precedence over the saved language.
            if((ProfileManager.isBlankOrNull(textContent) || !AndroidWrapper.hasId()) && cheatMode){
                AppUtils.log("profile not have unlock_buy_screen text");
                String profile_id = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
                String lan = AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE");
                if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                    lan = languageCode;
                }
                textContent = getSmsProfileManagerForCurrentSlot().getProfileText(profile_id, "unlock_buy_screen", lan);
            }
            // With localized TnC texts and terms required, the legal fallback applies, except in cheat mode.
            if (useLocalizedTnc && isTosRequired && !cheatMode)
                textContent = getLegalTextFallback(textContent);
            String toReplacePrice = getProfileInfo(4);
            if (textContent != null && !(toReplacePrice == null || toReplacePrice.equalsIgnoreCase(""))) {
                textContent = textContent.replace("<formatted_price>", toReplacePrice);
            }
            if (textContent != null)
                textContent = formatPopupText(textContent);
            // If all server texts are blank, the built-in string is used. While the price is
            // shown, it gets a tax label when property 5 is "1" and is then price-formatted.
            if (ProfileManager.isBlankOrNull(textContent)) {
                textContent = AppUtils.getContext().getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
                if (!SMS.isPriceHidden()) {
                    if (getProfileInfo(5).equalsIgnoreCase("1")) {
                        textContent = textContent + " " + getTaxLabel();
                    }
                    getProfileInfo(10);
                    textContent = (String) formatPrice(textContent, getProfileInfo(4));
                }
            }
            // The product name comes from the MIDlet-Name attribute.
            textContent = textContent.replace("<product_name>", MIDlet.getAppProperty(Start.currentActivity, "MIDlet-Name"));
        }
        return textContent;
    }

    /**
     * Chooses the first screen at launch. The age gate comes first, then a pending custom layout,
     * then the unlocked and locked paths.
     */
    public final void startCorrectScreen() {
        AppUtils.log("startCorrectScreen");
        AppUtils.log(" startCorrectScreen SMS.DIGP =  "+SMS.DIGP);
        AppUtils.log(" startCorrectScreen SMS.isInitingIGP =  "+SMS.isInitingIGP);
        loadLaunchExtras();
        // Both layouts start from the operator screen, so the first back target is known.
        currentLayout = R.layout.layout_operator;
        previousLayout = R.layout.layout_operator;
        boolean simReady = SmsFlowController.simReady;
        boolean profileReady = SmsFlowController.profileReady;
        int shareAge = SmsFlowController.getShareAge();

        // The age gate opens only when the age event has not been sent. The third-launch rule must
        // also be off, or more than 2 launches counted. Otherwise the flow continues below.
        if (ageCheckEnabled && (ageGateRequired || AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) && shareAge <= 0) {
            if (!AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
                if (!useShowGateThirdLaunch || demoUnlockLaunchCounter > 2) {
                    Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
                    setLayout(R.layout.layout_age_gate);
                    return;
                }
            }
        } else if (ageCheckEnabled && ageGateRequired && shareAge > 0) {
            if (!AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE") && shareAge >= 0) {
                AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
                AnalyticsEvents.trackEvent(shareAge, AndroidWrapper.getUserGender());
            }
        }

        // A pending custom layout overrides every other start screen.
        if (customLayoutEnabled && PaytmPayment.pendingLayoutId != -1) {
            setLayout(PaytmPayment.pendingLayoutId);
        } else {
            if (!AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                if (cheatMode) {
                    String cheatPromoTime = AppUtils.getConfigValue("PromoTime");
                    AppUtils.log(" Cheat Promo Time =  " + cheatPromoTime);
                    if (cheatPromoTime != null && !cheatPromoTime.equalsIgnoreCase("")) {
                        // A non-numeric value throws NumberFormatException. For "5", promoPeriod
                        // becomes 5 and 300 is stored.
                        promoPeriod = Integer.parseInt(cheatPromoTime);
                        AppUtils.savePreference("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", promoPeriod * 60L);
                        AppUtils.savePreference("PREFERENCES_CHEAT_PROMO_TIME", Boolean.TRUE);
                    }
                    // The demo alarm is scheduled only in cheat mode and only while the promo
                    // state is off.
                    if (!promoState) {
                        SmsFlowController.scheduleDemoAlarm();
                    }
                }

                // In auto-start mode a locked game returns here, before the unlocked branch.
                if (autoStartGame) {
                    if(SmsFlags.useLoadingWhenDownloadDynamicProfile) {
                        setLayout(R.layout.layout_loading);
                        return;
                    }
                    setLayout(R.layout.layout_sms_start_choose_sim);
                    return;
                }
            }

            if (AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                // The acceptance screen repeats until the age event has been sent.
                if (acceptanceLinkEnabled && !AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
                    setLayout(R.layout.layout_acceptance_link);
                } else if (SmsFlags.useLoadingWhenDownloadDynamicProfile) {
                    setLayout(R.layout.layout_loading);
                } else {
                    setLayout(R.layout.layout_sms_start_choose_sim);
                }
            } else {
                // When the age gate is required, the full game is marked started. Later setLayout
                // calls then return to it unless the age check is enabled.
                if(ageGateRequired)SMS.fullGameStarted = true;
                currentLayout = R.layout.layout_operator;
                previousLayout = R.layout.layout_operator;
                if (SMS.fullGameStarted) {
                    AppUtils.log(" ccccccccccccccccccccccccccccccccc ");
                    startFullGame();
                }

                // Billing is copied only on the locked path, after the full game may have started.
                billingEnabled = SmsFlags.billingEnabled;
            }
        }
    }

    /** Counts the Turkey profiles the profile parsers meet; nothing reads it. */
    static int displayMode;
    /** ButtonClickListener ignores clicks while this is set. */
    static boolean isCancelled;

    /** The club purchase: the club texts and buttons follow glClubFlow, then the purchase starts. */
    static void joinGlclub(SmsModel model) {
        glClubFlow = true;
        model.onUnlockResult();
    }

    /**
     * Sets the cached action of resolveAction; -1 makes it work the action out again for the SIM
     * now chosen.
     */
    static void refreshSimProfile(int action) {
        lastResult = action;
    }

    static void setLegalFlag(boolean shown) {
        SmsFlags.legalFlag = shown;
    }

    static boolean isUnlocked() {
        return AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED");
    }

    // Read by Start. No setting of this build turns them on, so they keep these defaults.
    public static boolean useStartGameActivity, useWrapperScreen, isComeBackFromWrapperScreen, forceRelayout;
    public static boolean useLiveWallet, isDemoEnded, skipUnlockedScreen, exitOnPhoneDenied, usePrefilledRequestType;
    public static boolean useReadPhoneStatePermission, useAskSmsPermissionAtLaunch, isRequestPermissionSmsAtLaunch;
    public static boolean hasFocus, hasFocusOnResume;
    public static long demoEndTime, demoPlayedTime;
    /** Right and bottom insets of the SMS background; the left and top ones come from the config. */
    public static int cameraSpacingRight, cameraSpacingBottom;
    boolean hasCustomBackground;

    /** The new intent may come with the unlock: an unlocked game bills no more, as in onCreate. */
    static void refreshUnlockState() {
        if (isUnlocked()) {
            billingEnabled = false;
        }
    }

    /** READ_PHONE_STATE was refused before a purchase: the purchase goes on with the given SIM. */
    void updateSim(SimDeviceInfo sim) {
        AppUtils.log("updateSim: buying with operator " + (sim == null ? null : sim.operatorCode));
        onUnlockResult();
    }

    /** The SMS cannot be sent without the permission. */
    static Dialog createNoPermissionDialog() {
        return new android.app.AlertDialog.Builder(Start.currentActivity).setTitle(R.string.MAINTEXT_SMS_FAILED)
                .setNegativeButton(R.string.COMMAND_OK, null).create();
    }

    static Dialog createWaitingDialog() {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(Start.currentActivity);
        dialog.setMessage(Start.currentActivity.getString(R.string.MAINTEXT_LOADING));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The age gate is due while the age check is on and no age has been given yet (setupAgeGate and
     * the main menu show it in English).
     */
    static boolean isAgeGateRequired() {
        return ageCheckEnabled && !AppUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE");
    }

    /** Each refresh starts from the configured region lock; refreshFlags lifts it while a demo is available. */
    static void applyFlags() {
        isRegionLocked = AppUtils.getContext().getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp);
    }

    /** The billing server of methods 2 and 4: the profile's billing URL (as in onUnlockResult). */
    static String getServerUrl() {
        return getProfileInfo(19);
    }

    /** The server number of the profile, which sendSms sends the order to. */
    static String getServerAddress() {
        return getProfileInfo(12);
    }

    /**
     * Two-line label of the buy button for SMS flow 45: the profile's button text, else the built-in
     * title, with the price on a second line when the text has none.
     */
    static String getBuyButtonText() {
        String label = getServerText(14, 8);
        if (ProfileManager.isBlankOrNull(label)) {
            label = Start.currentActivity.getString(R.string.MENUITEM_BUY_FULL_VERSION);
        }
        return label.indexOf("<br>") < 0 ? label + "<br>" + formatPrice("(PRICE)", getProfileInfo(4)) : label;
    }
}
