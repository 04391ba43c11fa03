/*
 * Click listener that opens the second link URL from AppUtils through SmsModel.openUrl.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class SelectSecondOptionListener implements View.OnClickListener {
	SelectSecondOptionListener(SmsModel s) {
		
	}
	
	public final void onClick(View v) {
		SmsModel.openUrl(AppUtils.getSecondLinkUrl());
	}
}
