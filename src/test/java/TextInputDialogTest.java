import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The prompt shows its form over the game and blocks its caller; OK hands back the typed text and the game's screen
 * returns.
 */
class TextInputDialogTest extends GameTestBase {
    @Test
    void promptReturnsTheTypedTextOnOk() throws Exception {
        startGame();
        Display display = Display.getDisplay(Enter.instance);
        DisplayAccess access = MIDletBridge.getMIDletAccess(Enter.instance).getDisplayAccess();
        Displayable game = display.getCurrent();
        final String[] result = new String[1];
        Thread caller = new Thread() {
            public void run() {
                result[0] = new TextInputDialog().prompt("old", "Name", 300, false);
            }
        };
        caller.start();
        Form form = (Form) FormDialogTest.waitForChange(display, game);
        assertEquals("Name", form.getTitle());
        ((TextField) form.get(0)).setString("new name");
        FormDialogTest.choose(access, Command.OK);
        caller.join(5000);
        assertEquals("new name", result[0]);
        assertSame(game, display.getCurrent());
    }
}
