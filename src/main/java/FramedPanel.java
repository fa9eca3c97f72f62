/**
 * A frame bar that holds one text node built from the given response.
 */
public abstract class FramedPanel extends FrameBar {
    public FramedPanel(int width, int height, Response response) {
        super(width, height);
        addChild(new TextNode(response));
    }
}
