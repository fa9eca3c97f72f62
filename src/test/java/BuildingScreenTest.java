/*
 * Each test starts from a reset town in the current GameState: no goods, no market stock, and
 * every building unbuilt except building 0. The helpers drive it one frame at a time through
 * GameTestBase. open moves the grid cursor to a building and fires, hold steps a slider once, and
 * tapMenuRow taps a row of the menu. Each test then checks stock, market stock, upgradeLevels and
 * the page shown.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The town: opened from the map, production, market, building, tasks, its menu, and the income of a board level. */
class BuildingScreenTest extends GameTestBase {
    /**
     * Taken again before every test, so the assertions read the same object that the screens
     * change.
     */
    GameState p;

    @BeforeEach
    void freshTown() throws Exception {
        startGame();
        p = GameState.current;
        p.unlockEnabled = false;
        Arrays.fill(p.stock, 0);
        Arrays.fill(p.marketStock, 0);
        // -1 marks a building unbuilt; opening one then gives build page 10, and building it sets
        // its level to 0.
        Arrays.fill(p.upgradeLevels, -1);
        p.upgradeLevels[0] = 0;
        p.activePage = 1;
        // Sized to the item list of page 1, the page made active on the line before.
        p.pageFlags = new boolean[Resources.pageItems[1].length];
        set(BuildingScreen.class, "modeIndex", 0);
        set(BuildingScreen.class, "listDirty", false);
    }

    /** The grid with the cursor moved right to cell b, then opened. */
    static void open(int b) {
        Achievements.switchTo(10, 0);
        // Slot 3 moves the grid cursor one cell right per frame.
        for (int i = 0; i < b; i++) press(3);
        press(4);
    }

    /** A fresh press of a held direction key, then its release. */
    static void hold(int slot) {
        // Stamping the press time now makes the key count as newly pressed, so it moves one step
        // and does not repeat.
        InputState.pressTime = System.currentTimeMillis();
        press(slot);
        // Released after its one frame, so the following press(4) frame does not still see it.
        InputState.keys[slot] = false;
    }

    /** Taps row i of the menu now open. */
    static void tapMenuRow(int i) {
        ListMenu s = screen();
        int rowHeight = Layout.spacing[51] + 12;
        // Subtraction binds tighter than >>, so the visible rows are centred vertically; for
        // example, with a height of 640 and 3 rows of 40, top = (640 - 120) >> 1 = 260, and row 1
        // is tapped at y 320.
        int top = HudRenderer.screenHeight - Math.min(s.count, s.pageSize) * rowHeight >> 1;
        tap(180, top + i * rowHeight + rowHeight / 2);
    }

    @Test
    void theMapMenuOpensTheTown() throws Exception {
        p.flags[2] = 1;
        start(3, 1);
        // The map's menu, then fire on its first entry.
        press(6);
        press(4);
        assertTrue(screen() instanceof BuildingScreen);
        assertEquals(0, screen().pageIndex);
    }

    @Test
    void aBuildingProducesGoodsFromItsInputs() {
        p.upgradeLevels[2] = 0;
        p.stock[0] = 10;
        open(2);
        // A built building with inputs opens production page 3.
        assertEquals(3, screen().pageIndex);
        hold(3);
        press(4);
        assertEquals(6, p.stock[0]);
        // Making goods spends 4 of stock 0 (10 down to 6) and yields 2 of stock 8, then returns to
        // the grid.
        assertEquals(2, p.stock[8]);
        assertEquals(0, screen().pageIndex);
    }

    @Test
    void theMarketSellsAndBuysAndTheProfileKeepsIt() throws Exception {
        p.upgradeLevels[1] = 0;
        p.stock[2] = 5;
        open(1);
        assertEquals(2, screen().pageIndex);
        // Fire on the first market entry; the slider is raised once, and fire sells one unit for 2
        // coins (stock 7).
        press(4);
        hold(3);
        press(4);
        assertEquals(4, p.stock[2]);
        assertEquals(2, p.stock[7]);
        assertEquals(1, p.marketStock[2]);
        GameState restarted = new GameState();
        // A GameState restored from the profile key already holds the sale, so the trade was saved
        // at once.
        assertTrue(restarted.restore(p.key));
        assertEquals(1, restarted.marketStock[2]);
        assertEquals(4, restarted.stock[2]);

        // Left, then fire, opens buy page 11; buying that one unit back costs the same 2 coins.
        press(2);
        press(4);
        assertEquals(11, screen().pageIndex);
        hold(3);
        press(4);
        assertEquals(5, p.stock[2]);
        assertEquals(0, p.stock[7]);
        assertEquals(0, p.marketStock[2]);
        assertEquals(2, screen().pageIndex);
    }

