/*
 * Builds a dialog whose vertical layout holds a downloading label and, only when firstLaunch is
 * true, a progress bar below it.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * GameLoader's loading dialog: the downloading text, with a progress bar on the first launch.
 */
final class LoadingDialog extends Dialog
{
    /** null unless this is the first launch. */
    ProgressBar progressBar;

    LoadingDialog(Activity activity, boolean firstLaunch) {
        super(activity);
        // The user cannot close it with Back or an outside tap, so the code that shows it has to
        // dismiss it when loading ends.
        setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(R.string.string_downloading);
        content.addView(text);
        if (firstLaunch) {
            // The horizontal style draws a bar filled through setProgress instead of the default
            // spinning circle.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            content.addView(progressBar);
        }
        setContentView(content);
    }
}
