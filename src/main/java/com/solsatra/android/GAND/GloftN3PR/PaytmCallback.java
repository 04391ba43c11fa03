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
        AppUtil.v("********* someUIErrorOccurred(): inErrorMessage : " + errorMessage);
    }

    @Override
    public final void bX(String errorMessage) {
        AppUtil.v("********* clientAuthenticationFailed(): inErrorMessage" + errorMessage);
    }

    @Override
    public final void bY(String errorMessage) {
        AppUtil.v("********* onErrorLoadingWebPage(): inErrorMessage" + errorMessage);
    }

    @Override
    public final void bZ(String errorMessage) {
        AppUtil.v("********* onTransactionCancel(): inErrorMessage" + errorMessage);
        Toast.makeText(activity.getApplicationContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void ks() {
        AppUtil.v("********* networkNotAvailable()");
    }

    @Override
    public final void kt() {
        AppUtil.v("********* onBackPressedCancelTransaction()");
        Start.smsModel.setLayout(PaytmPayment.pendingLayoutOnFail);
    }

    @Override
    public final void t(Bundle inResponse) {
        AppUtil.v("********* onTransactionResponse(): inResponse : " + inResponse);
        AppUtil.v("********* TransactionID string inResponse : " + inResponse.getString("TXNID"));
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
