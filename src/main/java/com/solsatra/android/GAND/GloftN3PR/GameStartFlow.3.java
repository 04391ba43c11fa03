package com.solsatra.android.GAND.GloftN3PR;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

// Excerpt of a larger class that drives the game start sequence. This part sets up the
// buttons and their labels, shows the SMS result, builds the country list and runs the
// profile initialisation and the start, resume and return-to-game steps.
public final class GameStartFlow {

    /**
     * Package name of the game activity started by the launch intents.
     */
    public static String gamePackage;

    /**
     * Class name of the game activity started by the launch intents.
     */
    public static String gameActivity;

    /**
     * Extras of a push notification that are forwarded to the game.
     */
    private static Bundle pushExtras;

    public static HashMap profilesMap;

    /**
     * fixSmsSending cancels any running timer before creating a new one.
     */
    public static CountDownTimer sendingTimer;

    private static ProfileManager profileManager;

    static boolean clubEnabled = false;

    /**
     * When true, starting or returning to the game clears BillingState.inProgress and step.
     */
    static boolean resetBillingOnStart = false;

    public static SmsLocaleManager localeManager = null;

    /**
     * When true, comeBackFullGame restores the saved profiles and then clears this flag.
     */
    public static boolean restoreProfiles = false;

    private static boolean isTurkey = false;

    /**
     * Compared with the current operator's code written twice.
     */
    private static String operatorKey;

    public static int waitingTime;

    public static String language;

    public static boolean purchaseInProgress;

    public static boolean preloadStandardProfile;

    public static boolean isSending;

    public static boolean exitRestricted;

    public static boolean gameStarted;

    public static boolean cheatMode;

    public static boolean promoEnabled;

    /**
     * True when the current profile price differs from the standard profile price.
     */
    private static boolean priceChanged;

    public static boolean resumeRunningGame;

    /**
     * Selects the new blue design buttons.
     */
    private static boolean useBlueDesign;

    public static boolean exitHidden;

    public static boolean inGameMode;

    /**
     * Height of the enlarged buttons in dp.
     */
    private static int buttonHeightDp;

    public static int operatorIndex;

    public static boolean isInitedProfile;

    /**
     * Set once the full game is launched. It lets comeBackFullGame finish the start activity even
     * when the game intent lacks IS_FULL.
     */
    private static boolean fullGameLaunched;

    public static boolean startPending;

    private ArrayList buttonList;

    private View.OnClickListener buttonClickListener;

