/**
 * The level timer: it runs while a level is played and stops while a menu, a tip or an offer is showing.
 */
public final class GameFlow {
    private static long startedAt = System.currentTimeMillis();
    private static long pausedAt = -1L;

    public static void start() {
        startedAt = System.currentTimeMillis();
        pausedAt = -1L;
    }

    /** Stops the timer. */
    public static void step() {
        if (pausedAt == -1L) pausedAt = System.currentTimeMillis();
    }

    public static void refresh() { step(); }
    public static void reset() { start(); }
    public static void goBack() { showInfo(); }
    public static String getStatus() { return formatTime(); }

    /** The time played as m:ss. */
    public static String formatTime() {
        long s = elapsed() / 1000;
        return s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
    }

    /** Starts the stopped timer again. */
    public static void showInfo() {
        if (pausedAt != -1L) {
            startedAt += System.currentTimeMillis() - pausedAt;
            pausedAt = -1L;
        }
    }

    /** Milliseconds played since start, without the stops. */
    public static long elapsed() {
        return (pausedAt != -1L ? pausedAt : System.currentTimeMillis()) - startedAt;
    }
    public static void pauseTimer() { step(); }
    public static void resumeTimer() { showInfo(); }
    public static long elapsedTime() { return elapsed(); }
    public static void stopTimer() { step(); }
    public static long getElapsedTime() { return elapsed(); }
}
