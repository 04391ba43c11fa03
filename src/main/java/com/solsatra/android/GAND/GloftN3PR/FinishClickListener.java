/*
 * Dialog click listener that finishes the Activity held in the disclaimer activity's self field,
 * whichever button index is passed.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener
{
    private ActivityDisclaimer activity;
    
    FinishClickListener(final ActivityDisclaimer activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.self.finish();
    }
}
