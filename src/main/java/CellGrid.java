/**
 * A hex board in columns: the even columns sit half a cell lower than the odd ones. Directions 0 up, 1 up-right,
 * 2 down-right, 3 down, 4 down-left, 5 up-left. Left and right neighbours in the same row are the diagonals 5/4 and
 * 1/2, so getLeft and getRight stay valid.
 */
public final class CellGrid extends FrameData {
   private static final int[] DX = {0, 1, 1, 0, -1, -1};
   private static final int[] DY_EVEN = {-1, 0, 1, 1, 1, 0}, DY_ODD = {-1, -1, 0, 1, 0, -1};

   public CellGrid() {
      directions = 6;
   }

   public void setCount(int count) {
      setMode(count);
   }

   public void setCell(Point p, int dir, int steps) {
      placeAt(p, dir, steps);
   }

   public void placeAt(Point point, int first, int second) {
      for (int i = 0; i < second; i++) {
         point.y += (point.x & 1) == 0 ? DY_EVEN[first] : DY_ODD[first];
         point.x += DX[first];
      }
   }

   public Point classifyPoint(Point cell) {
      Point p = super.classifyPoint(cell);
      if ((cell.x & 1) == 0) p.y += size / 2;
      return p;
   }

   public Point toGrid(Point px) {
      int x = cellOf(px.x);
      return new Point(x, cellOf((x & 1) == 0 ? px.y - size / 2 : px.y));
   }
}
