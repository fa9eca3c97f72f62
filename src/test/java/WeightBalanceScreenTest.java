import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Weight balance: weights put on by taps and by keys, the page's own targets, the hint and its cooldown, skip, the end, quit. */
class WeightBalanceScreenTest extends GameTestBase {
    /** Taps weight button k in the row under the scale. */
    static void tapWeight(int k) throws Exception {
        tap(k * HudRenderer.screenWidth / 8 + HudRenderer.screenWidth / 16, (Integer) get("buttonY") + 40);
    }

    /** Waits for the pans to settle, then closes the tip that a balance brings. */
    static void settle() throws Exception {
        Thread.sleep(1100);
        step();
        press(4);
    }

    @Test
    void secondPageBalancedByTapsAndKeysThenHintCooldownSkipAndTheRoute() throws Exception {
        start(6, 1);
        int score = GameState.current.score;
        // The second page's targets start after the first page's nine: 75 = 64 + 8 + 2 + 1.
        for (int k : new int[]{0, 1, 3, 6}) tapWeight(k);
        settle();
        assertEquals(1, get("levelIndex"));
        // 91 = 64 + 16 + 8 + 2 + 1, by the cursor (now on weight 6) and fire.
        int at = (Integer) get("cursorIndex");
        for (int k : new int[]{6, 4, 3, 1, 0}) {
            for (; at > k; at--) press(2);
            press(4);
        }
        settle();
        assertEquals(2, get("levelIndex"));

        GameState.current.items[14] = 1;
        menu(45);
        assertEquals(0, GameState.current.items[14]);
        boolean[] on = (boolean[]) get("bitStates");
        for (int k = 0; k < 8; k++) assertEquals((190 >> k & 1) == 1, on[k]);
        press(3);
        for (int k = 0; k < 8; k++) assertFalse(on[k]);
        GameState.current.items[14] = 1;
        menu(45);
        assertEquals(1, GameState.current.items[14]);

        GameState.current.credits = 1;
        menu(128);
        assertEquals(0, GameState.current.credits);
        assertEquals(score + 450, GameState.current.score);
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        assertTrue(screen() instanceof StoryScreen);
        assertEquals(21, screen().pageIndex);
    }

    @Test
    void quitGoesBackToTheMap() throws Exception {
        start(6, 0);
        menu(117);
        press(7);
        assertTrue(screen() instanceof WorldMapScreen);
    }
}
