import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Hidden-object levels: finding by tap and by cursor and fire, the miss block, hints, help and the timer, skip, score and the end. */
class HiddenObjectScreenTest extends GameTestBase {
    /** Screen centre of object i of group g while the picture is where it starts (its objects' offset is 0). */
    static int[] at(int page, int g, int i) {
        int[] o = StoryData.hiddenObjects[page][g];
        int t = o[i << 2];
        return new int[]{o[(i << 2) + 1] + Layout.tileWidths[t] / 2, Layout.tileHeights[74] + o[(i << 2) + 2] + Layout.tileHeights[t] / 2};
    }

    static void tapAt(int[] p) {
        tap(p[0], p[1]);
    }

    @Test
    void tapsFindEveryObjectThenTheScoreAndOnToStoryTwo() throws Exception {
        start(7, 0);
        int score = GameState.current.score;
        tapAt(at(0, 1, 0));
        assertEquals(4, get("objectCount"));
        for (int g = 0; g < 2; g++) {
            for (int i = 0; i < 2; i++) tapAt(at(0, g, i));
        }
        assertEquals(0, get("objectCount"));
        // 4 objects in under 10 s: 10 * 4, one miss leaves no accuracy bonus, plus 20 * 4.
        assertEquals(score + 120, GameState.current.score);
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(2, screen().pageIndex);
    }

    @Test
    void cursorMovedByKeysAndFireFindsAnObject() throws Exception {
        start(7, 0);
        int[] p = at(0, 0, 0);
        InputState.pressTime = 0L;
        // The cursor starts in the middle of the screen and moves 8 a frame once the key is held.
        for (int y = HudRenderer.screenHeight / 2; y - 4 > p[1]; y -= 8) {
            InputState.keys[0] = true;
            step();
        }
        InputState.keys[0] = false;
        press(4);
        assertEquals(3, get("objectCount"));
    }

    @Test
    void fourMissesInThreeSecondsBlockTapsForAMoment() throws Exception {
        start(7, 1);
        for (int i = 0; i < 4; i++) tap(180, Layout.tileHeights[74] + 400);
        tapAt(at(1, 0, 2));
        assertEquals(9, get("objectCount"));
        Thread.sleep(1600);
        step();
        tapAt(at(1, 0, 2));
        assertEquals(8, get("objectCount"));
    }

    @Test
    void hintSpendsOneAndLeadsTheCursorToAnObject() throws Exception {
        start(7, 1);
        GameState.current.itemCounts[14] = 1;
        int used = GameState.current.hintsUsed;
        menu(45);
        assertEquals(0, GameState.current.itemCounts[14]);
        assertEquals(used + 1, GameState.current.hintsUsed);
        for (int i = 0; i < 60; i++) {
            step();
            Thread.sleep(25);
        }
        press(4);
        assertEquals(8, get("objectCount"));
    }

    @Test
    void helpStopsTheTimerUntilClosed() throws Exception {
        start(7, 1);
        menu(114);
        long t = GameFlow.elapsedTime();
        Thread.sleep(200);
        step();
        assertEquals(t, GameFlow.elapsedTime());
        press(6);
        Thread.sleep(200);
        assertTrue(GameFlow.elapsedTime() >= t + 200);
    }

    @Test
    void skipSpendsATokenAndTheEndGoesOnByTheRoute() throws Exception {
        start(7, 1);
        GameState.current.credits = 1;
        GameState.current.flags[1] = 0;
        menu(128);
        assertEquals(0, GameState.current.credits);
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        assertTrue(screen() instanceof WorldMapScreen);
        assertEquals(0, screen().pageIndex);
        assertEquals(1, GameState.current.flags[1]);
    }
}
