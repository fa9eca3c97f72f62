import javax.microedition.lcdui.Graphics;

/**
 * The marker shown for a moment over a screen point: with hintMode, rings closing in on a hinted
 * object; otherwise sparks where an object was found or a piece or letter put right. HiddenObjectScreen
 * moves it with showAt, PuzzleScreen and WordScrambleScreen with moveTo. GameCanvas paints it over
 * the screen.
 */
public final class Cursor {
    public static boolean hintMode;
    // The mini-games' names for hintMode (PuzzleScreen visible, WordScrambleScreen enabled)
    public static boolean visible, enabled;
    private static boolean hint;
    private static int markX, markY;
    private static long shownAt = 0L;

    public static void showAt(int x, int y) {
        markX = x;
        markY = y;
        hint = hintMode;
        shownAt = System.currentTimeMillis();
    }

    public static void moveTo(int x, int y) {
        hintMode = visible || enabled;
        showAt(x, y);
    }

    /**
     * A hint shows for 2 s, a find for 1 s; progress runs from 0 to 1 over that time.
     */
    public static void paint(Graphics g) {
        if (shownAt == 0L) return;
        long duration = hint ? 2000L : 1000L;
        long time = System.currentTimeMillis() - shownAt;
        if (time > duration) {
            shownAt = 0L;
            return;
        }
        float progress = (float) time / duration;
        if (hint) {
            HudRenderer.drawRingPulse(g, markX, markY, 0, 0.05F * (1.0F - progress));
        } else {
            HudRenderer.drawFadingRings(g, markX, markY, 0, progress / 2);
            HudRenderer.drawParticles(g, markX - 8, markY - 8, 10, 16, 16, progress);
        }
    }
}
