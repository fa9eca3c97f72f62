/*
 * Keeps an int only in encoded form: encode reverses its 32 bits and XORs the result with a fixed
 * mask, and decode applies the same two steps in the opposite order. readFrom and writeTo move the
 * encoded word unchanged, and equals and hashCode use it directly; since the encoding is
 * one-to-one, equal encoded words mean equal values.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Stores the value bit-reversed and XOR-masked
public final class ObfuscatedInt {
    private int value;
    private boolean plainMode = false;

    public ObfuscatedInt(int n) {
        this.encode(n);
    }

    /**
     * Unmasks first and then reverses, so bit 31 of the unmasked word becomes bit 0.
     */
    public final int decode() {
        int masked = value ^ 0xf75af96e;
        int n1 = 0;
        for (int n2 = 0; n2 < 32; n2++) {
            n1 |= (masked >>> 31 - n2 & 1) << n2;
        }
        return n1;
    }

    /**
     * Returns the plain input, so decrementBy returns the new plain value.
     */
    public final int encode(int n) {
        int n1 = 0;
        for (int n2 = 0; n2 < 32; n2++) {
            n1 |= (n >>> 31 - n2 & 1) << n2;
        }
        value = n1 ^ 0xf75af96e;
        return n;
    }

    public final void copyFrom(ObfuscatedInt obfuscatedInt) {
        value = obfuscatedInt.value;
    }

    public final int decrementBy(int n) {
        return encode(decode() - n);
    }

    public final void readFrom(DataInputStream dataInputStream) throws IOException {
        value = dataInputStream.readInt();
    }

    public final void writeTo(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(value);
    }

    public final String toString() {
        return "" + (plainMode ? value : decode());
    }

    public final boolean equals(Object obj) {
        try {
            if (((ObfuscatedInt) obj).value == value) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public final int hashCode() {
        return value;
    }

    // The arguments are not used; every element holds 6
    public static final ObfuscatedInt[] createArray(int n, int n2) {
        ObfuscatedInt[] arr = new ObfuscatedInt[6];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = new ObfuscatedInt(6);
        }
        return arr;
    }

    static final ObfuscatedInt createPlain(int n) {
        ObfuscatedInt result = new ObfuscatedInt(n);
        result.plainMode = true;
        return result;
    }

    static final ObfuscatedInt plainCopy(ObfuscatedInt other) {
        return createPlain(other.decode());
    }
}
