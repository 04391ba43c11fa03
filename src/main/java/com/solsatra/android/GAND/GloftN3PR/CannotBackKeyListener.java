/*
 * Dialog key listener that shows a cannot-go-back toast when Back is pressed, yet returns false so
 * the dialog still handles every key itself.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CannotBackKeyListener implements DialogInterface.OnKeyListener {
	CannotBackKeyListener(SmsModel s) {
		
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// A repeat count of zero limits the toast to the first event of a press, not every
		// auto-repeat while Back is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppUtils.showToast(Start.currentActivity.getString(R.string.CANNOT_BACK));
		}
		return false;
	}
}
