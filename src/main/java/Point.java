/**
 * Mutable pair of int coordinates; equals compares x and y with another Point and otherwise falls
 * back to Object identity.
 */
public final class Point {
    public int x = 0;
    public int y = 0;

    public Point() {
        y = 0;
        x = y;
    }

    public Point(Point p) {
        x = p.x;
        y = p.y;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(Object o) {
        if (o instanceof Point) {
            Point p = (Point) o;
            return p.x == x && p.y == y;
        }
        return super.equals(o);
    }
}
