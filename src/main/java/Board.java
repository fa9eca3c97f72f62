/**
 * Contract for a board of points: a mode setting, neighbour and adjacency queries, first-to-last
 * stepping, top and bottom edges, and placing two values at a point.
 */
public interface Board {
   void setMode(int mode);

   Point getRight(Point point);

   Point getLeft(Point point);

   boolean isAdjacent(Point first, Point second);

   Point getNeighbor(Point point, int index);

   Point[] getNeighbors(Point point);

   int count();

   void placeAt(Point point, int first, int second);

   Point getTop();

   Point getBottom();

   Point getFirst();

   Point getLast();

   Point getPrevious(Point point);

   Point getNext(Point point);
}
