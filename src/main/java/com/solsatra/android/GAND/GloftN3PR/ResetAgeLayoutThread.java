/*
 * Sets the current activity's window background to the shared SmsModel drawable, then shows the
 * confirm-reset-age layout and logs it.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class ResetAgeLayoutThread extends Thread {
	ResetAgeLayoutThread(SmsModel s) {
		
	}
	
	public final void run() {
		Start.currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
		Start.currentActivity.setContentView(R.layout.layout_confirm_resetage);
		AppUtils.log("fixWrongAge setContentView : 2130968591");
	}
}
