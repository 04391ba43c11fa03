package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

final class PaytmCallback implements com.paytm.pgsdk.k {

    private Activity activity;

    PaytmCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void bW(String errorMessage) {
        AppUtils.log("********* someUIErrorOccurred(): inErrorMessage : " + errorMessage);
    }

    @Override
    public final void bX(String errorMessage) {
        AppUtils.log("********* clientAuthenticationFailed(): inErrorMessage" + errorMessage);
    }

    @Override
    public final void bY(String errorMessage) {
        AppUtils.log("********* onErrorLoadingWebPage(): inErrorMessage" + errorMessage);
    }

    @Override
    public final void bZ(String errorMessage) {
        AppUtils.log("********* onTransactionCancel(): inErrorMessage" + errorMessage);
        Toast.makeText(activity.getApplicationContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void ks() {
        AppUtils.log("********* networkNotAvailable()");
    }

    @Override
    public final void kt() {
        AppUtils.log("********* onBackPressedCancelTransaction()");
        Start.smsModel.setLayout(PaytmPayment.pendingLayoutOnFail);
    }

    @Override
    public final void t(Bundle inResponse) {
        AppUtils.log("********* onTransactionResponse(): inResponse : " + inResponse);
        AppUtils.log("********* TransactionID string inResponse : " + inResponse.getString("TXNID"));
		Start.smsModel.setLayout(R.layout.layout_wallet_purchasing);

        PaytmPayment.txnId = inResponse.getString("TXNID");
        if ((PaytmPayment.txnId == null) || PaytmPayment.txnId.equalsIgnoreCase("") || PaytmPayment.txnId.equalsIgnoreCase("error"))
            Start.smsModel.setLayout(R.layout.layout_sms_sent_failed_india);
        else {
            PaytmPayment.purchaseUnlocked = true;
            PaytmPayment.validateTransactionId();
        }
    }
}
