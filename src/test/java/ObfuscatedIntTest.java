import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The number is kept only in its scrambled form, in memory and in a stream, and comes back whole.
 */
class ObfuscatedIntTest {
    @Test
    void keepsTheNumberScrambledAndGivesItBack() throws Exception {
        ObfuscatedInt coins = new ObfuscatedInt(1234);
        // decrementBy returns the new value: 1234 − 34 = 1200.
        assertEquals(1234 - 34, coins.decrementBy(34));
        assertEquals(1200, coins.decode());
        assertEquals("1200", coins.toString());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        coins.writeTo(new DataOutputStream(bytes));
        // The first four bytes of the stream, read as a plain int, are not 1200, so the scrambled
        // form is what gets written.
        assertNotEquals(1200, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())).readInt());
        ObfuscatedInt read = new ObfuscatedInt(0);
        read.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(coins, read);
        assertEquals(1200, read.decode());
    }
}
