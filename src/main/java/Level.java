import javax.microedition.lcdui.Graphics;

/**
 * A match-3 board level of LevelScreen. Two neighbouring pieces swap when the swap lines up three or more of a kind;
 * those clear, score by kind (times the chain count), and the pieces above fall into the gaps while new ones come in
 * at the top. A swap that lines up nothing is taken back. The boosters are LevelScreen.slotValues: slot 0 shows a
 * possible swap, slot k (1..6) is placed on a cell and clears every piece within k - 1 steps of it. The level ends
 * through LevelScreen.finishLevel once score reaches targetScore.
 */
public abstract class Level {
   public int[] spriteIds = new int[26];
   public int[] iconIds = new int[5];
   public int[] labelIds = new int[3];
   public int themeId, tileBase, levelType, startValue, mode;
   public int targetScore, score, lastScore, originX, originY;
   public String title;
   public RuleSet ruleSet = new RuleSet();
   public ButtonBar buttons = new ButtonBar();
   /** boardMap is the board itself, read where screen points are mapped to cells. */
   public FrameData board, boardMap;
   public Point cursor;
   /** Booster panel shown. selectedSlot is the chosen slot (-1 none); it stays after the panel closes until used. */
   public boolean panelOpen;
   public int selectedSlot = -1;
   /** The piece picked to swap, and the two pieces of the last hint. */
   Point picked, hintA, hintB;
   /** 1 after a swap that matched, -1 after one that was taken back. */
   int lastMove;
   float idle;
   /** What each clearing adds to the time bar. */
   float refill;
   GameContext game;

