/*
 * Re-applies immersive mode after a dialog appears, through SystemUiHelper.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;

/**
 * Dialog callbacks of the wrapper.
 */
public final class DialogEvents
{
    /** A shown dialog brings the system bars back; hide them again. */
    public static void onDialogShown(Activity activity) {
        SystemUiHelper.hideSystemUi(activity);
    }
}
