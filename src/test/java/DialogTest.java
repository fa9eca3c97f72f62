/*
 * Every test starts at chapter 6 on the map with only flag 16 set, then calls Dialog.show with a
 * stage id or a scene and option. It checks Dialog.scene and Dialog.option, which screen is shown,
 * and whether the chapter flags 17 and 18 were set.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Stage routing: stage ids to scenes, routes stepping on, their end setting the chapter flag, quits and new games. */
class DialogTest extends GameTestBase {
    @BeforeEach
    void atChapterSix() throws Exception {
        startGame();
        Arrays.fill(GameState.current.flags, 0);
        GameState.current.flags[16] = 1;
        Achievements.switchTo(3, 6);
    }

    @Test
    void stageIdGivesItsFirstSceneAndLeavesTheSwitchToTheMap() {
        ListMenu map = screen();
        Dialog.show(2110000, 3, 0);
        assertEquals(5, Dialog.scene);
        assertEquals(51, Dialog.option);
        // A stage id only records the scene and option; the map stays shown.
        assertSame(map, screen());
        Dialog.show(2069000, 3, 0);
        // An id that routes to no scene leaves scene -1.
        assertEquals(-1, Dialog.scene);
    }

    @Test
    void routeStepsThroughItsScenesAndItsEndSetsTheFlagBackOnTheMap() {
        Dialog.show(-1, 5, 51);
        assertTrue(screen() instanceof StoryScreen);
        // Option 51 steps on to story page 52 without setting the flag, while 53 ends the route
        // back at map page 6 and sets flag 17.
        assertEquals(52, screen().pageIndex);
        assertEquals(0, GameState.current.flags[17]);
        Dialog.show(-1, 5, 53);
        assertTrue(screen() instanceof WorldMapScreen);
        assertEquals(6, screen().pageIndex);
        assertEquals(1, GameState.current.flags[17]);
    }

    @Test
    void quitGoesBackToTheMapWithoutTheFlag() {
        // -2 quits scene 7 back to the chapter's map, and flag 18 stays 0.
        Dialog.show(-2, 7, 7);
        assertTrue(screen() instanceof WorldMapScreen);
        assertEquals(6, WorldMapScreen.chapter);
        assertEquals(0, GameState.current.flags[18]);
    }

    @Test
    void newGameStoriesSwitchThemselves() {
        ListMenu map = screen();
        Dialog.show(-1, 5, 1);
        assertSame(map, screen());
    }
}
