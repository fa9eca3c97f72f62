public final class PercentPanel implements ChangeListener {
    private BoxNode box;

    PercentPanel(BoxNode box) {
        this.box = box;
    }

    public final void onChange(GraphicsStack graphicsStack) {
        BoxPainter.paint(graphicsStack, this.box.width, this.box.height);
    }

    public PercentPanel() {
    }

    public static boolean containsRect(int px, int py, int x, int y, int w, int h) {
        // Point (px, py) inside rect (x, y, w, h); right and bottom edges are excluded.
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    public static Bitmap createAndRender(int width, int height, ChangeListener changeListener) {
        Bitmap bitmap = Bitmap.create(width, height);
        changeListener.onChange(new GraphicsStack(bitmap.getGraphics()));
        return bitmap;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public static int percentOf(int whole, int part) {
        if (whole == 0) {
            return 0;
        }
        // part as a percentage of whole, e.g. percentOf(200, 50) is 25; a zero whole gives 0.
        return ((int) ((float) part / whole * 100.0f)) & Integer.MAX_VALUE;
    }

    public static int valueOfPercent(int whole, int percent) {
        if (percent == 0) {
            return 0;
        }
        // percent of whole, e.g. valueOfPercent(200, 25) is 50.
        return ((int) (whole / (100.0f / percent))) & Integer.MAX_VALUE;
    }
}
