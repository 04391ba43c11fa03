package com.solsatra.android.GAND.GloftN3PR;
import android.app.Dialog;
import android.graphics.drawable.InsetDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import javax.microedition.midlet.MIDlet;

import com.solsatra.android.wrapper.AndroidWrapper;

// Switches the screen layouts, runs the actions behind the buttons and picks the first screen of the SMS flow.
public final class GameStartFlow {
    public static long demoDurationMs;
    public static CountDownTimer retryTimer;
    /**
     * Enables the buy menu for action 4.
     */
    static boolean buyMenuEnabled = false;
    /**
     * -1 means no layout has been set yet.
     */
    public static int currentLayout = -1;
    private static int previousLayout = -1;
    public static boolean gameUiFlow = false;
    public static String languageCode;
    public static boolean billingEnabled;
    public static InsetDrawable backgroundDrawable;
    private static boolean isLegalShown;
    public static long promoPeriod;
    /**
     * Set while the confirm popup is up and cleared by the next setLayout call.
     */
    public static boolean confirmPopupShown;
    public static boolean autoStartGame;
    public static boolean demoActive;
    public static boolean cheatMode;
    public static boolean promoState;
    public static boolean isRetrying;
    public static boolean isTosRequired;
    public static boolean ageGateRequired;
    public static boolean directUnlockEnabled;
    private static boolean blueUiTnb;
    public static boolean ageCheckEnabled;
    public static boolean acceptanceLinkEnabled;
    public static boolean ageRetryAllowed;
    public static boolean backButtonOverride;
    public static boolean customLayoutEnabled;
    private static boolean disableLogoHeader;
    public static int ageAttempts;
    public static boolean inputLocked;
    public static boolean allowUnavailableSims;
    public static boolean profileInited;
    public static boolean changeSimDisabled;
    public static Timer refreshTimer;
    public static Dialog confirmDialog;
    private ArrayList buttonList;
    private View.OnClickListener buttonClickListener;

    /**
     * @param layout
     */
    public final void setLayout(int layout) {
        AppUtil.log("setLayout : "+layout);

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
            if(GameConfig.pendingLayoutId != -1 && layout == R.layout.layout_main_menu)
            {
                comeBackFullGame();
                return;
            }
        }

        // With the legal text shown, entering the buy menu from any screen except the buy menu or
        // the legal screen opens the confirm popup instead. The one exception is a call made just
        // after that popup.
        if(isLegalShown && layout == R.layout.layout_sms_buy_menu && currentLayout != R.layout.layout_sms_buy_menu &&  !confirmPopupShown && currentLayout!= R.layout.layout_legal )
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

                if(layout == R.layout.layout_sms_sent_failed && allowUnavailableSims && SmsFlowController.hasReadPhoneStatePermission() && !autoStartGame)
                    layout = R.layout.layout_sms_sent_failed_india;


                currentLayout = layout;

                // The wait-to-copy screen is not persisted, so it is never the saved current
                // layout.
                if(layout != R.layout.layout_wait_to_copy && currentLayout != R.layout.layout_sms_sending)
                    AppUtil.savePreference("PREFERENCES_CURRENT_LAYOUT", currentLayout);

