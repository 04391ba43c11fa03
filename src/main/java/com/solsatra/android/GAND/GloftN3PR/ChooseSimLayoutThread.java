/*
 * Sets the current activity's window background to the shared SmsModel drawable, then shows the
 * SIM-choice layout for starting the SMS flow and logs it.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class ChooseSimLayoutThread extends Thread {
	ChooseSimLayoutThread(SmsModel s) {
		
	}
	
	public final void run() {
		Start.currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
		Start.currentActivity.setContentView(R.layout.layout_sms_start_choose_sim);
		AppUtils.log("fixLayoutStartChooseSim setContentView : 2130968632");
	}
}
