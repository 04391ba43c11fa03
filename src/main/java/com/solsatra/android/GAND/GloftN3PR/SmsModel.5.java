package com.solsatra.android.GAND.GloftN3PR;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;

import javax.microedition.midlet.MIDlet;

/*
 * SmsModel handles the SMS profile loading, the buy confirmation dialogs
 * and the screen timer.
 */
public final class SmsModel {

    static boolean adsEnabled = false;

    public static int currentLayout = -1;

    static boolean isOverridden = false;

    public static boolean gameUiFlow = false;

    public static boolean dialogShowing;

    public static String currentCountryCode;

    public static String languageCode;

    public static boolean fullGameRunning;

    private static boolean firstRun;

    public static boolean isAnimating;

    public static boolean demoLaunched;

    public static boolean cheatMode;

    public static boolean isRetrying;

    public static boolean isTosRequired;

    private static boolean isPolicyLinked;

    private static boolean isSmsPermitted;

    public static boolean isCarrierListShown;

    public static boolean isPricePromo;

    public static boolean demoAvailable;

    public static boolean ageGateRequired2;

    private static boolean isRegionLocked;

    public static boolean isTimedOut;

    public static int currentSimSlot;

    private static ProfileManager dataStore;

    public static boolean profileInited;

    public static Timer refreshTimer;
    static long refreshInterval;
    static int refreshCount;
    static boolean isRefreshing;
    public static SmsScreenTimerTask screenTimerTask;

    public static HashMap simProfilesMap = null;

