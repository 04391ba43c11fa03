// Stand-in for the J2ME Image of the host layer: a Bitmap.
package javax.microedition.b;

import android.graphics.Bitmap;

public class r {
    /** Set by the screen launcher when the screen size or device model is in its lists. */
    public static boolean aHr;

    final Bitmap bitmap;

    public r(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
