/*
 * Grid screen on a 30-cell CellGrid in mode 2 that passes painting, layout, keys and state to
 * GridScreenBase. It overrides only cursor movement. In direct mode the cursor index cycles
 * through 0 to 6. Otherwise it writes a candidate value into the current cell, checks it with
 * isValid, and falls back along a fixed sequence of values.
 */
import javax.microedition.lcdui.Graphics;

public final class GridSelectScreen extends GridScreenBase {
    public GridSelectScreen(Host host) {
        super(host);
        grid = new CellGrid();
        grid.setCount(30);
        mode = 2;
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
    }

    public final void onScaleChanged(float change) {
        super.onScaleChanged(change);
    }

    public final void onAlphaChanged(float change) {
        super.onAlphaChanged(change);
    }

    public final boolean isCaptureEnabled() {
        return this.isCapturing();
    }

    public final void layoutRegion(int x, int y, int wid, int hei) {
        super.layoutRegion(x, y, wid, hei);
    }

    public final void onKeyPress(int keyCode, int mode) {
        super.onKeyPress(keyCode, mode);
    }

    public final void clipRegion(int x, int y, int width, int height) {
        super.clipRegion(x, y, width, height);
    }

    public final void resetState() {
        super.resetState();
    }

    public final void moveCursorBackward() {
        int[] opt;
        if (directMode) {
            // Moving back from 0 wraps to 6, which mirrors the modulo 7 in moveCursorForward.
            --cursor;
            if (cursor < 0) {
                cursor = 6;
                return;
            }

        } else {
            // With flipped false the sequence is setCell with 5, then 2 if that is invalid, then
            // 4, then 1 if that is also invalid. flipped is toggled twice on the fallback path, so
            // it ends where it started.
            opt = flipped ? new int[] {4, 1} : new int[] {5, 2};
            grid.setCell(cell, opt[0], 1);
            if (!isValid(cell)) {
                grid.setCell(cell, opt[1], 1);
                flipped = !flipped;
                opt = flipped ? new int[] {4, 1} : new int[] {5, 2};
                grid.setCell(cell, opt[0], 1);
                if (!isValid(cell)) {
                    grid.setCell(cell, opt[1], 1);
                }

                flipped = !flipped;
            }

        }
    }

    public final void moveCursorForward() {
        int[] opt;
        if (directMode) {
            ++cursor;
            // Moving forward from 6 wraps to 0.
            cursor %= 7;
        } else {
            // The forward sequence with flipped false is 1, then 4 if that is invalid, then 2,
            // then 5. flipped is left unchanged in the same way as when moving backward.
            opt = flipped ? new int[] {2, 5} : new int[] {1, 4};
            grid.setCell(cell, opt[0], 1);
            if (!isValid(cell)) {
                grid.setCell(cell, opt[1], 1);
                flipped = !flipped;
                opt = flipped ? new int[] {2, 5} : new int[] {1, 4};
                grid.setCell(cell, opt[0], 1);
                if (!isValid(cell)) {
                    grid.setCell(cell, opt[1], 1);
                }

                flipped = !flipped;
            }

        }
    }

    public final void refreshState() {
        super.refreshState();
    }
}
