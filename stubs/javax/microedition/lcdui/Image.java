// Stand-in for the J2ME Image of the host layer: a Bitmap.
package javax.microedition.lcdui;

import android.graphics.Bitmap;

public class Image {
    /** Set by the screen launcher when the screen size or device model is in its lists. */
    public static boolean listedDevice;

    final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
