package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.StrikeSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

/**
 * Holds the state for the SMS purchase menus and the demo timer. All fields except buttonList are
 * static and shared.
 */
public final class SmsModel {
    public static long demoDurationMs; // demo duration
    public static int defaultDemoAttempts;
    public static Handler demoHandler;
    static ArrayList carrierList;
    public static HashMap simProfilesMap;
    public static long demoTimeoutMs; // remaining time
    static boolean adsEnabled = false;
    private static int currentLayout = -1;
    /**
     * Uses the elapsedRealtime clock, so changing the wall clock does not change the demo time.
     */
    private static long demoStartElapsed = 0L; // time when demo was started
    static boolean isOverridden = false;
    public static boolean gameUiFlow = false;
    private static boolean carrierSelectionPending = false;
    private static boolean backFlag = false;
    private static boolean ageGateShown = false;
    static int lastClickedId = -1;
    private static boolean getTheGameSecondary = false;
    public static boolean dialogShown;
    private static boolean countrySelectionNeeded;
    public static String currentProfileLabel;
    public static String languageCode;
    public static String fullVersionUrl;
    public static boolean fullGameRunning;
    public static boolean autoStartGame;
    public static boolean cheatMode;
    public static boolean promoState;
    private static boolean profilesLoading;
    public static boolean demoAvailable;
    public static boolean ageGateRequired2;
    public static boolean ageCheckEnabled;
    public static boolean acceptanceLinkEnabled;
    public static boolean inputLocked;
    private static int buttonHeightDp;
    public static int currentSimSlot;
    public static DemoEndTask demoTimer;
    public static boolean demoPaused;
    private ArrayList buttonList;

