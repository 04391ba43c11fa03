/*
 * Routes button clicks on the SMS purchase screens to a screen change or an SmsModel action,
 * chosen by the clicked view's id. Clicks are ignored while a demo is active or the flow is
 * cancelled. The id is kept in the static SmsModel.lastClickedId, which later steps read again,
 * for example to tell the select-SIM button from the change-SIM button. Ids matching no fixed case
 * fall to the default branch. It handles dynamically created country and carrier buttons by id
 * offsets, then tries the id as a language choice.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.solsatra.android.wrapper.ScreenSettings;

import java.util.ArrayList;

/**
 * Holds the SmsModel instance used for layout changes and actions. Static SmsModel, Start and
 * SmsFlags state is read and written directly.
 */
final class ButtonClickListener implements View.OnClickListener
{
    private SmsModel model;
    
    ButtonClickListener(final SmsModel model) {
        this.model = model;
    }
    
    /**
     * Runs once per click. It returns early only when a country or carrier button repeats the
     * current choice, or when a carrier is chosen. Every other path ends with a break.
     */
    public final void onClick(View view) {
        AppUtils.log(" btnOnClickListener + onClick ");
        // Either flag blocks everything, including recording the clicked id.
        if (!SmsModel.demoActive && !SmsModel.isCancelled) {
            // Tries the Button cast first. If that throws, the id is read through ImageButton
            // instead.
            try {
                SmsModel.lastClickedId = ((Button)view).getId();
            }
            catch (Exception ex2) {
                SmsModel.lastClickedId = ((ImageButton)view).getId();
            }
            AppUtils.log(" btnOnClickListener + onClick :  " + SmsModel.lastClickedId);
            switch (SmsModel.lastClickedId) {
                // -1 is View.NO_ID, the id of a view that has none. Such a click returns to the
                // main menu.
                case -1:
                    model.setLayout(R.layout.layout_main_menu);
                    break;
                case R.id.button_full_tyc:
                    model.setLayout(R.layout.layout_glclub_more_tyc);
                    break;
                case R.id.button_support:
                case R.id.button_help:
                    model.setLayout(R.layout.layout_help);
                    break;
                case R.id.button_note_recovery:
                    model.setLayout(R.layout.layout_country_carrier_selection);
                    break;
                
                case R.id.button_join_glclub:
                    SmsModel.joinGlclub(model);
                    break;
                    
                case R.id.button_play_demo:
                case R.id.button_play_demo_now:
                    if (SmsModel.adsEnabled) {
                        final boolean offlineMode = SmsModel.isOfflineMode;
                    }
                    SmsModel.playDemo();
                    break;
                    
                // Enables the app, records the age event in preferences, then starts the full game
                // with no further screen.
                case R.id.button_acceptance_link:
                    SmsModel.appEnabled = true;
                    AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
                    AppUtils.log(" startFullGame 5 ");
                    SmsModel.startFullGame();
                    break;
                    
                case R.id.sk_back_button:
                    model.handleBackKey();
                    break;
                    
                // Shows the acceptance screen first, then unregisters the SMS receiver. If
                // unregistering throws, the exception is only logged and receiverRegistered keeps
                // its old value.
                case R.id.button_play_full_game:
                    SmsModel.appEnabled = true;
                    model.setLayout(R.layout.layout_acceptance_link);
                    try {
                        Start.currentActivity.unregisterReceiver(Start.smsReceiver);
                        Start.receiverRegistered = false;
                        break;
                    }
                    catch (Exception ex3) {
                        AppUtils.log("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + ex3);
                        break;
                    }
                    
                // Game state is initialised before either branch. With promo disabled, the age
                // gate is submitted. Otherwise the age event is saved and sendGameShareSms is
                // called with 20. The full game then starts if the age gate is required or the
                // game is already unlocked, else the main menu shows.
                case R.id.button_accept:
                    SmsFlowController.initGameState();
                    if (SmsModel.isPromoDisabled()) {
                        SmsModel.submitAgeGate(model);
                    }
                    else {
                        AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
                        SmsFlowController.sendGameShareSms(20);
                        if (SmsModel.ageGateRequired || AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                            AppUtils.log(" startFullGame 6 ");
                            SmsModel.startFullGame();
                        }
                        else {
                            model.setLayout(R.layout.layout_main_menu);
                        }
                    }
                    break;
                    
                case R.id.button_reset_age:
                case R.id.button_wrong_age:
                    model.setLayout(R.layout.layout_age_gate);
                    break;
                    
                // Acts only when Start.smsModel and a profile manager for the current SIM slot
                // both exist. With both SIM checks on, Android SIM state 1 (absent) or 0 (unknown)
                // shows a no-network toast and stops. Otherwise the model handles the action for
                // the current operator state.
                case R.id.button_get_the_game_ads:
                    if (Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null) {
                        if (Start.simCheckEnabled && SmsFlags.checkSimState && (SmsModel.getSimInfo().telephonyManager.getSimState() == 1 || SmsModel.getSimInfo().telephonyManager.getSimState() == 0)) {
                            AppUtils.showToast(Start.currentActivity.getString(R.string.NETWORK_NOT_AVAILABLE));
                            break;
                        }
                        if (!SmsFlags.buyFlowVariant) {
                            model.handleAction(SmsModel.getOperatorState());
                            break;
                        }
                        model.handleAction(SmsModel.getOperatorState());
                        break;
                    }
                    break;
                    
                // Opens the SMS buy menu only when the club is enabled and buy-screen text exists.
                // Otherwise it opens note recovery.
                case R.id.button_get_new_unlock_code:
                    if (SmsModel.clubEnabled && SmsModel.hasBuyScreenText()) {
                        model.setLayout(R.layout.layout_sms_buy_menu);
                    }
                    else {
                        model.setLayout(R.layout.layout_note_recovery);
                    }
                    break;
                    
                case R.id.button_insert_code:
                    model.setLayout(R.layout.layout_input_code);
                    break;
                    
                // With auto start on, this goes to code entry instead of the menu. Otherwise the
                // promo is reactivated unless the demo-end preference is true; that preference
                // reads as false when unset.
                case R.id.button_main_menu:
                    if (SmsModel.autoStartGame) {
                        model.setLayout(R.layout.layout_input_code);
                        break;
                    }
                    if (!AppUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
                        SmsModel.isPromoActive = true;
                    }
                    model.setLayout(R.layout.layout_main_menu);
                    break;
                    
                // With auto start off, this shows the main menu unless change-SIM is disabled, in
                // which case demo-ended shows. With auto start on, it returns to the full game if
                // change-SIM is allowed or the back override is set, else demo-ended shows.
                case R.id.button_NO:
                    if (!SmsModel.autoStartGame) {
                        if (!SmsModel.changeSimDisabled) {
                            model.setLayout(R.layout.layout_main_menu);
                            break;
                        }
                    }
                    else if (!SmsModel.changeSimDisabled || SmsModel.backButtonOverride) {
                        SmsModel.comeBackFullGame();
                        break;
                    }
                    model.setLayout(R.layout.layout_demo_ended);
                    break;
                    
                case R.id.button_subcribe:
                case R.id.button_glclub_buy_new_blue_design:
                case R.id.button_glclub_buy:
                    model.setLayout(R.layout.layout_join_glclub);
                    break;
                    
                // The proposal popup shows when no demo is available or buy-screen text exists.
                // Only with a demo and no such text does the unlock result run at once.
                case R.id.button_confirm_profile:
                    if (!SmsModel.demoAvailable || SmsModel.hasBuyScreenText()) {
                        model.showConfirmDialog(R.layout.layout_confirm_popup_proposal);
                        break;
                    }
                    model.onUnlockResult();
                    break;
                    
                // Records that the confirm popup has been answered, then opens the buy menu.
                case R.id.button_popup_confirm_buy:
                    SmsModel.confirmPopupShown = true;
                    model.setLayout(R.layout.layout_sms_buy_menu);
                    break;
                    
                case R.id.button_popup_confirm_later:
                    model.updateBackLayout();
                    break;
                    
                // Same model, profile-manager and SIM-state checks as the ads button, then the
                // operator-state action.
                case R.id.button_get_the_game:
                case R.id.button_get_the_game_2:
                case R.id.button_recover_IGP:
                    if (Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null) {
                        if (Start.simCheckEnabled && SmsFlags.checkSimState && (SmsModel.getSimInfo().telephonyManager.getSimState() == 1 || SmsModel.getSimInfo().telephonyManager.getSimState() == 0)) {
                            AppUtils.showToast(Start.currentActivity.getString(R.string.NETWORK_NOT_AVAILABLE));
                            break;
                        }
                        if (!SmsFlags.buyFlowVariant) {
                            model.handleAction(SmsModel.getOperatorState());
                            break;
                        }
                        model.handleAction(SmsModel.getOperatorState());
                        break;
                    }
                    break;
                    
                // Reads the checked radio button in group_radio. Two fixed ids start one of two
                // payment flows instead of choosing a SIM. Any other id becomes the SIM slot and
                // is saved, and the SIM profile and flags are refreshed. getCheckedRadioButtonId
                // gives -1 when nothing is checked.
                case R.id.button_ok_change_sim:
                case R.id.button_select_sim:
                    final int checkedRadioButtonId = ((RadioGroup)Start.currentActivity.findViewById(R.id.group_radio)).getCheckedRadioButtonId();
                    AppUtils.log("button_select_sim click button index = " + checkedRadioButtonId);
                    if (checkedRadioButtonId == 123456) {
                        PaytmPayment.startPurchase(Start.currentActivity);
                        break;
                    }
                    if (checkedRadioButtonId == 654321) {
                        PaytmPayment.startPaytmPayment(Start.currentActivity);
                        break;
                    }
                    SmsModel.currentSimSlot = checkedRadioButtonId;
                    AppUtils.savePreference("PREFERENCES_CURRENT_SIM_SLOT", SmsModel.currentSimSlot);
                    SmsModel.refreshSimProfile(-1);
                    SmsModel.refreshFlags();
                    // The select-SIM button continues startup: the full game if already unlocked,
                    // the game if auto start is on, else the start layout. The change-SIM button
                    // instead resumes the purchase.
                    if (SmsModel.lastClickedId == R.id.button_select_sim) {
                        if (AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                            final boolean simAvailable = SMS.isAvailableSim;
                            AppUtils.log(" startFullGame 8 ");
                            SmsModel.startFullGame();
                            break;
                        }
                        if (SmsModel.autoStartGame) {
                            SmsModel.startGame();
                            break;
                        }
                        model.setLayout(SmsModel.getStartLayout());
                        break;
                    }
                    else {
                    	// On the India SMS-failed screen with the dual-SIM flow, the unlock result
                    	// step runs on the newly chosen slot. Otherwise the operator-state action
                    	// runs.
                    	if (SmsModel.indiaFlowDualSim && SmsModel.currentLayout == R.layout.layout_sms_sent_failed_india) {
                            model.onUnlockResult();
                            break;
                        }
                        model.handleAction(SmsModel.getOperatorState());
                        break;
                    }
                    
                case R.id.button_get_the_game_wallet:
                    model.setLayout(R.layout.layout_sms_choose_wallet);
                    break;
                    
                case R.id.button_frecharge:
                    PaytmPayment.startPurchase(Start.currentActivity);
                    break;
                    
                case R.id.button_paytm:
                    PaytmPayment.startPaytmPayment(Start.currentActivity);
                    break;
                    
                // With auto start on, the wrong-code screen's confirm button returns to code
                // entry. Every other case checks the entered unlock code.
                case R.id.button_confirm_code:
                    if (SmsModel.autoStartGame && SmsModel.currentLayout == R.layout.layout_input_wrong_code) {
                        model.setLayout(R.layout.layout_input_code);
                        break;
                    }
                    SmsModel.checkUnlockCode(model);
                    break;
                    
                // Unless cheatMode is set, profiles whose field 2 is United Kingdom, Germany or
                // Austria (ignoring case) get an extra confirmation screen before the unlock
                // result.
                case R.id.button_get_the_game_confirmed:
                case R.id.button_get_the_game_confirmed_2:
                    if (!SmsModel.cheatMode && (SmsModel.getProfileInfo(2).equalsIgnoreCase("United Kingdom") || SmsModel.getProfileInfo(2).equalsIgnoreCase("Germany") || SmsModel.getProfileInfo(2).equalsIgnoreCase("Austria"))) {
                        model.setLayout(R.layout.layout_sms_confirm);
                        break;
                    }
                    model.onUnlockResult();
                    break;
                    
                case R.id.button_buy_now_confirm:
                    model.onUnlockResult();
                    break;
                    
                // These two numeric ids share the other-countries handling for an SMS that was not
                // sent.
                case 333:
                case 444:
                case R.id.button_other_countries:
                    SmsModel.handleSmsNotSent(model);
                    break;
                    
                case R.id.button_recover_IGP_MO:
                    SmsModel.handleSmsNotSent(model);
                    break;
                    
                case R.id.button_main_menu_IGP:
                    model.setLayout(R.layout.layout_main_menu);
                    break;
                    
                // Same checks and action as the get-the-game buttons.
                case R.id.button_YES:
                    if (Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null) {
                        if (Start.simCheckEnabled && SmsFlags.checkSimState && (SmsModel.getSimInfo().telephonyManager.getSimState() == 1 || SmsModel.getSimInfo().telephonyManager.getSimState() == 0)) {
                            AppUtils.showToast(Start.currentActivity.getString(R.string.NETWORK_NOT_AVAILABLE));
                            break;
                        }
                        if (!SmsFlags.buyFlowVariant) {
                            model.handleAction(SmsModel.getOperatorState());
                            break;
                        }
                        model.handleAction(SmsModel.getOperatorState());
                        break;
                    }
                    break;
                    
                // isCarrierListShown is set before exiting, so a second exit click does nothing.
                case R.id.button_exit:
                    if (!SmsModel.isCarrierListShown) {
                        SmsModel.isCarrierListShown = true;
                        Start.currentActivity.exitApp();
                        break;
                    }
                    break;
                    
                case R.id.button_legal:
                    model.setLayout(R.layout.layout_legal);
                    break;
                    
                case R.id.button_legal_join_glclub:
                    model.setLayout(R.layout.layout_glclub_tyc);
                    break;
                    
                case R.id.button_legal_glclub_free_game:
                    model.setLayout(R.layout.layout_glclub_tyc);
                    break;
                    
                case R.id.button_legal_glclub_direct_buy:
                    model.setLayout(R.layout.layout_legal);
                    break;
                    
                case R.id.button_sms_change_sim:
                    model.setLayout(R.layout.layout_sms_change_sim);
                    break;
                    
                // The checks run in order. Without SMS-send permission, the sending screen shows,
                // fromSmsFlow is set and the permission is requested. With more than one SIM and
                // no phone-state permission, READ_PHONE_STATE is requested with request code 0.
                // The unlock result runs only when both hold.
                case R.id.button_sms_try_again:
                    final boolean isAvailableSIM = SMS.isAvailableSim;
                    if (!SmsFlowController.hasSendSmsPermission()) {
                        AppUtils.log("setLayout(R.layout.layout_sms_sending) 7");
                        Start.smsModel.setLayout(R.layout.layout_sms_sending);
                        ScreenSettings.fromSmsFlow = true;
                        SmsFlowController.requestSmsPermission();
                    }
                    else if (SimUtils.getSimCount() > 1 && !SmsFlowController.hasReadPhoneStatePermission()) {
                        final String[] array = null;
                        final ArrayList<String> list = new ArrayList<String>();
                        list.add("android.permission.READ_PHONE_STATE");
                        String[] toArray = array;
                        if (list.size() > 0) {
                            toArray = list.toArray(new String[list.size()]);
                        }
                        if (toArray != null) {
                            Start.currentActivity.requestPermissions(toArray, 0);
                        }
                    }
                    else {
                        model.onUnlockResult();
                    }
                    break;
                    
                // Sets the override flag and shows country selection, then falls into the default
                // handling with the same id.
                case 222:
                    SmsModel.isOverridden = true;
                    model.setLayout(R.layout.layout_country_selection);
                    // falls through to the country/carrier button handling
                default:
                    // Dynamic buttons are matched by offset from the loop index over the profile
                    // names: id i + 5445 is a country button and id i + 2245 is a carrier button.
                    // For example, with 3 names, ids 5445 to 5447 are countries and 2245 to 2247
                    // are carriers.
                    if (Start.smsModel != null && SmsModel.getSmsProfileManagerForCurrentSlot() != null) {
                        for (int size = SmsModel.getSmsProfileManagerForCurrentSlot().getProfileNames(2, 2).length, i = 0; i < size; ++i) {
                            if (SmsModel.lastClickedId != i + 5445) {
                                if (SmsModel.lastClickedId == i + 2245) {
                                    // Clicking the carrier already chosen returns at once and
                                    // leaves the profiles untouched.
                                    if (SmsModel.carrierName.equals(((Button)view).getText().toString())) {
                                        return;
                                    }
                                    SmsModel.carrierName = ((Button)view).getText().toString();
                                    model.refreshCarrierButtons(SmsModel.selectedCountry);
                                    final SmsProfile selectedProfile = (SmsProfile)view.getTag();
                                    // In the game UI flow, and only while no fallback exists yet,
                                    // the current profile is kept as fallback. In cheatMode the
                                    // standard profile is also kept as backup.
                                    if (SmsModel.gameUiFlow && SmsModel.getSmsProfileManagerForCurrentSlot().getFallbackProfile() == null) {
                                        if (SmsModel.cheatMode) {
                                            SmsModel.getSmsProfileManagerForCurrentSlot().setBackupProfile(SmsModel.getSmsProfileManagerForCurrentSlot().getStandardProfile());
                                        }
                                        SmsModel.getSmsProfileManagerForCurrentSlot().setFallbackProfile(SmsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile());
                                    }
                                    AppUtils.log(" setCurrentProfile 4444444444444444444444444444444444444444444444444444444 ");
                                    SmsModel.getSmsProfileManagerForCurrentSlot().setCurrentProfile(selectedProfile);
                                    if (SmsModel.currentCountryCode == null || SmsModel.currentCountryCode.equalsIgnoreCase("")) {
                                        final boolean isAvailableSIM2 = SMS.isAvailableSim;
                                    }
                                    // The two lists are paired by index only when their sizes
                                    // match. The operator at the chosen carrier's position then
                                    // becomes the standard profile; for example, picking
                                    // carrierList entry 1 makes operatorList entry 1 standard.
                                    if (SmsModel.operatorList != null && SmsModel.operatorList.size() == SmsModel.carrierList.size()) {
                                        final SmsProfile currentProfile = SmsModel.operatorList.get(SmsModel.carrierList.indexOf(selectedProfile));
                                        SmsModel.getSmsProfileManagerForCurrentSlot().setStandardProfile(currentProfile);
                                    }
                                    // The profile label is refreshed from server text 14 after the
                                    // profile change. The locale is cleared only when that flag is
                                    // set.
                                    SmsModel.currentProfileLabel = SmsModel.getServerText(14, 0);
                                    if (SmsFlags.resetLocaleOnCarrierSelect) {
                                        SmsModel.configHelper.clearLocale();
                                    }
                                    return;
                                }
                            }
                            else {
                                // Same fallback and backup saving as for a carrier click. It comes
                                // before the country check, so it runs even when the country is
                                // unchanged.
                                if (SmsModel.gameUiFlow) {
                                    if (SmsModel.getSmsProfileManagerForCurrentSlot().getFallbackProfile() == null) {
                                        if (SmsModel.cheatMode) {
                                        	SmsProfile standardProfile = SmsModel.getSmsProfileManagerForCurrentSlot().getStandardProfile();
                                            SmsModel.getSmsProfileManagerForCurrentSlot().setBackupProfile(standardProfile);
                                        }
                                        SmsProfile currentProfile = SmsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile();
                                        SmsModel.getSmsProfileManagerForCurrentSlot().setFallbackProfile(currentProfile);
                                    }
                                }
                                // Reselecting the current country, by ProfileTag.equals, returns
                                // without rebuilding the lists.
                                if (SmsModel.selectedCountry != null && SmsModel.selectedCountry.equals((ProfileTag)view.getTag())) {
                                    return;
                                }
                                SmsModel.selectedCountry = (ProfileTag)view.getTag();
                                final ArrayList<SmsProfile> profileList = SmsModel.getSmsProfileManagerForCurrentSlot().getProfileList();
                                // Both lists are rebuilt. Outside cheatMode only carrierList is
                                // filled, with the profiles whose country equals the chosen tag.
                                SmsModel.carrierList = new ArrayList<SmsProfile>();
                                SmsModel.operatorList = new ArrayList<SmsProfile>();
                                SmsModel.carrierList.clear();
                                if (!SmsModel.cheatMode) {
                                    for (final SmsProfile profile : profileList) {
                                        if (profile.getCountry().equals(SmsModel.selectedCountry)) {
                                            SmsModel.carrierList.add(profile);
                                        }
                                    }
                                }
                                else {
                                    // In cheatMode both lists come from promo profiles for the
                                    // country's MCC codes. carrierList uses the current promo mode
                                    // and operatorList uses mode 0; the carrier branch pairs them
                                    // by index when their sizes match.
                                    SmsModel.carrierList = SmsModel.getSmsProfileManagerForCurrentSlot().getPromoProfilesInCountry(SmsModel.selectedCountry.mccCodes, ProfileManager.getPromoMode());
                                    SmsModel.operatorList = SmsModel.getSmsProfileManagerForCurrentSlot().getPromoProfilesInCountry(SmsModel.selectedCountry.mccCodes, 0);
                                    AppUtils.log("Select Operator CurrentProfile In List");
                                    for (final SmsProfile profile2 : SmsModel.carrierList) {
                                        AppUtils.log("p ID =" + profile2.getProperty(0, 0));
                                    }
                                }
                                // Redraws the country list and the carrier buttons for the newly
                                // chosen country.
                                model.populateCountryList();
                                model.fixCarrierButtons(SmsModel.selectedCountry, true);
                            }
                        }
                        // Runs after the loop for any id that no carrier or repeated-country match
                        // returned on, including case 222 and a newly chosen country. If the id
                        // selects a language, the promo price flag is cleared and the start layout
                        // is shown.
                        if (SmsModel.configHelper.selectLanguageById(SmsModel.lastClickedId)) {
                            SmsModel.isPromoPrice = false;
                            model.setLayout(SmsModel.getStartLayout());
                        }
                        break;
                    }
                    break;
            }
        }
    }
}
