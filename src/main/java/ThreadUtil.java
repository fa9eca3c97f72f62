/**
 * Sleeps the current thread for the given milliseconds, ignoring any interruption.
 */
final class ThreadUtil {
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
