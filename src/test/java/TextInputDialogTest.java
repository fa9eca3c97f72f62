import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

/**
 * The prompt shows its form over the game and blocks its caller; OK hands back the typed text and the game's screen
 * returns.
 */
class TextInputDialogTest extends GameTestBase {
    @Test
    void promptReturnsTheTypedTextOnOk() throws Exception {
        startGame();
        Displayable game = shown();
        final String[] result = new String[1];
        Thread caller = new Thread() {
            public void run() {
                result[0] = new TextInputDialog().prompt("old", "Name", 300, false);
            }
        };
        caller.start();
        Form form = (Form) waitForChange(game);
        assertEquals("Name", form.getTitle());
        ((TextField) form.get(0)).setString("new name");
        command(Command.OK);
        caller.join(5000);
        assertEquals("new name", result[0]);
        assertSame(game, waitForChange(form));
    }
}
