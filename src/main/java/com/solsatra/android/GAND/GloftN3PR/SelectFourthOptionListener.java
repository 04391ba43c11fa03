/*
 * Click listener that opens the fourth link URL from AppUtils through SmsModel.openUrl.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class SelectFourthOptionListener implements View.OnClickListener {
	SelectFourthOptionListener(SmsModel s) {
		
	}
	
	public final void onClick(View v) {
		SmsModel.openUrl(AppUtils.getFourthLinkUrl());
	}
}
