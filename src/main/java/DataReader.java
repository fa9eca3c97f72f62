/*
 * A DataInputStream that reads DataWriter's records, strings included.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what DataWriter writes.
 */
public final class DataReader extends DataInputStream {
    public DataReader(InputStream in) {
        super(in);
    }

    public final String readString() throws IOException {
        // Decodes with the platform charset first, then unescapes.
        return Links.unescape(Links.decode(readUTF(), Platform.charset.getCode()));
    }
}
