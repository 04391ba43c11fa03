package com.solsatra.android.GAND.GloftN3PR;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.ScreenSettings;

import javax.microedition.midlet.MIDlet;

/**
 * Holds the static state of the demo and SMS unlock screens and decides which layout to show on
 * create, resume, back and unlock. Most fields are static, so they keep their values across
 * activity recreations within one process.
 */
public final class SmsModel
{
	public static String appPackageName;
	public static String appActivityName;
	public static String promoCode;
	public static String packageName;
	private static String cachedSmsText;
	static int operatorLogoId;
	static int solsatraLogoId;
	public static long demoDurationMs;
	public static int defaultDemoAttempts;
	static CountryInfo selectedCountry;
	private static ProfileManager dataStore;
	static boolean buyMenuEnabled = false;
	static boolean adsEnabled = false;
	public static SmsLocaleManager configHelper = null;
	/**
	 * Layout currently shown; -1 until the first setLayout.
	 */
	public static int currentLayout = -1;
	/**
	 * Layout that back returns to by default; -1 means there is none.
	 */
	private static int currentLayout2 = -1;
	static String carrierName = "";
	static boolean isOverridden = false;
	public static boolean gameUiFlow = false;
	private static boolean carrierSelectionPending = false;
	private static boolean backFlag = false;
	public static String enteredCode = "";
	public static boolean exitRequested;
	public static String countryCode;
	public static String currentCountryCode;
	public static boolean isEnabled;
	public static String languageCode;
	public static String fullVersionUrl;
	public static String listGameShareAge;
	public static boolean demoActive;
	private static boolean firstRun;
	public static boolean isAnimating;
	public static int hdidfvUpdate;
	public static boolean billingEnabled;
	public static InsetDrawable backgroundDrawable;
	private static boolean isLegalShown;
	public static boolean autoStartGame;
	private static boolean isCarrierSelected;
	private static boolean demoUnlockLatamFlow;
	public static boolean cheatMode;
	public static boolean promoState;
	public static boolean isRetrying;
	public static boolean isCarrierListShown;
	public static boolean ageGateRequired;
	private static boolean isPendingPurchase;
	private static boolean encryptedContent;
	public static boolean disableDemoTime;
	public static boolean demoAvailable;
	public static boolean ageGateRequired2;
	private static boolean blueUiTnb;
	public static boolean acceptanceLinkEnabled;
	public static boolean ageRetryAllowed;
	private static boolean isRegionLocked;
	private static boolean isTrialOver;
	public static boolean isStartedFromMenu;
	public static boolean backButtonOverride;
	private static boolean disableLogoHeader;
	public static boolean isTimedOut;
	public static int ageAttempts;
	public static boolean inputLocked;
	private static int multiGameDimension;
	public static int cameraSpacingLeft;
	public static int cameraSpacingTop;
	public static boolean profileInited;
	public static boolean isWapChecked;
	static boolean isSmsPending;
	public static boolean changeSimDisabled;
	boolean confirmEntered = true;

	/**
	 * Maps the back key to a layout change for each screen. It always returns false, so the caller
	 * never blocks the system back action because of this method.
	 */
	boolean onKeyBack2(){
		AppUtils.v ( "********** StartSMSDemo: onKeyBack() ********** currentLayoutID = " + currentLayout );

		switch ( currentLayout )
		{
		case R.layout.layout_acceptance_link:
		case R.layout.layout_age_gate:
		case R.layout.layout_confirm_resetage:
		case R.layout.layout_sms_sending:
			AppUtils.showMessage( Start.instance.getString( R.string.CANNOT_BACK ) );
			break;

		case R.layout.layout_carrier_selection:
			// Operator state 3 skips country selection and goes straight to the home layout.
			if ( getOperatorState() == 3 ) {
				setLayout( getHomeLayout() );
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
			if ( isLegalShown )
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
			backFlag = false;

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

					Start.smsModel.getSmsProfileManagerForCurrentSlot().setCurrentProfile2( Start.smsModel.getSmsProfileManagerForCurrentSlot().getFallbackProfile() );

				}

				gameUiFlow = false;
				setLayout( R.layout.layout_note_recovery );
				break;
			}

			if (autoStartGame) {
				Start.instance.exitApp();
			} else {
				setLayout( getHomeLayout() );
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
				Start.instance.exitApp();
				break;
			}
			// falls through
		case R.layout.layout_gameloftlogo:
		case R.layout.layout_language_selection:
		{
			// Launching the home screen puts the app in the background without finishing it.
			Intent i = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME);
			Start.instance.startActivity(i);
			break;
		}

