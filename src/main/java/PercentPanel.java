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

    public static boolean containsRect(int i, int i2, int i3, int i4, int i5, int i6) {
        // Point (i, i2) inside rect (i3, i4, i5, i6); right and bottom edges are excluded.
        return i >= i3 && i2 >= i4 && i < i3 + i5 && i2 < i4 + i6;
    }

    public static Bitmap createAndRender(int i, int i2, ChangeListener changeListener) {
        Bitmap bitmap = Bitmap.create(i, i2);
        changeListener.onChange(new GraphicsStack(bitmap.getGraphics()));
        return bitmap;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public static int percentOf(int i, int i2) {
        if (i == 0) {
            return 0;
        }
        // i2 as a percentage of i, e.g. percentOf(200, 50) is 25; a zero whole gives 0.
        return ((int) ((float) i2 / i * 100.0f)) & Integer.MAX_VALUE;
    }

    public static int valueOfPercent(int i, int i2) {
        if (i2 == 0) {
            return 0;
        }
        // i2 percent of i, e.g. valueOfPercent(200, 25) is 50.
        return ((int) (i / (100.0f / i2))) & Integer.MAX_VALUE;
    }
}
