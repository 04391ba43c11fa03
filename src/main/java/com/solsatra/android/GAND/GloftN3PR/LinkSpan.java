/*
 * Clickable text span that swaps its text and background colours while pressed and drops the
 * underline while pressed. onClick is left to subclasses.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class LinkSpan extends ClickableSpan
{
  private int pressedColor;
  private int normalColor;
  private int normalBgColor;
  private int pressedBgColor;
  boolean pressed;

  /**
   * The argument order is normal, normal background, pressed, pressed background, which differs
   * from the field order.
   */
  public LinkSpan(int normalColor, int normalBgColor, int pressedColor, int pressedBgColor)
  {
    this.normalBgColor = normalBgColor;
    this.normalColor = normalColor;
    this.pressedColor = pressedColor;
    this.pressedBgColor = pressedBgColor;
  }

  public void updateDrawState(TextPaint paint)
  {
    super.updateDrawState(paint);
    paint.setColor(this.pressed ? this.pressedColor : this.normalColor);
    paint.bgColor = (this.pressed ? this.pressedBgColor : this.normalBgColor);
    paint.setUnderlineText(!this.pressed);
  }
}
