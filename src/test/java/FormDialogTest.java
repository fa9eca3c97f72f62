/*
 * Runs FormDialog against the emulator's display. Dialogs appear on another thread, so
 * waitForChange polls until the shown Displayable changes, and command fires the soft-key command
 * of a given type on whatever is shown. The tests cover validation of an input form, a wait
 * dialog's finish, and two message dialogs closed out of order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

/**
 * An input dialog on the MIDlet's display: a refused entry opens the "invalid input" message over the form and keeps
 * the form; an accepted one is written back into the field, handed to the listener, and the game's screen returns.
 * A finished wait dialog tells its listener; dialogs closed out of order still give the game's screen back.
 */
class FormDialogTest extends GameTestBase {
    @Test
    void inputDialogKeepsARefusedEntryAndHandsBackAnAcceptedOne() throws Exception {
        startGame();
        Displayable game = shown();
        InputField field = new InputField();
        field.label = "Code";
        field.value = "12";
        field.maxSize = 8;
        field.editable = true;
        // Digits only and required, so "12a" below is refused.
        field.validator = new FieldValidator(0, true);
        final Object[] result = new Object[1];
        DialogProvider dialogs = new FormDialog(Enter.instance);
        InputField[] fields = {field};
        dialogs.showInput(new Caption("Enter a code"), null, fields, new MenuOption("OK", null, null, null),
            new MenuOption("Cancel", null, null, null), new DialogListener() {
                public void onResult(Object r) {
                    result[0] = r;
                }
            });
        // The form's first item is the field's TextField, filled with its current value.
        Form form = (Form) waitForChange(game);
        TextField text = (TextField) form.get(0);
        assertEquals("12", text.getString());

        text.setString("12a");
        // OK runs the validator; a refusal shows a message form in place of the input form.
        command(Command.OK);
        Form message = (Form) waitForChange(form);
        assertEquals("Invalid input", message.getTitle());
        command(Command.CANCEL);
        // Cancel on the message returns the very same form, and the field keeps "12" because
        // nothing was accepted.
        assertSame(form, waitForChange(message));
        assertEquals("12", field.value);

        text.setString("345");
        command(Command.OK);
        // An accepted entry restores the game's canvas, writes the text into field.value, and
        // passes the listener the same fields array.
        assertSame(game, waitForChange(form));
        assertEquals("345", field.value);
        assertSame(fields, result[0]);
    }

    @Test
    void aFinishedWaitDialogTellsItsListener() throws Exception {
        startGame();
        final boolean[] told = {false};
        DialogHandle wait = new FormDialog(Enter.instance).showWait(new Caption("Wait"), new DialogListener() {
            public void onResult(Object r) {
                told[0] = true;
            }
        });
        // No wait follows, so the listener has already run by the time finish returns.
        wait.finish();
        assertTrue(told[0]);
    }

    @Test
    void anOuterDialogFinishedFirstGivesWayToTheNewerOne() throws Exception {
        startGame();
        Displayable game = shown();
        DialogProvider dialogs = new FormDialog(Enter.instance);
        MenuOption[] ok = {new MenuOption("OK", null, null, null)};
        DialogHandle outer = dialogs.showMessage(new Caption("Outer"), null, ok, 0, null);
        Displayable outerForm = waitForChange(game);
        dialogs.showMessage(new Caption("Inner"), null, ok, 0, null);
        Displayable inner = waitForChange(outerForm);
        // The outer dialog is finished while the inner one is still shown; the sleep gives the
        // display thread time to act.
        outer.finish();
        Thread.sleep(100);
        command(Command.CANCEL);
        waitForChange(inner);
        // Once the inner dialog is cancelled, the display returns to the game and not to the outer
        // form.
        assertSame(game, waitForChange(outerForm));
    }
}
