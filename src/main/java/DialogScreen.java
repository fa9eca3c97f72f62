import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text box of help, about and the in-game help pages: a panel with an optional title, the text placed by
 * anchor (1 centred from the top), scrolled a line at a time by up and down.
 */
public final class DialogScreen {
    private static int left, top, width, height, anchor, titleId = -1, scroll;
    private static short[] lines = new short[0];
    private static String text = "";

    public static void open(int x, int y, int w, int h, String message, int style, int title) {
        left = x;
        top = y;
        width = w;
        height = h;
        anchor = style;
        titleId = title;
        scroll = 0;
        text = message;
        TextUtil.textStyle = 0;
        lines = TextUtil.wrap(message, w * 9 / 10);
    }

    public static void update() {
        int most = Math.max(0, lines.length - bodyHeight() / TextUtil.lineHeight());
        if (InputState.keys[0]) {
            InputState.keys[0] = false;
            scroll = Math.max(0, scroll - 1);
        } else if (InputState.keys[1]) {
            InputState.keys[1] = false;
            scroll = Math.min(most, scroll + 1);
        }
    }

    private static int bodyHeight() {
        return titleId == -1 ? height : height - Layout.tileHeights[70] - 12;
    }

    public static void paint(Graphics g, int softLeft, int softRight) {
        HudRenderer.drawMainBackground(g);
        HudRenderer.drawHeaderBand(g, 72, HudRenderer.screenHeight - Layout.tileHeights[84] - 144);
        int y = top;
        if (titleId != -1) {
            HudRenderer.drawTitleStrip(g, y, titleId);
            y += Layout.tileHeights[70] + 12;
        }
        TextUtil.textStyle = 0;
        TextUtil.drawTextList(g, text, lines, scroll, new int[]{left, y, left + width, top + height}, anchor);
        HudRenderer.drawMenuBars(g, softLeft, softRight);
    }
}
