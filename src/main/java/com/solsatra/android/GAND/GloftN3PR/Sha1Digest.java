/*
 * Computes a SHA-1 digest incrementally. Bytes are gathered into 32-bit words, and every 16 words
 * trigger one compression step over the five chaining values. digest() pads the message with 0x80,
 * zeros and the 64-bit bit count, then writes 20 bytes. All state lives in instance fields, so one
 * instance must not be fed from several threads at once, and digest() resets it for reuse.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Java implementation of the SHA-1 hash function.
 *
 * It produces a 160-bit (20-byte) hash value.
 */
public final class Sha1Digest {
    /** Round constant table; not referenced by the SHA-1 computation. */
    private static final int[] roundConstants = {1116352408, 1899447441, -1245643825, -373957723, 961987163,
            1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388,
            -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983,
            1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405,
            -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051,
            -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492,
            -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063,
            1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817,
            -965641998};

    /**
     * Total bytes fed since the last reset; digest() turns this into the bit length.
     */
    private long byteCount;
    /**
     * Next free slot among messageWords 0..15; reaching 16 triggers transformBlock.
     */
    private int wordIndex;
    /**
     * Chaining values h0..h4, updated after each 64-byte block and written out by digest().
     */
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private int unusedCounter = 0;
    /**
     * Slots 0..15 hold the current block; transformBlock fills 16..79 with the expanded schedule.
     */
    private int[] messageWords = new int[80];

    // buffer to hold incoming bytes.
    private byte[] buffer = new byte[4];
    /**
     * Bytes waiting in buffer, 0..3 between calls; a fourth byte completes a word and flushes it.
     */
    private int bufferLength = 0;

    public Sha1Digest() {
        reset();
    }

    /*
     * Processes 4 bytes as new message (32bit) word.
     */
    private void processBlock(byte[] input, int offset) {
        // Packs the bytes big-endian. Only the first byte skips the 0xff mask, because its
        // sign-extended bits are shifted out past bit 31. Example: bytes 61 62 63 80 give
        // 0x61626380.
        int word = (input[offset++] << 24)
            | ((input[offset++] & 0xff) << 16)
            | ((input[offset++] & 0xff) << 8)
            | (input[offset++] & 0xff);
        messageWords[wordIndex] = word;
        if (++wordIndex == 16) {
            transformBlock();
        }
    }

    /**
     * SHA-1 Choose Function: (a AND b) OR (NOT a AND c)
     */
    private static int choose(int a, int b, int c) {
        return (a & b) | (~a & c);
    }

    /**
     * SHA-1 Circular (left) Shift Function
     */
    private static int shiftLeft(int n, int c) {
        // Java takes int shift counts mod 32, so n >>> -c equals n >>> (32 - c). Example: with c =
        // 1, 0x80000000 becomes 0x00000001.
        return (n << c) | (n >>> -c);
    }

