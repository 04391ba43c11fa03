// Stand-in for the J2ME (MMAPI) Player of the host layer.
package javax.microedition.c;

public interface d extends b {
    /** prefetch */
    void Be();

    void start();

    /** stop */
    void aX();

    /** deallocate */
    void Bf();

    void close();

    /** getState: 0 closed, 100 unrealized, 200 realized, 300 prefetched, 400 started. */
    int Bh();

    /** setLoopCount, -1 forever. */
    void gd(int count);

    /** setMediaTime in microseconds. */
    void P(long time);

    /** getMediaTime in microseconds. */
    long Bg();
}
