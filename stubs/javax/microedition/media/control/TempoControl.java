// Stand-in for the J2ME (MMAPI) TempoControl of the host layer.
package javax.microedition.media.control;

public interface TempoControl {
    /** In milli-beats per minute. */
    int getTempo();
}
