/*
 * Checks that TextInputDialog.prompt puts a form on the display, blocks the thread that called it
 * until OK, and then restores whatever was shown before. The prompt runs on a separate thread
 * because it blocks, while the test thread edits the form and sends the command. waitForChange
 * links each step to the display switching screens.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

/**
 * The prompt shows its form over the game and blocks its caller; OK hands back the typed text and the game's screen
 * returns, also when a form was on screen before it.
 */
class TextInputDialogTest extends GameTestBase {
    @Test
    void promptReturnsTheTypedTextOnOk() throws Exception {
        startGame();
        Displayable game = shown();
        // A one-element array carries the result out of the anonymous thread.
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
        // The join is bounded by five seconds so a prompt that never returns fails the test
        // instead of hanging it.
        caller.join(5000);
        assertEquals("new name", result[0]);
        assertSame(game, waitForChange(form));
    }

    @Test
    void promptOverAFormReturnsToThatForm() throws Exception {
        startGame();
        Displayable game = shown();
        Form under = new Form("Under");
        Display.getDisplay(Enter.instance).setCurrent(under);
        // Waiting until the under form is showing ensures the prompt sees it as the screen it must
        // return to.
        waitForChange(game);
        final String[] result = new String[1];
        Thread caller = new Thread() {
            public void run() {
                result[0] = new TextInputDialog().prompt("old", "Name", 300, false);
            }
        };
        caller.start();
        Form form = (Form) waitForChange(under);
        assertEquals("Name", form.getTitle());
        command(Command.OK);
        caller.join(5000);
        // OK without editing hands back the initial text.
        assertEquals("old", result[0]);
        assertSame(under, waitForChange(form));
        // The game screen is put back so later tests start from it.
        Display.getDisplay(Enter.instance).setCurrent(game);
        waitForChange(under);
    }
}
