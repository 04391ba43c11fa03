// Stand-in for the J2ME (MMAPI) TempoControl of the host layer.
package android.support.v4.app;

public interface t {
    /** getTempo in milli-beats per minute. */
    int aA();
}
