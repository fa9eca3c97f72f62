import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest extends GameTestBase {
    @Test
    void firstStartAsksLanguageThenSoundThenShowsMainMenu() throws Exception {
        startGame();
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
}
