// Stand-in for the support library's display-cutout wrapper: holds the platform's cutout
// (android.view.DisplayCutout, or null when the screen has none).
package android.support.v4.app;

public final class ar {
    private final Object cutout;

    public ar(Object cutout) {
        this.cutout = cutout;
    }
}
