/*
 * A strike-through span that also forces a fixed text colour.
 */
package com.solsatra.android.wrapper;

import android.text.TextPaint;
import android.text.style.StrikethroughSpan;

/**
 * Struck-through text in one colour, for an old or standard price.
 */
public final class StrikeSpan extends StrikethroughSpan
{
    private final int color;

    public StrikeSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The superclass only turns on the strike flag; the colour is set afterwards so it
        // overrides the text's own.
        super.updateDrawState(paint);
        paint.setColor(color);
    }
}
