import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** Word scramble: letters swapped by taps and by keys, the hint, the end and its route, quit, and a fresh phrase. */
class WordScrambleScreenTest extends GameTestBase {
    static WordScrambleScreen start(int page) throws Exception {
        startGame();
        GameState.current.unlockEnabled = false;
        Achievements.switchTo(9, page);
        step();
        return (WordScrambleScreen) screen();
    }

    static Object get(String name) throws Exception {
        Field f = WordScrambleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen());
    }

    /** Taps the middle of letter cell i. */
    static void tapCell(int i) throws Exception {
        Method x = WordScrambleScreen.class.getDeclaredMethod("cellX", int.class), y = WordScrambleScreen.class.getDeclaredMethod("cellY", int.class);
        x.setAccessible(true);
        y.setAccessible(true);
        tap((Integer) x.invoke(null, i) + Layout.tileWidths[223] / 2, (Integer) y.invoke(null, i) + Layout.tileHeights[223] / 2);
    }

    static void menu(int item) {
        press(6);
        ListMenu s = screen();
        while (s.items[s.cursor] != item) s.moveCursor(1);
        press(4);
    }

    @Test
    void tapsSwapEveryLetterRightThenTheEndGoesOnByTheRoute() throws Exception {
        start(0);
        StringBuffer target = (StringBuffer) get("target"), letters = (StringBuffer) get("scrambled");
        assertEquals("FIRSTPHRASE", target.toString());
        assertEquals(5, ((Integer) get("gapIndex")).intValue());
        int score = GameState.current.score;
        for (int i = 0; i < target.length(); i++) {
            if (letters.charAt(i) == target.charAt(i)) continue;
            tapCell(i);
            int j = i + 1;
            while (letters.charAt(j) != target.charAt(i) || letters.charAt(j) == target.charAt(j)) j++;
            tapCell(j);
            assertEquals(target.charAt(i), letters.charAt(i));
        }
        int swaps = ((Integer) get("swapCount")).intValue();
        assertEquals(score + 110 + Math.max(0, 22 - swaps) * 20 + 220, GameState.current.score);
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(12, screen().pageIndex);
    }

    @Test
    void keysMarkAndSwapAHintFixesACellAndANewPhraseStartsUnmarked() throws Exception {
        start(1);
        StringBuffer letters = (StringBuffer) get("scrambled");
        String before = letters.toString();
        press(3);
        assertEquals(1, ((Integer) get("selected")).intValue());
        press(4);
        press(1);
        assertEquals(1, ((Integer) get("swapFrom")).intValue());
        int other = ((Integer) get("selected")).intValue();
        press(4);
        assertEquals(before.charAt(1), letters.charAt(other));
        assertEquals(1, ((Integer) get("swapCount")).intValue());

        // Two pairs out of place: the hint puts the first one right.
        letters.setLength(0);
        letters.append("ESOCNDPHRASE");
        GameState.current.items[14] = 1;
        menu(45);
        assertEquals(0, GameState.current.items[14]);
        assertTrue(letters.toString().startsWith("SEOC"));
        // A source marked when the player quits is not carried into the next phrase.
        press(4);
        assertEquals(2, ((Integer) get("wrongCount")).intValue());
        assertEquals(0, ((Integer) get("swapFrom")).intValue());
        menu(117);
        press(7);
        assertTrue(screen() instanceof WorldMapScreen);
        start(2);
        assertEquals(-1, ((Integer) get("swapFrom")).intValue());
    }
}