    @Test
    void anEmptyMarketListOpensNoTradePage() {
        p.upgradeLevels[1] = 0;
        open(1);
        // With nothing in the market, fire stays on market page 2.
        press(4);
        assertEquals(2, screen().pageIndex);
    }

    @Test
    void anUnbuiltBuildingIsBuiltForItsCost() {
        p.stock[7] = 25;
        p.stock[0] = 10;
        open(2);
        assertEquals(10, screen().pageIndex);
        press(4);
        assertEquals(0, p.upgradeLevels[2]);
        // Building costs 20 coins and 10 of stock 0: 25 drops to 5 and 10 drops to 0.
        assertEquals(5, p.stock[7]);
        assertEquals(0, p.stock[0]);
        assertEquals(0, screen().pageIndex);
    }

    @Test
    void aTapLeftOfTheSliderMakesNothingWithoutInputs() {
        p.upgradeLevels[2] = 0;
        open(2);
        // A tap at x 2 lies left of the slider; with no inputs, fire afterwards makes nothing.
        tap(2, 300);
        press(4);
        assertEquals(0, p.stock[0]);
        assertEquals(0, p.stock[8]);
    }

    @Test
    void aTapLeftOfTheSliderBuysNothingWithoutCoins() {
        p.upgradeLevels[1] = 0;
        p.marketStock[2] = 5;
        open(1);
        press(3);
        press(4);
        assertEquals(11, screen().pageIndex);
        // The same left tap on the buy page, with no coins, trades nothing, and the market keeps
        // its 5.
        tap(2, 300);
        press(4);
        assertEquals(0, p.stock[7]);
        assertEquals(0, p.stock[2]);
        assertEquals(5, p.marketStock[2]);
    }

    @Test
    void selectOnTheTownHallMakesNoCoins() {
        open(0);
        // Building 0 opens page 1, where fire produces no coins.
        assertEquals(1, screen().pageIndex);
        press(4);
        assertEquals(0, p.stock[7]);
    }

    @Test
    void theMenuOpensTheTaskPagesWhichPageThrough() throws Exception {
        Achievements.switchTo(10, 0);
        press(6);
        tapMenuRow(2);
        assertEquals(12, screen().pageIndex);
        // 1902 is the third text id the task page lists.
        assertEquals(1902, ((int[]) get("pageLines"))[2]);
        press(3);
        // Slot 3 turns the task text one page; a second press wraps it back to 0.
        assertEquals(1, get("textPage"));
        press(3);
        assertEquals(0, get("textPage"));
        press(6);
        assertEquals(0, screen().pageIndex);
    }

    @Test
    void theMenuShowsHelpAndLeavesForTheMap() throws Exception {
        Achievements.switchTo(10, 0);
        press(6);
        tapMenuRow(4);
        // Menu row 4 opens the help overlay over the town, showing text 927.
        assertTrue((Boolean) get("overlayActive"));
        assertEquals(TextUtil.get(927), MenuScreen.messageText);
        // The first soft-key press closes only the overlay; the second opens the menu again, and
        // row 0 leaves for the map.
        press(6);
        assertFalse((Boolean) get("overlayActive"));
        press(6);
        tapMenuRow(0);
        assertTrue(screen() instanceof WorldMapScreen);
    }

    @Test
    void aBoardLevelPaysTheTownIncome() throws Exception {
        // Building 0 at level 1 yields the income this test expects.
        p.upgradeLevels[0] = 1;
        start("level1-0-0", 0);
        press(11);
        // The completion key is released and one more frame runs, so the coins read next already
        // include the level's own payout.
        InputState.keys[11] = false;
        step();
        int coins = p.stock[7];
        // Waiting past pauseLimit lets the summary accept the leave key.
        Thread.sleep(ListMenu.pauseLimit + 100);
        press(6);
        // Leaving the level adds the town's 10 coins of income.
        assertEquals(coins + 10, p.stock[7]);
        assertTrue(screen() instanceof WorldMapScreen);
    }
}
