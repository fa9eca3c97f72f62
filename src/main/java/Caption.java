/**
 * A dialog title or message line.
 */
public final class Caption {
    public String label;

    public Caption(String label) {
        this.label = label;
    }
}
