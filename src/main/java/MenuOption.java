/**
 * A dialog button. Only the label is shown; the other three arguments are not read by FormDialog.
 */
public final class MenuOption {
    public String label;

    public MenuOption(String label, Object a, Object b, Object c) {
        this.label = label;
    }
}
