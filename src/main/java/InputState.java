/**
 * Key slots shared by every screen: 0 up, 1 down, 2 left, 3 right, 4 fire, 6 right soft key, 7 left soft key. keys holds
 * presses not yet handled (the screens clear a slot when they act on it); toggles holds the keys still held down.
 */
public final class InputState {
    public static final boolean[] keys = new boolean[12];
    public static final boolean[] keyPressed = keys, pressed = keys;
    public static final boolean[] toggles = new boolean[8];

    public static void clear() {
        for (int i = 0; i < keys.length; i++) keys[i] = false;
    }

    public static void reset() { clear(); }
    /** Held direction keys (HiddenObjectScreen, PuzzleScreen): when the key went down, and the step of accelerated repeat. */
    public static long pressTime;
    public static int repeatStep = 3;

    /** A key press is waiting in some slot. */
    public static boolean anyKeyPressed() {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i]) return true;
        }
        return false;
    }
}
