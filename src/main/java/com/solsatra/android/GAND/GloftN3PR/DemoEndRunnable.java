/*
 * Logs the end of the ad time and posts a screen transition to the UI thread, using the current
 * activity or, when that is null, AppUtils' activity.
 */
package com.solsatra.android.GAND.GloftN3PR;

public final class DemoEndRunnable implements Runnable {
	/**
	 * Read by the posted transition threads, which call restartGame on it when retry is not
	 * allowed.
	 */
	SmsModel screen;
	boolean isDemoEnded = false;
	
	public final void run() {
		AppUtils.log(" End ads time ");
		AppUtils.log(" Set Demo End");
		if (Start.currentActivity != null) {
			Start.currentActivity.runOnUiThread(new ScreenTransitionThread(this));
		} else {
			AppUtils.getActivity().runOnUiThread(new ScreenTransitionFallbackThread(this));
		}
	}
}
