// Stand-in for the wallet payment SDK's service: there is no payment page here, so every
// transaction it starts answers failed, without a transaction id.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static PaytmPGService service;
    private PaytmOrder order;

    public static synchronized PaytmPGService getProductionService() {
        if (service == null) {
            service = new PaytmPGService();
        }
        return service;
    }

    /** Stores the order; the certificate is not used. */
    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    /** Reports the transaction of the stored order as failed, on the main thread. */
    public void startPaymentTransaction(Context context, boolean sendAllChecksumResponseParams, boolean debug,
            final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment not available");
        if (order != null) {
            response.putString("ORDERID", order.params.get("ORDER_ID"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
