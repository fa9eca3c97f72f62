/*
 * Starts the game fresh and checks both the first-run prompts and a full exit through the
 * platform's own screen. @Order runs the first-start test before the exit test, and each one calls
 * startGame itself.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Displayable;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends GameTestBase {
    @Test
    @Order(1)
    void firstStartAsksLanguageThenSoundThenShowsMainMenu() throws Exception {
        startGame();
        // On first start the language is unset (-1) and page 16 asks for it; fire picks the first
        // language, then page 17 asks about sound.
        assertEquals(16, screen().pageIndex);
        assertEquals(-1, Enter.language);
        press(4);
        assertEquals(0, Enter.language);
        assertEquals(17, screen().pageIndex);
        press(7);
        assertTrue(Audio.soundEnabled);
        assertEquals(0, screen().pageIndex);
        assertSame(ListMenu.mainIds, screen().items);
        assertNotNull(GameState.current);
    }

    @Test
    @Order(2)
    void exitAnsweredYesLeavesThroughTheSdksScreenWhoseLeftSoftKeyEndsTheMidlet() throws Exception {
        startGame();
        choose(0, 117);
        Displayable game = shown();
        press(7);
        Displayable sdk = waitForChange(game);
        assertNotSame(game, sdk);
        // Key code -6 is the left soft key sent to the platform screen, which ends the MIDlet.
        MIDletBridge.getMIDletAccess(Enter.instance).getDisplayAccess().keyPressed(-6);
        // Waits up to four seconds, 200 rounds of 20 ms, for the emulator to drop the MIDlet.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == Enter.instance; i++) Thread.sleep(20);
        assertNotSame(Enter.instance, MIDletBridge.getCurrentMIDlet());
    }
}
