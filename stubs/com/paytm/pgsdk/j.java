// Stand-in for the wallet payment SDK's service: there is no payment page here, so every
// transaction it starts answers failed, without a transaction id.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class j {
    private static j service;
    private e order;

    public static synchronized j AE() {
        if (service == null) {
            service = new j();
        }
        return service;
    }

    /** Stores the order; the certificate is not used. */
    public void a(e order, Object certificate) {
        this.order = order;
    }

    /** Reports the transaction of the stored order as failed, on the main thread. */
    public void a(Activity activity, boolean sendAllChecksumResponseParams, boolean debug, final k callback) {
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment not available");
        if (order != null) {
            response.putString("ORDERID", order.params.get("ORDER_ID"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.t(response);
            }
        });
    }
}
