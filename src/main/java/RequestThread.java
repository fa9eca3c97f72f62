/**
 * Background thread that runs the text input dialog and
 * updates the TextField2 with the result.
 */
final class RequestThread extends Thread
{
    /** The TextField2 to update */
    private final TextField2 owner;

    /**
     * Creates a new thread for the text input dialog.
     * @param field The TextField2 to update after input
     */
    RequestThread(TextField2 field)
    {
        this.owner = field;
    }

    /**
     * The prompt runs on this thread, so waiting for input does not block the caller. The result
     * is then written back to owner.
     */
    public final void run()
    {
        TextInputDialog dialog = new TextInputDialog();
        // The title passed to the prompt comes from the owner's value label.
        Response response = TextField2.getValueLabel(owner).response;
        String result = dialog.prompt(
                owner.text,
                response.name,
                owner.maxLength,
                owner.isPassword
        );

        // Update the field with the result
        TextField2.setText(owner, result);
    }
}
