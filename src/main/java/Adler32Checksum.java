/**
 * Adler-32 checksum update.
 */
final class Adler32Checksum {
    /**
     * Runs the Adler-32 update over bufferSize bytes starting at offset and continues from
     * initialCRC, with s1 in its low 16 bits and s2 in bits 16 to 31. Example: initialCRC 1 with
     * the single byte 97 gives s1 = 98 and s2 = 98, so the result is 0x00620062.
     */
    static long adler32Update(long initialCRC, byte[] buffer, int offset, int bufferSize) {
        // A null buffer yields 1, which is the Adler-32 starting value, and initialCRC is ignored.
        if (buffer == null) return 1L;
        long s1 = initialCRC & 0xFFFF;
        long s2 = (initialCRC >> 16) & 0xFFFF;

   /* Process the data in blocks.  */
        final int BLOCK_SIZE = 5552;
        while (bufferSize > 0) {
            // 5552 is the zlib block length, the most bytes that can be summed before s2 could
            // pass 32 bits, so reducing once per block keeps the sums small.
            int k = bufferSize < BLOCK_SIZE ? bufferSize : BLOCK_SIZE;

            bufferSize -= k;

            while (k >= 16) /* Unrolled loop: 16 byte updates per iteration.*/ {
                // Masking with 0xff reads each byte as 0 to 255 instead of as a signed value.
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                s1 += buffer[offset++] & 0xff;
                s2 = s2 + s1;
                k -= 16;
            }

            if (k != 0) /* Do remaining bytes */ {
                do {
                    s1 += buffer[offset++] & 0xff;
                    s2 = s2 + s1;
                } while (--k != 0);
            }
            // Both sums are reduced modulo 65521, the Adler prime, after each block rather than
            // after each byte.
            s1 %= 65521;
            s2 %= 65521;
        }
        // If bufferSize is zero or negative, the loop is skipped and the masked halves of
        // initialCRC come back unchanged.
        return (s2 << 16) | s1;
    }
}
