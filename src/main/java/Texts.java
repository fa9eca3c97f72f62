/**
 * The texts FormDialog shows itself.
 */
final class Texts {
    static final int INVALID_INPUT = 2703, OK = Strings.OK_LABEL;

    static String get(int id) {
        return TextUtil.get(id);
    }
}
