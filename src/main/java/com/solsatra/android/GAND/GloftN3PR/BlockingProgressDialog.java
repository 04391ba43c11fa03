package com.solsatra.android.GAND.GloftN3PR;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.solsatra.android.wrapper.AndroidWrapper;

final class BlockingProgressDialog extends ProgressDialog {
    private Start activity;
    private Toast toast = null;

    public BlockingProgressDialog(Start start, Context context) {
        super(context);
        this.activity = start;
    }

    // Back is blocked; a toast explains why
    @Override
    public final void onBackPressed() {
        // Only one toast per showing; later presses do nothing until onStop resets the field.
        if (this.toast == null) {
            this.toast = Toast.makeText(AndroidWrapper.getContext(), this.activity.getString(R.string.CANNOT_BACK), 1);
            this.toast.setText(this.activity.getString(R.string.CANNOT_BACK));
            this.toast.show();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.toast = null;
    }
}
