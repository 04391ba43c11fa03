/*
 * Encodes a byte array as 32-symbol text, with eight output characters for each five input bytes
 * and '=' filling out the final group. Apart from the fixed alphabet, encode keeps no state
 * between calls, so one instance can be reused.
 */
package com.solsatra.android.GAND.GloftN3PR;

public class Base32Encoder
{
    /**
     * Set at class load to the opposite of the class's assertion status, so the checks in encode
     * run only when assertions are enabled, and then throw AssertionError.
     */
    private static boolean checkArgs;
    private final char[] alphabet;
    
    static {
        Base32Encoder.checkArgs = (Base32Encoder.class.desiredAssertionStatus() ^ true);
    }
    
    public Base32Encoder() {
        // The ten digits plus the letters other than I, L, O and U, making thirty-two symbols; a
        // 5-bit value indexes it directly.
        this.alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();
    }
    
    public final char[] encode(final byte[] array) {
        if (!Base32Encoder.checkArgs && array == null) {
            throw new AssertionError();
        }
        // This bound keeps the output length within int range: (1342177271 + 4) / 5 * 8 =
        // 268435455 * 8 = 2147483640.
        if (!Base32Encoder.checkArgs && array.length > 1342177271) {
            throw new AssertionError();
        }
        // The length is rounded up to whole 8-character groups: 0 bytes give an empty array, 1 to
        // 5 bytes give 8 characters and 6 bytes give 16.
        final char[] array2 = new char[(array.length + 4) / 5 * 8];
        int i = 0;
        int n = 0;
        while (i + 4 < array.length) {
            // Each pass needs at least five bytes left. They are packed big-endian into the low 40
            // bits of a long, and masking with 0xFF stops negative bytes from sign-extending. The
            // bits are then taken five at a time from the top, shifting by 35 down to 0.
            final long n2 = (long)(array[i] & 0xFF) << 32 | (long)(array[i + 1] & 0xFF) << 24 | (long)(array[i + 2] & 0xFF) << 16 | (long)(array[i + 3] & 0xFF) << 8 | (long)(array[i + 4] & 0xFF);
            array2[n] = this.alphabet[(int)(n2 >> 35) & 0x1F];
            array2[n + 1] = this.alphabet[(int)(n2 >> 30) & 0x1F];
            array2[n + 2] = this.alphabet[(int)(n2 >> 25) & 0x1F];
            array2[n + 3] = this.alphabet[(int)(n2 >> 20) & 0x1F];
            array2[n + 4] = this.alphabet[(int)(n2 >> 15) & 0x1F];
            array2[n + 5] = this.alphabet[(int)(n2 >> 10) & 0x1F];
            array2[n + 6] = this.alphabet[(int)(n2 >> 5) & 0x1F];
            array2[n + 7] = this.alphabet[(int)n2 & 0x1F];
            i += 5;
            n += 8;
        }
        // The remaining 1 to 4 bytes are packed at the same high positions with zero low bits.
        // Only enough symbols are emitted to cover their bits (4 bytes give 7, 3 give 5, 2 give 4,
        // 1 gives 2), and '=' fills the rest of the group.
        if (i + 4 == array.length) {
            final long n3 = (long)(array[i] & 0xFF) << 32 | (long)(array[i + 1] & 0xFF) << 24 | (long)(array[i + 2] & 0xFF) << 16 | (long)(array[i + 3] & 0xFF) << 8;
            array2[n] = this.alphabet[(int)(n3 >> 35) & 0x1F];
            array2[n + 1] = this.alphabet[(int)(n3 >> 30) & 0x1F];
            array2[n + 2] = this.alphabet[(int)(n3 >> 25) & 0x1F];
            array2[n + 3] = this.alphabet[(int)(n3 >> 20) & 0x1F];
            array2[n + 4] = this.alphabet[(int)(n3 >> 15) & 0x1F];
            array2[n + 5] = this.alphabet[(int)(n3 >> 10) & 0x1F];
            array2[n + 6] = this.alphabet[(int)(n3 >> 5) & 0x1F];
            array2[n + 7] = '=';
        }
        else if (i + 3 == array.length) {
            final long n5 = (long)(array[i] & 0xFF) << 32 | (long)(array[i + 1] & 0xFF) << 24 | (long)(array[i + 2] & 0xFF) << 16;
            array2[n] = this.alphabet[(int)(n5 >> 35) & 0x1F];
            array2[n + 1] = this.alphabet[(int)(n5 >> 30) & 0x1F];
            array2[n + 2] = this.alphabet[(int)(n5 >> 25) & 0x1F];
            array2[n + 3] = this.alphabet[(int)(n5 >> 20) & 0x1F];
            array2[n + 4] = this.alphabet[(int)(n5 >> 15) & 0x1F];
            array2[n + 5] = '=';
            array2[n + 6] = '=';
            array2[n + 7] = '=';
        }
        else if (i + 2 == array.length) {
            final long n7 = (long)(array[i] & 0xFF) << 32 | (long)(array[i + 1] & 0xFF) << 24;
            array2[n] = this.alphabet[(int)(n7 >> 35) & 0x1F];
            array2[n + 1] = this.alphabet[(int)(n7 >> 30) & 0x1F];
            array2[n + 2] = this.alphabet[(int)(n7 >> 25) & 0x1F];
            array2[n + 3] = this.alphabet[(int)(n7 >> 20) & 0x1F];
            array2[n + 4] = '=';
            array2[n + 5] = '=';
            array2[n + 6] = '=';
            array2[n + 7] = '=';
        }
        else if (i + 1 == array.length) {
            // For the single byte 0xFF, bits >> 35 give 31 ('Z') and (bits >> 30) & 0x1F gives 28
            // ('W'), so the result is ZW======.
            final long n9 = (long)(array[i] & 0xFF) << 32;
            array2[n] = this.alphabet[(int)(n9 >> 35) & 0x1F];
            array2[n + 1] = this.alphabet[(int)(n9 >> 30) & 0x1F];
            array2[n + 2] = '=';
            array2[n + 3] = '=';
            array2[n + 4] = '=';
            array2[n + 5] = '=';
            array2[n + 6] = '=';
            array2[n + 7] = '=';
        }
        return array2;
    }
}
