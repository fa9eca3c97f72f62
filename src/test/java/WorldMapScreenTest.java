import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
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
        for (String n : new String[]{"currentStageId", "nextStageId"}) {
            Field f = WorldMapScreen.class.getDeclaredField(n);
            f.setAccessible(true);
            f.setInt(null, -1);
        }
    }

    /** The map of a chapter whose intro has been seen, after one frame. */
    WorldMapScreen map(int chapter) {
        p.flags[INTRO[chapter]] = 1;
        Achievements.switchTo(3, chapter);
        step();
        return (WorldMapScreen) screen();
    }

    static boolean is(Object o, String name) throws Exception {
        Field f = WorldMapScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(o);
    }

    static int get(Object o, String name) throws Exception {
        Field f = WorldMapScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    void dragPansTheMapWithinItsEdges() throws Exception {
        WorldMapScreen m = map(0);
        int x = get(m, "mapX");
        Enter.instance.canvas.pointerPressed(200, 300);
        Enter.instance.canvas.pointerDragged(150, 300);
        assertEquals(x - 50, get(m, "mapX"));
        Enter.instance.canvas.pointerDragged(-1000, 300);
        assertEquals(360 - 640, get(m, "mapX"));
    }

    @Test
    void rightKeyWalksThePointsAndATapOnAPointsTileSelectsIt() throws Exception {
        WorldMapScreen m = map(3);
        press(3);
        assertEquals(1, get(m, "selectorIndex"));
        press(3);
        assertEquals(2, get(m, "selectorIndex"));
        // The node of chapter 3 has its 40-pixel tile at (560, 420): the hit circle is about the tile's centre, so its
        // far corner is inside.
        int x = get(m, "mapX") + 560 + 38, y = get(m, "mapY") + 420 + 38;
        tap(x, y);
        assertEquals(0, get(m, "selectorIndex"));
    }

    @Test
    void stripSlotStartsItsLevel() {
        map(1);
        press(4);
        press(3);
        press(4);
        assertEquals("level2-1-0", WorldMapScreen.pendingLevelName);
        assertTrue(screen() instanceof LevelScreen);
    }

    @Test
    void nextKeyPlaysTheChaptersStoryStageFirst() {
        map(1);
        press(7);
        step();
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(6, screen().pageIndex);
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
        WorldMapScreen m = map(0);
        assertTrue(is(m, "storyMode"));
        assertTrue(p.pageFlags[0]);
        assertFalse(p.pageFlags[1]);
        press(3);
        assertEquals(1, get(m, "storyPage"));
        press(6);
        step();
        assertFalse(is(m, "storyMode"));
    }

    @Test
    void chapterEndDialogLeadsThroughItsStoryToTheNextChapter() throws Exception {
        p.stock[0] = 30;
        p.flags[1] = 1;
        map(0);
        step();
        press(6);
        assertTrue(is(screen(), "dialogActive"));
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
    void menuOffersNoTownOnChapterZeroAndLeadsToTheMainMenu() {
        WorldMapScreen m = map(0);
        press(6);
        assertArrayEquals(ListMenu.defaultIds, m.items);
        assertTrue(m.removed[0]);
        assertEquals(4, m.visible.length);
        m.canSelect(0, 1, 117);
        assertTrue(screen() instanceof MenuScreen);
    }

    @Test
    void progressSurvivesARestart() {
        map(2);
        press(7);
        step();
        assertTrue(screen() instanceof StoryScreen);
        GameState copy = new GameState();
        assertTrue(copy.restore(p.key));
        assertEquals(2, copy.currentLevel);
        assertEquals(1, copy.flags[4]);
        assertEquals(2, copy.activePage);
        assertArrayEquals(p.pageFlags, copy.pageFlags);
    }
}
