package com.solsatra.android.GAND.GloftN3PR;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

final class ButtonTouchListener implements View.OnTouchListener
{
    ButtonTouchListener(final SmsModel smsModel) {
    }
    
    /**
     * On release, clicks a view that does not have focus but takes it on this tap instead of
     * clicking (focusable in touch mode); the view clicks the others itself. If the Button cast
     * fails, it retries as an ImageButton. Returning false leaves normal touch handling in place.
     */
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        AppUtils.log(" btnOnTouchListener + onTouch ");
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (!((Button)view).hasFocus() && view.isFocusableInTouchMode()) {
                    ((Button)view).performClick();
                }
            }
        }
        catch (Exception ex) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && !((ImageButton)view).hasFocus() && view.isFocusableInTouchMode()) {
                ((ImageButton)view).performClick();
            }
        }
        return false;
    }
}
