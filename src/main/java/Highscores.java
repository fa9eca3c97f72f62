import javax.microedition.lcdui.Graphics;

/**
 * The high scores page: the score table as GameState.refresh() last loaded it, one row a line, scrolled by up/down and
 * by dragging.
 */
public final class Highscores {
    private static int scroll, pressY = -1;

    /** Puts the table into MenuScreen's text (text 120 while no table has been loaded). */
    public static void open() {
        String[][] rows = GameState.instance.scoreRows;
        String text = TextUtil.get(120);
        if (rows != null && rows.length > 0) {
            text = "";
            for (int i = 0; i < rows.length; i++) text += rows[i][0] + ". " + rows[i][1] + "  " + rows[i][2] + "^";
        }
        MenuScreen.messageText = text;
        TextUtil.textStyle = 0;
        MenuScreen.textLines = TextUtil.wrap(text, HudRenderer.screenWidth * 9 / 10);
        scroll = 0;
    }

    public static void update() {
        if (InputState.keys[0]) {
            InputState.keys[0] = false;
            scroll--;
        } else if (InputState.keys[1]) {
            InputState.keys[1] = false;
            scroll++;
        }
    }

    public static void paint(Graphics g, short[] lines) {
        HudRenderer.drawMainBackground(g);
        HudRenderer.drawHeaderBand(g, 72, HudRenderer.screenHeight - Layout.tileHeights[84] - 144);
        int y = 72 + Layout.tileHeights[71] + 12;
        HudRenderer.drawTitleStrip(g, y, 119);
        y += Layout.tileHeights[70] + 12;
        int bottom = HudRenderer.screenHeight - Layout.tileHeights[84] - 72 - Layout.tileHeights[68];
        TextUtil.textStyle = 0;
        scroll = Math.max(0, Math.min(scroll, lines.length - (bottom - y) / TextUtil.lineHeight()));
        TextUtil.drawTextList(g, MenuScreen.messageText, lines, scroll, new int[]{0, y, HudRenderer.screenWidth, bottom}, 1);
        HudRenderer.drawMenuBars(g, -1, 19);
    }

    public static void onPress(int x, int y) {
        pressY = y;
    }

    /** Dragging by a line height scrolls one line. */
    public static void onDrag(int y) {
        if (pressY == -1) return;
        int step = (pressY - y) / TextUtil.lineHeight();
        if (step != 0) {
            scroll += step;
            pressY = y;
        }
    }

    public static void onRelease() {
        pressY = -1;
    }
}
