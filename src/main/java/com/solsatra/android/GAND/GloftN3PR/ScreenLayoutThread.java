/*
 * Sets the activity content to SmsModel.currentLayout, except that the loading layout becomes the
 * first-loading layout when auto start is on or the unlocked preference is true.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class ScreenLayoutThread extends Thread {
	ScreenLayoutThread(SmsModel s) {
		
	}
	
	public final void run() {
		if (SmsModel.currentLayout == R.layout.layout_loading) {
			if (SmsModel.autoStartGame || AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
				Start.currentActivity.setContentView(R.layout.layout_first_loading);
			} else {
				Start.currentActivity.setContentView(SmsModel.currentLayout);
			}
		} else {
			Start.currentActivity.setContentView(SmsModel.currentLayout);
		}
		AppUtils.log("setContentView : " + SmsModel.currentLayout);
	}
}
