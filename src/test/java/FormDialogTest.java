import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * An input dialog on the MIDlet's display: a refused entry opens the "invalid input" message over the form and keeps
 * the form; an accepted one is written back into the field, handed to the listener, and the game's screen returns.
 */
class FormDialogTest extends GameTestBase {
    @Test
    void inputDialogKeepsARefusedEntryAndHandsBackAnAcceptedOne() throws Exception {
        startGame();
        Display display = Display.getDisplay(Enter.instance);
        DisplayAccess access = MIDletBridge.getMIDletAccess(Enter.instance).getDisplayAccess();
        Displayable game = display.getCurrent();
        InputField field = new InputField();
        field.label = "Code";
        field.value = "12";
        field.maxSize = 8;
        field.editable = true;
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
        Form form = (Form) waitForChange(display, game);
        TextField text = (TextField) form.get(0);
        assertEquals("12", text.getString());

        text.setString("12a");
        choose(access, Command.OK);
        Form message = (Form) waitForChange(display, form);
        assertEquals("Invalid input", message.getTitle());
        choose(access, Command.CANCEL);
        assertSame(form, waitForChange(display, message));
        assertEquals("12", field.value);

        text.setString("345");
        choose(access, Command.OK);
        assertSame(game, waitForChange(display, form));
        assertEquals("345", field.value);
        assertSame(fields, result[0]);
    }

    /** Picks the command of that type on the screen shown, as the emulator's soft key does. */
    static void choose(DisplayAccess access, int type) {
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == type) {
                access.commandAction(c, access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    static Displayable waitForChange(Display display, Displayable from) throws InterruptedException {
        for (int i = 0; i < 200 && display.getCurrent() == from; i++) {
            Thread.sleep(20);
        }
        return display.getCurrent();
    }
}
