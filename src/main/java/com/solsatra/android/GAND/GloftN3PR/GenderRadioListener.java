/*
 * Records the checked radio button in SmsModel.genderSelection: 1 for male, 2 for female; any
 * other id leaves the previous value.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.widget.RadioGroup;

final class GenderRadioListener implements RadioGroup.OnCheckedChangeListener {
	GenderRadioListener(SmsModel s) {
		
	}
	
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio_male) {
			SmsModel.genderSelection = 1;
		} else if (checkedId == R.id.radio_female) {
			SmsModel.genderSelection = 2;
		}
	}
}
