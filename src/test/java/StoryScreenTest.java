import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** A story played by fire, left soft key and tap to its end, and one skipped by the right soft key. */
class StoryScreenTest extends GameTestBase {
    @Test
    void fireSoftKeyAndTapGoOnToTheEndAndToWhatFollows() throws Exception {
        start(5, 0);
        GameState.current.storyState[0] = GameState.current.storyState[1] = 0;
        step();
        press(4);
        assertEquals(1, GameState.current.storyState[0]);
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(1, screen().pageIndex);
        // Story 1 slides in for 700 ms, then shows its first text.
        Thread.sleep(750);
        step();
        step();
        press(7);
        assertEquals(0, GameState.current.storyState[1]);
        tap(180, 300);
        assertEquals(1, GameState.current.storyState[1]);
        assertTrue(screen() instanceof HiddenObjectScreen);
        assertEquals(0, screen().pageIndex);
    }

    @Test
    void rightSoftKeySkipsTheRestAndRecordsIt() throws Exception {
        start(5, 2);
        GameState.current.storyState[2] = 0;
        Thread.sleep(750);
        step();
        step();
        press(6);
        assertEquals(2, GameState.current.storyState[2]);
        assertTrue(screen() instanceof WorldMapScreen);
        assertEquals(0, screen().pageIndex);
    }
}
