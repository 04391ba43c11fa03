// Stand-in for the J2ME (MMAPI) Manager of the host layer. Its players keep the Player state
// and media time but play no audio (there is no device sound here). A started player ends, as a
// host's does, after the sample's length times its loop count; the length comes from the
// sample's own data: the WAVE header's data size and byte rate, or the MIDI file's events timed
// by its tempo. Data of another kind has no length and ends at once.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;

public class Manager {
    public static Player createPlayer(InputStream in) {
        return new Silent(length(in));
    }

    /** Microseconds one pass of the sample plays; 0 when its data gives none. */
    static long length(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            ByteBuffer b = ByteBuffer.wrap(out.toByteArray());
            String kind = tag(b, 0);
            return kind.equals("RIFF") ? wave(b.order(ByteOrder.LITTLE_ENDIAN)) : kind.equals("MThd") ? midi(b) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String tag(ByteBuffer b, int at) {
        return b.limit() < at + 4 ? "" : new String(b.array(), at, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The "data" chunk's size over the byte rate of the "fmt " chunk before it. */
    private static long wave(ByteBuffer b) {
        long byteRate = 0;
        for (int at = 12; at + 8 <= b.limit(); at += 8 + Math.max(0, b.getInt(at + 4) + 1 & ~1)) {
            if (tag(b, at).equals("fmt ")) {
                byteRate = b.getInt(at + 16) & 0xffffffffL;
            } else if (tag(b, at).equals("data")) {
                return byteRate == 0 ? 0 : (b.getInt(at + 4) & 0xffffffffL) * 1000000 / byteRate;
            }
        }
        return 0;
    }

    /** The last event's tick over all tracks, timed by the tempo events (120 bpm until one). */
    private static long midi(ByteBuffer b) {
        int division = b.getShort(12);
        TreeMap<Long, Integer> tempos = new TreeMap<Long, Integer>();
        long last = 0;
        for (int at = 8 + b.getInt(4); at + 8 <= b.limit(); at += 8 + Math.max(0, b.getInt(at + 4))) {
            if (!tag(b, at).equals("MTrk")) {
                continue;
            }
            int end = Math.min(b.limit(), at + 8 + b.getInt(at + 4)), status = 0;
            long tick = 0;
            b.position(at + 8);
            while (b.position() < end) {
                tick += number(b);
                if ((b.get(b.position()) & 0x80) != 0) {
                    status = b.get() & 0xff;
                }
                if (status == 0xff) {
                    int type = b.get(), size = (int) number(b);
                    if (type == 0x51) {
                        tempos.put(tick, (b.get(b.position()) & 0xff) << 16 | (b.getShort(b.position() + 1) & 0xffff));
                    }
                    b.position(b.position() + size);
                } else if (status >= 0xf0) {
                    b.position(b.position() + (int) number(b));
                } else {
                    b.position(b.position() + ((status & 0xe0) == 0xc0 ? 1 : 2));
                }
            }
            last = Math.max(last, tick);
        }
        if (division < 0) {
            return last * 1000000 / (-(division >> 8) * (division & 0xff));
        }
        long micros = 0, tick = 0;
        int tempo = 500000;
        for (Map.Entry<Long, Integer> change : tempos.headMap(last).entrySet()) {
            micros += (change.getKey() - tick) * tempo / division;
            tick = change.getKey();
            tempo = change.getValue();
        }
        return micros + (last - tick) * tempo / division;
    }

    /** A MIDI variable-length number. */
    private static long number(ByteBuffer b) {
        long value = 0;
        int part;
        do {
            part = b.get();
            value = value << 7 | part & 0x7f;
        } while ((part & 0x80) != 0);
        return value;
    }

    private static final class Silent implements Player, javax.microedition.media.control.VolumeControl {
        /** Microseconds of one pass. */
        private final long length;
        private int state = 200, loops = 1;
        /** Microseconds played before startedAt. */
        private long time, startedAt;

        Silent(long length) {
            this.length = length;
        }

        public Object getControl(String name) {
            return "VolumeControl".equals(name) ? this : null;
        }

        public int getLevel() {
            return 100;
        }

        public void prefetch() {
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

        public void stop() {
            if (getState() == 400) {
                time = played();
                state = 300;
            }
        }

        public void deallocate() {
            if (state == 300) {
                state = 200;
            }
        }

        public void close() {
            state = 0;
        }

        /** At the end of its last loop a started player is back to prefetched, rewound. */
        public int getState() {
            if (state == 400 && loops > 0 && played() >= length * loops) {
                time = 0;
                state = 300;
            }
            return state;
        }

        public void setLoopCount(int count) {
            loops = count;
        }

        public void setMediaTime(long t) {
            time = t;
            startedAt = System.currentTimeMillis();
        }

        public long getMediaTime() {
            getState();
            return length > 0 ? played() % length : played();
        }

        private long played() {
            return state == 400 ? time + (System.currentTimeMillis() - startedAt) * 1000 : time;
        }
    }
}
