/*
 * When the keyboard's Done or Search action fires, puts the current activity window back into full
 * screen with no layout limits; returning false leaves the editor's default handling in place.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionFlagsListener implements TextView.OnEditorActionListener {
	EditorActionFlagsListener(SmsModel s) {
		
	}
	
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Passing the same bits as value and mask turns both flags on while leaving every
			// other window flag untouched.
			Start.currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		return false;
	}
}
