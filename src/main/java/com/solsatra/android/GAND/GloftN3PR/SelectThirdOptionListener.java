/*
 * Click listener that opens the third link URL from AppUtils through SmsModel.openUrl.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class SelectThirdOptionListener implements View.OnClickListener {
	SelectThirdOptionListener(SmsModel s) {
		
	}
	
	public final void onClick(View v) {
		SmsModel.openUrl(AppUtils.getThirdLinkUrl());
	}
}
