import javax.microedition.lcdui.Graphics;

/**
 * A level on the hex board grid, which the subclass sets up. Left and right go through moveCursorBackward and
 * moveCursorForward, which work on this class's names for the level's state: cell (the cursor cell), cursor (the
 * panel slot), directMode (panel open), and flipped (the cell is in an odd column, which is half a cell higher). The
 * other methods are the Level's under the names GridSelectScreen overrides.
 */
public abstract class GridScreenBase extends Level {
   /** What a grid level is created with: the GameContext. */
   public interface Host {
   }

   public CellGrid grid;
   public Point cell;
   public int cursor;
   public boolean directMode, flipped;

   public GridScreenBase(Host host) {
      super((GameContext) host);
   }

   public void initBoard() {
      board = grid;
      super.initBoard();
   }

   public void hint() { move(false); }
   public void resetLevel() { move(true); }

   private void move(boolean forward) {
      directMode = panelOpen;
      cursor = selectedSlot;
      cell = super.cursor;
      flipped = (cell.x & 1) != 0;
      if (forward) moveCursorForward(); else moveCursorBackward();
      selectedSlot = cursor;
   }

   public abstract void moveCursorBackward();
   public abstract void moveCursorForward();

   public boolean isValid(Point p) { return canPlaceAt(p); }
   public void paintContent(Graphics g) { paintBackground(g); }
   public void onScaleChanged(float change) { advance(change); }
   public void onAlphaChanged(float change) { advance(change); }
   public boolean isCapturing() { return isComplete(); }
   public void layoutRegion(int x, int y, int w, int h) { press(x, y, w, h); }
   public void onKeyPress(int x, int y) { drag(x, y); }
   public void clipRegion(int x, int y, int w, int h) { release(x, y, w, h); }
   public void resetState() { redo(); }
   public void refreshState() { undo(); }
}
