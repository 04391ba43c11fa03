package com.solsatra.android.GAND.GloftN3PR;

import java.util.TimerTask;

// Switches to the next layout on the UI thread when the timer fires.
public final class SmsScreenTimerTask extends TimerTask {
	int nextLayoutId;
	SmsModel model;
	
	public SmsScreenTimerTask(SmsModel model, int nextLayoutId) {
		this.nextLayoutId = nextLayoutId;
		this.model = model;
	}
	
	/**
	 * This runs on the timer thread and only posts the switch, so the end log can appear before
	 * the layout changes.
	 */
	public final void run() {
		AppUtils.log("SMSScreenTimerTask: ***** run() begin " + nextLayoutId + " s_SMSModel.is_inited_profile " + model.profileInited);
		Start.currentActivity.runOnUiThread(new SmsScreenTimerThread(this));
		AppUtils.log("SMSScreenTimerTask: ***** run() end");
	}
}
