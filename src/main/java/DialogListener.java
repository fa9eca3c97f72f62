/**
 * Receives the outcome of a FormDialog: the chosen index, the selection, the filled fields, or
 * null on cancel.
 */
public interface DialogListener {
    void onResult(Object result);
}
