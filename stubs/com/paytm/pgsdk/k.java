// Stand-in for the wallet payment SDK's callback interface (shrunk names as the code calls them).
package com.paytm.pgsdk;

import android.os.Bundle;

public interface k {
    /** A UI error. */
    void bW(String message);

    /** Client authentication failed. */
    void bX(String message);

    /** The payment page failed to load. */
    void bY(String message);

    /** The transaction was cancelled. */
    void bZ(String message);

    /** No network. */
    void ks();

    /** Back pressed on the payment page. */
    void kt();

    /** The transaction response. */
    void t(Bundle response);
}
