package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyResetListener2 implements DialogInterface.OnKeyListener {
	BackKeyResetListener2(SmsModel s) {
		
	}
	
	/**
	 * The first key after dialogShowing is set only clears the flag. The next key dismisses the
	 * dialog.
	 */
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (SmsModel.dialogShowing == false) 
		{
			dialog.dismiss();
		} 
		else
		{
			SmsModel.dialogShowing = false;
		}
		return false;
	}
}
