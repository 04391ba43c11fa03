/*
 * Checks Base32Encoder against fixed outputs. Input is taken in 5-byte groups of 8 characters
 * each, and a short tail is padded with '=' to a full 8-character block.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Base32EncoderTest {

    private static String encode(byte[] bytes) {
        return new String(new Base32Encoder().encode(bytes));
    }

    @Test
    public void encodesWholeGroupsAndPadsEachTailLength() {
        assertEquals("", encode(new byte[0]));
        // Tails of 1, 2, 3 and 4 bytes give 2, 4, 5 and 7 data characters followed by 6, 4, 3 and
        // 1 pad signs. Six bytes give one whole group plus a one-byte tail.
        assertEquals("CR======", encode("f".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("CSQG====", encode("fo".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("CSQPY===", encode("foo".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("CSQPYRG=", encode("foob".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("CSQPYRK1E8======", encode("foobar".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void highBytesAreNotSignExtended() {
        // Exactly one 5-byte group, so there is no padding. Bytes of 0x80 and above must be masked
        // to 0..255, or sign extension would alter the output.
        assertEquals("ZW0800BZ", encode(new byte[] {(byte) 0xFF, 0, (byte) 0x80, 1, 0x7F}));
    }
}
