/**
 * A button of fixed height (taken from a sprite frame) that passes presses to an ActionListener.
 * Its label is inset by half an icon width. handleMessage sets a pressed flag on a kind 1 message.
 * onTap fires on a later kind 2 only while that flag is still set. A kind 13 clears the flag
 * without firing. Pointer moves are ignored.
 */
public final class BoxButton extends FramedPanel
{
    private static final int halfIconWidth = SpriteFrame.create(12, 2).getWidth() >> 1;
    public static final int buttonHeight = SpriteFrame.create(13, 0).getHeight();
    private ActionListener listener;
    private boolean pressed = false;

    public final void onPointerMoved(int x, int y) {}

    public BoxButton(int w, String label, ActionListener target) {
        super(w, buttonHeight,
                new Response(label, Fonts.get(Settings.current()), halfIconWidth, 0, w - halfIconWidth, buttonHeight, 96));
        Theme.apply();
        setColor(Colors.defaultColor());
        this.listener = target;
    }

    public final String toString() {
        return "boxbutton";
    }

    public final boolean handleMessage(Message msg) {
        boolean result = false;
        // Kind 5 calls onFire only for that one arg value. A null listener turns every activation
        // into an unhandled false result. Kinds other than 5, 1, 2 and 13 fall through to the
        // framed panel.
        if (msg.kind == 5) {
            if (msg.arg == 1048560 && this.listener != null) {
                result = this.listener.onFire();
            }
        } else if (msg.kind == 1) {
            this.pressed = true;
        } else if (msg.kind == 2) {
            if (this.pressed && this.listener != null) {
                result = this.listener.onTap();
            }
            this.pressed = false;
        } else if (msg.kind == 13) {
            result = true;
            this.pressed = false;
        } else {
            result = super.handleMessage(msg);
        }
        return result;
    }
}
