/*
 * load resets slotValues to 7 empty slots, so no booster carries over from a previous test.
 * pattern fills the board so that nothing matches, and swap selects two cells, each by a cursor
 * move and confirm. Each test sets up one cell by hand and then checks the score, the board and
 * the level state.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The board rules through the Level classes: a match, a swap that matches nothing, the boosters, the moves. */
class LevelRulesTest extends GameTestBase {
    static Level load(String name) throws Exception {
        startGame();
        LevelScreen.loadLevel(name);
        LevelScreen.slotValues = new int[7];
        return LevelScreen.game.level;
    }

    /** Kinds (x + 2y) % 4: nothing lines up anywhere. */
    static void pattern(Level l) {
        FrameData b = l.board;
        // For example, with width 6 row 0 reads 0 1 2 3 0 1 and row 1 reads 2 3 0 1 2 3:
        // neighbours differ across and down.
        for (int i = 0; i < b.cells.length; i++) b.cells[i] = (i % b.width + 2 * (i / b.width)) % 4;
    }

    static void swap(Level l, int x0, int y0, int x1, int y1) {
        l.cursor = new Point(x0, y0);
        l.confirm();
        l.cursor = new Point(x1, y1);
        l.confirm();
    }

    @Test
    void aSwapThatLinesUpThreeClearsAndScoresByKind() throws Exception {
        Level l = load("level1-0-0");
        assertTrue(l instanceof ClassicLevel);
        pattern(l);
        l.board.cells[l.board.width + 1] = 0;
        // Cell (1,1) is now 0, and (0,0) and (0,2) are also 0, so swapping it into column 0 lines
        // up three of kind 0.
        swap(l, 0, 1, 1, 1);
        assertTrue(l.isComplete());
        assertTrue(l.score >= 3 * l.ruleSet.points[0]);
    }

    @Test
    void aSwapThatLinesUpNothingIsTakenBack() throws Exception {
        Level l = load("level1-0-0");
        pattern(l);
        int[] before = (int[]) l.board.cells.clone();
        // (0,0)=0 swapped with (1,0)=1 lines up nothing, so the board is restored and nothing is
        // scored.
        swap(l, 0, 0, 1, 0);
        assertTrue(l.isFailed());
        assertArrayEquals(before, l.board.cells);
        assertEquals(0, l.score);
    }

    @Test
    void aBoosterPlacedOnACellClearsItAndTheHintShowsAMove() throws Exception {
        Level l = load("level2-0-0");
        pattern(l);
        LevelScreen.slotValues[1] = 1;
        l.closePanel();
        l.resetLevel();
        // After these calls confirm leaves the panel closed with booster slot 1 ready for a cell.
        l.confirm();
        assertFalse(l.panelOpen);
        l.cursor = new Point(2, 2);
        l.confirm();
        assertEquals(0, LevelScreen.slotValues[1]);
        // Cell (2,2) is kind (2 + 4) % 4 = 2, so the booster scores points[2] and spends its one
        // use.
        assertEquals(l.ruleSet.points[2], l.score);

        LevelScreen.slotValues[0] = 1;
        l.closePanel();
        l.confirm();
        // Slot 0's booster sets hintB, the partner cell of a move; confirming the cursor and then
        // hintB makes that swap.
        Point b = l.hintB;
        l.confirm();
        l.cursor = b;
        l.confirm();
        assertTrue(l.isComplete());
    }

    @Test
    void theHexBoardMovesAlongItsRowAndTheTimedLevelsRunTheBar() throws Exception {
        Level l = load("level5-4-0");
        assertTrue(l instanceof GridSelectScreen);
        l.cursor = new Point(2, 2);
        l.resetLevel();
        l.resetLevel();
        l.resetLevel();
        // On this board, three resetLevel calls from (2,2) leave the cursor at (4,2), still on row
        // 2.
        assertEquals(new Point(4, 2), l.cursor);
        l.hint();
        assertEquals(new Point(3, 2), l.cursor);
        l.closePanel();
        l.hint();
        assertEquals(6, l.selectedSlot);

        assertTrue(load("level2-1-0") instanceof SprintLevel);
        assertEquals(1F, LevelScreen.speed);
        l = load("level3-2-0");
        assertTrue(l instanceof SurvivalLevel);
        pattern(l);
        l.board.cells[l.board.width + 1] = 0;
        // The same matching swap as in the first test, started from a half-full bar, must raise
        // the bar past 0.55.
        LevelScreen.game.timerFraction = 0.5F;
        swap(l, 0, 1, 1, 1);
        assertTrue(LevelScreen.game.timerFraction > 0.55F);
    }
}
