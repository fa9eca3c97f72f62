/*
 * Prompts for one line of text on an LCDUI Form with OK and Cancel commands. prompt blocks its
 * caller, polling a volatile flag every 30 ms until commandAction clears it. It then puts back the
 * screen that was showing before and returns the text. OK returns the field's contents and Cancel
 * returns the initial text. commandAction must therefore run on a thread other than the one
 * waiting in prompt.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class TextInputDialog implements CommandListener {
    private TextField textField = null;
    private String[] labels;
    private Form dialogForm;
    private Command okCommand;
    private Command cancelCommand;
    private MIDlet midlet;
    /**
     * prompt() blocks while this flag is true, waiting for a command to finish the dialog.
     */
    private volatile boolean waiting;
    private String result = "";
    private String initialText;


    public final String prompt(String initialText, String title, int maxLength, boolean secret) {

        // A maxLength that is out of range falls back to 255, for example 0 or 300.
        if (maxLength <= 0 || maxLength > 255) maxLength = 255;

        midlet = Platform.getMidlet();

        labels = new String[]{null,
                null,
                null,
                null};

        labels[0] = title;

        labels[1] = title;

        labels[2] = Strings.get(Strings.OK_LABEL);

        labels[3] = Strings.get(Strings.CANCEL_LABEL);

        dialogForm = new Form(labels[0]);

        this.initialText = initialText;

        // secret selects the PASSWORD constraint. Otherwise the constraint is 0, which accepts any
        // text.
        textField = new TextField("", this.initialText, maxLength, secret ? TextField.PASSWORD : 0);

        okCommand = new Command(labels[2], Command.OK, 1);

        cancelCommand = new Command(labels[3], Command.CANCEL, 2);

        // A failure while assembling the form is ignored, and the form is shown anyway.
        try {
            dialogForm.append(textField);
            dialogForm.addCommand(okCommand);
            dialogForm.addCommand(cancelCommand);
            dialogForm.setCommandListener(this);

        } catch (Exception ignored) {
        }

        showAndWait();
        return result;
    }

    private void showAndWait() {
        if (dialogForm == null) return;
        waiting = true;
        // The current screen is saved so it can be put back after the dialog.
        Displayable returnTo = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(dialogForm);
        while (waiting) {
            long delayMillis = 30;
            if (delayMillis <= 0) Thread.yield();
            else
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException ignored) {
                }
        }
        Display.getDisplay(midlet).setCurrent(returnTo);
        // Clearing the commands means a late command event matches neither branch in
        // commandAction.
        dialogForm = null;
        okCommand = cancelCommand = null;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            result = textField.getString();
            waiting = false;
            return;
        }
        if (c == cancelCommand) {
            // Cancel returns initialText as given, so a null initial text comes back as null.
            result = initialText;
            waiting = false;
        }
    }

}
