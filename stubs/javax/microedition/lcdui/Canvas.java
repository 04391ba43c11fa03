// Stand-in for the J2ME Canvas of the host layer: a back buffer of the virtual size (800x480
// unless the screen launcher sets another), painted by paint(Graphics) on repaint() and shown by the
// Display it attaches to. The statics hold the launcher's virtual-screen scale and viewport.
package javax.microedition.lcdui;

import android.graphics.Bitmap;

public abstract class Canvas {
    static float scaleW = 1f, scaleH = 1f, viewX, viewY;
    static int viewW, viewH, width = 800, height = 480;
    static boolean filter;

    final Bitmap buffer;
    private final Graphics graphics;
    private final Display display;

    protected Canvas() {
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        graphics = new Graphics(new android.graphics.Canvas(buffer));
        display = Display.current;
        if (display != null) {
            display.canvas = this;
        }
    }

    /** Scale of the virtual screen. */
    public static void setScale(float sw, float sh) {
        scaleW = sw;
        scaleH = sh;
    }

    /** Viewport of the virtual screen. */
    public static void setViewport(float tx, float ty, int w, int h) {
        viewX = tx;
        viewY = ty;
        viewW = w;
        viewH = h;
    }

    /** Virtual canvas size. */
    public static void setVirtualSize(int w, int h) {
        width = w;
        height = h;
    }

    /** Filtered scaling on or off. */
    public static void setFilter(boolean on) {
        filter = on;
    }

    public int getWidth() {
        return buffer.getWidth();
    }

    public int getHeight() {
        return buffer.getHeight();
    }

    protected void paint(Graphics g) {
    }

    /** Paints a frame into the back buffer and shows it. */
    public void repaint() {
        synchronized (buffer) {
            paint(graphics);
        }
        if (display != null) {
            display.postInvalidate();
        }
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void keyPressed(int key) {
    }

    protected void keyReleased(int key) {
    }
}