    private static void loadTnBProfile2() {
    	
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
	        		AppUtils.log("SMSWrapperConfig.isUseLoadingWhenDownloadDynamicProfile = "+FeatureFlags.isUseLoadingWhenDownloadDynamicProfile);
	
	        		if(getSimProfile(_simSlot)!=null){
						getProfileForSlot(_simSlot).eV=true;
	
						if(cheatMode)
						{
							AppUtils.log("Init map profile and texts in initProfile");
							getProfileManagerForSlot(_simSlot).loadProfilesMap();
							getProfileManagerForSlot(_simSlot).loadProfileTexts();
						}
	
						if(FeatureFlags.isUseLoadingWhenDownloadDynamicProfile)
						{
							if (getProfileForSlot(_simSlot).bT() != null)
							{
								if (getProfileForSlot(_simSlot).bT().isRunning())
								{
									getProfileForSlot(_simSlot).bT().stop();
								}
							}
		
							// Waits for the slot's previous eS thread to finish before replacing
							// it, so two loader threads never run at once for one slot. Errors
							// from join are ignored.
							if (getProfileForSlot(_simSlot).eS!=null) {
								if (getProfileForSlot(_simSlot).eS!=null) {
									try {
										getProfileForSlot(_simSlot).eS.join();
									} catch (Exception ex) {
									}
								}
							}
		
							// A retry clears the ToS requirement before the threaded load starts.
							if(isRetrying)
								isTosRequired=false;
							
							// load the profile on its own thread
							try{
		
								// Stored in eS so the next call can join this thread before
								// starting another.
								getProfileForSlot(_simSlot).eS = new Thread(
										new TnbProfileLoader(_simSlot));
								getProfileForSlot(_simSlot).eS.start();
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
								getProfileForSlot(_simSlot).bS();
								// online path only when a network, a usable SIM, a country and a supported carrier are there
								if (AndroidWrapper.hasNetwork()
										&& !isAirplaneModeOn(AppUtils.getContext().getApplicationContext())
										&& (getSimProfile(_simSlot) == null
											|| getSimProfile(_simSlot).telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
											&& getSimProfile(_simSlot).telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN)
										&& (currentCountryCode != null && !currentCountryCode.equalsIgnoreCase(""))
										&& isCarrierSupported()) {
		
									// When timed out, the device never goes online and reads the
									// cache or the bundled data instead.
									if (isTimedOut) {
										prepareSlot(_simSlot);
										// On the cache path the TnC texts load before the
										// profiles. On the data path they load after.
										if (isProfileCached(getSimProfile(_simSlot).operatorCode))
										{
											if(isRetrying)
											{
												isTosRequired=true;
												getProfileManagerForSlot(_simSlot).loadTncTexts();
											}
											getProfileManagerForSlot(_simSlot).loadProfilesFromCache();
										} else {
											getProfileManagerForSlot(_simSlot).loadProfilesFromData();
		
											if(isRetrying)
											{
												isTosRequired=true;
												getProfileManagerForSlot(_simSlot).loadTncTexts();
											}
		
										}
									} else {
										getProfileManagerForSlot(_simSlot).sessionReady = getProfileManagerForSlot(
												_simSlot).loadProfilesOnline(
												getProfileForSlot(_simSlot).bT()
														);
										AppUtils.log("2 loadTnBProfile set s_loadProfilesSuccess 2 "
												+getProfileManagerForSlot(_simSlot).sessionReady);
									}
		
								} else {
									if (isProfileCached(getSimProfile(_simSlot).operatorCode))
									{
										if(isRetrying)
										{
											isTosRequired=true;
											getProfileManagerForSlot(_simSlot).loadTncTexts();
										}
										getProfileManagerForSlot(_simSlot).loadProfilesFromCache();
									} else {
										getProfileManagerForSlot(_simSlot).loadProfilesFromData();
		
										if(isRetrying)
										{
											isTosRequired=true;
											getProfileManagerForSlot(_simSlot).loadTncTexts();
										}
		
									}
								}
		
								// eV is reset only on this synchronous path. The threaded path
								// above leaves it true.
								getProfileForSlot(_simSlot).eV=false;
			
								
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
		String profileId = getSmsProfileManagerForCurrentSlot().getCurrentProfile().getProperty(18, 0);
		String langCode = languageCode;

		// With no language set, the original locale's language is used for profile texts.
		if(TextUtils.isEmpty(languageCode)){
			langCode = SmsLocaleManager.getOriginalLocale().getLanguage();
		}
		
		final Dialog d1 = new Dialog(Start.currentActivity);
		d1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppUtils.log(" *********** getBuyConfirmationLayout *********** ");
		// The flow id picks the layout: 2 or 5 German, 17 sp, anything else the default. The value
		// must parse as an int or this throws.
		int flowId = Integer.parseInt(getProfileInfo(15));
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
		prompt = prompt.replace("<product_name>", MIDlet.d(Start.currentActivity, "MIDlet-Name"));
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
		d1.setOnKeyListener(new BackKeyResetListener());

		return d1;
	}

    public static void reinitProfile() {
        AppUtils.log(" Reinit Profile " + isPolicyLinked + " SMS.DIGP " + SMS.DIGP
                + " is_force_reInitProfile " + isPricePromo);
        AppUtils.profileFlag = false;
        // runs once, or again when a re-init is forced
        if (isPricePromo || !isPolicyLinked) {
                isPolicyLinked = true;
                isPricePromo = false;
                if(dataStore == null){
                    dataStore = new ProfileManager();
                }
                if(cheatMode && isAnimating){
                    startSimProfileThreads();
                }
                
                loadTnBProfile2();
            profileInited=true;
            AppUtils.log("11********** is_inited_profile "+profileInited);
        }

    }

	private static boolean isCurrentSimUsable() {
		// a usable SIM is present and its operator code is not empty
		SimDeviceInfo sdi = getSimProfile(currentSimSlot);
		String operatorId = sdi.operatorCode;
		// A null operator code counts as usable. Only an empty one is rejected.
		boolean simStateChecksPassed = sdi.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
				&& sdi.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN
				&& (operatorId == null || !operatorId.equalsIgnoreCase(""));
		return simStateChecksPassed;
	}

	static void refreshFlags() {
		loadFlags();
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
	 * @param nformat
	 *            the price format (string)
	 * @param price
	 *            the price to insert
	 * @return formatted price
	 */
	public static CharSequence formatPrice(String nformat, String price) {
		return replaceToken(nformat, "(PRICE)", price, false);
	}

	public static void onDestroy() {

		AppUtils.log("******************** SMSModel ondestroy ********************");
		isCarrierListShown = false;

		AppUtils.setPreference("PREFERENCES_DEMO_STARTED", Boolean.FALSE);
		try {
			boolean sessionActive = SMS.sessionActive;
			// Same as !adsEnabled || !demoLaunched. BA() is skipped only when the activity carries
			// IS_FULL or the game is unlocked. Any exception is swallowed.
			if (!adsEnabled || adsEnabled && !demoLaunched) {
				if (MIDlet.aHW != null) {
					if (!MIDlet.aHW.getIntent().hasExtra("IS_FULL")
							&& !AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
						javax.microedition.d.a.BA();
					}
				} else {
					javax.microedition.d.a.BA();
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
						.getDeviceProfile();
			} catch (Exception e) {
				DeviceConfig.deviceProfile = DeviceInfo.deviceProfile;

			}

		}

	}

	public static void cacheProfile(String sms, String prm) {
		// The key is the prefix plus prm, e.g. prm "310" gives "PREFERENCES_CACHED_PROFILE310".
		// The value comes first in the arguments.
		AppUtils.setPreference("PREFERENCES_CACHED_PROFILE" + prm, sms);
	}

	/**
	 * Caches the DIGP profile for the promo build under the given key.
	 * 
	 * @param digpProfile
	 * @param country
	 */
	public static void cacheDigpProfileForPromo(String digpProfile, String country) {
		AppUtils.setPreference("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + country, digpProfile);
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

	public final void startScreenTimer(int nextLayoutId, long delay, long m_time)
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

		AppUtils.log("startScreenTimer nextLayoutId: "+nextLayoutId+" delay: "+delay+" m_time: "+ m_time);
		// 0 means one-shot after delay ms. Otherwise it repeats every m_time ms. A negative delay
		// makes Timer throw.
		if (m_time == 0L) {
			refreshTimer.schedule(screenTimerTask, delay);
		} else {
			refreshTimer.schedule(screenTimerTask, delay, m_time);
		}
	}
	
}
