/*
 * LinkSpan built with fixed colour values that switches the given SmsModel to the help layout when
 * clicked.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class HelpButtonListener extends LinkSpan {
	private SmsModel s;
	
	HelpButtonListener(SmsModel s, int normalColor, int clickedColor, int normalBg, int clickedBg) {
		// cyan
		super(0xFF00FFFF, 0, 0xFFCCCCCC, 0);
		this.s = s;
	}
	
	public final void onClick(View v) {
		this.s.setLayout(R.layout.layout_help);
	}
}
