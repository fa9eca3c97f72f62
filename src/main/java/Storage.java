import java.util.Hashtable;

/**
 * Key/value store for the values the game keeps in memory while it runs.
 */
public final class Storage {
    private static final Hashtable values = new Hashtable();

    public static void write(String key, Object value) {
        values.put(key, value);
    }

    public static Object read(String key) {
        return values.get(key);
    }

    /** Text ids of the messages FieldValidator gives. */
    public static final int msgNotDigits = 2704, msgBadPhone = 2705, msgBadEmail = 2706, msgTooShort = 2707,
        msgTooLong = 2708, msgDotAtEdge = 2709, msgBadChar = 2710, msgRequired = 2711;

    /** Text by id, or fallback when the text table has none. */
    public static String getText(int id, String fallback) {
        String text = TextUtil.get(id);
        return text.length() == 0 ? fallback : text;
    }
}
