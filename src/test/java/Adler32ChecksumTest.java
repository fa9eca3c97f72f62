/*
 * Checks Adler32Checksum.adler32Update against java.util.zip.Adler32, first on a single byte and
 * then on a 19000-byte slice of seeded random data that starts at offset 3.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;
import java.util.zip.Adler32;

import org.junit.jupiter.api.Test;

class Adler32ChecksumTest {
    @Test
    void matchesZlibAdler32AcrossBlocks() {
        // Seed 1 is the Adler-32 start value, so for 'a' (97) both sums are 1 + 97 = 98 = 0x62,
        // packed as 0x00620062.
        assertEquals(0x00620062L, Adler32Checksum.adler32Update(1, new byte[]{'a'}, 0, 1));
        byte[] data = new byte[20000];
        new Random(7).nextBytes(data);
        data[100] = (byte) 0xff;
        Adler32 expected = new Adler32();
        expected.update(data, 3, 19000);
        assertEquals(expected.getValue(), Adler32Checksum.adler32Update(1, data, 3, 19000));
    }
}