    /**
     * SHA-1 Process a 512-bit (16 word) block
     */
    private void transformBlock() {
        // Each schedule word is the XOR of four earlier words, rotated left by one.
        for (int wi = 16; wi < 80; wi++) {
            int temp = messageWords[wi - 3] ^ messageWords[wi - 8] ^ messageWords[wi - 14] ^ messageWords[wi - 16];
            messageWords[wi] = shiftLeft(temp, 1);
        }

        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        int wi = 0, kioffset;

        //four iterations of five rounds each
        for (kioffset = 0; kioffset < 4; kioffset++) {
            for (int x = 5; x >= 1; x--) {
                int temp = shiftLeft(a, 5) + choose(b, c, d) + messageWords[wi++] + 0x5a827999 + e;
                e = d;
                d = c;
                c = shiftLeft(b, 30);
                b = a;
                a = temp;
            }
        }

        //four iterations of five rounds each
        for (kioffset = 0; kioffset < 4; kioffset++) {
            for (int x = 5; x >= 1; x--) {
                int temp = shiftLeft(a, 5) + (b ^ c ^ d) + messageWords[wi++] + 0x6ed9eba1 + e;
                e = d;
                d = c;
                c = shiftLeft(b, 30);
                b = a;
                a = temp;
            }
        }

        //four iterations of five rounds each
        for (kioffset = 0; kioffset < 4; kioffset++) {
            for (int x = 5; x >= 1; x--) {
                int temp = shiftLeft(a, 5) + majority(b, c, d) + messageWords[wi++] + 0x8f1bbcdc + e;
                e = d;
                d = c;
                c = shiftLeft(b, 30);
                b = a;
                a = temp;
            }
        }

        //four iterations of five rounds each
        for (kioffset = 0; kioffset <= 3; kioffset++) {
            for (int x = 5; x >= 1; x--) {
                int temp = shiftLeft(a, 5) + (b ^ c ^ d) + messageWords[wi++] + 0xca62c1d6 + e;
                e = d;
                d = c;
                c = shiftLeft(b, 30);
                b = a;
                a = temp;
            }
        }

        // Adding the working variables back, wrapping mod 2^32 through int overflow, chains this
        // block into the next.
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;

        // Clears words 0..15 and wordIndex so the next block, or digest()'s padding, starts over
        // zeros.
        resetWordBuffer();
    }

    /**
     * Reset digest state
     */
    private void reset() {
        byteCount = 0;
        bufferLength = 0;

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        //initial hash values
        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0xc3d2e1f0;

        resetWordBuffer();
    }

    private void resetWordBuffer() {
        wordIndex = 0;

        // Clear the words.
        for (int wi = 0; wi < 16; wi++) {
            messageWords[wi] = 0;
        }
    }

    /**
     * SHA-1 Majority Function
     */
    private static int majority(int a, int b, int c) {
        return (a & b) | (a & c) | (b & c);
    }

    public final void updateByte(byte input) {
        // Needs bufferLength < 4, which holds because a full buffer is flushed at once.
        buffer[bufferLength++] = input;
        if (bufferLength == buffer.length) {
            processBlock(buffer, 0);
            bufferLength = 0;
        }
        byteCount++;
    }

    public final void updateBytes(byte[] input, int inputOffset, int length) {
        //fill the current word
        while ((bufferLength != 0) && (length > 0)) {
            updateByte(input[inputOffset]);
            inputOffset++;
            length--;
        }

        //process words as offset to input
        while (length > buffer.length) {
            processBlock(input, inputOffset);
            inputOffset += buffer.length;
            length -= buffer.length;
            byteCount += buffer.length;
        }

        // Buffer any remaining input bytes.
        while (length > 0) {
            updateByte(input[inputOffset]);
            inputOffset++;
            length--;
        }
    }

    public final int digest(byte[] digestOut) {
        // Captured before padding, because the updateByte calls below also raise byteCount.
        long bitLength = (byteCount << 3);

        updateByte((byte) 0x80);
        // Zero-fills to the next word boundary. Example: for the three bytes abc, 0x80 completes
        // word 0, no zeros follow, wordIndex is 1, and word 15 later gets 24.
        while (bufferLength != 0) {
            updateByte((byte) 0);
        }

        // Process the block if there is no room left for the length.
        if (wordIndex > 14) {
            transformBlock();
        }

        messageWords[14] = (int) (bitLength >>> 32);
        messageWords[15] = (int) bitLength;
        transformBlock();

        // digestOut needs at least 20 bytes from index 0.
        GlotUtils.writeInt(h0, digestOut, 0);
        GlotUtils.writeInt(h1, digestOut, 4);
        GlotUtils.writeInt(h2, digestOut, 8);
        GlotUtils.writeInt(h3, digestOut, 12);
        GlotUtils.writeInt(h4, digestOut, 16);

        // Resets so the same instance can hash a new message.
        reset();

        return 20;
    }
}
