/*
 * LinkSpan built with fixed colour values that, when clicked, opens the second link URL from
 * AppUtils through SmsModel.openUrl.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class ColoredSelectSecondOptionListener extends LinkSpan {
	ColoredSelectSecondOptionListener(SmsModel s, int normalColor, int clickedColor, int normalBg, int clickedBg) {
		// cyan
		super(0xFF00FFFF, 0, 0xFFCCCCCC, 0);		
	}
	
	public final void onClick(View v) {
		SmsModel.openUrl(AppUtils.getSecondLinkUrl());
	}
}
