/*
 * Runs on the UI thread for a fired SmsScreenTimerTask and moves the model to the task's next
 * layout unless a profile is still needed. When profiles are required, every layout but loading,
 * logo, operator and age gate returns without change until the model's profile is inited; the
 * SIM-choice layout also returns while another profile is already initialized. Otherwise it
 * cancels and clears the model's timer task, then sets the layout.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

// Posted to the UI thread by SmsScreenTimerTask.
final class SmsScreenTimerThread extends Thread {
	private SmsScreenTimerTask task;
	
	SmsScreenTimerThread(SmsScreenTimerTask task) {
		this.task = task;
	}
	
	public final void run() {
		// Only logs; the unlocked state does not alter the flow below.
		if (this.task.nextLayoutId == R.layout.layout_sms_sent_sucess && AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
			AppUtils.log("runOnUiThread(): Game was unlocked!");
		}
		if (SmsFlags.requireProfile && ((this.task.nextLayoutId != R.layout.layout_loading) && (this.task.nextLayoutId != R.layout.layout_gameloftlogo) && (this.task.nextLayoutId != R.layout.layout_operator) && (this.task.nextLayoutId != R.layout.layout_age_gate) && (!this.task.model.profileInited))) {
			AppUtils.log("runOnUiThread(): 1  m_iNextLayoutId = " + this.task.nextLayoutId);
			return;
		} else if ((this.task.nextLayoutId == R.layout.layout_sms_start_choose_sim) && (!this.task.model.profileInited) && (SmsFlowController.anyProfileInitialized())) {
			AppUtils.log("runOnUiThread(): 2  m_iNextLayoutId = " + this.task.nextLayoutId);
			return;
		}
		AppUtils.log("runOnUiThread(): 3  m_iNextLayoutId = " + this.task.nextLayoutId);
		AppUtils.log("runOnUiThread(): ***** run()");

		// When the device language is not supported and ageGateRequired2 is set, the age gate and
		// main menu are forced to English before being shown.
		if (!AndroidWrapper.isLanguageSupported() && this.task.model.ageGateRequired2 && (this.task.nextLayoutId == R.layout.layout_age_gate || this.task.nextLayoutId == R.layout.layout_main_menu)) {
			this.task.model.languageCode = "EN";
			SmsLocaleManager.setLanguage(this.task.model.languageCode);
		}
		// Reached only past both early returns, so a skipped run leaves the timer task as it was.
		this.task.model.screenTimerTask.cancel();
		this.task.model.screenTimerTask = null;
		this.task.model.setLayout(this.task.nextLayoutId);
	}
}
