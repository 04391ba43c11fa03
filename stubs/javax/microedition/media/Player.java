// Stand-in for the J2ME (MMAPI) Player of the host layer.
package javax.microedition.media;

public interface Player extends Controllable {
    void prefetch();

    void start();

    void stop();

    void deallocate();

    void close();

    /** 0 closed, 100 unrealized, 200 realized, 300 prefetched, 400 started. */
    int getState();

    /** -1 loops forever. */
    void setLoopCount(int count);

    /** In microseconds. */
    void setMediaTime(long time);

    /** In microseconds. */
    long getMediaTime();
}