    /**
     * Collects and labels the purchase screen buttons. Nothing happens unless Start.gameStartFlow
     * and the current slot's profile manager exist. In Turkey the second confirm button replaces
     * the first.
     */
    private void setupButtons() {
        AppUtil.v("s_isTurkeys_isTurkeys_isTurkeys_isTurkey" + isTurkey);
        if (Start.gameStartFlow != null) {
            if (getSmsProfileManagerForCurrentSlot() != null) {
                if (!isTurkey) {
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
                    hideButton(R.id.button_get_the_game_confirmed_2);
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_exit));
                    if (inGameMode && cheatMode) {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                        // Converts the dp height to pixels with the display density, e.g. 48 dp at
                        // density 2.0 gives 96 px. The cast drops any fraction.
                        button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp,
                                AppUtil.getContext().getResources().getDisplayMetrics());
                        button.requestLayout();
                    }
                    // language must be non-null in in-game mode. Only the cheat-mode branch below
                    // falls back when language is empty.
                    if (inGameMode && language.equalsIgnoreCase("ru")) {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_legal);
                        button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp,
                                AppUtil.getContext().getResources().getDisplayMetrics());
                        button.requestLayout();
                    }
                    if (inGameMode && language.equalsIgnoreCase("pl")) {
                        Button button = (Button) Start.currentActivity.findViewById(R.id.button_exit);
                        button.getLayoutParams().height = (int) TypedValue.applyDimension(1, buttonHeightDp,
                                AppUtil.getContext().getResources().getDisplayMetrics());
                        button.requestLayout();
                    }
                    hideButton(R.id.button_exit);
                    String smsType = getProfileInfo(15);
                    Button backButton = (Button) Start.currentActivity.findViewById(R.id.sk_back_button);
                    Button buyButton = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                    if (smsType.equals("14")) {
                        buyButton.setText(R.string.MENUITEM_BUY_NOW_CONFIRM);
                    }
                    // Runs after the type "14" check, so with the club enabled in LATAM this label
                    // wins.
                    if (clubEnabled && isLatam()) {
                        buyButton.setText(R.string.MENUITEM_BUY_NOW_LATAM);
                    }
                    if (cheatMode) {
                        if (getSmsProfileManagerForCurrentSlot().getStandardProfile() == null) {
                            AppUtil.v("s_SMSProfileManager.getStandardProfile() == null");
                        }
                        String lang = language;
                        if (TextUtils.isEmpty(language)) {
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
                                    || !com.solsatra.android.wrapper.WrapperConfig.useProfileTexts()) {
                                legalText = getSmsProfileManagerForCurrentSlot().getLocalizedText(textsId, "tnc_title", lang);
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
                                if (getSmsProfileManagerForCurrentSlot().useTranslatedTexts) {
                                    okText = getSmsProfileManagerForCurrentSlot().getLocalizedText(textsId, "ok", lang).replace("<br>", "");
                                }
                            } else {
                                okText = getSmsProfileManagerForCurrentSlot().getLocalizedText(textsId, "ok", lang).replace("<br>", "");
                            }
                            buyButton.setText(Html.fromHtml(okText));
                            String laterText = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, 9);
                            // Same rule as for okText, using the localized "later" text.
                            if (laterText != null && (laterText == null || !laterText.equalsIgnoreCase(""))) {
                                if (getSmsProfileManagerForCurrentSlot().useTranslatedTexts) {
                                    laterText = getSmsProfileManagerForCurrentSlot().getLocalizedText(textsId, "later", lang).replace("<br>", "");
                                }
                            } else {
                                laterText = getSmsProfileManagerForCurrentSlot().getLocalizedText(textsId, "later", lang).replace("<br>", "");
                            }
                            if (backButton != null) {
                                backButton.setText(Html.fromHtml(laterText));
                            }
                        }
                    }
                    if (exitRestricted && GameInfo.gameId == 159741 && exitHidden && !inGameMode) {
                        hideButton(R.id.button_exit);
                    }
                } else {
                    hideButton(R.id.button_get_the_game_confirmed);
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_legal));
                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed_2));
                    if (!inGameMode) {
                        hideButton(R.id.button_exit);
                    }
                }
                // Club buttons stay only when clubEnabled and isLatam both hold, yet the labels
                // below are set when either holds. button_glclub_buy is hidden again further down,
                // so only the blue-design club button can remain, and without useBlueDesign that
                // one is hidden too.
                if (!clubEnabled || !isLatam()) {
                    hideButton(R.id.button_glclub_buy);
                    hideButton(R.id.button_glclub_buy_new_blue_design);
                }
                if (clubEnabled || isLatam()) {
                    Button clubButton;
                    if (!useBlueDesign) {
                        clubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy);
                    } else {
                        clubButton = (Button) Start.currentActivity.findViewById(R.id.button_glclub_buy_new_blue_design);
                    }
                    // Matches only when operatorKey is the current operator's code written twice,
                    // e.g. code "12" matches "1212". Otherwise the Entel text is used if
                    // isChileEntel holds.
                    if (operatorKey.equals(getOperator(operatorIndex).code + getOperator(operatorIndex).code)) {
                        clubButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
                    } else if (isChileEntel()) {
                        clubButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
                    }
                }
                if (useBlueDesign) {
                    hideButton(R.id.button_glclub_buy);
                    Button button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed);
                    if (isTurkey) {
                        button = (Button) Start.currentActivity.findViewById(R.id.button_get_the_game_confirmed_2);
                    }
                    if (cheatMode) {
                        boolean digp = SMS.DIGP;
                    }
                    Profile profile = getSmsProfileManagerForCurrentSlot().getCurrentProfile();
                    // Both early returns skip everything after this block. The promo top-right
                    // buttons, the club button and the legal button stay as they were, and the
                    // subscribe button is neither relabelled nor added to buttonList.
                    if (profile == null) {
                        AppUtil.v("getPriceText() profile is null ");
                        return;
                    }
                    if (isWapProfile(profile)) {
                        return;
                    }
                    String price = profile.getProperty(4, 0);
                    profile.getProperty(10, 0);
                    String priceText = (String) formatPrice("(PRICE)", price);
                    String priceSuffix;
                    if (language != null && !language.equalsIgnoreCase("")) {
                        priceSuffix = getPriceSuffix(language);
                    } else {
                        priceSuffix = getPriceSuffix(SmsLocaleManager.getOriginalLocale().getLanguage());
                    }
                    // A suffix that is null or the text "null" adds nothing.
                    if (priceSuffix != null && !priceSuffix.equalsIgnoreCase("null")) {
                        priceText = priceText + priceSuffix;
                    }
                    // The " *" marker goes only on the first confirm button, and never for Sri
                    // Lanka.
                    if (needsPriceNote() && !getProfileInfo(2).equalsIgnoreCase("Sri Lanka")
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
                        spannable.setSpan(new RelativeSizeSpan(2.0F), 0, firstLine.length(), 18);
                        spannable.setSpan(new RelativeSizeSpan(0.75F), firstLine.length(), spannable.length(), 18);
                        button.setText(spannable);
                    } else if (priceText != null && !priceText.equalsIgnoreCase("")) {
                        SpannableString spannable = new SpannableString(title + "\n" + priceText);
                        spannable.setSpan(new RelativeSizeSpan(2.0F), 0, title.length(), 18);
                        spannable.setSpan(new RelativeSizeSpan(0.75F), title.length(), spannable.length(), 18);
                        button.setText(spannable);
                    } else {
                        button.setText(title);
                    }
                    hideButton(R.id.button_legal);
                    if (cheatMode) {
                        // In cheat mode the standard profile must exist here, because the null
                        // check above only logs. The price comparison ignores case. Outside cheat
                        // mode priceChanged keeps its last value.
                        String standardPrice = getSmsProfileManagerForCurrentSlot().getStandardProfile().getProperty(4, 0);
                        priceChanged = !getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(4, 0).equalsIgnoreCase(standardPrice);
                    }
                    if (cheatMode && promoEnabled) {
                        // Either every condition holds and exactly one promo button stays, the one
                        // matching the Turkey mode, or both are hidden.
                        if (button.isEnabled() && DemoUnlockReceiver.isEnabled(AppUtil.getContext()) && priceChanged) {
                            if (!isTurkey) {
                                hideButton(PromoController.buttonTurkeyId);
                            } else {
                                hideButton(PromoController.buttonId);
                            }
                        } else {
                            hideButton(PromoController.buttonId);
                            hideButton(PromoController.buttonTurkeyId);
                        }
                    } else {
                        hideButton(PromoController.buttonId);
                        hideButton(PromoController.buttonTurkeyId);
                    }
                } else {
                    hideButton(R.id.button_glclub_buy_new_blue_design);
                }
                hideButton(R.id.btn_promo_top_right);
                hideButton(R.id.btn_promo_top_right_2);
                hideButton(R.id.button_glclub_buy);
                Button subscribeButton = (Button) Start.currentActivity.findViewById(R.id.button_subcribe);
                if (operatorKey.equals(getOperator(operatorIndex).code + getOperator(operatorIndex).code)) {
                    subscribeButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
                } else if (isChileEntel()) {
                    subscribeButton.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
                }
                buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_subcribe));
                hideButton(R.id.button_legal);
            }
        }
    }

    private void showSmsSuccess() {
        // Stops the sending countdown so it cannot fire after the success text is shown.
        if (isSending && sendingTimer != null) {
            sendingTimer.cancel();
        }
        buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_main_menu));
        ((TextView) Start.currentActivity.findViewById(R.id.text_sms_sent_success))
                .setText(Html.fromHtml(fillPlaceholders(Start.currentActivity.getString(R.string.MAINTEXT_SMS_SUCCESS_NEW), true)),
                TextView.BufferType.SPANNABLE);
    }

    private void fixSmsSending() {
        AppUtil.v(" fixSMSSending ! SMSModel.waitingTime: " + waitingTime + " Start.loadingTime " + Start.loadingTime);
        // The timer restarts only when waitingTime equals Start.loadingTime. The old timer is
        // cancelled first so two countdowns never tick at once. With loadingTime 30000, the new
        // one ticks once a second for about 30 seconds.
        if (waitingTime == Start.loadingTime) {
            boolean digp = SMS.DIGP;
            if (sendingTimer != null) {
                sendingTimer.cancel();
            }
            setSending(true);
            (sendingTimer = new SendingTimer(this, Start.loadingTime, 1000L)).start();
        }
    }

    private static ArrayList buildCountryList() {
        ArrayList countries = new ArrayList<>();
        ArrayList profiles = new ArrayList<>();
        if (getSmsProfileManagerForCurrentSlot() != null) {
            profiles = getSmsProfileManagerForCurrentSlot().getProfileList();
        }
        if (cheatMode) {
            Country country = new Country();
            country.name = "International";
            countries.add(country);
        }
        if (profiles != null && profiles.size() > 0) {
            for (Profile profile : (ArrayList<Profile>) profiles) {
                // Duplicates are dropped via ArrayList.contains, so by Country.equals, and
                // countries with an empty name are skipped. The list keeps first-seen order, with
                // "International" first in cheat mode. With no profiles it holds at most that
                // entry.
                if (!countries.contains(profile.getCountry()) && !profile.getCountry().name.equalsIgnoreCase("")) {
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
        if (AppUtil.smsPlatformId != null && !AppUtil.smsPlatformId.equalsIgnoreCase("")
                && !AppUtil.smsPlatformId.equalsIgnoreCase("0")) {
            platformId = AppUtil.smsPlatformId;
            AppUtil.v("1 Platform ID from SMSUtils.SMS_PLATFORMID = " + platformId);
        } else {
            boolean digp = SMS.DIGP;
            platformId = MIDlet.d(Start.currentActivity, "PHONE-MODEL");
            AppUtil.v("3 Platform ID from PHONE-MODEL = " + platformId);
        }
        return platformId;
    }

    /**
     * AppUtil.profileLoaded is cleared first. Profiles load, then the promo controller is awaited
     * before locale and SMS server setup.
     */
    public static void initProfile() {
        AppUtil.v("initProfile SMSModel.isinitProfileListForDIGP = " + false
                + " SMSModel.isinitProfileListForTnB = false");
        AppUtil.profileLoaded = false;
        if (profileManager == null) {
            profileManager = new ProfileManager();
        }
        if (cheatMode && preloadStandardProfile) {
            initStandardProfile();
        }
        loadProfiles();
        // wait while the promo controller is still loading
        boolean loading;
        // Blocks the calling thread in 50 ms steps, always sleeping at least once. Any exception,
        // including an interrupt, ends the wait early while loading may still be in progress.
        do {
            try {
                Thread.sleep(50L);
                loading = PromoController.isLoading();
            } catch (Exception e) {
                break;
            }
        } while (loading);
        // Both branches make sure localeManager exists. The locale is applied only when the
        // profiles are not cached.
        if (Start.gameStartFlow != null && getSmsProfileManagerForCurrentSlot() != null
                && getSmsProfileManagerForCurrentSlot().profilesCached) {
            if (localeManager == null) {
                localeManager = SmsLocaleManager.getInstance(Start.currentActivity);
            }
        } else {
            if (localeManager == null) {
                localeManager = SmsLocaleManager.getInstance(Start.currentActivity);
            }
            SmsLocaleManager.applyLocale();
        }
        // Server settings are filled only while no server number is set. Billing methods other
        // than 4 and 2 clear both number and URL. For 4 and 2 the URL comes from getServerUrl
        // unless a local server is used, and BillingState.serverAddress is set either way.
        if (SMS.serverNumber == null || SMS.serverNumber.equalsIgnoreCase("")) {
            if (getBillingMethod() != 4 && getBillingMethod() != 2) {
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
        if (profilesMap != null) {
            isInitedProfile = true;
        }
        AppUtil.v("22222********** is_inited_profile " + isInitedProfile);
    }

    public static void startFullGame() {
        AppUtil.v("SMSModel: ***** startFullGame() ***** ");
        AppUtil.v("SMSModel: TnB+Ads is avalable = " + false);
        AppUtil.v("javax.microedition.midlet.MIDlet.m_isDemo = " + MIDlet.aIr);
        AppUtil.v("javax.microedition.midlet.MIDlet.s_instStart = null? " + (MIDlet.aHW == null));
        GameInfo.onFullGameStart();
        purchaseInProgress = false;
        startPending = false;
        if (localeManager == null) {
            localeManager = SmsLocaleManager.getInstance(Start.currentActivity);
        }
        SmsLocaleManager.restoreLocale();
        ComponentName name = new ComponentName(gamePackage, gameActivity);
        AppUtil.setPreference("PREFERENCES_DIGP_STARTED", Boolean.TRUE);
        Intent intent = new Intent();
        intent.setComponent(name);
        // startGame passes the same flag value, so both launch paths should change together.
        intent.addFlags(537001984);
        intent.putExtra("IS_FULL", "full");
        Start.currentActivity.getIntent();
        // Push data is forwarded only when a pn_data_bundle exists. pn_title is copied only when
        // non-null, while pn_online and discount_price are always copied, with discount_price
        // false if absent.
        if (pushExtras != null) {
            Bundle bundle = pushExtras.getBundle("pn_data_bundle");
            if (bundle != null) {
                AppUtil.v(" infopush: " + bundle.getString("infopush"));
                intent.putExtra("pn_data_bundle", bundle);
                intent.putExtra("START_FROM_PUSH", true);
                if (pushExtras.getString("pn_title") != null) {
                    intent.putExtra("pn_title", pushExtras.getString("pn_title"));
                }
                intent.putExtra("pn_online", pushExtras.getString("pn_online"));
                intent.putExtra("discount_price", pushExtras.getBoolean("discount_price"));
            }
        }
        if (LanguageConfig.selectionEnabled && AppUtil.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "") {
            intent.putExtra("LANGUAGE", AppUtil.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
        }
        // Outside in-game mode a new game activity is started only when MIDlet.aHW is null. When
        // it exists and resumeRunningGame is set, it is finished and play returns to the game, and
        // the early return skips the finish, billing reset and flags below. When it exists and
        // resumeRunningGame is false, no activity is started.
        if (!inGameMode) {
            if (MIDlet.aHW == null) {
                Start.currentActivity.startActivity(intent);
            } else if (resumeRunningGame) {
                MIDlet.aHW.finish();
                Start.currentActivity.returnToGame();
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
        MIDlet.aIr = false;
        MIDlet.aIs = false;
        fullGameLaunched = true;
        if (inGameMode) {
            PromoController.onGameStarted();
        }
    }

    public static void startGame() {
        AppUtil.v("SMSModel: ***** startGame() ***** ");
        // From API 23 on, an existing game activity is resumed through comeBackFullGame rather
        // than started anew, and none of the steps below run.
        if (Build.VERSION.SDK_INT >= 23 && AppUtil.getGameActivity() != null) {
            comeBackFullGame();
        } else {
            purchaseInProgress = false;
            if (localeManager == null) {
                localeManager = SmsLocaleManager.getInstance(Start.currentActivity);
            }
            SmsLocaleManager.restoreLocale();
            ComponentName name = new ComponentName(gamePackage, gameActivity);
            AppUtil.setPreference("PREFERENCES_DIGP_STARTED", Boolean.TRUE);
            Intent intent = new Intent();
            intent.setComponent(name);
            intent.addFlags(537001984);
            if (pushExtras != null) {
                Bundle bundle = pushExtras.getBundle("pn_data_bundle");
                if (bundle != null) {
                    intent.putExtra("pn_data_bundle", bundle);
                    intent.putExtra("START_FROM_PUSH", true);
                    if (pushExtras.getString("pn_title") != null) {
                        intent.putExtra("pn_title", pushExtras.getString("pn_title"));
                    }
                    intent.putExtra("pn_online", pushExtras.getString("pn_online"));
                    intent.putExtra("discount_price", pushExtras.getBoolean("discount_price"));
                }
            }
            if (LanguageConfig.selectionEnabled) {
                AppUtil.v(" SMSUtils.getPreferenceString(SMSUtils.PREFERENCES_SELECTED_LANGUAGE) "
                        + AppUtil.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
                if (AppUtil.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "") {
                    intent.putExtra("LANGUAGE", AppUtil.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
                }
            }
            // Unless the unlock preference is true the game is launched as a demo, and a missing
            // preference counts as locked.
            if (!AppUtil.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED", false)) {
                intent.putExtra("IS_DEMO", "demo");
            }
            if (!inGameMode) {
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
        AppUtil.v("SMSModel: ***** comeBackFullGame() *****  SMS.DIGP= " + SMS.DIGP);
        if (Start.gameStartFlow != null) {
            if (getSmsProfileManagerForCurrentSlot() != null) {
                if (Start.currentActivity != null) {
                    if (localeManager == null) {
                        localeManager = SmsLocaleManager.getInstance(Start.currentActivity);
                    }
                    SmsLocaleManager.restoreLocale();
                }
                boolean digp = SMS.DIGP;
                gameStarted = true;
                // When this runs on the main thread, the posted ComeBackTask cannot start until
                // this method returns, so it runs after SMS.DIGP is cleared, after the one-second
                // pause and after the billing, promo and profile resets below.
                new Handler(Looper.getMainLooper()).post(new ComeBackTask());
                SMS.DIGP = false;
                SMS.retryCount = 0;
                if (AppUtil.getGameActivity() != null
                        && (AppUtil.getGameActivity().getIntent().hasExtra("IS_FULL") || fullGameLaunched)) {
                    if (SMS.purchaseResult == null || SMS.purchaseResult.length() <= 0) {
                        AppUtil.getGameActivity().finishActivity(111);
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
                    if (getSmsProfileManagerForCurrentSlot().getSavedCurrentProfile() != null) {
                        if (cheatMode) {
                            ProfileManager manager = getSmsProfileManagerForCurrentSlot();
                            manager.setStandardProfile(getSmsProfileManagerForCurrentSlot().getSavedStandardProfile());
                        }
                        ProfileManager manager = getSmsProfileManagerForCurrentSlot();
                        manager.setCurrentProfile(getSmsProfileManagerForCurrentSlot().getSavedCurrentProfile());
                    }
                }
                restoreProfiles = false;
                MenuState.currentMenu = -1;
            }
        }
    }
}
