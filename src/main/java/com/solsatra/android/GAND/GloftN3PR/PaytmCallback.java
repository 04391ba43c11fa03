/*
 * Receives the Paytm SDK's outcomes for the payment that BillingTask started. Error callbacks only
 * log. A cancel shows a toast, and a back press restores the screen saved before payment. A
 * response either shows the failure screen or starts server validation of its transaction id.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

final class PaytmCallback implements com.paytm.pgsdk.PaytmPaymentTransactionCallback {

    private Activity activity;

    PaytmCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void someUIErrorOccurred(String errorMessage) {
        AppUtils.log("********* someUIErrorOccurred(): inErrorMessage : " + errorMessage);
    }

    @Override
    public final void clientAuthenticationFailed(String errorMessage) {
        AppUtils.log("********* clientAuthenticationFailed(): inErrorMessage" + errorMessage);
    }

    @Override
    public final void onErrorLoadingWebPage(int errorCode, String errorMessage, String failingUrl) {
        AppUtils.log("********* onErrorLoadingWebPage(): inErrorMessage" + errorMessage);
    }

    @Override
    public final void onTransactionCancel(String errorMessage, Bundle response) {
        AppUtils.log("********* onTransactionCancel(): inErrorMessage" + errorMessage);
        Toast.makeText(activity.getApplicationContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void networkNotAvailable() {
        AppUtils.log("********* networkNotAvailable()");
    }

    @Override
    public final void onBackPressedCancelTransaction() {
        AppUtils.log("********* onBackPressedCancelTransaction()");
        // pendingLayoutOnFail is the layout startPaytmPayment saved before it switched to the
        // purchasing screen, so backing out returns the user there.
        Start.smsModel.setLayout(PaytmPayment.pendingLayoutOnFail);
    }

    @Override
    public final void onTransactionResponse(Bundle inResponse) {
        AppUtils.log("********* onTransactionResponse(): inResponse : " + inResponse);
        AppUtils.log("********* TransactionID string inResponse : " + inResponse.getString("TXNID"));
		// The purchasing screen is shown first. It is replaced by the failure screen if no usable
		// id came back.
		Start.smsModel.setLayout(R.layout.layout_wallet_purchasing);

        PaytmPayment.txnId = inResponse.getString("TXNID");
        // A null, empty or "error" TXNID fails. For example, "error" shows the failure layout and
        // no validation request is sent.
        if ((PaytmPayment.txnId == null) || PaytmPayment.txnId.equalsIgnoreCase("") || PaytmPayment.txnId.equalsIgnoreCase("error"))
            Start.smsModel.setLayout(R.layout.layout_sms_sent_failed_india);
        else {
            // Set before validation answers. validateTransactionId sends txnId on a new thread and
            // returns at once.
            PaytmPayment.purchaseUnlocked = true;
            PaytmPayment.validateTransactionId();
        }
    }
}
