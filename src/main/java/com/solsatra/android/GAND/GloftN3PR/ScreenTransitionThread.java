/*
 * Posted by DemoEndRunnable to the current activity; restarts the game if retry is not allowed,
 * otherwise ends the demo.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class ScreenTransitionThread extends Thread {
	private DemoEndRunnable s;
	
	ScreenTransitionThread(DemoEndRunnable s) {
		this.s = s;
	}
	
	public final void run() {
		AppUtils.log("runOnUiThread(): run()");
		if (!SmsModel.s_isRetryAllowed) {
			s.screen.restartGame();
		} else {
			SmsModel.endDemo();
		}
	}
}
