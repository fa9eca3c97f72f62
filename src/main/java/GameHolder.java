/**
 * Simple wrapper class that holds a Point object.
 */
public final class GameHolder
{
    /**
     * Created with the holder, so it is never null initially.
     */
    Point session = new Point();
}
