// Stand-in for the J2ME Graphics of the host layer: clip and image drawing (optionally with an
// alpha) over an android.graphics.Canvas.
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Graphics {
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final int base;
    private int clipX, clipY, clipW, clipH;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        base = canvas.save();
        clipW = canvas.getWidth();
        clipH = canvas.getHeight();
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipW;
    }

    public int getClipHeight() {
        return clipH;
    }

    /** Replaces the clip. */
    public void setClip(int x, int y, int w, int h) {
        canvas.restoreToCount(base);
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    /** Intersects the clip with the rectangle. */
    public void clipRect(int x, int y, int w, int h) {
        int right = Math.min(clipX + clipW, x + w);
        int bottom = Math.min(clipY + clipH, y + h);
        clipX = Math.max(clipX, x);
        clipY = Math.max(clipY, y);
        clipW = Math.max(0, right - clipX);
        clipH = Math.max(0, bottom - clipY);
        canvas.clipRect(x, y, x + w, y + h);
    }

    /** Draws the image with its top left corner at x, y; flip bit 1 mirrors it across, bit 2 upside down. */
    public void drawImage(Image img, int x, int y, int flip) {
        drawImage(img, x, y, flip, 255);
    }

    /** drawImage with an alpha from 0 (clear) to 255 (opaque). */
    public void drawImage(Image img, int x, int y, int flip, int alpha) {
        canvas.save();
        canvas.scale((flip & 1) != 0 ? -1 : 1, (flip & 2) != 0 ? -1 : 1, x + img.bitmap.getWidth() / 2f, y + img.bitmap.getHeight() / 2f);
        paint.setAlpha(alpha);
        canvas.drawBitmap(img.bitmap, x, y, paint);
        canvas.restore();
    }
}
