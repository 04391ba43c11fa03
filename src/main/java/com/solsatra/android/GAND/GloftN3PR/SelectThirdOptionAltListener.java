/*
 * Click listener that opens the third link URL from AppUtils through SmsModel.openUrl.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class SelectThirdOptionAltListener implements View.OnClickListener {
	SelectThirdOptionAltListener(SmsModel s) {
		
	}
	
	public final void onClick(View v) {
		SmsModel.openUrl(AppUtils.getThirdLinkUrl());
	}
}
