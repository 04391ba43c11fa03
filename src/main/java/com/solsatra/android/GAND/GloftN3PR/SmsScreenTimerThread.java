package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

// Posted to the UI thread by SmsScreenTimerTask.
final class SmsScreenTimerThread extends Thread {
	private SmsScreenTimerTask s;
	
	SmsScreenTimerThread(SmsScreenTimerTask s) {
		this.s = s;
	}
	
	public final void run() {
		if (this.s.nextLayoutId == R.layout.layout_sms_sent_sucess && AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
			AppUtils.log("runOnUiThread(): Game was unlocked!");
		}
		// With requireProfile set, only the loading, logo, operator and age-gate layouts may show
		// before the profile is ready. Others are skipped and the timer stays active.
		if (SmsFlags.requireProfile && ((this.s.nextLayoutId != R.layout.layout_loading) && (this.s.nextLayoutId != R.layout.layout_gameloftlogo) && (this.s.nextLayoutId != R.layout.layout_operator) && (this.s.nextLayoutId != R.layout.layout_age_gate) && (!this.s.s.profileInited))) {
			AppUtils.log("runOnUiThread(): 1  m_iNextLayoutId = " + this.s.nextLayoutId);
			return;
		} else if ((this.s.nextLayoutId == R.layout.layout_sms_start_choose_sim) && (!this.s.s.profileInited) && (SmsFlowController.anyProfileInitialized())) {
			AppUtils.log("runOnUiThread(): 2  m_iNextLayoutId = " + this.s.nextLayoutId);
			return;
		}
		AppUtils.log("runOnUiThread(): 3  m_iNextLayoutId = " + this.s.nextLayoutId);
		AppUtils.log("runOnUiThread(): ***** run()");

		// When the language is unsupported, the age gate and main menu fall back to English.
		if (!AndroidWrapper.isLanguageSupported() && this.s.s.ageGateRequired2 && (this.s.nextLayoutId == R.layout.layout_age_gate || this.s.nextLayoutId == R.layout.layout_main_menu)) {
			this.s.s.languageCode = "EN";
			SmsLocaleManager.setLanguage(this.s.s.languageCode);
		}
		// The task is cancelled before switching, so it causes no further layout changes.
		this.s.s.screenTimerTask.cancel();
		this.s.s.screenTimerTask = null;
		this.s.s.setLayout(this.s.nextLayoutId);
	}
}