                // If the game is already unlocked and no demo is running, the SIM chooser is
                // skipped and the full game starts. This needs a serviceable SIM or no SIM at all.
                if((layout == R.layout.layout_sms_start_choose_sim&& AppUtil.isPreferenceTrue("PREFERENCES_GAME_UNLOCKED") && !demoActive) && (isSimServiceable() || !SimUtils.hasAnySim()) )
                    startFullGame();
                else {
                    // The choose-SIM layout is never posted to the UI thread here; only its setup
                    // call in the switch below runs.
                    if(currentLayout != R.layout.layout_sms_start_choose_sim)
                        Start.currentActivity.runOnUiThread(new ScreenLayoutThread(this));

                    // Buttons collected by the switch below all get the shared click listener at
                    // the end.
                    buttonList = new ArrayList();
                    AppUtil.log("SET LAYOUT  ===================== "+currentLayout);

                    // Without an SMS model or a profile manager for the current slot, the layout
                    // is still posted, but no per-screen setup or button wiring happens.
                    if (Start.smsModel != null && Start.smsModel.getSmsProfileManagerForCurrentSlot() != null) {
                        switch (currentLayout) {
                            case R.layout.layout_loading:
                                // The loading background is set unless this is auto-start mode
                                // with the game still locked.
                                if(!autoStartGame || AppUtil.isPreferenceTrue("PREFERENCES_GAME_UNLOCKED"))
                                    Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);

                                AppUtil.log(" layout_loading - is_inited_profile: "+profileInited);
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
                                String msg = (String) formatPrice(AppUtil.getContext().getResources().getString(R.string.MAINTEXT_SPECIAL_SMS_CONFIRM),price);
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
                                        AppUtil.log("s_SMSProfileManager.getStandardProfile() == null");
                                    }
                                    String profile_id =Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
                                    if (profile_id != null && !profile_id.equalsIgnoreCase("null") && !profile_id.equalsIgnoreCase("")) {
                                        String lan2 = languageCode;
                                        String strContent = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profile_id, "unlock_buy_screen", lan2);
                                        warning.setText(Html.fromHtml(strContent));
                                        AppUtil.log(" unlock_buy_screen = " + strContent);
                                        String popup_proceed = Start.smsModel.getSmsProfileManagerForCurrentSlot().getProfileText(profile_id, "ok", lan2);
                                        AppUtil.log(" ok = " + popup_proceed);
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
                                hideButtonById(R.id.button_frecharge);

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
                                        hideButtonById(-1);
                                    else
                                        hideButtonById(R.id.button_exit);
                                }
                                // Change SIM is offered only if multi-SIM selection or a wallet is
                                // available.
                                if (!canUseMultiSimSelection() && !isWalletAvailable()) {
                                    hideButtonById(R.id.button_sms_change_sim);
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
                                unlocktext.setText(Html.fromHtml(formatUnlockText(currentString, true)), TextView.BufferType.SPANNABLE);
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
                                    glclubfulllegaltext = AppUtil.readTextSections(Start.smsModel.getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(0, 0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
                                } catch (Exception e2) {
                                }
                                // An empty string or the literal "null" counts as no text, so the
                                // full-terms button is hidden.
                                if (glclubfulllegaltext == null || glclubfulllegaltext.equals("") || glclubfulllegaltext.equals("null")) {
                                    hideButtonById(R.id.button_full_tyc);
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
                                hideButtonById(R.id.button_legal_join_glclub);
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
                                long buyTime = AppUtil.getLongPreference("PREFERENCES_BUY_TIME", 0L);
                                String text_RECOVERY;
                                // The recovery window is 600000 ms (10 minutes) since the stored
                                // buy time. For example, a purchase 4 minutes ago gives 240000, so
                                // the button is hidden. A buy time of 0, or a clock set back so
                                // the difference is 0 or less, counts as outside the window.
                                if(buyTime > 0 && (System.currentTimeMillis() - buyTime) <= 600000L && (System.currentTimeMillis() - buyTime) > 0){
                                    hideButtonById(R.id.button_note_recovery);
                                    text_RECOVERY = AppUtil.getContext().getResources().getString(R.string.MAINTEXT_RECOVERY);
                                }else {
                                    buttonList.add((Button) Start.currentActivity.findViewById(R.id.button_note_recovery));
                                    text_RECOVERY = AppUtil.getContext().getResources().getString(R.string.MAINTEXT_RECOVERY_OVER_TEN_MINUTE);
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
                                        if (customLayoutEnabled && GameConfig.pendingLayoutId != -1) {
                                            if(backButtonOverride && AnalyticsEvents.sdkVersionId == 159741) {
                                                btn.setText(R.string.COMMAND_BACK);
                                            }
                                            else if(inputLocked) {
                                                if (AppUtil.getRemainingTime(demoDurationMs) <= 0 && AppUtil.isPreferenceTrue("PREFERENCES_GAME_UNLOCKED"))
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
                            AppUtil.log(e);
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
        AppUtil.log("********* SMSModel: getTheGame: action: " + action);
        switch (action) {
            case 0:
                // The override flag records a purchase locally and unlocks without sending. The
                // saved buy time also drives the 10-minute recovery window.
                if (SmsFlags.overrideFlag) {
                    AppUtil.savePreference("PREFERENCES_BUY_TIME", System.currentTimeMillis());
                    AppUtil.savePreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
                    AppUtil.savePreference("PREFERENCES_BILL_TYPE", getProfileInfo(7));
                    AppUtil.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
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
                if(buyMenuEnabled && hasBuyScreenText())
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
            if (AppUtil.getBooleanPreference("PREFERENCES_SMS_WAS_SENT", false)) {
                textContent = getServerText(14, 3);
            }
            if (ProfileManager.isBlankOrNull(textContent)) {
                textContent = getServerText(14, 2);
            }
            // In cheat mode, a blank text or no wrapper id switches to the profile text. The
            // language override takes precedence over the saved language.
            if((ProfileManager.isBlankOrNull(textContent) || !AndroidWrapper.hasId()) && cheatMode){
                AppUtil.log("profile not have unlock_buy_screen text");
                String profile_id = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
                String lan = AppUtil.getStringPreference("PREFERENCES_SELECTED_LANGUAGE");
                if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
                    lan = languageCode;
                }
                textContent = getSmsProfileManagerForCurrentSlot().getProfileText(profile_id, "unlock_buy_screen", lan);
            }
            // When retrying with terms required, the legal fallback applies, except in cheat mode.
            if (isRetrying && isTosRequired && !cheatMode)
                textContent = getLegalTextFallback(textContent);
            String toReplacePrice = getProfileInfo(4);
            if (!(toReplacePrice == null || toReplacePrice.equalsIgnoreCase(""))) {
                textContent = textContent.replace("<formatted_price>", toReplacePrice);
            }
            textContent = formatPopupText(textContent);
            // If all server texts are blank, the built-in string is used. While the price is
            // shown, it gets a tax label when property 5 is "1" and is then price-formatted.
            if (ProfileManager.isBlankOrNull(textContent)) {
                textContent = AppUtil.getContext().getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
                if (!SMS.isPriceHidden()) {
                    if (getProfileInfo(5).equalsIgnoreCase("1")) {
                        textContent = textContent + " " + getTaxLabel();
                    }
                    getProfileInfo(10);
                    textContent = (String) formatPrice(textContent, getProfileInfo(4));
                }
            }
            // The product name comes from the MIDlet-Name attribute.
            textContent = textContent.replace("<product_name>", MIDlet.d(Start.currentActivity, "MIDlet-Name"));
        }
        return textContent;
    }

    /**
     * Chooses the first screen at launch. The age gate comes first, then a pending custom layout,
     * then the unlocked and locked paths.
     */
    public final void startCorrectScreen() {
        AppUtil.log("startCorrectScreen");
        AppUtil.log(" startCorrectScreen SMS.DIGP =  "+SMS.DIGP);
        AppUtil.log(" startCorrectScreen SMS.isInitingIGP =  "+SMS.isInitingIGP);
        loadLaunchExtras();
        // Both layouts start from the operator screen, so the first back target is known.
        currentLayout = R.layout.layout_operator;
        previousLayout = R.layout.layout_operator;
        boolean simReady = SmsFlowController.simReady;
        boolean profileReady = SmsFlowController.profileReady;
        int shareAge = SmsFlowController.getShareAge();

        // The age gate opens only when the age event has not been sent. Retries must also be
        // disallowed or already exceed 2 attempts. Otherwise the flow continues below.
        if (ageCheckEnabled && (ageGateRequired || AppUtil.isPreferenceTrue("PREFERENCES_GAME_UNLOCKED")) && shareAge <= 0) {
            if (!AppUtil.isPreferenceTrue("PREFERENCES_USER_SENT_EVENT_AGE")) {
                if (!ageRetryAllowed || ageAttempts > 2) {
                    Start.currentActivity.getWindow().setBackgroundDrawable(backgroundDrawable);
                    setLayout(R.layout.layout_age_gate);
                    return;
                }
            }
        } else if (ageCheckEnabled && ageGateRequired && shareAge > 0) {
            if (!AppUtil.isPreferenceTrue("PREFERENCES_USER_SENT_EVENT_AGE") && shareAge >= 0) {
                AppUtil.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
                AnalyticsEvents.trackEvent(shareAge, AndroidWrapper.getEventDetailsFromSdk());
            }
        }

        // A pending custom layout overrides every other start screen.
        if (customLayoutEnabled && GameConfig.pendingLayoutId != -1) {
            setLayout(GameConfig.pendingLayoutId);
        } else {
            if (!AppUtil.isPreferenceTrue("PREFERENCES_GAME_UNLOCKED")) {
                if (cheatMode) {
                    String cheatPromoTime = AppUtil.getCheatValue("PromoTime");
                    AppUtil.log(" Cheat Promo Time =  " + cheatPromoTime);
                    if (cheatPromoTime != null && !cheatPromoTime.equalsIgnoreCase("")) {
                        // A non-numeric value throws NumberFormatException. For "5", promoPeriod
                        // becomes 5 and 300 is stored.
                        promoPeriod = Integer.parseInt(cheatPromoTime);
                        AppUtil.savePreference("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", promoPeriod * 60L);
                        AppUtil.savePreference("PREFERENCES_CHEAT_PROMO_TIME", Boolean.TRUE);
                    }
                    // The demo alarm is scheduled only in cheat mode and only while the promo
                    // state is off.
                    if (!promoState) {
                        SmsFlowController.scheduleDemoAlarm();
                    }
                }

                // In auto-start mode a locked game returns here, before the unlocked branch.
                if (autoStartGame) {
                    if(SmsFlags.publicFlag) {
                        setLayout(R.layout.layout_loading);
                        return;
                    }
                    setLayout(R.layout.layout_sms_start_choose_sim);
                    return;
                }
            }

            if (AppUtil.isPreferenceTrue("PREFERENCES_GAME_UNLOCKED")) {
                // The acceptance screen repeats until the age event has been sent.
                if (acceptanceLinkEnabled && !AppUtil.isPreferenceTrue("PREFERENCES_USER_SENT_EVENT_AGE")) {
                    setLayout(R.layout.layout_acceptance_link);
                } else if (SmsFlags.publicFlag) {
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
                    AppUtil.log(" ccccccccccccccccccccccccccccccccc ");
                    startFullGame();
                }

                // Billing is copied only on the locked path, after the full game may have started.
                billingEnabled = SmsFlags.billingEnabled;
            }
        }
    }
}
