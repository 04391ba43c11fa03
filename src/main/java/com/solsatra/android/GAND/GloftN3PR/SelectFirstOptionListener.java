/*
 * Click listener that opens the first link URL from AppUtils through SmsModel.openUrl.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class SelectFirstOptionListener implements View.OnClickListener {
	SelectFirstOptionListener(SmsModel s) {
		
	}
	
	public final void onClick(View v) {
		SmsModel.openUrl(AppUtils.getFirstLinkUrl());
	}
}
