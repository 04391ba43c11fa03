// Stand-in for the wallet payment SDK's callback interface.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    /** A UI error. */
    void someUIErrorOccurred(String inErrorMessage);

    /** Client authentication failed. */
    void clientAuthenticationFailed(String inErrorMessage);

    /** The payment page failed to load. */
    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    /** The transaction was cancelled. */
    void onTransactionCancel(String inErrorMessage, Bundle inResponse);

    /** No network. */
    void networkNotAvailable();

    /** Back pressed on the payment page. */
    void onBackPressedCancelTransaction();

    /** The transaction response. */
    void onTransactionResponse(Bundle inResponse);
}
