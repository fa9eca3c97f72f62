/**
 * Texts by id from the text table, and the suite's named settings (the .jad) by key.
 */
public final class Strings {
    public static final int OK_LABEL = 2701, CANCEL_LABEL = 2702;

    public static String get(int id) {
        return TextUtil.get(id);
    }

    /** The setting named key, or null when the suite has none. */
    public static String get(String key) {
        return Enter.instance.getAppProperty(key);
    }
}
