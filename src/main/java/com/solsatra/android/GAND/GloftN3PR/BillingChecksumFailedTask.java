/*
 * Shows the failure layout; BillingTask posts it when the checksum step fails.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class BillingChecksumFailedTask implements Runnable
{
	public final void run() 
	{
		Start.smsModel.setLayout(R.layout.layout_sms_sent_failed_india);
	}
}
