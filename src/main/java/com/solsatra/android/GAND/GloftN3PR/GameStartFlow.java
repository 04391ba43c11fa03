package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.StandardPriceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public final class GameStartFlow {
    public static boolean appEnabled;
    public static String appPackageName;
    public static String appActivityName;
    public static String promoCode;
    public static String packageName;
    private static String pendingMessage;
    static int operatorLogoId;
    static int operatorNameId;
    public static long demoDurationMs;
    public static int defaultDemoAttempts;
    public static boolean isSmsConfirmed;
    public static Handler demoHandler;
    static ArrayList carrierList;
    static ArrayList operatorList;
    private static ArrayList countryList;
    static Country selectedCountry;
    private static Bundle launchExtras;
    public static HashMap simProfilesMap;
    public static SmsRequest smsRequest;
    public static CountDownTimer retryTimer;
    public static long demoTimeoutMs;
    private static ProfileManager dataStore;
    static boolean adsEnabled = false;
    static boolean isInitialized = false;
    public static ProfileRefresher configHelper = null;
    public static int currentLayout = -1;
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
    private static String carrierId = "73003";
    private static String blockedCountries = "255,0";
    public static boolean isAutoSend = false;
    public static int carrierId2 = -1;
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
    public static boolean isRetrying = false;
    private static boolean isPolicyLinked = false;
    private static boolean isSmsPermitted = false;
    public static boolean isCarrierListShown = false;
    public static boolean glClubFlow = false;
    public static boolean ageGateRequired = false;
    private static boolean ageCheckEnabled = false;
    public static boolean demoAvailable = false;
    public static boolean ageGateShown = false;
    private static boolean isPendingPurchase = false;
    private static boolean isCarrierPrompt = false;
    private static boolean isRegionLocked = false;
    public static boolean ageRetryAllowed = false;
    public static boolean isOptInChecked = false;
    private static boolean isTrialOver = false;
    private static boolean demoThreadStarted = false;
    public static boolean isStartedFromMenu = false;
    public static boolean isCountryCustom = false;
    public static boolean backButtonOverride = false;
    public static boolean customLayoutEnabled = false;
    private static boolean blueUiTnb = false;
    public static boolean isWapChecked = false;
    private static boolean disableLogoHeader = false;
    public static boolean showLogo = true;
    public static boolean isAnimating = false;
    private static boolean isNetworkBlocked = false;
    private static boolean encryptedContent = false;
    public static boolean fullGameRunning = false;
    public static boolean billingEnabled = false;
    public static boolean isAutoSubmit = false;
    public static boolean isOfflineMode = false;
    public static boolean isPriceShown = false;
    private static boolean isLegalShown = false;
    public static boolean confirmPopupShown = false;
    public static boolean autoStartGame = false;
    public static int tierIndex = 0;
    public static boolean demoLaunched = false;
    private static int buttonHeightDp = 0;
    public static boolean cheatMode = false;
    public static int genderSelection = 0;
    static boolean isSmsPending = false;
    static boolean isSmsSending = false;
    public static int cameraSpacingLeft = 0;
    public static int cameraSpacingTop = 0;
    public static int attemptCount = 0;
    public static int ageAttempts = 0;
    public static int currentSimSlot = 0;
    public static String[] carrierNames = null;
    public static String[] carrierIds = null;
    public static boolean profileInited = false;
    public static boolean changeSimDisabled = false;
    static boolean disableDemoTime = false;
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

    public GameStartFlow() {
        new ButtonTouchListener(this);
        this.buttonClickListener = new ButtonClickListener(this);
        this.buttonClickListener2 = new SmsButtonClickListener(this);
        AppUtil.v("********** SMSModel: Contructor() **********");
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
                handleMissingProfile();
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
                // flow below uses (SERVER_NUMBER).
                strMsg = replaceToken(strMsg, "<shortcode>", getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(12, 0), false);
                tempServerText = replaceToken(strMsg, "<formatted_price_sub>", getSmsProfileManagerForCurrentSlot().glclubProfile.getProperty(4, 0), false);
            } else {
                strMsg += getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(14, categories);
                tempServerText = replaceToken(strMsg, "(SERVER_NUMBER)", getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(12, 0), false);
            }
            // Markup in the text is first passed through formatPopupText and then parsed as HTML.
            buyConfirmTextView.setText(Html.fromHtml(formatPopupText(tempServerText)));
        }
    }

    public static boolean isAirplaneModeOn(Context paramContext) {
        // A missing setting is read as 0, meaning off. Any non-zero value means airplane mode is
        // on.
        return Settings.System.getInt(paramContext.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    private static void hideButton(Button aButton) {
        if (aButton != null) {
            // GONE also frees the button's space in the layout. A null button is ignored.
            aButton.setVisibility(View.GONE);
        }
    }

    private static void setPromoPriceForButton(Button button, String text, String price, String promoPrice) {
        String strMsg = "setPromoPriceForTextView - text: " + text + "; standardPrice: " + price + "; promoPrice: " + promoPrice;
        AppUtil.v(strMsg);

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
            AppUtil.v(strMsg);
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
        strinText = DemoUnlockReceiver.canShowPromo(AppUtil.getContext()) ? strinText.replace(price, price + " " + promoPrice) : strinText.replace(price, promoPrice);

        // Worked offsets for "Buy 5$ 3$" with price "5$" and promo "3$": standard price spans 4 to
        // 6, the space is at 6, and the promo price spans 7 to 9. These offsets only hold for the
        // "price promoPrice" layout built just above.
        final int STANDARDPRICE_TEXT_END = price.length() + STANDARDPRICE_TEXT_START;
        final int PROMOPRICE_TEXT_START = STANDARDPRICE_TEXT_END + 1;
        final int PROMOPRICE_TEXT_END = promoPrice.length() + PROMOPRICE_TEXT_START;

        SpannableString spannableText = new SpannableString(strinText);

        if (DemoUnlockReceiver.canShowPromo(AppUtil.getContext())) {
            spannableText.setSpan(new StandardPriceSpan(Color.RED), STANDARDPRICE_TEXT_START, STANDARDPRICE_TEXT_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
            Profile TACprofile = getSmsProfileManagerForCurrentSlot().getCurrentProfile();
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

    private void refreshCarrierButtons(Country paramCountry) {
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
    private void fixCarrierButtons(Country aCountry, boolean aResetCarrier) {
        if (Start.smsModel != null && getSmsProfileManagerForCurrentSlot() != null) {
            String buttonTitle;
            AppUtil.v(" fixCarrierButtons ");
            if (aResetCarrier) {
                carrierName = "";
            }

            carrierList = new ArrayList<>();
            if (!glClubFlow) {
                ArrayList<Profile> profiles = (ArrayList<Profile>) getSmsProfileManagerForCurrentSlot().getProfileList();

                for (Profile profile : profiles) {
                    // Only profiles whose contact profile equals the given country are offered.
                    if (profile.getContactProfile().equals(aCountry)) {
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

                for (Profile profile : (ArrayList<Profile>) carrierList) {
                    addGameCarrier = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, carrierGroup, false);
                    buttonTitle = profile.getProperty(3, 0);
                    if (aResetCarrier) {
                        // This runs before the flag is cleared further down, so only the first
                        // profile reaching this point is made current.
                        getSmsProfileManagerForCurrentSlot().setCurrentProfile2(profile);
                    }

                    AppUtil.v(" carrier " + buttonTitle);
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
                    String countryMcc = aCountry.mcc;
                    // The carrier list comes from the given country. If there is none, it comes
                    // from the current profile's country, and failing that from the SIM in the
                    // current slot.
                    countryNames = profileMgr.getCarrierNamesInCountry(countryMcc, getSmsProfileManagerForCurrentSlot().getPromoMode());
                } else if (getSmsProfileManagerForCurrentSlot().getCurrentProfile() != null) {
                    ProfileManager profileMgr = getSmsProfileManagerForCurrentSlot();
                    String countryMcc = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getContactProfile().mcc;
                    countryNames = profileMgr.getCarrierNamesInCountry(countryMcc, getSmsProfileManagerForCurrentSlot().getPromoMode());
                } else {
                    ProfileManager profileMgr = getSmsProfileManagerForCurrentSlot();
                    String simMcc = getSimInfo(currentSimSlot).mcc;
                    countryNames = profileMgr.getCarrierNamesInCountry(simMcc, getSmsProfileManagerForCurrentSlot().getPromoMode());
                }

                for (String name : countryNames) {
                    addGameCarrier = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_country_styled, carrierGroup, false);
                    AppUtil.v(" carrier name and ID " + name);
                    String carrierN = name.split("\\|")[0];
                    // Each entry must contain a '|'. Otherwise index 1 is out of bounds and an
                    // ArrayIndexOutOfBoundsException is thrown.
                    String carrierId = name.split("\\|")[1];
                    AppUtil.v(" carrier name= " + carrierN + " ID= " + carrierId);
                    if (aResetCarrier) {
                        // The profile ID after the '|' selects the profile, both for the current
                        // profile on reset and for the button tag.
                        Profile profile = getSmsProfileManagerForCurrentSlot().getProfileById(carrierId);
                        getSmsProfileManagerForCurrentSlot().setCurrentProfile2(profile);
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
                String opMenuString = AppUtil.getContext().getResources().getString(R.string.MENUITEM_OTHER_OPERATORS);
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
    private static void replaceAll2(StringBuffer paramStringBuffer, String paramString1, String paramString2) {
        int i = paramStringBuffer.indexOf(paramString1);
        int j = paramString1.length();
        while (i != -1) {
            paramStringBuffer.delete(i, i + j);
            paramStringBuffer.insert(i, paramString2);
            i = paramStringBuffer.indexOf(paramString1, i + 1);
        }
    }

    /**
     * Counts as WAP when delivery type is exactly "WAP" or status is exactly "deprecated" (both
     * case-sensitive). A null profile counts as WAP only once profiles are initialised. Before
     * that, it returns false so that no check is made too early.
     */
    public static boolean isWapProfile(Profile aProfile) {
        if (aProfile == null) {
            AppUtil.v("checkWapProfile: is_inited_profile = " + profileInited);
            if (!profileInited) {
                AppUtil.v("checkWapProfile: is_inited_profile doesn't init yet. So ignore checking wap profile");
                return false;
            }

            AppUtil.v("checkWapProfile: Profile is null ");
            return true;
        }

        String valTmp = aProfile.getProperty(6, 0);
        AppUtil.v("checkWapProfile: delivery_type = " + valTmp);
        if ((valTmp != null) && valTmp.equals("WAP")) {
            return true;
        }

        valTmp = aProfile.getProperty(21, 0);
        AppUtil.v("checkWapProfile: status = " + valTmp);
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
}
