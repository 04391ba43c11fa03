package com.solsatra.android.GAND.GloftN3PR;
import android.graphics.Color;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class SmsModel
{
    public static HashMap simProfilesMap;
    public static String ageText = "";
    public static String languageCode;
    public static InsetDrawable backgroundDrawable;
    public static boolean autoStartGame;
    public static boolean demoLaunched;
    public static boolean cheatMode;
    public static boolean promoState;
    public static boolean ageGateRequired;
    public static boolean ageGateRequired2;
    public static boolean walletEnabled;
    public static boolean allowUnavailableSims;
    public static int genderSelection;
    private ArrayList buttonList;
    private View.OnClickListener buttonClickListener;

    private void setupSimChooser()
    {
        // Precondition: simProfilesMap must be filled first. A null or empty map leaves the screen
        // untouched.
        if (simProfilesMap == null || simProfilesMap.size() == 0)
        {
            AppUtils.logDebug("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }

        if (isSimServiceable() || !SimUtils.hasReadySim())
        {
            // A previously unlocked game goes straight to the full game, unless the demo was
            // launched.
            if (AppUtils.isPrefSet("PREFERENCES_GAME_UNLOCKED") && !demoLaunched)
            {
                AppUtils.logDebug(" startFullGame 1 ");
                startFullGame2();
            }
            else if (autoStartGame && !demoLaunched)
            {
                startGame2();
            }
            else
            {
                setLayout(getMainLayoutId());
            }
        }
        else
        {
            Start.activity.runOnUiThread(new ChooseSimLayoutThread(this));

            // Add radio button
            RadioGroup chooseButton = (RadioGroup) Start.activity.findViewById(R.id.group_radio);

            // The background drawable is restored only for an unlocked game.
            if (AppUtils.isPrefSet("PREFERENCES_GAME_UNLOCKED"))
            {
                Start.activity.getWindow().setBackgroundDrawable(backgroundDrawable);
            }

            // Slot 1 is preselected when its profile reports bY(). Otherwise the preselection
            // falls back to getFirstAvailableSlot(). Only a button whose slot equals this value
            // gets checked.
            int safeSlot = 1;
            if (!getProfileForSlot(safeSlot).bY())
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
                AppUtils.logDebug("fixLayoutStartChooseSim slotID= " + slotID);
                RadioButton rb = new RadioButton(Start.activity);
                // The slot number doubles as the view id, so the checked id identifies the chosen
                // slot.
                rb.setId(slotID);

                if (getProfileForSlot(slotID).bY())
                {
                    AppUtils.logDebug("fixLayoutStartChooseSim slotID= " + slotID + " isAvailable ");
                }
                else
                {
                    AppUtils.logDebug("fixLayoutStartChooseSim slotID= " + slotID + " not isAvailable ");
                    if (!allowUnavailableSims)
                    {
                        rb.setEnabled(false);
                    }
                    else
                    {
                        continue;
                    }
                }

                SimDeviceInfo sdi = getSimDeviceInfo(slotID);
                if (sdi != null)
                {
                    // Slots are numbered from 0 but shown from 1, so slot 0 appears as "Sim 1".
                    rb.setText("Sim " + (slotID + 1) + " (" + getSimDeviceInfo(slotID).simOperatorName + ")");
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
            if (isWalletAvailable2() && !AppUtils.isPrefSet("PREFERENCES_GAME_UNLOCKED"))
            {
                boolean walletSelected = SMS.walletSelected;
                ((TextView) Start.activity.findViewById(R.id.txt_change_sim)).setText(Start.activity.getString(R.string.MAINTEXT_SELECT_WALLET));
                LinearLayout.LayoutParams paramsWallet = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                RadioButton walletPayTM = new RadioButton(Start.activity);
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

                RadioButton walletFreeCharge = new RadioButton(Start.activity);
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

            Button button = (Button) Start.activity.findViewById(R.id.button_select_sim);
            // These buttons are collected in buttonList rather than given a listener here.
            buttonList.add(button);
        }
    }

    /**
     * Returns -1 when the map is null or empty. Otherwise the loop stops at the first later key
     * whose bY() is true and returns it. If no such key is reached, it returns 0. "First" follows
     * HashMap iteration order, which is not sorted by slot number.
     */
    private static int getFirstAvailableSlot()
    {
        if (simProfilesMap == null || simProfilesMap.size() == 0)
        {
            AppUtils.logDebug("getFirstAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return -1;
        }
        boolean found = false;

        // Otherwise check the first available sim in sim list
        Iterator<String> iSlot = simProfilesMap.keySet().iterator();//get the first slot in simProfilesMap
        int resultSlot = Integer.parseInt((String) iSlot.next());
        AppUtils.logDebug("getFirstAvailableSlotIndex(): index: " + resultSlot + " available: " + getProfileForSlot(resultSlot).bY());
        while (iSlot.hasNext() && !getProfileForSlot(resultSlot).bY())
        {
            resultSlot = Integer.parseInt((String) iSlot.next());
            if (getProfileForSlot(resultSlot).bY())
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
        AppUtils.logDebug("****** Check sim is serviceable? **********");
        int sdkInt = Build.VERSION.SDK_INT;
        AppUtils.logDebug("****** Skip check if phone SDK < android.os.Build.VERSION_CODES.LOLLIPOP_MR1 and permissions aren't granted");
        return true;
    }

    /**
     * Returns false as soon as one slot has bZ() true and ca() false. An empty map yields true,
     * and a null map throws.
     */
    private static boolean isAllSimFailed2()
    {
        for (String key : (Set<String>) simProfilesMap.keySet())
        {
            int slotID = Integer.parseInt(key);

            if (getProfileForSlot(slotID).bZ() && (!getProfileForSlot(slotID).ca()))
            {
                AppUtils.logDebug(" isAllSimFailed(): false");
                return false;
            }
        }
        AppUtils.logDebug(" isAllSimFailed(): true");
        return true;
    }

    /**
     * Returns false whenever walletEnabled is off. Otherwise the checks run in order:
     * allowUnavailableSims, then wallet-only, then the carrier-build slot scan. The first one that
     * applies decides the result.
     */
    private static boolean isWalletAvailable2()
    {
        if (walletEnabled)
        {
            if (allowUnavailableSims)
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
                            if ((SimUtils.getSimState(i) == 5) && (!SmsFlowController.getWalletForSlot(i).equals("")))
                            {
                                AppUtils.logDebug("isWalletAvailable in slot: " + i);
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
        Start.activity.getWindow().setFlags(1536, 1536);

        getSmsProfileManagerForCurrentSlot().loadProfilesFromData();

        populateCountryList();

        if (selectedCountry == null)
        {
            // populateCountryList() already fills this when it is null; this is only a fallback.
            selectedCountry = (ProfileTag) carrierNameList.get(0);
        }
        fixCarrierButtons(selectedCountry, true);

        // Add button listener
        Button confirmButton = (Button) Start.activity.findViewById(R.id.button_confirm_profile);
        buttonList.add(confirmButton);

        Button supportButton = (Button) Start.activity.findViewById(R.id.button_support);
        buttonList.add(supportButton);
    }

    private void refreshSelectedCountry()
    {
        fixCarrierButtons(selectedCountry, true);
    }

    private static ArrayList carrierNameList;

    static ProfileTag selectedCountry; //Currently selected country
    static boolean adsEnabled = false;
    static boolean isOverridden = false;
    private static boolean backFlag = false;
    private static boolean ageGateShown = false;

    final void populateCountryList()
    {
        backFlag = true;
        LinearLayout menu_country_selection = (LinearLayout) Start.activity.findViewById(R.id.menu_country_selection);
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
                AppUtils.logDebug(" country.getCountryName() = " + country.countryName);

                Button btne = (Button) Start.activity.getLayoutInflater().inflate(R.layout.button_country_styled, menu_country_selection, false);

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

                        Button btnOther = (Button) Start.activity.getLayoutInflater().inflate(R.layout.button_styled, menu_country_selection, false);

                        btnOther.setText(Start.activity.getString(R.string.MENUITEM_OTHERS));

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
        Button btnSeparator = (Button) Start.activity.getLayoutInflater().inflate(R.layout.button_country_styled, menu_country_selection, false);

        btnSeparator.setText(Start.activity.getString(R.string.MENUITEM_OTHER_COUNTRIES));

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
        if (AppUtils.getPrefBoolean("PREFERENCES_SMS_WAS_SENT", false))
        {
            // lets user input the code
            Button insertButton = (Button) Start.activity.findViewById(R.id.button_insert_code);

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
            Button getTheGameButton = (Button) Start.activity.findViewById(R.id.button_get_the_game);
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

        String friendlyText = Start.activity.getString(R.string.MENUITEM_BUY_GAME);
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
            AppUtils.logDebug(" ID " + currentGamePromoProfile.getProperty(0, 0));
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
            AppUtils.logDebug("profile is null ");
            currencyTag = "";
            priceText = "";
        }

        Button freeButton = (Button) Start.activity.findViewById(R.id.button_exit);
        buttonList.add(freeButton);

        Button gettheGame = (Button) Start.activity.findViewById(R.id.button_get_the_game);

        //switch between price button or non price buttons
        if (!priceText.equalsIgnoreCase(""))
        {
            //Set button background text empty
            gettheGame.setText("");
            gettheGame.setBackgroundResource(R.drawable.button_background_promo);
            //Set price text
            TextView promoPriceText = (TextView) Start.activity.findViewById(R.id.txt_promoprice);
            //Set friendly text
            TextView getTheGameText = (TextView) Start.activity.findViewById(R.id.txt_getthegame);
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
                ss.setSpan(new com.solsatra.android.wrapper.StrikethroughColorSpan(Color.GRAY), 0, samplePriceTextPromo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        if (AppUtils.getPrefBoolean("PREFERENCES_SMS_WAS_SENT", false))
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
        if (isWalletAvailable2()
            && !AppUtils.getPrefBoolean("PREFERENCES_SMS_WAS_SENT", false)
            && priceText.equalsIgnoreCase(""))
        {
            //This button invoke show sim
            String wallettext = Start.activity.getString(R.string.TEXT_WALLET_BUTTON);

            // The wallet button replaces the get-the-game block only when no price text exists and
            // no SMS has been sent.
            Button payTm = (Button) Start.activity.findViewById(R.id.button_get_the_game_wallet);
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

            if (AppUtils.isPrefSet("PREFERENCES_USER_SENT_EVENT_AGE"))
            {
                // When the age event was already sent, the full game starts if ageGateRequired is
                // set or the game is unlocked. Otherwise the main menu is shown.
                if (ageGateRequired || AppUtils.isPrefSet("PREFERENCES_GAME_UNLOCKED"))
                {
                    startFullGame2();
                }
                else
                {
                    //Back to main menu instead
                    setLayout(R.layout.layout_main_menu);
                }
            }
            else
            {
                LinearLayout askAgeLayout = (LinearLayout) Start.activity.findViewById(R.id.linear_ask_age);
                // When the ask-age layout exists it is hidden and the gender radios are not wired.
                // The radios are set up only when that layout is absent.
                if (askAgeLayout != null)
                {
                    boolean simReady = SmsFlowController.simReady;
                    askAgeLayout.setVisibility(View.GONE);
                }
                else
                {
                    RadioButton mRadioMale = (RadioButton) Start.activity.findViewById(R.id.radio_male);
                    RadioButton mRadioFemale = (RadioButton) Start.activity.findViewById(R.id.radio_female);
                    RadioGroup mRadioGroup = (RadioGroup) Start.activity.findViewById(R.id.radiogroup_gender);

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

                EditText enterAge = (EditText) Start.activity.findViewById(R.id.editText_Age);
                enterAge.setOnTouchListener(new TouchHideKeyboardListener(this));

                if (ageText != "")
                {
                    enterAge.setText(ageText);
                }

                ((TextView) Start.activity.findViewById(R.id.txt_Privacy_Policy)).setOnClickListener(new SelectFirstOptionListener(this));
                ((TextView) Start.activity.findViewById(R.id.txt_Cookies_Policy)).setOnClickListener(new SelectSecondOptionListener(this));
                ((TextView) Start.activity.findViewById(R.id.txt_Term)).setOnClickListener(new SelectThirdOptionListener(this));
                ((TextView) Start.activity.findViewById(R.id.txt_License)).setOnClickListener(new SelectFourthOptionListener(this));
                TextView txtgame = (TextView) Start.activity.findViewById(R.id.txt_to_play_this_game);

                // force to reload
                if (TextUtils.isEmpty(com.solsatra.android.wrapper.WrapperUtils.getGameTypeCode(false)))
                {
                    // Runs before getGameType() below, so an empty stored code is replaced with
                    // the default first.
                    com.solsatra.android.wrapper.WrapperUtils.setGameTypeCode(com.solsatra.android.wrapper.WrapperUtils.getDefaultGameTypeCode(), false);
                }

                String gameType = AppUtils.getGameType();
                AppUtils.logDebug("gameType " + gameType);
                String ageGate = AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK)
                    + "\n" + AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK_EXTEND);

                txtgame.setText(Html.fromHtml(ageGate));

                Button acceptButton = (Button) Start.activity.findViewById(R.id.button_accept);
                buttonList.add(acceptButton);
            }
        }
    }

    /**
     * Same texts as the age gate, but each policy link gets the Alt listener variant.
     */
    private void fixAcceptanceLink()
    {
        Start.activity.runOnUiThread(new AcceptanceLayoutThread(this));

        TextView TxtPriPolicy = (TextView) Start.activity.findViewById(R.id.txt_Privacy_Policy);
        TxtPriPolicy.setOnClickListener(new SelectFirstOptionAltListener(this));

        TextView TxtCookiesPolicy = (TextView) Start.activity.findViewById(R.id.txt_Cookies_Policy);
        TxtCookiesPolicy.setOnClickListener(new SelectSecondOptionAltListener(this));

        TextView TxtTermPolicy = (TextView) Start.activity.findViewById(R.id.txt_Term);
        TxtTermPolicy.setOnClickListener(new SelectThirdOptionAltListener(this));

        TextView TxtLicensePolicy = (TextView) Start.activity.findViewById(R.id.txt_License);
        TxtLicensePolicy.setOnClickListener(new SelectFourthOptionAltListener(this));

        TextView txtgame = (TextView) Start.activity.findViewById(R.id.txt_to_play_this_game);
        String gameType = AppUtils.getGameType();
        AppUtils.logDebug("fixAcceptancelink gameType " + gameType);
        String accepted_link = AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK)
            + "\n" + AppUtils.getContext().getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK_EXTEND);

        txtgame.setText(Html.fromHtml(accepted_link));

        Button btnacceptance = (Button) Start.activity.findViewById(R.id.button_acceptance_link);

        buttonList.add(btnacceptance);
    }
}