		case R.layout.layout_glclub_more_tyc:
			setLayout( R.layout.layout_glclub_tyc );
			break;

		case R.layout.layout_glclub_tyc:
			setLayout( R.layout.layout_sms_buy_menu );
			break;

		case R.layout.layout_help:
			AppUtils.v(" DemoUnlock.isGetUnlockGame  " + SmsFlowController.demoActive);
			if (autoStartGame) {
				if (demoAvailable) {
					boolean demoUnlocked = SmsFlowController.demoActive;
				}
				// In auto start mode, help opened from code entry returns to code entry.
				if (currentLayout2 == R.layout.layout_input_code) {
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
			setLayout(getHomeLayout());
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
				Start.instance.exitApp();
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
				comeBackFullGame2();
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
				comeBackFullGame2();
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
				Start.instance.exitApp();
			} else {
				exitRequested = true;
				showPromoDialog();
			}
			break;
		}

		case R.layout.layout_sms_start_choose_sim:
			AppUtils.showMessage( Start.instance.getString( R.string.CANNOT_BACK ) );
			break;

		case R.layout.layout_unlocked:
		case R.layout.layout_unlocked_silent:
			if (acceptanceLinkEnabled) {
				setLayout(R.layout.layout_acceptance_link);
			} else {
				AppUtils.v(" startFullGame 4 ");
				startFullGame2();
			}
			// unregisterReceiver throws if the receiver is not registered. The flag is cleared
			// only when unregistering succeeds; a failure is just logged.
			try {
				Start.instance.unregisterReceiver(Start.smsReceiver);
				Start.receiverRegistered = false;
			} catch (Exception e) {
				AppUtils.v("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
			}

			break;

		case R.layout.layout_will_play_demo:
			setLayout(getHomeLayout());
			break;

		case R.layout.layout_wrong_age:
			setLayout(R.layout.layout_age_gate);
			break;

		default:
			// if in operator layout, so not set layout here
			if ( currentLayout2 != -1 && currentLayout != R.layout.layout_gameloftlogo &&
			        currentLayout != R.layout.layout_operator && currentLayout != R.layout.layout_loading )
			{
				setLayout( currentLayout2 );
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
				Start.instance.startServerBilling();
			}
			else
			{
				Start.instance.startSmsSending();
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
		AppUtils.v ( "********** SMSModel: onCreate() **********" );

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
		ageRetryAllowed = res.getBoolean( R.bool.use_show_gate_third_launch );
		isTrialOver = res.getBoolean(R.bool.use_remove_double_confirm_in_config);
		checkAgeRestriction();
		isRetrying = res.getBoolean(R.integer.use_tnb_localized_tnc);
		isLegalShown = res.getBoolean(R.integer.use_popup_confirm_when_buy_game);
		res.getBoolean(R.integer.use_igp_code_from_file);
		isCarrierSelected = res.getBoolean(R.bool.use_latam_requirement_when_no_sim_card);
		demoUnlockLatamFlow = res.getBoolean(R.bool.use_demounlock_follow_latam_flow);

		ScreenSettings.hdidfvUpdate = hdidfvUpdate = res.getInteger( R.integer.hdidfv_update );

		isPendingPurchase = res.getBoolean(R.bool.use_show_popup_disclaimer_agreement);
		encryptedContent = res.getBoolean(R.bool.use_encrypted_content);
		disableDemoTime = res.getBoolean(R.bool.use_disable_demo_time_and_trials);
		isStartedFromMenu = false;
		backButtonOverride = res.getBoolean(R.integer.use_custom_end_demo_in_gamesource);
		disableLogoHeader = res.getBoolean(R.bool.use_disable_solsatra_logo_header);
		isTimedOut = res.getBoolean(R.bool.use_silent_download_dynamic_profiles);
		inputLocked = res.getBoolean(R.bool.use_multi_game);
		if(isTimedOut){
			SmsFlags.publicFlag = false;
		}
		res.getString(R.string.list_country_ask_age);

		cameraSpacingLeft = res.getInteger(R.integer.camera_spacing_left);
		cameraSpacingTop = res.getInteger(R.integer.camera_spacing_top);


		if(cameraSpacingLeft != 0){
			Start.instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}



        if (res.getBoolean(R.integer.use_disable_demounlock_silent_billing))
			SmsFlags.defaultFlagA = false;


		if (res.getBoolean(R.integer.remove_read_sms_permission))
			SmsFlags.defaultFlagB = false;


		final boolean unlimitedDemoAttempts = res.getBoolean(R.integer.is_unlimit_trial_time);
		isAnimating = res.getBoolean(R.integer.use_igp_PHD);

		if(res.getBoolean(R.integer.use_glclub)) {
			buyMenuEnabled = true;
		}
		if(res.getBoolean(R.integer.use_ads_in_demotime)) {
			adsEnabled = true;
		}

		// count the launches of the demo
		if(ageAttempts == 0) {
			ageAttempts = AppUtils.getIntPreference("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", 0);
			ageAttempts++;
			AppUtils.savePreference("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", ageAttempts);
			AppUtils.v("DemoUnlock_launch_couter " + ageAttempts);
		}

		SmsFlowController.initGameState();

		final boolean flagPiracy = Start.usePiracy && !PiracyGuard.isLicensed();
		// Unlicensed copies stop here, before any screen or profile is set up.
		if ( flagPiracy ) {
			return;
		}

		final boolean flagGame = Start.checkNeededGame && !AndroidWrapper.isHepGame();
		if ( flagGame ) {
			return;
		}

		appPackageName = res.getString( R.string.config_game_package );
		appActivityName = res.getString( R.string.config_game_activity );
		promoCode = res.getString( R.string.config_wrapper_activity );
		cachedSmsText = res.getString( R.string.config_main_class );
		MIDlet.aIQ = false;

		if ( MIDlet.d( Start.instance, "MIDLET-FULLVERSION-URL" ) != null )
			fullVersionUrl = MIDlet.d( Start.instance, "MIDLET-FULLVERSION-URL" );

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
			if(isPendingPurchase) {
				// A missing preference counts as confirmed. An exception keeps the default of
				// true.
				confirmEntered = AndroidWrapper.getSharedBoolean("KEY_ENTER_CONFIRMED", true, Start.instance.getPackageName());
			}
		} catch ( Exception e ) {
		}

		// initialize resources package name
		packageName = res.getResourcePackageName( R.drawable.wrapper_background );

		// initialize custom logos
		operatorLogoId	= res.getIdentifier( "operator_logo", "drawable", packageName );
		solsatraLogoId = res.getIdentifier( "solsatra_logo", "drawable", packageName );

		AppUtils.v("SMSModel: ***** m_strPackageName: " + packageName );
		AppUtils.v("SMSModel: ***** m_iOperator_Logo_Id: " + operatorLogoId  );
		AppUtils.v("SMSModel: ***** m_iSolsatra_Logo_Id: " + solsatraLogoId );

		TelephonyManager telMgr = (TelephonyManager)Start.instance.getApplicationContext().getSystemService("phone");
		// The ISO code from the SIM is trimmed. A non-null override from SmsFlags replaces it.
		countryCode = telMgr.getSimCountryIso().trim();

		if ( SmsFlags.overrideSmsContent != null )
			countryCode = SmsFlags.overrideSmsContent;

		currentCountryCode = telMgr.getSimOperator();

		if ( null != currentCountryCode ) {
			currentCountryCode.length();
		}

		AppUtils.getConfigValue("CountryCode");

		AppUtils.v("SMSModel: onCreate(): Infomation of Sim card ");
		AppUtils.v("Infomation of Sim card : SimCountryIso : "
				+ telMgr.getSimCountryIso() );
		AppUtils.v("Infomation of Sim card : NetworkCountryIso : "
				+ telMgr.getNetworkCountryIso() );
		AppUtils.v("Infomation of Sim card : SimOperator : "
				+ telMgr.getSimOperator() );
		AppUtils.v("Infomation of Sim card : SimOperatorName : "
				+ telMgr.getSimOperatorName() );

		AppUtils.v(" isFullGame : " + ageGateRequired );
		AppUtils.v(" isUse_Game_UI_TnB : " + autoStartGame );
		AppUtils.v(" useTnBPromo : " + cheatMode );
		AppUtils.v(" use_encrypted_content : " + encryptedContent );


		listGameShareAge = AppUtils.getConfigValue("SMSListGameShareAge");
		AppUtils.savePreference("PREFERENCES_LIST_GAME_SHARE_AGE", listGameShareAge);

		initSimCardValues();

		if ( !disableDemoTime ) {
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

			AppUtils.v( " Demo Time = " + demoDurationMs + " Trails= "
					+ defaultDemoAttempts);

			if ( !inputLocked ) {
				// Outside multi-game, a configured demo time outside 10000 to 500000 exits the
				// app. Example: 600000 exits, 300000 passes. The check runs before checkDemoTime.
				if (demoDurationMs > 500000 || demoDurationMs < 10000) {
					Start.instance.exitApp();
				}
			} else {
				// In multi-game the stored remaining time wins, and the config value is only the
				// default.
				demoDurationMs = AppUtils.getLongPreference("PREFERENCES_REMAIN_DEMO_TIME",
						demoDurationMs);
			}
			demoDurationMs = AppUtils.checkDemoTime(demoDurationMs);

			// -1 trials is allowed only when unlimited trials are configured.
			if (defaultDemoAttempts == -1 && !unlimitedDemoAttempts) {
				Start.instance.exitApp();
			}

			defaultDemoAttempts = AppUtils.checkDemoTrials(defaultDemoAttempts);
		}

		if ( isOperatorSupported() )
			SmsFlags.disabledFlagC = true;

		if ( cheatMode )
		{
			promoState = AppUtils.getBooleanPreference("PREFERENCES_PROMO_STATE", false);
			AppUtils.v( " isPromoState = " + promoState );
			AppUtils.savePreference( "PREFERENCES_MIDLET_NAME", MIDlet.d( Start.instance, "MIDlet-Name" ) );
		}
		else
		{
			// Without promo mode, profiles use the full property count.
			Profile.propertyCount = Profile.PROPERTY_MAX;
		}

		if ( configHelper == null ) {
			// initialize the localization manager for sms module
			configHelper = SmsLocaleManager.getInstance( Start.instance );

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
			if ( !AndroidWrapper.hasLanguageFile() && ageGateRequired2 ) {
				languageCode = "EN";
				SmsLocaleManager.setLanguage("EN");
			} else {
				if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
					SmsLocaleManager.setLanguage(languageCode);
				}
			}
		}

