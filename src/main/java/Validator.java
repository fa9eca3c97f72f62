/**
 * Checks an entered text: null when it is accepted, else the message to show.
 */
abstract class Validator {
    public abstract String validate(String str);
}
