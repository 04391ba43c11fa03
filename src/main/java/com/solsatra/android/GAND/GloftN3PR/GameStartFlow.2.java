package com.solsatra.android.GAND.GloftN3PR;

import android.graphics.drawable.InsetDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All flow state is static and shared. Only buttonList belongs to an instance, collecting the
 * buttons that each show method adds.
 */
public final class GameStartFlow {
    public static String packageName;
    private static String cachedSmsText;
    static int operatorLogoId;
    static int solsatraLogoId;
    public static long demoDurationMs;
    static ArrayList carrierList;
    static ArrayList operatorList;
    private static ArrayList carrierNameList;
    static Country selectedCountry;
    public static boolean gameUiFlow = false;
    private static boolean carrierSelectionPending = false;
    private static boolean getTheGameSecondary = false;
    public static int pageIndex = 0;
    public static String enteredCode = "";
    public static String countryCode;
    private static String[] operatorCodes;
    private static boolean countrySelectionNeeded;
    public static String currentProfileLabel;
    public static String languageCode;
    public static InsetDrawable backgroundDrawable;
    public static boolean autoStartGame;
    public static boolean cheatMode;
    public static boolean promoState;
    public static boolean isRetrying;
    public static boolean isTosRequired;
    private static boolean blueUiTnb;
    public static boolean inputLocked;
    private static int buttonHeightDp;
    static boolean ageInvalid;
    static boolean genderSelected;
    public static int currentSimSlot;
    public static boolean profileInited;
    private ArrayList buttonList;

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
            selectedCountry = (Country) carrierNameList.get(0);
            Country currentCountry = (Country) carrierNameList.get(0);
            if (currentCountry.isoCode == null) {
                openWapStore();
            } else {
                // Without an SMS model or a current-slot profile manager, control reaches the
                // openWapStore call after this block.
                if (Start.smsModel != null
                        && Start.smsModel.getSMSProfileManagerFormCurrentSlot() != null) {
                    countrySelectionNeeded = false;
                    ArrayList profileList = Start.smsModel
                            .getSMSProfileManagerFormCurrentSlot()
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
                            Profile profile = (Profile) e.next();
                            if (profile.getContactProfile().equals(currentCountry))
                                carrierList.add(profile);
                        }

                    } else {
                        carrierList = Start.smsModel
                                .getSMSProfileManagerFormCurrentSlot()
                                .getPromoProfilesInCountry(
                                        currentCountry.countryId,
                                        ProfileManager.getPromoMode());
                        operatorList = Start.smsModel
                                .getSMSProfileManagerFormCurrentSlot()
                                .getPromoProfilesInCountry(
                                        currentCountry.countryId, 0);
                        AppUtil.v("Select Operator CurrentProfile In List");
                        for (Iterator iterator = carrierList.iterator(); iterator
                                .hasNext(); ) {
                            Profile p = (Profile) iterator.next();
                            AppUtil.v("p ID =" + p.getProperty(0, 0));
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
                        Profile profile = (Profile) iterator.next();
                        if (isCarrierListed(profile.getProperty(3, 0))
                                && !gameUiFlow) {
                            smsFound = true;
                            AppUtil.v(" setCurrentProfile at selectOperator 1 ");
                            Start.smsModel
                                    .getSMSProfileManagerFormCurrentSlot()
                                    .setCurrentProfile2(profile);
                            currentProfileLabel = getServerText(14, 0);
                            if (FeatureFlags.disabledFlagC) {
                                ProfileRefresher.clearLocale();
                            }
                            setLayout(R.layout.layout_sms_buy_menu);
                            countrySelectionNeeded = true;
                            break;
                        }
                    }
                    // matching not found: let the user choose, or take the only carrier
                    if (!smsFound) {
                        Start.smsModel
                                .getSMSProfileManagerFormCurrentSlot();
                        // With more than one carrier the user picks. In the game UI flow
                        // carrierSelectionPending is set as well.
                        if (carrierList.size() > 1) {
                            setLayout(R.layout.layout_carrier_selection);
                            refreshCarrierButtons(currentCountry);
                            if (gameUiFlow)
                                carrierSelectionPending = true;
                            return;
                        }
                        String profileString = ((Profile) carrierList.get(0))
                                .getProperty(3, 0);
                        // Java binds && tighter than ||, so this reads as (pageIndex > 0 and the
                        // profile string is non-null and does not start with "*") or the slot's
                        // MNC is null or empty. Any one of these sends the user to manual carrier
                        // selection.
                        if (pageIndex > 0 && profileString != null
                                && !profileString.startsWith("*")
                                || getCarrierInfo(currentSimSlot).mnc == null
                                || getCarrierInfo(currentSimSlot).mnc
                                .equalsIgnoreCase("")) {
                            setLayout(R.layout.layout_carrier_selection);
                            refreshCarrierButtons(currentCountry);
                            if (gameUiFlow)
                                carrierSelectionPending = true;
                            return;
                        }

                        AppUtil.v(" setCurrentProfile at selectOperator 2 ");
                        // The current profile is set before the WAP check, so even a WAP carrier
                        // is left as the slot's current profile.
                        Start.smsModel
                                .getSMSProfileManagerFormCurrentSlot().setCurrentProfile2(
                                (Profile) carrierList
                                        .get(0));
                        currentProfileLabel = getServerText(14, 0);

                        if (isWapProfile((Profile) carrierList.get(0))) {

                            openWapStore();
                        } else {
                            AppUtil.v(" setCurrentProfile at selectOperator 3 ");
                            Start.smsModel
                                    .getSMSProfileManagerFormCurrentSlot()
                                    .setCurrentProfile2((Profile) carrierList
                                            .get(0));
                            // Outside cheatMode, operatorList was just replaced by an empty list.
                            // So a standard profile is set only when cheatMode filled it with the
                            // mode-0 promo profiles.
                            if (operatorList != null && operatorList.size() > 0) {
                                Start.smsModel
                                        .getSMSProfileManagerFormCurrentSlot()
                                        .setStandardProfile((Profile) operatorList.get(0));
                            }
                            currentProfileLabel = getServerText(14, 0);

                            setLayout(R.layout.layout_sms_buy_menu);
                            // countrySelectionNeeded is cleared on entry and set again only when
                            // the buy menu is shown.
                            countrySelectionNeeded = true;
                        }
                        if (FeatureFlags.disabledFlagC) {
                            ProfileRefresher.clearLocale();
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
        return getOperatorStateForSlot(currentSimSlot);
    }

    /**
     * Returns the contact country of the first profile whose ISO code matches countryCode,
     * ignoring case. Returns null when there is no model, no countryCode or no match.
     */
    private static Country findCountryByCode() {
        if (Start.smsModel != null
                && Start.smsModel.getSMSProfileManagerFormCurrentSlot() != null) {
            ArrayList profileList = Start.smsModel
                    .getSMSProfileManagerFormCurrentSlot()
                    .getProfileList();
            if (countryCode == null)
                return null;
            for (Iterator e = profileList.iterator(); e.hasNext(); ) {
                Profile profile = (Profile) e.next();
                Country country = profile.getContactProfile();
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
        CarrierInfo carrierInfo = getCarrierInfo(currentSimSlot);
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
        AppUtil.v(" fixOperatorLogo ");
        AppUtil.v(" m_iLogoTime " + 0L);
        AppUtil.v(" isUseLoadingWhenDownloadDynamicProfile " + FeatureFlags.publicFlag);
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
                        .setImageResource(AppUtil
                                .getContext()
                                .getResources()
                                .getIdentifier("operator_logo", "drawable",
                                        packageName));
                startScreenTimer(R.layout.layout_gameloftlogo, 0L,
                        0L);
            } else
                setLayout(R.layout.layout_gameloftlogo);
        } else {
            // With publicFlag set the loading screen follows; otherwise the SIM choice screen
            // does.
            if (FeatureFlags.publicFlag)
                setLayout(R.layout.layout_loading);
            else
                setLayout(R.layout.layout_sms_start_choose_sim);

        }

    }

    /**
     * A non-zero logo id starts a timed switch to the loading or SIM-choice layout. A zero id
     * switches at once, and with publicFlag set the loading layout is shown only while the profile
     * is not yet initialised.
     */
    private void showSolsatraLogo() {
        AppUtil.v(" m_iSolsatra_Logo_Id " + solsatraLogoId);
        if (solsatraLogoId != 0) {
            // check time
            if (FeatureFlags.publicFlag) {
                if (0L > 0
                        && !FeatureFlags.publicFlag) {
                    startScreenTimer(getStartLayout(), 0L, 0L);

                } else
                    startScreenTimer(R.layout.layout_loading, 0L, 0L);
            } else
                startScreenTimer(R.layout.layout_sms_start_choose_sim,
                        0L, 0L);
        } else {
            if (!FeatureFlags.publicFlag)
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
        AppUtil.v(" fixLegalText ");
        if (Start.smsModel != null
                && Start.smsModel.getSMSProfileManagerFormCurrentSlot() != null) {
            if (Start.smsModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
                selectOperator();
            } else {
                TextView textView_legal_text = (TextView) Start.currentActivity
                        .findViewById(R.id.textView_legal_text);
                String text = getServerText(14, 1);
                String processedText = text;

                AppUtil.v("Get Legal buy Property " + processedText
                        + " s_SMSProfileManager.isInfoInvalid(text) "
                        + Start.smsModel.getSMSProfileManagerFormCurrentSlot()
                        .isInfoInvalid(processedText) + " useTnBPromo "
                        + cheatMode);
                // When the server text is unusable in cheatMode, the "unlock_tnc" text for the
                // profile's property 18 key is used, in languageCode or else the system language.
                if (Start.smsModel.getSMSProfileManagerFormCurrentSlot()
                        .isInfoInvalid(processedText) && cheatMode) {
                    String tncKey = Start.smsModel
                            .getSMSProfileManagerFormCurrentSlot()
                            .getCurrentProfile().getProperty(18, 0);
                    String tncLang = languageCode;
                    if (TextUtils.isEmpty(tncLang)) {
                        tncLang = ProfileRefresher.getOriginalLocale().getLanguage();
                    }
                    processedText = Start.smsModel
                            .getSMSProfileManagerFormCurrentSlot()
                            .getProfileText(tncKey,
                                    "unlock_tnc", tncLang);
                    AppUtil.v("Get Legal in text list " + processedText);
                    String priceWithCurrency = Start.smsModel
                            .getSMSProfileManagerFormCurrentSlot()
                            .getCurrentProfile().getProperty(4, 0);

                    String shortCode = getCurrentProfileProperty(12);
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
                }
                if (isRetrying) {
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
                if (processedText.indexOf("(BULLET)") != -1) {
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
                && Start.smsModel.getSMSProfileManagerFormCurrentSlot() != null) {
            AppUtil.v(" useTnBPromo " + cheatMode + "  isPromoState "
                    + promoState);
            if (Start.smsModel.getSMSProfileManagerFormCurrentSlot()
                    .getCurrentProfile() == null) {
                selectOperator();
            } else {
                TextView textView_cost_warning = (TextView) Start.currentActivity
                        .findViewById(R.id.textView_cost_warning);
                TextView textView_cost_warning_India_region = (TextView) Start.currentActivity
                        .findViewById(R.id.textView_cost_warning_India_region);
                String costWarning = buildBuyText();
                String price = getCurrentProfileProperty(15);
                if (textView_cost_warning != null) {
                    // In cheatMode the warning is set only for one cached SMS text value, or for
                    // the two country names below with a non-null warning.
                    if (cheatMode) {
                        if (cachedSmsText.equalsIgnoreCase("GloftDBMP")
                                || ((getCurrentProfileProperty(2)
                                .equalsIgnoreCase("Denmark") || getCurrentProfileProperty(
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
                    if (Start.smsModel.getSMSProfileManagerFormCurrentSlot()
                            .getStandardProfile() == null) {
                        AppUtil.v("Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null");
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
                                .getSMSProfileManagerFormCurrentSlot()
                                .getStandardProfile().getProperty(4, 0);
                        buttonText.append("\n").append(standardPrice);
                        String promoPrice = Start.smsModel
                                .getSMSProfileManagerFormCurrentSlot()
                                .getCurrentProfile().getProperty(4, 0);
                        AppUtil.v(" formattedPriceStandard = " + standardPrice
                                + "  formattedPricePromo " + promoPrice);
                        boolean promoFlag = SMS.promoFlag;
                        // The promo price goes on the button only for a non-WAP current profile
                        // and only when autoStartGame is off.
                        if (!isWapProfile(Start.smsModel
                                .getSMSProfileManagerFormCurrentSlot()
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
        AppUtil.v("******************** getPriceText() *******************");
        if (Start.smsModel != null
                && Start.smsModel.getSMSProfileManagerFormCurrentSlot() != null) {
            Profile profile;
            if (cheatMode) {
                profile = Start.smsModel.getSMSProfileManagerFormCurrentSlot().digpProfile;
            } else {
                profile = Start.smsModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
            }
            if (profile == null) {
                AppUtil.v("getPriceText() profile is null ");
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
            if (getCurrentProfileProperty(2).equalsIgnoreCase("Bangladesh"))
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
        AppUtil.v("******************** getPriceTextWithoutTaxes() *******************");
        if (Start.smsModel != null
                && Start.smsModel.getSMSProfileManagerFormCurrentSlot() != null
                && Start.smsModel.getSMSProfileManagerFormCurrentSlot()
                .getCurrentProfile() != null && isSimServiceable()) {

            String priceWithCurrency;
            if (isWapProfile(Start.smsModel
                    .getSMSProfileManagerFormCurrentSlot()
                    .getCurrentProfile()))
                return "";

            priceWithCurrency = getCurrentProfileProperty(4);
            getCurrentProfileProperty(10);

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
        String language = ProfileRefresher.getOriginalLocale().getLanguage();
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
        // rest. For instance 90500 from convertTime shows as "90" followed by the seconds word.
        textView_play_demo.setText(replaceDollarPlaceholder(
                Start.currentActivity.getString(R.string.MAINTEXT_PLAY_GAME),
                String.valueOf(AppUtil.convertTime(demoDurationMs) / 1000L)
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
            hideButton(R.id.button_exit);
            if (!AppUtil
                    .getBooleanPreference("PREFERENCES_SMS_WAS_SENT",
                            false)) {
                hideButton(R.id.button_get_new_unlock_code);
                hideButton(R.id.button_help);
            } else {
                buttonList.add((Button) Start.currentActivity
                        .findViewById(R.id.button_help));

                buttonList
                        .add((Button) Start.currentActivity
                                .findViewById(R.id.button_get_new_unlock_code));

                // languageCode must be non-null here. For these three languages with inputLocked,
                // the new-code button gets buttonHeightDp converted to pixels, e.g. 48 dp at
                // density 2.0 gives 96 px.
                if (inputLocked && (languageCode.equalsIgnoreCase("it") || (languageCode.equalsIgnoreCase("de") || (languageCode.equalsIgnoreCase("br"))))) {

                    Button getNewButton = (Button) Start.currentActivity
                            .findViewById(R.id.button_get_new_unlock_code);
                    getNewButton.getLayoutParams().height = (int) TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    buttonHeightDp,
                                    AppUtil.getContext().getResources()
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
        if (countryCode.equals("TR")) {
            getTheGameSecondary = true;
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
    private static boolean isSpecialOperator() {
        // The MCC and MNC strings are joined before comparing; a null part becomes the text "null"
        // and never matches.
        return (getCarrierInfo(currentSimSlot).mcc + getCarrierInfo(currentSimSlot).mnc)
                .equals("73001")
                || (getCarrierInfo(currentSimSlot).mcc + getCarrierInfo(currentSimSlot).mnc)
                .equals("73010");
    }
}
