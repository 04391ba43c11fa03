/*
 * Extends the platform's link handling so the LinkSpan under the finger is flagged pressed from
 * touch down until up or cancel, with the widget redrawn on each event; clicks are still handled
 * by LinkMovementMethod.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that draws a LinkSpan pressed while a finger is on it.
 */
final class ClickableLinkMovementMethod extends LinkMovementMethod {
    /**
     * One span at a time, kept so up or cancel releases the same span even if the finger has moved
     * off it.
     */
    private LinkSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.pressed = true;
            }
        } else if (pressedSpan != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            pressedSpan.pressed = false;
            pressedSpan = null;
        }
        // Redrawn on every touch event, so the pressed look appears and clears at once.
        widget.invalidate();
        return super.onTouchEvent(widget, buffer, event);
    }

    private static LinkSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Touch point made relative to the text: padding removed and scroll added.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        LinkSpan[] spans = buffer.getSpans(offset, offset, LinkSpan.class);
        // Null when no LinkSpan sits at the offset, as on plain text; with overlapping spans the
        // first found wins.
        return spans.length > 0 ? spans[0] : null;
    }
}
