package com.solsatra.android.GAND.GloftN3PR;

/**
 * The failure end of ValidateTransactionTask: shows the wallet failure screen. purchaseId stays
 * set, so the next attempt validates again.
 */
final class ValidationErrorTask implements Runnable
{
	ValidationErrorTask(ValidateTransactionTask task) {
	}

	public final void run()
	{
		PaytmPayment.showFailedLayout(R.layout.layout_purchase_fail_wallet);
	}
}
