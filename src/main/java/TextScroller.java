/**
 * The scroll of the paged text views (the town's help box): reset() puts it back on the first line before a new text
 * is opened.
 */
public final class TextScroller {
    public static void reset() {
        ListMenu.anchorY = 0;
    }
}