   public Level(GameContext game) {
      this.game = game;
      LevelScreen.speed = 0;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   /** Type 1 levels get a board of startValue cells; the others bring their own. */
   public void initBoard() {
      if (board == null) {
         board = new FrameData();
         board.setMode(startValue);
      }
      boardMap = board;
   }

   /** Fills the board with pieces that line up nothing yet but leave a swap to make. */
   public void layoutBoard() {
      do {
         for (int i = 0; i < board.cells.length; i++) board.cells[i] = ruleSet.next();
         for (boolean[] m; (m = findMatches()) != null; ) {
            for (int i = 0; i < m.length; i++) if (m[i]) board.cells[i] = ruleSet.next();
         }
      } while (findMove() == null);
   }

   /** The goal of the level file. */
   public int countGoal() {
      return ((Integer) game.loader.stats.get(new Integer(28))).intValue();
   }

   public int getWidthCells() {
      return board.width;
   }

   public int getHeightCells() {
      return board.height;
   }

   public Point classifyPoint(Point cell) {
      return board.classifyPoint(cell);
   }

   public boolean canPlaceAt(Point p) {
      return board.contains(p);
   }

   /** Up. */
   public void redo() {
      moveTo(board.getNeighbor(cursor, 0));
   }

   /** Down. */
   public void undo() {
      moveTo(board.getNeighbor(cursor, board.directions / 2));
   }

   /** Left: the previous panel slot while the panel is open. */
   public void hint() {
      if (panelOpen) selectedSlot = (selectedSlot + 6) % 7;
      else moveTo(board.getLeft(cursor));
   }

   /** Right: the next panel slot while the panel is open. */
   public void resetLevel() {
      if (panelOpen) selectedSlot = (selectedSlot + 1) % 7;
      else moveTo(board.getRight(cursor));
   }

   private void moveTo(Point p) {
      if (p != null && !panelOpen) cursor = p;
   }

   /** Opens the booster panel at slot 0, or closes it with no slot chosen and starts the clock again. */
   public void closePanel() {
      panelOpen = !panelOpen;
      selectedSlot = panelOpen ? 0 : -1;
      if (!panelOpen) GameFlow.resumeTimer();
   }

   /**
    * In the panel: takes the chosen booster (the hint is used at once). With a booster in hand: uses it on the cursor
    * cell. Otherwise picks or swaps the piece under the cursor.
    */
   public void confirm() {
      idle = 0;
      int slot = selectedSlot;
      if (panelOpen) {
         if (LevelScreen.slotValues[slot] <= 0) return;
         panelOpen = false;
         GameFlow.resumeTimer();
         if (slot == 0) {
            LevelScreen.slotValues[0]--;
            selectedSlot = -1;
            Point[] move = findMove();
            hintA = move[0];
            hintB = move[1];
            cursor = new Point(hintA);
         }
      } else if (slot >= 0) {
         LevelScreen.slotValues[slot]--;
         selectedSlot = -1;
         boolean[] m = new boolean[board.count()];
         mark(cursor, slot - 1, m);
         LevelScreen.runCount = 1;
         clear(m);
         resolve();
      } else {
         pick(cursor);
      }
   }

   private void mark(Point p, int steps, boolean[] m) {
      m[board.index(p)] = true;
      Point[] n = board.getNeighbors(p);
      for (int i = 0; steps > 0 && i < n.length; i++) mark(n[i], steps - 1, m);
   }

   /** Picks the piece at p, or swaps it with the picked neighbour; picking the picked piece again drops it. */
   void pick(Point p) {
      if (picked != null && board.isAdjacent(picked, p)) {
         swap(picked, p);
         lastMove = findMatches() == null ? -1 : 1;
         if (lastMove < 0) {
            swap(picked, p);
         } else {
            hintA = hintB = null;
            resolve();
         }
         picked = null;
      } else {
         picked = p.equals(picked) ? null : new Point(p);
      }
   }

   private void swap(Point a, Point b) {
      int kind = board.at(a);
      board.put(a, board.at(b));
      board.put(b, kind);
   }

   /** Marks every piece in a line of three or more of its kind; null when there is none. */
   boolean[] findMatches() {
      boolean[] m = null;
      for (Point p = board.getFirst(); p != null; p = board.getNext(p)) {
         int kind = board.at(p);
         for (int d = 0; kind >= 0 && d < board.directions / 2; d++) {
            Point q = new Point(p);
            int n = 0;
            for (; board.contains(q) && board.at(q) == kind; board.placeAt(q, d, 1)) n++;
            if (n < 3) continue;
            if (m == null) m = new boolean[board.count()];
            for (q = new Point(p); n > 0; n--, board.placeAt(q, d, 1)) m[board.index(q)] = true;
         }
      }
      return m;
   }

   /** Two neighbours whose swap lines something up, or null. */
   Point[] findMove() {
      for (Point p = board.getFirst(); p != null; p = board.getNext(p)) {
         Point[] n = board.getNeighbors(p);
         for (int i = 0; i < n.length; i++) {
            swap(p, n[i]);
            boolean[] m = findMatches();
            swap(p, n[i]);
            if (m != null) return new Point[] {p, n[i]};
         }
      }
      return null;
   }

   /** Clears until nothing lines up (runCount counts the chain); a board left without a swap is laid out anew. */
   void resolve() {
      boolean[] m;
      for (LevelScreen.runCount = 1; (m = findMatches()) != null; LevelScreen.runCount++) clear(m);
      if (findMove() == null) layoutBoard();
   }

   /** Scores and removes the marked pieces and lets the rest fall. A clearing while time is left earns a coin. */
   void clear(boolean[] m) {
      int w = board.width;
      for (int i = 0; i < m.length; i++) {
         if (m[i] && board.cells[i] >= 0) {
            score += ruleSet.points[board.cells[i]] * LevelScreen.runCount;
            board.cells[i] = -1;
         }
      }
      if (game.timerFraction > 0.001F) LevelScreen.bonusTime++;
      game.timerFraction = Math.min(1F, game.timerFraction + refill);
      for (int x = 0; x < w; x++) {
         int to = board.height - 1;
         for (int y = to; y >= 0; y--) {
            int kind = board.cells[y * w + x];
            board.cells[y * w + x] = -1;
            if (kind >= 0) board.cells[to-- * w + x] = kind;
         }
         for (; to >= 0; to--) board.cells[to * w + x] = ruleSet.next();
      }
   }

   /** One tick: the idle time that makes the hint tip due, the HUD icon, and the end at the target score. */
   public void advance(float step) {
      idle += step;
      GameState.state.hintReady = idle > 400 && LevelScreen.slotValues[0] > 0;
      game.topIcon = selectedSlot >= 0 ? 16 + selectedSlot : 23 + levelType;
      if (score >= targetScore && !LevelScreen.levelComplete) {
         LevelScreen.levelComplete = true;
         LevelScreen.finishLevel();
      }
   }

   public boolean isComplete() {
      return lastMove > 0;
   }

   public boolean isFailed() {
      return lastMove < 0;
   }

   /** Board pointer: a tap picks or swaps like fire; a drag moves the cursor; a release on a neighbour swaps. */
   public void press(int x, int y, int pointer, int count) {
      Point p = boardMap.toGrid(new Point(x, y));
      if (!canPlaceAt(p)) return;
      idle = 0;
      cursor = p;
      pick(p);
   }

   public void drag(int x, int y) {
      Point p = boardMap.toGrid(new Point(x, y));
      if (canPlaceAt(p)) cursor = p;
   }

   public void release(int x, int y, int pointer, int count) {
      Point p = boardMap.toGrid(new Point(x, y));
      if (picked != null && canPlaceAt(p) && board.isAdjacent(picked, p)) pick(p);
   }

   /** The board (cell, piece, markers) and, when open, the booster panel with its counts. */
   public void paintBackground(Graphics g) {
      for (Point p = board.getFirst(); p != null; p = board.getNext(p)) {
         Point c = classifyPoint(p);
         int x = originX + c.x, y = originY + c.y;
         HudRenderer.drawAlignedTile(g, x, y, iconIds[0], 5);
         if (board.at(p) >= 0) HudRenderer.drawAlignedTile(g, x, y, spriteIds[board.at(p)], 5);
         if (p.equals(hintA) || p.equals(hintB)) HudRenderer.drawAlignedTile(g, x, y, labelIds[2], 5);
         if (p.equals(picked)) HudRenderer.drawAlignedTile(g, x, y, labelIds[1], 5);
         if (p.equals(cursor)) HudRenderer.drawAlignedTile(g, x, y, iconIds[2], 5);
      }
      if (!panelOpen) return;
      int top = 440 + ImageSizes.heights[72], w = (HudRenderer.screenWidth - 8) / 7;
      for (int i = 0; i < 7; i++) {
         int x = 4 + i * w;
         HudRenderer.drawTile(g, x, top, themeId);
         HudRenderer.drawAlignedTile(g, x + w / 2, top + 24, spriteIds[16 + i], 5);
         TextUtil.drawText(g, "" + LevelScreen.slotValues[i], x + w / 2, top + 56, 5);
         if (i == selectedSlot) HudRenderer.drawAlignedTile(g, x + w / 2, top + 32, labelIds[1], 5);
      }
   }
}
