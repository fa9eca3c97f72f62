/*
 * Plays the word scramble through taps, keys and the hint, reading the screen's private state by
 * name through get. Cell positions come from the screen's private static cellX and cellY via
 * reflection, so taps land where the screen draws them. Tests start a page with start, then change
 * the scrambled buffer in place to set up exact cases; the screen keeps working on that same
 * buffer.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/** Word scramble: letters swapped by taps and by keys, the hint, the end and its route, quit, and a fresh phrase. */
class WordScrambleScreenTest extends GameTestBase {
    /** Taps the middle of letter cell i. */
    static void tapCell(int i) throws Exception {
        // cellX and cellY are private and static, so they are made accessible and invoked with a
        // null target.
        Method x = WordScrambleScreen.class.getDeclaredMethod("cellX", int.class), y = WordScrambleScreen.class.getDeclaredMethod("cellY", int.class);
        x.setAccessible(true);
        y.setAccessible(true);
        // Tile 223 gives a cell's size; half of it is added to reach the cell's middle.
        tap((Integer) x.invoke(null, i) + Layout.tileWidths[223] / 2, (Integer) y.invoke(null, i) + Layout.tileHeights[223] / 2);
    }

    @Test
    void tapsSwapEveryLetterRightThenTheEndGoesOnByTheRoute() throws Exception {
        start(9, 0);
        StringBuffer target = (StringBuffer) get("target"), letters = (StringBuffer) get("scrambled");
        assertEquals("FIRSTPHRASE", target.toString());
        assertEquals(5, get("gapIndex"));
        int score = GameState.current.score;
        // For each wrong cell i, the loop swaps in a later cell that holds i's letter and is
        // itself wrong, so no cell that is already right is ever moved.
        for (int i = 0; i < target.length(); i++) {
            if (letters.charAt(i) == target.charAt(i)) continue;
            tapCell(i);
            int j = i + 1;
            while (letters.charAt(j) != target.charAt(i) || letters.charAt(j) == target.charAt(j)) j++;
            tapCell(j);
            assertEquals(target.charAt(i), letters.charAt(i));
        }
        int swaps = (Integer) get("swapCount");
        // The score gains 110, plus 20 for each swap under 22, plus 220; with 5 swaps that is 110
        // + 340 + 220 = 670.
        assertEquals(score + 110 + Math.max(0, 22 - swaps) * 20 + 220, GameState.current.score);
        // Keys are ignored until pauseLimit has passed after the end, so the test waits past it
        // before the right soft key.
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(12, screen().pageIndex);
    }

    @Test
    void keysMarkAndSwapAHintFixesACellAndANewPhraseStartsUnmarked() throws Exception {
        start(9, 1);
        StringBuffer letters = (StringBuffer) get("scrambled");
        String before = letters.toString();
        // Right moves the selection to cell 1, fire marks it as the source, down moves the
        // selection, and fire swaps the two cells.
        press(3);
        assertEquals(1, get("selected"));
        press(4);
        press(1);
        assertEquals(1, get("swapFrom"));
        int other = (Integer) get("selected");
        press(4);
        assertEquals(before.charAt(1), letters.charAt(other));
        assertEquals(1, get("swapCount"));

        // Two pairs out of place: the hint puts the first one right.
        letters.setLength(0);
        // Against SECONDPHRASE there are two swapped pairs, ES and OC; the hint fixes only the
        // first, giving SEOC.
        letters.append("ESOCNDPHRASE");
        GameState.current.items[14] = 1;
        menu(45);
        assertEquals(0, GameState.current.items[14]);
        assertTrue(letters.toString().startsWith("SEOC"));
        // A source marked when the player quits is not carried into the next phrase.
        press(4);
        assertEquals(2, get("wrongCount"));
        assertEquals(0, get("swapFrom"));
        menu(117);
        press(7);
        assertTrue(screen() instanceof WorldMapScreen);
        start(9, 2);
        // The new phrase starts with no source marked, even though one was marked when the player
        // quit.
        assertEquals(-1, get("swapFrom"));
    }

    @Test
    void aHintPassesOverACellAlreadyRightAndFinishesThePuzzle() throws Exception {
        start(9, 1);
        StringBuffer letters = (StringBuffer) get("scrambled");
        letters.setLength(0);
        // Cell 1 already holds its right E, so the hint swaps cell 0 with the final S instead of
        // with cell 1, which also solves the puzzle.
        letters.append("EECONDPHRASS");
        GameState.current.items[14] = 1;
        menu(45);
        assertEquals("SECONDPHRASE", letters.toString());
        assertEquals(0, get("wrongCount"));
        assertTrue((Boolean) get("solved"));
    }

    @Test
    void theSelectedCellIsMarked() throws Exception {
        start(9, 0);
        Method x = WordScrambleScreen.class.getDeclaredMethod("cellX", int.class), y = WordScrambleScreen.class.getDeclaredMethod("cellY", int.class);
        x.setAccessible(true);
        y.setAccessible(true);
        // The sample pixel is at the left edge of cell 1, halfway down.
        int cx = (Integer) x.invoke(null, 1), cy = (Integer) y.invoke(null, 1) + Layout.tileHeights[223] / 2;
        Image frame = Image.createImage(360, 640);
        int[] marked = new int[1], unmarked = new int[1];
        press(3);
        Enter.instance.canvas.paint(frame.getGraphics());
        frame.getRGB(marked, 0, 1, cx, cy, 1, 1);
        // A second right moves the selection on to cell 2, so the same pixel is repainted without
        // the mark.
        press(3);
        Enter.instance.canvas.paint(frame.getGraphics());
        frame.getRGB(unmarked, 0, 1, cx, cy, 1, 1);
        assertNotEquals(unmarked[0], marked[0]);
    }
}
