// Stand-in for the J2ME Display of the host layer: a View, made the content of its MIDlet,
// that shows the current Canvas's back buffer scaled to the view and hands touches back to it
// in canvas coordinates.
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public class Display extends View {
    /** The display of the running MIDlet; new Canvases attach to it. */
    static Display current;
    Canvas canvas;
    private final Paint paint = new Paint();
    private final Rect dst = new Rect();

    Display(Context context) {
        super(context);
    }

    /** getDisplay: the display of that MIDlet, shown as its content. */
    public static Display getDisplay(MIDlet midlet) {
        if (current == null || current.getContext() != midlet) {
            current = new Display(midlet);
            midlet.setContentView(current);
        }
        return current;
    }

    /** callSerially: runs r on its own thread, never on the UI thread (r is the game loop). */
    public static void callSerially(Runnable r) {
        new Thread(r).start();
    }

    @Override
    protected void onDraw(android.graphics.Canvas out) {
        Canvas cv = canvas;
        if (cv != null) {
            paint.setFilterBitmap(Canvas.filter);
            synchronized (cv.buffer) {
                out.drawBitmap(cv.buffer, null, place(), paint);
            }
        }
    }

    /** Where the canvas shows: the launcher's viewport when it set one, else the whole view. */
    private Rect place() {
        if (Canvas.viewW > 0 && Canvas.viewH > 0) {
            dst.set((int) Canvas.viewX, (int) Canvas.viewY, (int) (Canvas.viewX + Canvas.viewW * Canvas.scaleW), (int) (Canvas.viewY + Canvas.viewH * Canvas.scaleH));
        } else {
            dst.set(0, 0, getWidth(), getHeight());
        }
        return dst;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Canvas cv = canvas;
        Rect r = place();
        if (cv == null || r.width() <= 0 || r.height() <= 0) {
            return false;
        }
        int x = (int) ((e.getX() - r.left) * cv.getWidth() / r.width());
        int y = (int) ((e.getY() - r.top) * cv.getHeight() / r.height());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cv.pointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                cv.pointerDragged(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cv.pointerReleased(x, y);
                break;
            default:
                break;
        }
        return true;
    }
}
