/*
 * Hides the soft keyboard on any touch and returns false, so the view still handles the event.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.MotionEvent;
import android.view.View;


final class TouchHideKeyboardListener implements View.OnTouchListener {
	TouchHideKeyboardListener(SmsModel s) {
		
	}
	
	public final boolean onTouch(View view, MotionEvent event) {
		Start.currentActivity.hidekeyboard(null);
		return false;
	}
}
