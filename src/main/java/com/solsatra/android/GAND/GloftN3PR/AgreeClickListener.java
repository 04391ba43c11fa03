/*
 * Handles the agree button of the disclaimer: saves the agreement through the wrapper under
 * ActivityDisclaimer's package, then replaces the disclaimer with the Start activity.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.solsatra.android.wrapper.AndroidWrapper;

/**
 * Agree on the disclaimer: remembers the answer, so the disclaimer is not shown again, and goes
 * on to Start.
 */
final class AgreeClickListener implements DialogInterface.OnClickListener {
    private ActivityDisclaimer activity;

    AgreeClickListener(ActivityDisclaimer activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Saved before Start launches, so Start already sees the flag.
        AndroidWrapper.setPreference("save_game_language_dont_show_dialog", Boolean.TRUE, ActivityDisclaimer.packageName);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + ".Start"));
        activity.startActivity(intent);
        // Finishing removes the disclaimer from the back stack, so Back from Start does not return
        // to it.
        activity.finish();
    }
}
