// Stand-in for the J2ME (MMAPI) Controllable of the host layer.
package javax.microedition.media;

public interface Controllable {
    /** The named control, or null when the player has none. */
    Object getControl(String name);
}
