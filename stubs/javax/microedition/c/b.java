// Stand-in for the J2ME (MMAPI) Controllable of the host layer.
package javax.microedition.c;

public interface b {
    /** getControl: the named control, or null when the player has none. */
    Object eH(String name);
}
