// Stand-in for the J2ME (MMAPI) VolumeControl of the host layer.
package javax.microedition.media.control;

public interface VolumeControl {
    /** 0 to 100. */
    int getLevel();
}
