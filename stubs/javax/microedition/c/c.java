// Stand-in for the J2ME (MMAPI) Manager of the host layer. Its players keep the Player state
// and media time but play no audio (there is no device sound here).
package javax.microedition.c;

import java.io.InputStream;

public class c {
    /** createPlayer. */
    public static d i(InputStream in) {
        return new Silent();
    }

    private static final class Silent implements d, javax.microedition.c.a.b {
        private int state = 200;
        private long time, startedAt;

        public Object eH(String name) {
            return "VolumeControl".equals(name) ? this : null;
        }

        public int Bi() {
            return 100;
        }

        public void Be() {
            if (state == 200) {
                state = 300;
            }
        }

        public void start() {
            if (state != 0 && state != 400) {
                startedAt = System.currentTimeMillis();
                state = 400;
            }
        }

        public void aX() {
            if (state == 400) {
                time = Bg();
                state = 300;
            }
        }

        public void Bf() {
            if (state == 300) {
                state = 200;
            }
        }

        public void close() {
            state = 0;
        }

        public int Bh() {
            return state;
        }

        public void gd(int count) {
        }

        public void P(long t) {
            time = t;
            startedAt = System.currentTimeMillis();
        }

        public long Bg() {
            return state == 400 ? time + (System.currentTimeMillis() - startedAt) * 1000 : time;
        }
    }
}
