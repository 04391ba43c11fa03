// Stand-in for the J2ME (MMAPI) VolumeControl of the host layer.
package javax.microedition.c.a;

public interface b {
    /** getLevel, 0 to 100. */
    int Bi();
}
