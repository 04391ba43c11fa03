/*
 * Sets the current activity's window background to the shared SmsModel drawable, then shows the
 * wrong-age layout and logs it.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class WrongAgeLayoutThread extends Thread {
	WrongAgeLayoutThread(SmsModel s) {
		
	}
	
	public final void run() {
		Start.currentActivity.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
		Start.currentActivity.setContentView(R.layout.layout_wrong_age);
		AppUtils.log("fixWrongAge setContentView : 2130968641");
	}
}
