/*
 * Checks that ClickableLinkMovementMethod marks a LinkSpan as pressed on touch-down and clicks it
 * once on touch-up. The test drives a laid-out TextView with synthetic motion events.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickableLinkMovementMethodTest {

    @Test
    public void aLinkIsPressedWhileTouchedAndClickedOnRelease() {
        // A one-element array lets the anonymous subclass below increment the click count.
        final int[] clicks = { 0 };
        LinkSpan span = new LinkSpan(Color.CYAN, Color.TRANSPARENT, Color.WHITE, Color.LTGRAY) {
            public void onClick(View widget) {
                clicks[0]++;
            }
        };
        SpannableString text = new SpannableString("Privacy Policy");
        // The span covers the whole text, so any touch over the glyphs falls inside it.
        text.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(400, 100));
        ClickableLinkMovementMethod method = new ClickableLinkMovementMethod();
        view.setText(text);
        view.setMovementMethod(method);
        // Measuring and laying out at exactly 400x100 gives the view a text layout to map the
        // touch position onto. Without it, no character offset, and so no span, could be found
        // under the touch.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);

        // Point (5,5) lies over the first characters. The down time and event time are both 0.
        method.onTouchEvent(view, (Spannable) view.getText(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(span.pressed);
        // The same point is released 10 ms later. Release must clear pressed and run onClick
        // exactly once.
        method.onTouchEvent(view, (Spannable) view.getText(), MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(span.pressed);
        assertEquals(1, clicks[0]);
    }
}
