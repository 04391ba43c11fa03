/*
 * Posted to the UI thread by GameLoader's constructor, it caches device info, creates the loading
 * dialog into the loader's progressDialog field, caps any progress bar at 100, shows the dialog
 * and attaches a DismissFlagListener.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.ScreenSettings;

final class LoadingDialogRunnable implements Runnable {
	private GameLoader s;
	
	LoadingDialogRunnable(GameLoader s) {
		this.s = s;
	}
	
	public final void run() {
		GameLoader.deviceInfo = AndroidWrapper.getDeviceInfo();
		this.s.progressDialog = new LoadingDialog(GameLoader.activity, GameLoader.isFirstLaunch);
		// The dialog may have no progress bar, so the maximum is set only when one exists.
		if (this.s.progressDialog.progressBar != null) {
			this.s.progressDialog.progressBar.setMax(100);
		}
		int width = ScreenSettings.screenWidth;
		int height = ScreenSettings.screenHeight;
		
		this.s.progressDialog.show();
		this.s.progressDialog.setOnDismissListener(new DismissFlagListener(this));
	}
}
