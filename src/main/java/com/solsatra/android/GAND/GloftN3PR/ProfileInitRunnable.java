/*
 * After a 100 ms pause, initializes the SmsModel profile, marks it inited and refreshes the flags;
 * an interrupt just cuts the pause short.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class ProfileInitRunnable implements Runnable {
	ProfileInitRunnable(SmsModel s) {
		
	}
	
	public final void run() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
		AppUtils.log(" initprofile in layout_loading ");
		SmsModel.initProfile();
		AppUtils.log("333333********** is_inited_profile " + SmsModel.profileInited);
		SmsModel.profileInited = true;
		SmsModel.refreshFlags();
	}
}
