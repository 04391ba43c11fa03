/*
 * Posted to the main thread after validation succeeds. It records the purchase event, saves the
 * unlocked flag and shows the unlocked layout.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class UnlockedTask implements Runnable
{
	public final void run() 
	{
		AnalyticsEvents.trackPurchaseEvent();
		AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
		Start.smsModel.setLayout(R.layout.layout_unlocked_silent);
		
	}
}
