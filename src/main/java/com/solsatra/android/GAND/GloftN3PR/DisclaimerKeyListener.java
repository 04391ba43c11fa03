/*
 * Back-key handler for ActivityDisclaimer. Releasing Back shows a short toast with the
 * cannotGoBackIds string for ActivityDisclaimer.languageIndex.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.Toast;

final class DisclaimerKeyListener implements DialogInterface.OnKeyListener {
    private ActivityDisclaimer activity;

    DisclaimerKeyListener(ActivityDisclaimer activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        new StringBuilder(" bbbb JaneRoe setCancelable(boolean cancelable) keyCode: ").append(keyCode);
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Resources resources = this.activity.self.getResources();
            // languageIndex must be a valid index into cannotGoBackIds.
            String text = resources.getString(ActivityDisclaimer.cannotGoBackIds[ActivityDisclaimer.languageIndex]);
            Toast.makeText(this.activity.self, text, Toast.LENGTH_SHORT).show();
        }
        // Returning false leaves every event unconsumed, so the dialog's own key handling still
        // runs after the toast.
        return false;
    }
}
