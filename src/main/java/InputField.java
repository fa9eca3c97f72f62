/**
 * One text field of an input dialog. On confirm FormDialog checks the entry against allowedChars
 * (null allows all) and the validator, then writes it back into value.
 */
public final class InputField {
    public String label;
    public String value;
    public int maxSize;
    public boolean editable;
    public boolean password;
    public String allowedChars;
    public Validator validator;
}
