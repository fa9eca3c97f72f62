/**
 * Opens the message, selection, input and wait dialogs.
 */
public interface DialogProvider {
    /**
     * The listener receives the chosen option's index, or null on cancel.
     */
    DialogHandle showMessage(Caption title, Caption message, MenuOption[] options, int defaultIndex, DialogListener listener);

    /**
     * The listener receives the selection, or null on cancel.
     */
    DialogHandle showSelection(Caption title, Caption message, MenuOption[] options, boolean showCheckboxes, MenuOption okLabel, MenuOption cancelLabel, DialogListener listener);

    /**
     * The listener receives the filled fields, or null on cancel.
     */
    DialogHandle showInput(Caption title, Caption unused, InputField[] fields, MenuOption okLabel, MenuOption cancelLabel, DialogListener listener);

    DialogHandle showWait(Caption message, DialogListener listener);
}
