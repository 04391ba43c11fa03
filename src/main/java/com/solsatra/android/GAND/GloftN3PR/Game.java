package com.solsatra.android.GAND.GloftN3PR;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Engine statics shared by the sprite, tile layer and sound code: the current frame's Graphics,
 * drawing effects, clip helpers, resource packs, sound pause and frame timing.
 */
final class Game
{
    /** Graphics of the frame being painted. */
    static javax.microedition.lcdui.Graphics graphics;
    /** One bit per enabled effect (1 << effect id). */
    static int effectFlags;
    /** Parameters per effect id; [13][1] is the blend level. */
    static int[][] effectParams = new int[14][3];
    static boolean soundPaused;
    /** Milliseconds the last frame took. */
    static int frameTime;
    /** Media type of the player created next. */
    static int mediaType;
    /** Type byte of the last item readPackItem returned. */
    static int lastItemType;
    private static String packName;

    /** Hook for failed engine assertions; nothing to do in a release build. */
    static void reportError() {
    }

    static void enableEffect(int effect) {
        effectFlags |= 1 << effect;
    }

    static void setEffectLevel(int level) {
        effectParams[13][1] = level;
    }

    /** Big-endian signed 16-bit value at off. */
    static int readShort(byte[] data, int off) {
        return (short) (((data[off] & 0xff) << 8) | (data[off + 1] & 0xff));
    }

    static int getClipX(javax.microedition.lcdui.Graphics g) {
        return g.getClipX();
    }

    static int getClipY(javax.microedition.lcdui.Graphics g) {
        return g.getClipY();
    }

    static int getClipWidth(javax.microedition.lcdui.Graphics g) {
        return g.getClipWidth();
    }

    static int getClipHeight(javax.microedition.lcdui.Graphics g) {
        return g.getClipHeight();
    }

    static void setClip(javax.microedition.lcdui.Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    static void clipRect(javax.microedition.lcdui.Graphics g, int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    static void drawImage(javax.microedition.lcdui.Graphics g, javax.microedition.lcdui.Image image, int x, int y) {
        g.drawImage(image, x, y, 0);
    }

    static void setMediaType(int type) {
        mediaType = type;
    }

    /** Selects the pack (a class path resource) that readPackItem reads. */
    static void openPack(String name) {
        packName = name;
    }

    /**
     * Item index of the open pack, or null when the pack or item is missing. A pack is a
     * big-endian short item count followed by, per item, a type byte, an int length and the bytes.
     */
    static byte[] readPackItem(int index) {
        InputStream in = packName == null ? null : Game.class.getResourceAsStream("/" + packName);
        if (in == null) {
            return null;
        }
        try {
            DataInputStream data = new DataInputStream(in);
            if (index < 0 || index >= data.readShort()) {
                return null;
            }
            for (int i = 0; ; i++) {
                int type = data.readByte();
                int length = data.readInt();
                if (i == index) {
                    byte[] item = new byte[length];
                    data.readFully(item);
                    lastItemType = type;
                    return item;
                }
                data.skipBytes(length);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** Random value in min..maxExcl - 1, from the generator startApp seeds. */
    static int random(int min, int maxExcl) {
        return min + DrawUtil.random.nextInt(maxExcl - min);
    }
}
