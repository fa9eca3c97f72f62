/**
 * Paints a horizontal bar from three bitmaps: a left cap, a middle piece repeated under a clip,
 * and a right cap, then paints its children. Frames given to setFrames replace the shared
 * defaults, and only row 0 of the chosen set is drawn. When that row is null, as in the initial
 * defaults, only the children are painted.
 */
public abstract class FrameBar extends SceneNode implements Widget, Control {
    private static Bitmap[][] defaultFrames = new Bitmap[][]{null, null, null};
    private Bitmap[][] frames = null;

    public static void setDefaultFrames(Bitmap[][] frames) {
        defaultFrames = frames;
    }

    protected final void setFrames(Bitmap[][] frames) {
        this.frames = frames;
    }

    public final void paintNode(GraphicsStack graphicsStack) {
        Bitmap[] pieces = this.frames != null ? this.frames[0] : defaultFrames[0];
        if (pieces != null) {
            int x = pieces[0].getWidth();
            int width = this.width - pieces[2].getWidth();
            int frameHeight = pieces[0].getHeight();
            graphicsStack.drawChild(pieces[0], 0, 0);
            // The clip cuts the last middle tile at the right cap. For example, with width 100,
            // caps 10 wide and a middle 30 wide, tiles go at 10, 40 and 70, and the last one is
            // cut at 90.
            graphicsStack.pushClip(x, 0, width - x, frameHeight);
            while (x < width) {
                graphicsStack.drawChild(pieces[1], x, 0);
                x += pieces[1].getWidth();
            }
            graphicsStack.popClip();
            graphicsStack.drawChild(pieces[2], width, 0);
        }
        super.paintNode(graphicsStack);
    }

    public final void resize(int w, int h) {
        super.resize(w, h);
    }

    public FrameBar(int width, int height) {
        super(width, height);
    }

    public final boolean isEnabled() {
        return UiState.enabled;
    }
}
