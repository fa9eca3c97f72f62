import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The world map of one chapter: panning, points, stage strip, next key, intro, tasks, chapter end, menu, saving. */
class WorldMapScreenTest extends GameTestBase {
    /** The intro flag of each chapter. */
    static final int[] INTRO = {0, 2, 4, 7, 10, 13, 16};
    GameState p;

    @BeforeEach
    void freshProgress() throws Exception {
        startGame();
        p = GameState.current;
        Arrays.fill(p.flags, 0);
        Arrays.fill(p.stock, 0);
        p.activePage = -1;
        p.unlockEnabled = false;
        // A new game: no stage chosen yet.
        set(WorldMapScreen.class, "currentStageId", -1);
        set(WorldMapScreen.class, "nextStageId", -1);
    }

    /** The map of a chapter whose intro has been seen, after one frame. */
    ListMenu map(int chapter) throws Exception {
        p.flags[INTRO[chapter]] = 1;
        return start(3, chapter);
    }

    @Test
    void dragPansTheMapWithinItsEdges() throws Exception {
        map(0);
        int x = (Integer) get("mapX");
        Enter.instance.canvas.pointerPressed(200, 300);
        Enter.instance.canvas.pointerDragged(150, 300);
        assertEquals(x - 50, get("mapX"));
        Enter.instance.canvas.pointerDragged(-1000, 300);
        assertEquals(360 - 640, get("mapX"));
    }

    @Test
    void rightKeyWalksThePointsAndATapOnAPointsTileSelectsIt() throws Exception {
        map(3);
        press(3);
        assertEquals(1, get("selectorIndex"));
        press(3);
        assertEquals(2, get("selectorIndex"));
        // The node of chapter 3 has its 40-pixel tile at (560, 420): the hit circle is about the tile's centre, so its
        // far corner is inside.
        int x = (Integer) get("mapX") + 560 + 38, y = (Integer) get("mapY") + 420 + 38;
        tap(x, y);
        assertEquals(0, get("selectorIndex"));
        // Chapter 0's node lies low on the map (620): a tap on its selected tile opens the strip.
        map(0);
        tap((Integer) get("mapX") + 80 + 20, (Integer) get("mapY") + 620 + 20);
        assertTrue((Boolean) get("levelSelectMode"));
    }

    @Test
    void stripSlotStartsItsLevel() throws Exception {
        map(1);
        press(4);
        press(3);
        press(4);
        assertEquals("level2-1-0", WorldMapScreen.pendingLevelName);
        assertTrue(screen() instanceof LevelScreen);
    }

    @Test
    void introPlaysOnceAndItsEndMarksTheChapterBegun() {
        Achievements.switchTo(3, 0);
        step();
        step();
        assertEquals(-10, p.flags[0]);
        assertEquals(3, screen().pageIndex);
        Dialog.show(-1, 5, 3);
        assertEquals(1, p.flags[0]);
        assertTrue(screen() instanceof WorldMapScreen);
    }

    @Test
    void doneTaskOpensTheTaskPanelOnce() throws Exception {
        p.stock[0] = 30;
        map(0);
        assertTrue((Boolean) get("storyMode"));
        assertTrue(p.pageFlags[0]);
        assertFalse(p.pageFlags[1]);
        press(3);
        assertEquals(1, get("storyPage"));
        press(6);
        step();
        assertFalse((Boolean) get("storyMode"));
    }

    @Test
    void chapterEndDialogLeadsThroughItsStoryToTheNextChapter() throws Exception {
        p.stock[0] = 30;
        p.flags[1] = 1;
        map(0);
        step();
        press(6);
        assertTrue((Boolean) get("dialogActive"));
        // Left and right while the dialog shows page no task list.
        press(2);
        press(3);
        press(6);
        step();
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(4, screen().pageIndex);
        Dialog.show(-1, 5, 4);
        assertTrue(screen() instanceof WorldMapScreen);
        assertEquals(1, WorldMapScreen.chapter);
        assertEquals(1, p.currentLevel);
    }

    @Test
    void menuOffersNoTownOnChapterZeroAndLeadsToTheMainMenu() throws Exception {
        ListMenu m = map(0);
        press(6);
        assertArrayEquals(ListMenu.defaultIds, m.items);
        assertTrue(m.removed[0]);
        assertEquals(4, m.visible.length);
        m.canSelect(0, 1, 117);
        assertTrue(screen() instanceof MenuScreen);
    }

    @Test
    void nextKeyPlaysTheChaptersStoryStageFirstAndTheProgressSurvivesARestart() throws Exception {
        map(2);
        press(7);
        step();
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(11, screen().pageIndex);
        GameState copy = new GameState();
        assertTrue(copy.restore(p.key));
        assertEquals(2, copy.currentLevel);
        assertEquals(1, copy.flags[4]);
        assertEquals(2, copy.activePage);
        assertArrayEquals(p.pageFlags, copy.pageFlags);
    }
}
