/*
 * Click listener that opens the fourth link URL from AppUtils through SmsModel.openUrl.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class SelectFourthOptionAltListener implements View.OnClickListener {
	SelectFourthOptionAltListener(SmsModel s) {
		
	}
	
	public final void onClick(View v) {
		SmsModel.openUrl(AppUtils.getFourthLinkUrl());
	}
}
