/**
 * A dialog on screen, as handed back by a DialogProvider.
 */
public interface DialogHandle {
    void finish();
}
