/**
 * What differs between handsets: where saves live, the text encoding code and how the version is dotted.
 */
public final class Platform {
    /** Text encoding of stored strings; code 0 keeps them as they are (writeUTF already carries any character). */
    public static final Platform charset = new Platform();

    public final int getCode() {
        return 0;
    }

    public static boolean hasLeadingDot() {
        return false;
    }

    public static boolean hasTrailingDot() {
        return false;
    }

    /** Prefix of every record store name the game writes. */
    public static String storageRoot() {
        return "save";
    }

    public static Enter getMidlet() {
        return Enter.instance;
    }
}
