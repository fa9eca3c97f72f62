/**
 * Failure of an online request (score submit, score table, refresh).
 */
public class GameException extends Exception {
    public GameException(String message) {
        super(message);
    }
}