    private void buildMainMenu() {
        if (Start.smsModel == null || getSmsProfileManagerForCurrentSlot() == null) {
            return;
        }

        // Full screen, layout without limits
        Start.currentActivity.getWindow().setFlags(1536, 1536);
        gameUiFlow = false;
        refreshScreenState();

        // While the device is unconfigured, the age gate shows on every other call. This branch
        // sets the flag, and the next call clears it in the else branch. The gate always uses
        // English.
        if (!DeviceInfo.isConfigured() && ageGateRequired2 && !ageGateShown) {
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
        if (AppUtil.getBool("PREFERENCES_SMS_WAS_SENT", false)) {
            buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_insert_code)));
            buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_help)));
            hideButton((Button) Start.currentActivity
                    .findViewById(R.id.button_get_the_game));
            hideButton((Button) Start.currentActivity
                    .findViewById(R.id.button_get_the_game_2));
            buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_get_new_unlock_code)));

            // Increase the height of the unlock code button for these languages
            if (inputLocked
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
                                AppUtil.getContext().getResources()
                                        .getDisplayMetrics());
                unlockGameBtn.requestLayout();
            }

            if (adsEnabled) {
                hideViewById(R.id.button_get_the_game_ads);
            }
        } else {
            // Hide 'insert code', 'get unlock code' and 'help' buttons
            // until the code SMS has been sent
            hideViewById(R.id.button_insert_code);
            hideViewById(R.id.button_get_new_unlock_code);
            hideViewById(R.id.button_help);

            // Exactly one of the two get-the-game buttons is listed, and the other is hidden.
            if (!getTheGameSecondary) {
                buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_get_the_game)));
                hideViewById(R.id.button_get_the_game_2);
            } else {
                hideViewById(R.id.button_get_the_game);
                buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_2)));
            }
        }

        if (cheatMode) {
            boolean wapMode = SMS.wapMode;
        }

        Profile currentProf = getSmsProfileManagerForCurrentSlot()
                .getCurrentProfile();

        String buttonText = Start.currentActivity
                .getString(R.string.MENUITEM_BUY_GAME);
        String currentTextPart1 = "";
        String currentTextPart2 = "";
        if (cheatMode) {
            Profile standardProfile = getSmsProfileManagerForCurrentSlot()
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
            AppUtil.log( " ID " + currentProf.getProperty(0, 0));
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
            AppUtil.log( "profile is null ");
        }

        Button mainMenuButton = ((Button) Start.currentActivity
                .findViewById(R.id.button_get_the_game));
        hideViewById(SmsDefs.hiddenButtonId);
        SpannableString s_PriceMoreTextPromo = new SpannableString(s_PriceText);
        // A non-empty price switches to the promo layout. An empty price shows plain button text
        // and hides the promo views.
        if (!s_PriceText.equalsIgnoreCase("")) {
            mainMenuButton.setText("");
            AppUtil.log( "profile is null ");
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
            hideViewById(R.id.txt_getthegame);
            hideViewById(R.id.txt_promoprice);
            hideViewById(R.id.btn_promo_top_right);
        }
        // With promoState off, the top-right promo is hidden even when a price is shown.
        if (!promoState) {
            hideViewById(R.id.btn_promo_top_right);
        }
        hideViewById(R.id.btn_promo_top_right_2);
        // Once the SMS is sent, the wallet, support and promo views are always hidden.
        if (AppUtil.getBool("PREFERENCES_SMS_WAS_SENT", false)) {
            hideViewById(R.id.button_get_the_game_wallet);
            hideViewById(R.id.txt_getfullgamenow);
            hideViewById(R.id.button_support);
            hideViewById(R.id.txt_getthegame);
            hideViewById(R.id.txt_promoprice);
            hideViewById(R.id.btn_promo_top_right);
        }
        AppUtil.log("s_PriceText  " + s_PriceText);
        AppUtil.log("isWalletAvailable()  " + isWalletAvailable2());

        // The wallet button appears only when a wallet is available, no SMS was sent and there is
        // no price text.
        if (isWalletAvailable2()
                && !AppUtil.getBool("PREFERENCES_SMS_WAS_SENT", false)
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
            hideViewById(R.id.rel_button_get_the_game);
        } else {
            // make the wallet button invisible
            hideViewById(R.id.button_get_the_game_wallet);
        }

        // Refresh the number of remaining attempts and time
        int demoAttempts = AppUtil.normalizeAttempts(AppUtil.getInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts));

        TextView trialsTextView = (TextView) Start.currentActivity
                .findViewById(R.id.text_view_trials_messasge);

        String s_TrialsStart;
        // With no attempts left, the demo button goes away. In landscape the help button loses its
        // top margin to close the gap.
        if (demoAttempts == 0) {
            hideViewById(R.id.button_play_demo);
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
            if (AppUtil.getBool("PREFERENCES_DEMO_APPLICATION_END", false)) {
                buttonList.add(((Button) Start.currentActivity.findViewById(R.id.button_play_demo)));
            } else {
                hideViewById(R.id.button_play_demo);
                hideViewById(R.id.text_view_trials_messasge);
                hideViewById(R.id.rel_button_get_the_game);
            }

            String s_TrialsTime = Start.currentActivity
                    .getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
            Start.currentActivity.getString(R.string.MAINTEXT_MINUTE);
            Start.currentActivity.getString(R.string.MAINTEXT_SECOND);
            // Integer division drops the fraction, so 90500 ms shows as 90 seconds.
            long remainTimeSecond = AppUtil.getDemoRemainingMs(demoDurationMs) / 1000L;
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
        hideViewById(R.id.button_get_the_game_ads);

        if (demoAvailable) {
            TextView moreGamesTextBox = (TextView) Start.currentActivity
                    .findViewById(R.id.txt_getfullgamenow);

            DisplayMetrics metrics = AppUtil.getContext().getResources()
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
        AppUtil.log("text = " + textView);

        // The support text is set in every case but one: help was clicked last and the legal
        // layout with demo is not showing. Then the current text stays.
        if (lastClickedId != R.id.button_support) {
            if (demoAvailable && currentLayout == R.layout.layout_legal) {
                textView.setText(Start.currentActivity
                        .getString(R.string.MAINTEXT_SUPPORT));
            } else {
                if (demoAvailable) {
                    boolean legalFlag = SmsDefs.legalFlag;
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
                        || (url.equalsIgnoreCase("")) || !DeviceInfo.isConfigured())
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
        AppUtil.log( " Open Wap store ");
        boolean wapMode = SMS.wapMode;
        if (fullVersionUrl
                .equalsIgnoreCase("")) {
            fullVersionUrl = AppUtil.getContext().getResources()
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
        AppUtil.log( "update_back_in_layout_sms_buy_menu "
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
                        if (backFlag) {
                            setLayout(R.layout.layout_country_selection);
                        } else {
                            setLayout(getDefaultLayout());
                        }
                    }
                }
            }
            break;
            default:
                setLayout(getDefaultLayout());

        }

    }

    public static boolean isPromoDisabled() {
        return false;
    }

    // Check age restriction
    public static void checkAgeRestriction() {
        // Runs only until the age event flag is set. A missing country is replaced with the device
        // default and stored.
        if (ageCheckEnabled && !AppUtil.getBoolFlag("PREFERENCES_USER_SENT_EVENT_AGE")) {
            String userCountry = DeviceInfo
                    .getCountryCode(false);
            if (TextUtils.isEmpty(userCountry)) {
                userCountry = DeviceInfo.getDefaultCountry();
                DeviceInfo.setCountryCode(userCountry, false);
            }

            String gameType = AppUtil.getGameType();
            AppUtil.log("country " +
                    userCountry);
            AppUtil.log("gameType " + gameType);
            // An ADULT or KIDS game, or a non-negative age restriction, turns off further age
            // checks and enables the acceptance link.
            if ((gameType.equalsIgnoreCase("ADULT"))
                    || (AppUtil.getAgeRestriction() >= 0)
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
        AppUtil.log( "1 SMSModel: PauseDemo remainTime: false s_isDemo " + fullGameRunning);
        // The demoPaused check stops a second pause from removing the timer again and overwriting
        // the saved remaining time.
        if (!autoStartGame && demoHandler != null && !demoPaused && fullGameRunning) {
            if (inputLocked
                    || AppUtil.getBool("PREFERENCES_DEMO_APPLICATION_END", false)) {
                // Remaining demo time is the stored remaining time minus the time run since the
                // last start or resume. For example, 300000 ms stored and 120000 ms run gives
                // 180000 ms.
                demoTimeoutMs = AppUtil.getDemoRemainingMs(demoDurationMs) - (SystemClock.elapsedRealtime() - demoStartElapsed);
                AppUtil.log( "2 SMSModel: PauseDemo remainTime: "
                        + demoTimeoutMs);
                demoHandler.removeCallbacks(demoTimer);
                // The remaining time is stored in preferences only when inputLocked is set.
                // Otherwise it lives only in this static field.
                if (inputLocked) {
                    AppUtil.putLong("PREFERENCES_REMAIN_DEMO_TIME",
                            demoTimeoutMs);
                }
                demoPaused = true;
            }
        }
    }

    public static void resumeDemo() {
        AppUtil.log( "1 SMSModel: ResumeDemo remainTime: false TnB+Ads is avalable =  false s_isDemo "
                + fullGameRunning);
        if (!autoStartGame && demoHandler != null && demoPaused && fullGameRunning) {
            AppUtil.log( "2 SMSModel: ResumeDemo remainTime: "
                    + demoTimeoutMs);
            // A remaining time of 1000 ms or less still waits a full second before the end task
            // runs. The start time is not moved back in that case.
            if (demoTimeoutMs > 1000) {
                demoHandler.postDelayed(demoTimer, demoTimeoutMs);
                // Moves the start time back so that the subtraction in pauseDemo still gives the
                // right remaining time. For example, 300000 ms stored and 180000 ms left puts the
                // start 120000 ms before now.
                demoStartElapsed = SystemClock.elapsedRealtime() - (AppUtil.getDemoRemainingMs(demoDurationMs) - demoTimeoutMs);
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
                && AppUtil.getContext().checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            switch (DeviceInfo.getSimState()) {
                case 1:
                case 11:
                    break;
                default:
                    result = false;
                    break;
            }
        } else {
            switch (DeviceInfo.getSimState()) {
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
        return isProfileCached(getCarrierInfo(currentSimSlot).operatorCode);
    }

    public static String getCurrentCarrierName() {
        return getCachedProfile(getCarrierInfo(currentSimSlot).operatorCode);
    }

    public static String buildProductInfo() {
        String productInfo = "";

        // The result is five fields joined by ':', as in "a:b:c:d:e". A null lookup shows up as
        // the text "null".
        productInfo += MIDlet.d(Start.currentActivity, "GAME-PRODUCT-ID") + ":";
        productInfo += MIDlet.d(Start.currentActivity, "GAME-GGI") + ":";
        productInfo += MIDlet.d(Start.currentActivity, "MIDlet-Version") + ":";
        productInfo += MIDlet.d(Start.currentActivity, "GAME-PLATFORM") + ":";
        productInfo += MIDlet.d(Start.currentActivity,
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
            String readStrings[] = AppUtil.readTextBlock(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(0, 0)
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
                    AppUtil.log( "float f = " + priceValue);
                } catch (NumberFormatException nfe) {
                    AppUtil.log( "NumberFormatException: " + nfe.getMessage());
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
            igpCode = MIDlet.d(Start.currentActivity, "GAME-IGP-CODE");
        } else {
            igpCode = AppUtil.getString("PREFERENCES_IGP_CODE", null);
            if (igpCode == null || igpCode.equalsIgnoreCase("")) {
                igpCode = null;
            }
        }

        // Only a non-null code is written, so a cached code is never overwritten with null.
        if (igpCode != null) {
            AppUtil.putString("PREFERENCES_IGP_CODE", igpCode);
        }
        AppUtil.log( " Get IGP code from GAME-IGP-CODE = " + igpCode);
        return igpCode;
    }

    public static String getGgiCode(){
        return MIDlet.d(Start.currentActivity, "GAME-GGI");
    }

    private static void startSimProfileThreads() {
        // simProfilesMap must be filled in before this call. Its keys are slot numbers as decimal
        // strings, and a non-numeric key makes parseInt throw.
        if (simProfilesMap == null) {
            AppUtil.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }

        Set<String> keys = simProfilesMap.keySet();

        for (String s : keys) {
            int slotID = Integer.parseInt(s);
            AppUtil.log("loadDIGPProfileInPromoBuild slotID= " + slotID);

            AppUtil.log("********* loadDIGPProfileInPromoBuild() ********* slotID= " + slotID);

            AppUtil.log("Current mXPlayerForDIGP = " + Start.smsModel.getProfileForSlot(slotID).bV());

            // A busy load for this slot is cancelled before a new loader starts.
            if (Start.smsModel.getProfileForSlot(slotID).bV() != null && Start.smsModel.getProfileForSlot(slotID).bV().isBusy()) {
                Start.smsModel.getProfileForSlot(slotID).bV().cancel();
            }

            // Waits for the slot's previous loader thread to end, which blocks the caller. Any
            // exception from join is ignored, and a new loader starts anyway.
            if (Start.smsModel.getProfileForSlot(slotID).eT != null && Start.smsModel.getProfileForSlot(slotID).eT != null) {
                try {
                    Start.smsModel.getProfileForSlot(slotID).eT.join();
                } catch (Exception e) {
                }
            }

            Start.smsModel.getProfileForSlot(slotID).eU = true;
            Start.smsModel.getProfileForSlot(slotID).eT = new Thread(new DigpPromoProfileLoader(slotID));

            Start.smsModel.getProfileForSlot(slotID).eT.start();
        }
    }

}
