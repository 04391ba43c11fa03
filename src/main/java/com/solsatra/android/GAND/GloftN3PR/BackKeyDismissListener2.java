package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener2 implements DialogInterface.OnKeyListener {
	BackKeyDismissListener2(SmsModel s) {
		
	}
	
	/**
	 * The first key after dialogShowing is set only clears the flag. The next key dismisses the
	 * dialog.
	 */
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (!SmsModel.dialogShowing) 
		{
			dialog.dismiss();
			boolean enabled = SMS.smsEnabled;
		} else {
			SmsModel.dialogShowing = false;
		}
		return false;
	}
}
