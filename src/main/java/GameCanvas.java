import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas of the game and its loop: every frame the current screen takes its input and moves on,
 * then it is painted. Keys go to InputState's slots, touches to the screen.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static ListMenu screen;

    public GameCanvas() {
        setFullScreenMode(true);
        HudRenderer.screenWidth = getWidth();
        HudRenderer.screenHeight = getHeight();
    }

    public void run() {
        while (Enter.running) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(Math.max(5L, 50L - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame of the current screen's logic. */
    public synchronized void step() {
        ListMenu s = screen;
        s.processInput();
        if (s.pendingAction != -1) s.handleMessage();
        else if (s.items != null) s.updateInput();
        else s.tick();
        // A direction key that is no longer held is dropped once its frame has seen it (the cursors of HiddenObjectScreen
        // and PuzzleScreen move while it is held).
        for (int k = 0; k < 4; k++) if (!InputState.toggles[k]) InputState.keys[k] = false;
    }

    protected synchronized void paint(Graphics g) {
        ListMenu s = screen;
        if (s == null) return;
        g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
        s.paintBackground(g);
        Cursor.paint(g);
        if (s.items != null) s.paintList(g);
        s.paintMessage(g);
        s.paintPending(g);
    }

    protected void sizeChanged(int w, int h) {
        HudRenderer.screenWidth = w;
        HudRenderer.screenHeight = h;
    }

    /** The key slot of a key code: the soft keys by their codes, the rest by their game action; -1 for none. */
    private int slot(int keyCode) {
        if (keyCode == -6) return 7;
        if (keyCode == -7) return 6;
        try {
            switch (getGameAction(keyCode)) {
                case UP: return 0;
                case DOWN: return 1;
                case LEFT: return 2;
                case RIGHT: return 3;
                case FIRE: return 4;
            }
        } catch (IllegalArgumentException e) {
        }
        return -1;
    }

    protected synchronized void keyPressed(int keyCode) {
        int k = slot(keyCode);
        if (k != -1) InputState.keys[k] = InputState.toggles[k] = true;
        InputState.pressTime = System.currentTimeMillis();
        InputState.repeatStep = 3;
    }

    protected synchronized void keyReleased(int keyCode) {
        int k = slot(keyCode);
        if (k != -1) InputState.toggles[k] = false;
    }

    protected synchronized void pointerPressed(int x, int y) {
        screen.onPress(x, y);
    }

    protected synchronized void pointerDragged(int x, int y) {
        screen.onDrag(x, y);
    }

    protected synchronized void pointerReleased(int x, int y) {
        screen.onRelease(x, y);
    }

    protected void hideNotify() {
        if (screen != null) screen.onActivate();
    }
}
