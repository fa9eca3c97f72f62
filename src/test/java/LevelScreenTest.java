/*
 * Each test starts a board level as the map does. keyTo walks the cursor one cell per frame with
 * slots 3 right, 2 left, 1 down and 0 up, and tapCell turns a cell into screen pixels through
 * classifyPoint and the board origin. The checks cover counters, total score, market stock and the
 * screen shown after the summary.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** A board level started as the map starts it, played by keys and by touch, its menu, summary, rewards and return. */
class LevelScreenTest extends GameTestBase {
    static void keyTo(Level l, Point p) {
        while (l.cursor.x < p.x) press(3);
        while (l.cursor.x > p.x) press(2);
        while (l.cursor.y < p.y) press(1);
        while (l.cursor.y > p.y) press(0);
    }

    static void tapCell(Level l, Point p) {
        // classifyPoint gives the cell's pixel offset from the board origin.
        Point c = l.classifyPoint(p);
        tap(l.originX + c.x, l.originY + c.y);
    }

    @Test
    void playedByKeysToTheEndItPaysOutAndReturnsToTheMap() throws Exception {
        Level l = start("level1-0-0", 0);
        int[] stock = (int[]) GameState.state.counters.clone();
        int total = GameState.state.score;
        int market = GameState.current.marketStock[0];
        // Capped at 500 moves, so a level that never completes fails the test instead of hanging
        // it.
        for (int i = 0; i < 500 && !LevelScreen.levelComplete; i++) {
            Point[] m = l.findMove();
            keyTo(l, m[0]);
            press(4);
            keyTo(l, m[1]);
            press(4);
        }
        step();
        // Counter 0 gains the level score and counter 7 the time bonus.
        assertEquals(stock[0] + l.score, GameState.state.counters[0]);
        assertEquals(stock[7] + LevelScreen.bonusTime, GameState.state.counters[7]);
        assertTrue(LevelScreen.bonusTime > 0 && GameState.state.score > total && GameState.state.levelDone[0]);
        // Waiting past pauseLimit lets the summary accept the key that leaves it.
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        assertTrue(screen() instanceof WorldMapScreen);
        // Returning to the map adds stockSupply[0][0] to market stock 0.
        assertEquals(market + GameState.stockSupply[0][0], GameState.current.marketStock[0]);
    }

    @Test
    void theCompletionKeyFinishesTheLevelOnce() throws Exception {
        Level l = start("level1-0-0", 0);
        int counter = GameState.state.counters[0];
        press(11);
        int total = GameState.state.score;
        // The completion key is still held in this frame; the total must not grow again, so the
        // level pays only once.
        step();
        assertEquals(total, GameState.state.score);
        assertEquals(counter + l.score, GameState.state.counters[0]);
    }

    @Test
    void playedByTouchWithABoosterFromTheMenu() throws Exception {
        startGame();
        // Set before the level starts; slotValues[1] below falls to 0 once the booster is used.
        GameState.state.counters[14] = 1;
        GameState.state.counters[15] = 1;
        Level l = start("level5-3-0", 3);
        assertTrue(l instanceof FrameView);
        Point[] m = l.findMove();
        tapCell(l, m[0]);
        tapCell(l, m[1]);
        assertTrue(l.isComplete() && l.score > 0);

        press(6);
        press(4);
        assertTrue(l.panelOpen);
        // Seven panel slots share the width less 4 pixels on each side; at 360 wide, w = 50, so
        // slot 1 is tapped at x 79.
        int w = (HudRenderer.screenWidth - 8) / 7, y = 440 + Layout.tileHeights[72] + 32;
        tap(4 + w + w / 2, y);
        tap(4 + w + w / 2, y);
        // After the second tap on slot 1 the panel is closed.
        assertFalse(l.panelOpen);
        long clock = GameFlow.elapsed();
        Thread.sleep(20);
        step();
        // elapsed advances again, so closing the panel resumed the clock.
        assertTrue(GameFlow.elapsed() > clock, "the clock runs again once the panel closes");
        int score = l.score;
        // The chosen booster lands on cell (1,1): slot 1 is spent and the score rises.
        tapCell(l, new Point(1, 1));
        assertEquals(0, LevelScreen.slotValues[1]);
        assertTrue(l.score > score);
    }

    @Test
    void theMenuSkipsTheLevelWithASkipTokenAndQuitsToTheMap() throws Exception {
        startGame();
        GameState.state.counters[14] = 1;
        GameState.state.credits = 1;
        Level l = start("level3-2-0", 2);
        press(6);
        assertEquals(5, screen().visible.length);
        // labels[3] ends with "x1", matching the single credit given above.
        assertTrue(screen().labels[3].endsWith("x1"));
        // Entry 128, the same id HiddenObjectScreenTest uses to skip, spends the credit and
        // completes the level at its target score.
        screen().canSelect(3, 4, 128);
        assertEquals(0, GameState.state.credits);
        assertTrue(LevelScreen.levelComplete);
        assertEquals(l.targetScore, l.score);

        start("level2-1-0", 1);
        screen().canSelect(4, 4, 117);
        // After entry 117, slot 7 leaves the level for the map.
        press(7);
        assertTrue(screen() instanceof WorldMapScreen);
    }
}
