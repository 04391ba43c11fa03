/*
 * Sets the current activity's window background to the shared SmsModel drawable, then shows the
 * acceptance-link layout and logs the switch.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class AcceptanceLayoutThread extends Thread {
	AcceptanceLayoutThread(SmsModel s) {
		
	}
	
	public final void run() {
		Start.currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
		Start.currentActivity.setContentView(R.layout.layout_acceptance_link);
		AppUtils.log("fixAcceptancelink setContentView : 2130968580");
	}
}
