/*
 * A Random subclass whose output comes from a Sha1Digest-based generator. Each 20-byte output
 * block is the digest of a block counter, the previous output block and a seed block. setSeed
 * mixes a value into the seed block, and every RESEED_INTERVAL blocks the seed block is hashed
 * again with its own counter. nextBytes and setSeed lock on the instance, so calls from several
 * threads do not interleave state updates.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.util.Random;

public final class PrngRandom extends Random
{
    private Sha1Digest cipherGenerator;
    private byte[] reseedBlock;
    private long reseedCounter;
    private byte[] outputBlock;
    private long blockCounter;
    private static long RESEED_INTERVAL = 10L;

    public PrngRandom() {
        // Random's constructor calls the overridden setSeed before the fields are set, and seed 0
        // is ignored there, so no field is touched too early.
        super(0L);
        this.cipherGenerator = new Sha1Digest();
        this.reseedBlock = new byte[20];
        this.reseedCounter = 1L;
        this.outputBlock = new byte[20];
        this.blockCounter = 1L;
        setSeed(BigEndianWriter.getSeed());
    }

    /**
     * Feeds the 8 bytes of counter lowest byte first; for example 1 becomes 01 00 00 00 00 00 00
     * 00.
     */
    private void feedCounter(long counter) {
        for (int i = 0; i != 8; i++) {
            this.cipherGenerator.updateByte((byte)(int)counter);
            counter >>>= 8;
        }
    }

    private void generateBlock()
    {
        feedCounter(this.blockCounter++);

        this.cipherGenerator.updateBytes(this.outputBlock, 0, this.outputBlock.length);
        this.cipherGenerator.updateBytes(this.reseedBlock, 0, this.reseedBlock.length);

        this.cipherGenerator.digest(this.outputBlock);

        // The counter has already been incremented, so the seed block is renewed after blocks 9,
        // 19, 29 and so on, when it reaches 10, 20, 30.
        if (this.blockCounter % RESEED_INTERVAL == 0L) {
            this.cipherGenerator.updateBytes(this.reseedBlock, 0, this.reseedBlock.length);

            feedCounter(this.reseedCounter++);

            this.cipherGenerator.digest(this.reseedBlock);
        }
    }

    /**
     * Always starts with a new block, so bytes left over from an earlier call are never reused. A
     * 45-byte request uses three blocks (20 + 20 + 5), and a 4-byte request uses only the first 4
     * bytes of one block.
     */
    public final void nextBytes(byte[] bBuff)
    {
        int size = bBuff.length;
        synchronized (this) {
            generateBlock();

            int bytesProcessed = 0;
            int bufferOffset = 0;
            while (bytesProcessed != size) {
                if (bufferOffset == this.outputBlock.length) {
                    generateBlock();
                    bufferOffset = 0;
                }
                bBuff[bytesProcessed] = this.outputBlock[bufferOffset];
                bytesProcessed++;
                bufferOffset++;
            }
        }
    }

    /**
     * Packs the four bytes big-endian: bytes 01 02 03 04 give 0x01020304.
     */
    public final int nextInt()
    {
        byte[] array = new byte[4];
        nextBytes(array);

        int result = 0;
        for (int i = 0; i < 4; i++) {
            result <<= 8;
            result += (array[i] & 0xFF);
        }
        return result;
    }

    /**
     * Zero is ignored and cannot reset state; any other seed is mixed with the current seed block
     * and does not replace it.
     */
    public final void setSeed(long seed)
    {
        if (seed != 0L)
            synchronized (this) {
                feedCounter(seed);
                this.cipherGenerator.updateBytes(this.reseedBlock, 0, this.reseedBlock.length);

                this.cipherGenerator.digest(this.reseedBlock);
            }
    }
}
