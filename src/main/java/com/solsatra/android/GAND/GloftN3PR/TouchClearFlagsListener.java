/*
 * On any touch, clears the full-screen and no-limits window flags when in portrait mode, then
 * hides the keyboard; returning false lets the view still handle the touch.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;


final class TouchClearFlagsListener implements View.OnTouchListener {
	TouchClearFlagsListener(SmsModel s) {
		
	}
	
	public final boolean onTouch(View view, MotionEvent event) {
		if (Start.usePortrait) {
			Start.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		Start.currentActivity.hidekeyboard(null);
		return false;
	}
}