		if ( !SmsFlags.publicFlag )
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
					configHelper = SmsLocaleManager.getInstance( Start.instance );

				SmsLocaleManager.restoreWrapperLocalization();
			}
		}


		if ( inputLocked )
		{
			multiGameDimension = (int) res.getDimension(-1);
		}

		final String unique_number = AppUtils.getUniqueNumber();

		AppUtils.v("SMSModel: ***** unique_number: " + unique_number );

		final String codeSaved = AppUtils.getStringPreference( "PREFERENCES_UNIQUE_CODE" );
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
			Start.instance.exitApp();
		} else
		{
			if ( AppUtils.getPreferenceFlag( "PREFERENCES_GAME_UNLOCKED" ) )
				billingEnabled = false;

			if ( !SmsFlags.publicFlag )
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
							SMS.priceText = getPriceText2();
						}
						else
						{
							SMS.priceLabel = "";
							SMS.priceText = "";
						}

						RuntimeFlags.pendingValue = getPriceTextWithoutTaxes2();
					}
				}

				refreshScreenState();
			}

			// The window background is set directly before showing the demo-ended layout.
			if ( changeSimDisabled && !backButtonOverride )
			{
				AppUtils.savePreference( "PREFERENCES_DEMO_APPLICATION_END", Boolean.FALSE );

				Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);

				setLayout(R.layout.layout_demo_ended);
			}
			else if ( isPendingPurchase && confirmEntered ) {
				// The disclaimer dialog must run on the UI thread.
				Start.instance.runOnUiThread( new DisclaimerDialogRunnable( this ) );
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

		final boolean flagGame = Start.checkNeededGame && !AndroidWrapper.isHepGame();
		if ( flagGame )
		{
			return;
		}

		AppUtils.v( " ************************** SMSModel onReume  ************************** s_currentGameLanguage " + languageCode);

		isEnabled = false;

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
			Start.instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
	}
}
