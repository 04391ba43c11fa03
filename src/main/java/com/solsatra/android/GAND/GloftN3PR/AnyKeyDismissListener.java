/*
 * Dialog key listener driven only by SmsModel's static dialogShowing flag; the SmsModel given to
 * the constructor is not kept.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AnyKeyDismissListener implements DialogInterface.OnKeyListener {
	AnyKeyDismissListener(SmsModel s) {
		
	}
	
	/**
	 * The first key after dialogShowing is set only clears the flag. The next key dismisses the
	 * dialog.
	 */
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (!SmsModel.dialogShowing) 
		{
			dialog.dismiss();
		} else {
			SmsModel.dialogShowing = false;
		}
		// Returning false leaves the key unconsumed, so the dialog's own key handling, such as
		// Back, still runs.
		return false;
	}
}
