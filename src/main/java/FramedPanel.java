public abstract class FramedPanel extends FrameBar {
    /**
     * A frame bar whose single child is text built from response.
     */
    public FramedPanel(int i, int i2, Response response) {
        super(i, i2);
        addChild(new TextNode(response));
    }
}
