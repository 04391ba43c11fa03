/*
 * When run, switches the given SmsModel to the demo-ended layout.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class DemoEndedRunnable implements Runnable {
	private SmsModel s;
	
	DemoEndedRunnable(SmsModel s) {
		this.s = s;
	}
	
	public final void run() {
		this.s.setLayout(R.layout.layout_demo_ended);
	}
}
