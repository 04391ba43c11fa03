/*
 * Posted when a transaction fails validation; it picks the failure screen by whether a MIDlet is
 * running.
 */
package com.solsatra.android.GAND.GloftN3PR;

import javax.microedition.midlet.MIDlet;

/**
 * The failure end of ValidateTransactionTask: shows the wallet failure screen, bringing the SMS
 * screens to the front when the game runs. purchaseId stays set, so the next attempt validates
 * again.
 */
final class ValidationErrorTask implements Runnable
{
	ValidationErrorTask(ValidateTransactionTask task) {
	}

	public final void run()
	{
		// With a running MIDlet the failure goes through PaytmPayment; otherwise the SMS model
		// switches straight to its India failure layout.
		if (MIDlet.current != null) {
			PaytmPayment.showFailedLayout(R.layout.layout_purchase_fail_wallet);
		} else {
			Start.smsModel.setLayout(R.layout.layout_sms_sent_failed_india);
		}
	}
}
