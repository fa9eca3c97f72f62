/**
 * A board of width x height cells in rows, each holding a piece kind (-1 empty), with cells[y * width + x]. Cells are
 * size pixels square. Directions run clockwise from 0 up; d and d + directions / 2 are opposite. Points off the board
 * are allowed in placeAt and checked with contains.
 */
public class FrameData implements Board {
   public int width, height, size = 44;
   public int directions = 4;
   public int[] cells;
   private static final int[] DX = {0, 1, 0, -1}, DY = {-1, 0, 1, 0};

   /** Sets up an empty board of mode cells, as square as mode allows (49 gives 7 x 7, 30 gives 5 x 6). */
   public void setMode(int mode) {
      width = (int) Math.sqrt(mode);
      height = mode / width;
      cells = new int[width * height];
   }

   public boolean contains(Point p) {
      return p.x >= 0 && p.y >= 0 && p.x < width && p.y < height;
   }

   public int index(Point p) {
      return p.y * width + p.x;
   }

   public int at(Point p) {
      return cells[index(p)];
   }

   public void put(Point p, int kind) {
      cells[index(p)] = kind;
   }

   /** Moves point in place by steps cells in direction first. */
   public void placeAt(Point point, int first, int second) {
      for (int i = 0; i < second; i++) {
         point.x += DX[first];
         point.y += DY[first];
      }
   }

   /** Pixel centre of a cell, from the board's top left corner. */
   public Point classifyPoint(Point cell) {
      return new Point(cell.x * size + size / 2, cell.y * size + size / 2);
   }

   /** The cell under a pixel point, the inverse of classifyPoint; may lie off the board. */
   public Point toGrid(Point px) {
      return new Point(cellOf(px.x), cellOf(px.y));
   }

   int cellOf(int pixel) {
      return pixel < 0 ? -1 : pixel / size;
   }

   public Point getNeighbor(Point point, int index) {
      Point p = new Point(point);
      placeAt(p, index, 1);
      return contains(p) ? p : null;
   }

   public Point[] getNeighbors(Point point) {
      Point[] all = new Point[directions];
      int n = 0;
      for (int d = 0; d < directions; d++) {
         if ((all[n] = getNeighbor(point, d)) != null) n++;
      }
      Point[] result = new Point[n];
      System.arraycopy(all, 0, result, 0, n);
      return result;
   }

   public boolean isAdjacent(Point first, Point second) {
      for (int d = 0; d < directions; d++) {
         if (second.equals(getNeighbor(first, d))) return true;
      }
      return false;
   }

   public Point getRight(Point point) {
      return at(point.x + 1, point.y);
   }

   public Point getLeft(Point point) {
      return at(point.x - 1, point.y);
   }

   private Point at(int x, int y) {
      Point p = new Point(x, y);
      return contains(p) ? p : null;
   }

   public int count() {
      return cells.length;
   }

   public Point getTop() {
      return new Point(width / 2, 0);
   }

   public Point getBottom() {
      return new Point(width / 2, height - 1);
   }

   public Point getFirst() {
      return new Point(0, 0);
   }

   public Point getLast() {
      return new Point(width - 1, height - 1);
   }

   /** The cell before point in row order, or null at the first. */
   public Point getPrevious(Point point) {
      int i = index(point) - 1;
      return i < 0 ? null : new Point(i % width, i / width);
   }

   /** The cell after point in row order, or null at the last. */
   public Point getNext(Point point) {
      int i = index(point) + 1;
      return i >= cells.length ? null : new Point(i % width, i / width);
   }
}
