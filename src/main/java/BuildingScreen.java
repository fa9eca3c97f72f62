/*
 * A town screen whose pages are chosen by pageIndex: page 0 is a 3x3 building grid, pages 1 and 3
 * to 9 are the production pages of building pageIndex-1, page 2 is the market list, page 10 is
 * construction, page 11 is the trade amount, and page 12 is paged text. setPage runs each page's
 * entry logic, tick turns key flags into state changes, the touch handlers either set those key
 * flags or change state directly, and paintBackground draws the current page. The market list
 * state (listIndices, selectedRow, scrollOffset, visibleRows, listCount, modeIndex) is static and
 * shared by pages 2 and 11. Trades, crafts and builds change GameState.current and then save it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Town screen: 3x3 building grid, production pages, construction page, market list and text pages
public final class BuildingScreen extends ListMenu {

    /**
     * Top y of the last panel drawn by drawPanelFrame; onPress hit-tests the production and
     * construction pages against it.
     */
    private static int panelTop;
    /**
     * Holds the panel's height, not a bottom coordinate; onPress adds it to panelTop to get the
     * panel's lower edge.
     */
    private static int panelBottom;

    /**
     * Item ids listed on the market page, in ascending id order as setPage(2) collects them;
     * selectedRow and scrollOffset index into this array.
     */
    private static int[] listIndices;

    /**
     * Row under the current press on the market list, or -1; onRelease opens the trade page only
     * while it still matches, and a drag step resets it so that scrolling never opens a trade.
     */
    private static int touchedRow;

    /**
     * Drag anchor for list scrolling; -1 means no anchor, which stops onDrag from scrolling until
     * a row press sets it.
     */
    private static int lastTouchY = -1;

    /**
     * Set when leaving the trade page for the list, so setPage(2) keeps the current list and
     * position and only drops the traded row, instead of rebuilding from scratch with scroll and
     * selection reset.
     */
    private static boolean listDirty = false;

    /**
     * One strip of nine equal-width cells; building i is drawn from x = width / 9 * i, using the
     * full image height.
     */
    private Image townImage;

    // selected building in the 3x3 town grid
    private int townCursor = 0;
    /**
     * Spacing in pixels between grid cells, used both across and down.
     */
    private int cellGap = 6 + 6;

    private static int[] spriteIds;

    /**
     * Unit price of each item id, paid or received in item 7, whose inventory slot the trade page
     * debits and credits. Items priced 0 are kept out of the market list, because setPage(2)
     * requires a positive price.
     */
    private static int[] costPerUnit;

    /**
     * Indexed [building][level], each row being flat (item id, count) pairs. A negative count is
     * consumed per crafted unit and a positive count is produced per unit; rows that consume list
     * their inputs first and the product last. collectIncome reads rows 0 and 8 directly.
     */
    public static int[][][] recipes;

    /**
     * Building index that the construction page works on, set by startBuild.
     */
    private static int selected;

    /**
     * Text ids returned by Resources.loadPages: element 0 is the title, and page k's text sits at
     * index 2 + 2k, so there are length / 2 - 1 pages.
     */
    private int[] pageLines;

    /**
     * Zero-based page shown on page 12.
     */
    private int textPage;

    /**
     * While true, a DialogScreen overlay owns the screen: tick only updates it and waits for key
     * 6, and the touch handlers return early.
     */
    private boolean overlayActive;

    /**
     * Units to craft on a production page; setPage starts it at 1 or 0, tick keeps it at 1 or more
     * with keys, and onPress maps the slider onto 0..max.
     */
    private static int craftCount;

    /**
     * Index in listIndices of the first visible row.
     */
    private static int scrollOffset;

    /**
     * Number of valid entries in listIndices, kept equal to its length by both list-building paths
     * in setPage.
     */
    private static int listCount;

    /**
     * Rows that fit the list area at 46 pixels each.
     */
    private static int visibleRows;

    /**
     * Absolute index into listIndices, kept inside the visible window by the key and drag
     * handlers.
     */
    private static int selectedRow;

    /**
     * 0 lists and sells items from the player's inventory; 1 lists and buys from marketStock.
     */
    private static int modeIndex;

    /**
     * Units to trade on page 11, capped at the current maximum for the selected item.
     */
    private static int amount;

    private static long timestamp;

    /**
     * Text id of each grid cell's name, shown on page 0 above the grid for the cursor cell.
     */
    private static int[] buildingNameIds;

    /**
     * Interior top of the last panel drawn by drawPanelFrame; page drawing must call
     * drawPanelFrame before reading it.
     */
    private int contentY = 0;
    /**
     * Interior height of that panel, after header, footer and optional title strip are taken off.
     */
    private int contentH = 0;
    /**
     * Three tile-76 heights reserved at the top of the screen.
     */
    private int topMargin = 3 * Layout.tileHeights[76];
    /**
     * Height of tile 84 reserved at the bottom.
     */
    private int bottomMargin = Layout.tileHeights[84];

    // centre of the town grid
    private int centerX = HudRenderer.screenWidth >> 1;
    /**
     * Vertical middle of the space between the name strip (topMargin + 32 + tile-70 height) and
     * bottomMargin, so the grid centres below the strip.
     */
    private int centerY = topMargin + 32 + Layout.tileHeights[70] + (HudRenderer.screenHeight - (topMargin + 32 + Layout.tileHeights[70]) - bottomMargin) / 2;

    /**
     * Top of the market panel, 72 pixels; the panel leaves the same gap at the bottom, above
     * bottomMargin.
     */
    private int listTop = 6 * 12;
    /**
     * Header tile height plus 12 of padding; the title line and the rows start at listTop +
     * listHeaderH.
     */
    private int listHeaderH = Layout.tileHeights[71] + 12;
    /**
     * Height left for the rows after both listTop gaps, the header, title and footer tiles, 24 of
     * padding and bottomMargin; setPage divides it by 46 to get visibleRows.
     */
    private int listAreaH = HudRenderer.screenHeight - (listTop << 1) - Layout.tileHeights[71] - 24 - Layout.tileHeights[70] - Layout.tileHeights[68] - bottomMargin;

    /**
     * Extent of a 208-pixel body plus the header and footer tiles.
     */
    private int panelW = 208 + Layout.tileHeights[71] + Layout.tileHeights[68];
    /**
     * Centres panelW between the top and bottom margins; onPress compares touch y against panelX
     * .. panelX + panelW on production pages.
     */
    private int panelX = topMargin + (HudRenderer.screenHeight - panelW - bottomMargin - topMargin) / 2;

    static {
        int[][] productionFrames = {{7017000}, new int[0], {10025000, 10026000}, {6025000, 6026000}, {11025000, 11026000, 11027000},
                {12027000, 12028000, 12029000, 12030000}, {9025000, 9026000}, {5026000, 5027000, 5028000},
                {-1, 8023000, 8024000, 8025000, 8026000, 8027000, 8028000, 8029000}};
        int[][] levelFrames = {{7012000}, new int[0], {10016000, 10019000, 10017000, 10018000},
                {6016000, 6019000, 6017000, 6018000}, {11017000, 11020000, 11018000, 11019000},
                {12018000, 12021000, 12019000, 12020000}, {9016000, 9019000, 9017000, 9018000},
                {5017000, 5020000, 5018000, 5019000}, {8018000}};
        int[] arrowFrames = {16014000, 16015000, 16016000, 16017000};
        int[] buttonFrames = {16010000, 16011000, 16012000, 16013000};
        spriteIds = new int[]{16000000 + 4000, 16000000 + 5000, 16000000 + 6000, 16000000 + 7000};
        // Example: item 12 costs 10 of item 7, so buying 3 costs 30; items 7, 21 to 25 and the
        // other zeros never appear in the market list.
        costPerUnit = new int[]{1, 1, 2, 2, 2, 6, 8, 0, 2, 2, 8, 4, 10, 24, 5, 7, 15,
                25, 50, 70, 100, 0, 0, 0, 0, 0, 30, 0, 0, 100, 0, 0, 300, 0};
        // Example: building 2 at level 0 is {0, -2, 8, 1}, so each unit uses 2 of item 0 and
        // yields 1 of item 8, and a craft count of 3 moves 6 and 3. Row 0 holds currency income
        // per level (1, 10, 20, 40), and row 8 grows by one produced item per level.
        recipes = new int[][][]{{{7, 1}, {7, 10}, {7, 20}, {7, 40}}, {{0, 0}},
                {{0, -2, 8, 1}, {0, -1, 8, 1}},
                {{1, -2, 9, 1}, {1, -1, 9, 1}},
                {{2, -2, 3, -2, 10, 1}, {2, -1, 3, -1, 10, 1}},
                {{2, -2, 8, -2, 10, -2, 13, 1}, {2, -1, 8, -1, 10, -1, 13, 1}},
                {{4, -2, 11, 1}, {4, -1, 11, 1}},
                {{0, -2, 11, -2, 12, 1}, {0, -1, 11, -1, 12, 1}},
                {{14, 1}, {14, 1, 15, 1}, {14, 1, 15, 1, 16, 1}, {14, 1, 15, 1, 16, 1, 17, 1}, {14, 1, 15, 1, 16, 1, 17, 1, 18, 1}, {14, 1, 15, 1, 16, 1, 17, 1, 18, 1, 19, 1}, {14, 1, 15, 1, 16, 1, 17, 1, 18, 1, 19, 1, 20, 1}}};
        selected = 0;
        int[] resourceFrames = {4033000, 4029000, 4004000, 4010000, 4007000, 4013000, 4006000, 4016000, 4018000, 4002000, 4015000,
                4012000, 4001000, 4009000, 4025000, 4028000, 4022000, 4026000, 4027000, 4024000, 4023000, 4032000,
                4008000, 4017000, 4034000, 4019000, 4020000, 4014000, 4021000, 4005000, 4031000, 4011000, 4030000,
                4003000};
        int[] starFrames = {14010000, 14011000, 14012000, 14013000, 14014000, 14015000, 14016000};
        int[] digitFrames = {1013000, 1014000, 1015000, 1016000, 1017000, 1018000, 1019000, 1020000, 1021000};
        int[] buildingFrames = {7003000, 7013000, 7018000, -1, -1, -1, 10006000, 10020000, 10027000, 6006000, 6020000, 6027000,
                11006000, 11021000, 11028000, 12006000, 12022000, 12031000, 9006000, 9020000, 9027000, 5006000, 5021000,
                5029000, 8003000, 8019000, 8030000};
        int[] largeNumberFrames = {15033000, 15034000, 15035000, 15036000, 15037000, 15038000, 15039000, 15040000, 15041000, 15032000};
        int[] smallNumberFrames = {15020000, 15021000, 15022000, 15023000, 15024000, 15025000, 15026000, 15027000, 15028000, 15019000};
        craftCount = 0;
        scrollOffset = 0;
        listCount = 0;
        visibleRows = 0;
        selectedRow = 0;
        modeIndex = 0;
        amount = 0;
        timestamp = 0L;
        int[] extraFrames = {17002000, 17003000, 17004000, 17005000, 17006000, 17007000, 17008000};
        buildingNameIds = new int[]{65, 73, 66, 67, 68, 69, 70, 71, 72};
    }

    /**
     * Sets the screen colour and loads the town image; a load failure is only printed.
     */
    public BuildingScreen() {
        this.color = 15130049;
        try {
            this.townImage = Image.createImage("/townbuilds.png");

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * setPage queues 41 on each page switch; when 41 comes back through here, 42 is tried in turn.
     */
    public final void onPending(int i) {
        if (i == 41) {
            tryRepeat(42, 10);
        }

    }

    /**
     * Switch to the given page via the base implementation, then handle page-
     * specific entry logic: open construction for an unbuilt building, reset
     * the craft count, or refresh the market list.
     */
    public final void setPage(int p) {
        // The base switch runs first, so pageIndex already holds p when the entry logic below runs
        // and when startBuild redirects to page 10.
        super.setPage(p);
        // Production pages are 1 to 9 except 2, each showing building p - 1.
        if (p > 0 && p < 10 && p != 2) {
            craftCount = 1;
            int curLevel = GameState.current.buildingLevels[p - 1];
            // unbuilt: open the construction page
            if (curLevel == -1) {
                startBuild(p - 1);
                return;
            }
            // drop the count to zero when resources are short
            int[] cost = recipes[p - 1][curLevel];
            // Each consumed pair needs inventory >= |count| * 2, because the test uses craftCount
            // + 1 while craftCount is 1. Produced pairs have a positive count, so the right side
            // is negative and they pass. Example: with {0, -2, 8, 1} and 3 of item 0, 3 >= 4 fails
            // and the page opens at 0.
            for (int i = 0; i < cost.length; i += 2) {
                if (GameState.current.inventory[cost[i]] >= -cost[i + 1] * (craftCount + 1)) {
                    continue;
                }
                craftCount = 0;
            }

            // Unlock 49 is only tried when 45 is not taken.
            if (!tryRepeat(45, 10)) {
                tryRepeat(49, 10);
            }
        }

        // Page 2 is the market of building 1; recipes[1] holds only a {0, 0} placeholder row.
        if (p == 2) {
            int curLevel = GameState.current.buildingLevels[p - 1];


            // unbuilt: open the construction page
            if (curLevel == -1) {
                startBuild(1);
                return;
            }

            // Plain text style for the list rows drawn afterwards.
            TextUtil.textStyle = 0;
            // Returning from the trade page keeps the list as it was. The traded row is dropped
            // only when its source count reached 0 or its price is not positive.
            if (listDirty) {
                int[] src = (modeIndex == 0) ? GameState.current.inventory : GameState.current.marketStock;
                // Example: selling all 4 units of the selected item leaves inventory at 0, so in
                // sell mode the row disappears.
                if (src[listIndices[selectedRow]] <= 0 || costPerUnit[listIndices[selectedRow]] <= 0) {
                    // The copy is one shorter and skips selectedRow; listCount is recounted while
                    // copying.
                    int[] ids = new int[listIndices.length - 1];
                    listCount = 0;
                    for (int i = 0; i < listIndices.length; i++) {
                        if (i != selectedRow) {
                            ids[listCount++] = listIndices[i];
                        }
                    }
                    listIndices = ids;
                    // Removing the last row moves the selection up onto the new last row.
                    if (selectedRow >= listCount) {
                        selectedRow = listCount - 1;
                    }
                    // Example: 5 rows, 4 visible, scrollOffset 1, selectedRow 4 removed gives
                    // listCount 4 and selectedRow 3, and the whole list now fits, so scrollOffset
                    // returns to 0.
                    if (listCount <= visibleRows) {
                        scrollOffset = 0;
                    }
                    // Otherwise the window is pulled back so it does not extend past the end, e.g.
                    // 10 rows, 4 visible, offset 6 becomes 9 rows with offset 5.
                    if (scrollOffset != 0 && scrollOffset + visibleRows > listCount) {
                        scrollOffset = listCount - visibleRows;
                    }
                }
                listDirty = false;
            } else {
                scrollOffset = 0;
                visibleRows = 0;
                selectedRow = 0;
                listCount = 0;
                int[] src = (modeIndex == 0) ? GameState.current.inventory : GameState.current.marketStock;
                // The result size is unknown until the filter has run, so ids are first gathered
                // into a full-size scratch array and then copied into an exact-length one.
                int[] scratch = new int[src.length];
                for (int i = 0; i < src.length; i++) {
                    // Only items held in positive amounts with a positive price are listed, in
                    // ascending id order.
                    if (src[i] > 0 && costPerUnit[i] > 0) {
                        scratch[listCount++] = i;
                    }
                }
                listIndices = new int[listCount];
                for (int i = 0; i < listCount; i++) {
                    listIndices[i] = scratch[i];
                }

                // Example: listAreaH 300 gives 6 rows, with 24 pixels left over that drawListPage
                // splits above and below.
                visibleRows = listAreaH / 46;
                queueUnlock(58);
            }
        }

        // The trade page always opens with an amount of 0.
        if (p == 11) {
            amount = 0;
        }

        // text pages: load the list and start at the first one
        if (p == 12) {
            pageLines = Resources.loadPages();
            textPage = 0;
        }

        if (p == 0) {
            if (GameState.current.inventory[8] > 0) {
                if (!queueUnlock(47)) {
                    queueUnlock(48);
                }
            }
        }
        // Reached on every switch except the unbuilt-building branches, which return after
        // startBuild; there the nested setPage(10) reaches this line itself.
        queueUnlock(41);
    }

    // open the construction page for a building that can still be upgraded
    private void startBuild(int i) {
        // A next level exists only while the level is below the last buildCosts index;
        // buildCosts[i][level + 1] is the cost of that level, so an unbuilt building (-1) uses
        // entry 0.
        if (GameState.current.buildingLevels[i] < Layout.buildCosts[i].length - 1) {
            selected = i;
            setPage(10);
            // Unlock 43 is queued after the page switch, so page 10's own queueUnlock(41) comes
            // first.
            queueUnlock(43);
        }
    }

    /**
     * True only when a next level exists and every (item, count) pair of its cost is covered by
     * the inventory. Example: a cost of {3, 5, 7, 100} with 5 of item 3 and 90 of item 7 fails on
     * the second pair.
     */
    private static boolean canBuild(int i) {
        int ncurBuild = GameState.current.buildingLevels[i] + 1;
        if (GameState.current.buildingLevels[i] < Layout.buildCosts[i].length - 1) {
            for (int j = 0; j < Layout.buildCosts[i][ncurBuild].length; j += 2) {
                if (GameState.current.inventory[Layout.buildCosts[i][ncurBuild][j]] < Layout.buildCosts[i][ncurBuild][j + 1]) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * canBuild is checked again here, so the cost is only deducted when the inventory covers it,
     * and never drives a count negative through this path.
     */
    private void completeBuild() {
        if (canBuild(selected)) {
            Audio.play(6);

            int curBuild = GameState.current.buildingLevels[selected];
            if (curBuild < Layout.buildCosts[selected].length - 1) {
                for (int i = 0; i < Layout.buildCosts[selected][curBuild + 1].length; i += 2) {
                    GameState.current.inventory[Layout.buildCosts[selected][curBuild + 1][i]] -= Layout.buildCosts[selected][curBuild + 1][i + 1];
                }
            }

            // The level is raised after paying, because the cost row read above is the one for
            // level + 1.
            GameState.current.buildingLevels[selected]++;
            // Saved before the page switches, so the new level and the paid inventory are stored
            // together.
            GameState.current.save();
            // Returning to town first runs page 0's entry logic; a pending text page then replaces
            // it.
            setPage(0);

            if (Resources.hasPendingPage()) {
                this.setPage(12);
            }

            if (selected == 3) {
                queueUnlock(44);
            }
        }
    }


    /**
     * Each branch clears the key flags it acts on, so one press is handled once; the left and
     * right flags on the production and trade pages are left set, so a held key keeps stepping
     * every tick.
     */
    public final void tick() {


        if (this.overlayActive) {
            DialogScreen.update();
        }

        if (this.overlayActive) {
            // Key 6 closes the overlay and resets anchorY and all input, so the closing press
            // cannot also act on the page below.
            if (InputState.keys[6]) {
                InputState.keys[6] = false;
                this.overlayActive = false;
                anchorY = 0;
                InputState.reset();
            }

            return;
        } else {
            switch (pageIndex) {
                case 0:
                    // Left and right walk the nine cells in reading order and wrap, so right on
                    // cell 2 moves to cell 3 on the next row.
                    if (InputState.keys[2]) {
                        InputState.keys[2] = false;
                        --this.townCursor;
                        // Adding 9 before the modulo keeps the index non-negative, because Java's
                        // % keeps the sign: 0 - 1 + 9 = 8.
                        this.townCursor += 9;
                        this.townCursor %= 9;
                        return;
                    }

                    if (InputState.keys[3]) {
                        InputState.keys[3] = false;
                        ++this.townCursor;
                        this.townCursor %= 9;
                        return;
                    }

                    if (InputState.keys[0]) {
                        InputState.keys[0] = false;
                        // Up adds 6 mod 9, the same as minus 3, so the column is kept: 1 becomes 7
                        // and 7 becomes 4.
                        this.townCursor += 6;
                        this.townCursor %= 9;
                        return;
                    }

                    if (InputState.keys[1]) {
                        InputState.keys[1] = false;
                        // Down adds 3 mod 9, so 7 becomes 1.
                        this.townCursor += 3;
                        this.townCursor %= 9;
                        return;
                    }

                    if (!InputState.keys[4] && !InputState.keys[7]) {
                        if (InputState.keys[6]) {
                            InputState.keys[6] = false;
                            this.setItems(ListMenu.extendedIds, 2);
                            // Key 6 opens a two-entry menu; entry 1 is kept only when the cursor
                            // building is built and its recipes row has a further level, and
                            // removed otherwise.
                            if (GameState.current.buildingLevels[this.townCursor] >= 0 && GameState.current.buildingLevels[this.townCursor] < recipes[this.townCursor].length - 1) {
                                return;
                            }

                            this.removeItem(1);
                        }

                        return;
                    }

                    InputState.keys[4] = false;
                    InputState.keys[7] = false;
                    // Select opens the cursor building's page, pages being offset by one from
                    // building indices.
                    this.setPage(this.townCursor + 1);
                    return;
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // holding a key longer steps faster
                    int accel = 1;
                    // Hold time since InputState.pressTime: over 200, 600 and 800 ms the step
                    // becomes 2, 5 and 10.
                    if (System.currentTimeMillis() > InputState.pressTime + 800L) {
                        accel = 10;
                    } else if (System.currentTimeMillis() > InputState.pressTime + 600L) {
                        accel = 5;
                    } else if (System.currentTimeMillis() > InputState.pressTime + 200L) {
                        accel = 2;
                    }

                    if (InputState.keys[6]) {
                        InputState.keys[6] = false;
                        this.setPage(0);
                        return;
                    }

                    int r;
                    int[] rr;


                    if (InputState.keys[2]) {
                        // A step larger than the count is ignored rather than clamped, so the
                        // count never falls to 0 from keys; e.g. a count of 3 and a step of 5 stay
                        // at 3.
                        if (craftCount > accel) {
                            craftCount -= accel;
                        }
                        return;
                    }
                    // Raising the count is allowed only for recipes whose first pair is consumed,
                    // and only when the inventory covers craftCount + accel units. Example: {0,
                    // -2, 8, 1} with 10 of item 0 and a count of 4: a step of 2 needs 12 and is
                    // refused, a step of 1 needs 10 and gives 5.
                    if (InputState.keys[3]) {
                        r = GameState.current.buildingLevels[this.pageIndex - 1];
                        rr = recipes[this.pageIndex - 1][r];
                        if (!(rr[1] >= 0)) {
                            for (int i = 0; i < rr.length; i += 2) {
                                if (GameState.current.inventory[rr[i]] < -rr[i + 1] * (craftCount + accel)) {
                                    return;
                                }
                            }

                            craftCount += accel;
                            return;
                        }

                        return;
                    }

                    if (!InputState.keys[4] && !InputState.keys[7]) {
                        return;
                    }

                    InputState.keys[7] = false;
                    InputState.keys[4] = false;
                    // A count of 0 crafts nothing; the message only shows when the device check
                    // and option 0 both pass.
                    if (craftCount == 0) {
                        if (Device.isReady() && Device.checkOption(0)) {
                            showMessage(4);
                        }
                    } else if (recipes[this.pageIndex - 1][GameState.current.buildingLevels[this.pageIndex - 1]][1] < 0) {
                        // A recipe without inputs (the town hall, building 8) pays only through
                        // collectIncome, so select on its page makes nothing.
                        r = GameState.current.buildingLevels[this.pageIndex - 1];
                        rr = recipes[this.pageIndex - 1][r];

                        for (int i = 0; i < rr.length; i += 2) {
                            // Every pair is applied as count * craftCount, so inputs fall and
                            // outputs rise together; e.g. 3 units of {0, -2, 8, 1} take 6 of item
                            // 0 and add 3 of item 8.
                            GameState.current.inventory[rr[i]] = GameState.current.inventory[rr[i]] + rr[i + 1] * craftCount;
                        }

                        GameState.current.save();
                    }

                    // A pending text page takes precedence over the return to town.
                    if (Resources.hasPendingPage()) {
                        this.setPage(12);
                        return;
                    }

                    this.setPage(0);
                    return;
                case 2:


                    if (InputState.keys[0]) {
                        InputState.keys[0] = false;
                        // Up moves the selection within the window; at the window's top row it
                        // scrolls and moves both together.
                        if (selectedRow > scrollOffset) {
                            --selectedRow;
                        } else if (scrollOffset > 0) {
                            --scrollOffset;
                            --selectedRow;
                        }

                        return;
                    }

                    if (InputState.keys[1]) {
                        InputState.keys[1] = false;
                        // Down moves the selection within the window, then scrolls while rows
                        // remain below; the clamp keeps it on the last entry.
                        if (selectedRow - scrollOffset < visibleRows - 1) {
                            ++selectedRow;
                        } else if (scrollOffset + visibleRows < listCount) {
                            ++scrollOffset;
                            ++selectedRow;
                        }

                        if (selectedRow > listCount - 1) {
                            selectedRow = listCount - 1;
                        }

                        return;
                    }

                    if (InputState.keys[2] || InputState.keys[3]) {
                        InputState.keys[2] = false;
                        InputState.keys[3] = false;
                        // The mode alternates between 0 and 1, and setPage(2) rebuilds the list
                        // for the new source because listDirty is false here.
                        modeIndex = ++modeIndex % 2;
                        this.setPage(2);
                        this.queueUnlock(59);
                        return;
                    }

                    if (InputState.keys[4] || InputState.keys[7]) {
                        InputState.keys[4] = false;
                        InputState.keys[7] = false;
                        // An empty list cannot open the trade page, since it would need a row to
                        // trade.
                        if (listCount > 0) this.setPage(11);
                        return;
                    }

                    if (InputState.keys[6]) {
                        InputState.keys[6] = false;
                        this.setPage(0);
                    }
                    return;
                case 10:
                    if (InputState.keys[6]) {
                        InputState.keys[6] = false;
                        this.setPage(0);
                        return;
                    }

                    if (!InputState.keys[7] && !InputState.keys[4]) {
                        return;
                    }

                    InputState.keys[4] = false;
                    InputState.keys[7] = false;
                    // Select on the construction page only builds when canBuild passes; otherwise
                    // it falls out of the switch and nothing changes.
                    if (canBuild(selected)) {
                        this.completeBuild();
                        return;
                    }
                    break;
                case 11:
                    // The trade amount speeds up in steps of 1, 2, 4 and 8 as the hold passes 200,
                    // 600 and 800 ms.
                    accel = 1;
                    if (System.currentTimeMillis() > InputState.pressTime + 800L) {
                        accel = 8;
                    } else if (System.currentTimeMillis() > InputState.pressTime + 600L) {
                        accel = 4;
                    } else if (System.currentTimeMillis() > InputState.pressTime + 200L) {
                        accel = 2;
                    }


                    if (InputState.keys[6]) {
                        InputState.keys[6] = false;
                        // Going back through listDirty keeps the list position instead of
                        // rebuilding it.
                        listDirty = true;
                        this.setPage(2);
                        return;
                    }

                    if (!InputState.keys[4] && !InputState.keys[7]) {
                        if (InputState.keys[3]) {
                            // An entry of 7, the payment item, would be traded as id 0; the price
                            // filter keeps 7 out of the list.
                            int id = 0;
                            if (listIndices[selectedRow] != 7) {
                                id = listIndices[selectedRow];
                            }

                            int max;
                            if (modeIndex == 0) {
                                max = GameState.current.inventory[id];
                            } else {
                                // Buying is capped by what the player can pay and by what the
                                // market holds; e.g. 50 of item 7, a price of 8 and a stock of 4
                                // give min(6, 4) = 4.
                                max = Math.min(GameState.current.inventory[7] / costPerUnit[id], GameState.current.marketStock[id]);
                            }

                            amount += accel;
                            if (amount > max) {
                                amount = max;
                            }
                            return;
                        }

                        if (InputState.keys[2]) {
                            if (amount >= accel) {
                                amount -= accel;
                            }
                        }

                        return;
                    }

                    InputState.keys[4] = false;
                    InputState.keys[7] = false;
                    // Confirming a buy of 0 goes straight back to the list without touching the
                    // state; a sell of 0 passes through the update below and changes nothing.
                    if (amount == 0 && modeIndex != 0) {
                        InputState.keys[6] = false;
                        listDirty = true;
                        this.setPage(2);
                    } else {
                        // mode 0 sells, mode 1 buys
                        int sign = 1;
                        if (modeIndex == 0) {
                            sign = -1;
                        }

                        int id = 0;
                        if (listIndices[selectedRow] != 7) {
                            id = listIndices[selectedRow];
                        }

                        // Selling 3 of an item priced 5 gives item -3, currency +15 and market
                        // stock +3; buying reverses all three signs.
                        GameState.current.inventory[id] += sign * amount;
                        GameState.current.inventory[7] -= sign * costPerUnit[id] * amount;
                        GameState.current.marketStock[id] -= sign * amount;
                        // Saved before leaving, so the three balances are stored together.
                        GameState.current.save();
                    }

                    if (Resources.hasPendingPage()) {
                        this.setPage(12);
                    } else {
                        listDirty = true;
                        this.setPage(2);
                    }

                    return;
                case 12:
                    if (InputState.keys[2]) {
                        InputState.keys[2] = false;
                        if (textPage > 0) {
                            --textPage;
                        } else {
                            // Left on the first page wraps to the last one, length / 2 - 2; e.g. 8
                            // entries give 3 pages, and 0 goes to 2.
                            textPage = (pageLines).length / 2 - 2;
                        }
                        return;
                    }

                    if (InputState.keys[3]) {
                        InputState.keys[3] = false;
                        ++textPage;
                        // Right wraps modulo the page count, and stays on 0 when there are no pages.
                        textPage %= Math.max(1, (pageLines).length / 2 - 1);
                        return;
                    }

                    if (InputState.keys[6]) {
                        InputState.keys[6] = false;
                        setPage(0);
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Adds row index of GameState.stockSupply to the market stock element by element, so that row
     * needs at least as many entries as marketStock.
     */
    public static void addMarketStock(int index) {
        for (int i = 0; i < GameState.current.marketStock.length; i++) {
            GameState.current.marketStock[i] += GameState.stockSupply[index][i];
        }
    }

    /**
     * buildingLevels[0] indexes recipes[0] directly, so it must lie between 0 and 3; level 2 adds
     * 20 of item 7.
     */
    public static void collectIncome() {
        GameState.current.inventory[7] += recipes[0][GameState.current.buildingLevels[0]][1];
        int level = GameState.current.buildingLevels[1];
        // Only when building 1 is built, the produce of recipes[8] at building 1's level is added;
        // e.g. level 1 adds one each of items 14 and 15.
        if (level != -1) {
            for (int i = 0; i < recipes[8][level].length; i += 2) {
                GameState.current.inventory[recipes[8][level][i]] += recipes[8][level][i + 1];
            }
        }
        GameState.current.save();
    }


    /**
     * The nine building cells are drawn every frame beneath every page. ipWidth holds the image
     * height, which is also the cell height.
     */
    public final void paintBackground(Graphics g) {
        super.paintBackground(g);
        HudRenderer.drawNumericPad(g);
        int ipWidth = townImage.getHeight();
        int strideWidth = townImage.getWidth();
        for (int index = 0; index < 9; ++index) {
            int sph = strideWidth / 9;
            // Column index % 3 - 1 is -1, 0 or 1 and shifts by cell width plus gap from the
            // centre; e.g. a 60-pixel cell, a gap of 12 and centreX 240 give x = 138, 210 and 282.
            int w = (index % 3 - 1) * (sph + cellGap) + centerX - (sph >> 1);
            int l = (index / 3 - 1) * (ipWidth + cellGap) + centerY - (ipWidth >> 1);
            g.drawRegion(townImage, sph * index, 0, sph, ipWidth, 0, w, l, 0);
        }

        // The overlay covers the grid, and no page content is drawn while it is active.
        if (overlayActive) {
            DialogScreen.paint(g, -1, 16);
            return;
        }


        int rt, pot, sph;
        int cl;
        int select;

        switch (pageIndex) {
            case 0:

                HudRenderer.drawBottomBar(g);
                HudRenderer.drawRightMenu(g, 8);
                HudRenderer.drawStripAt(g, topMargin + 8 * 4);
                drawScrollText(g, buildingNameIds[townCursor], topMargin + 8 * 4 + Layout.tileHeights[70] / 2 + 1, 4);

                pot = townImage.getHeight();
                strideWidth = townImage.getWidth();
                for (select = 0; select < 9; ++select) {
                    sph = strideWidth / 9;
                    cl = (select % 3 - 1) * (sph + cellGap) + centerX - (sph >> 1);
                    rt = (select / 3 - 1) * (pot + cellGap) + centerY - (pot >> 1);
                    // grey out buildings that are not built yet
                    if (GameState.current.buildingLevels[select] < 0) {
                        // Unbuilt buildings are shaded with tile 67, inset 2 pixels on each side.
                        HudRenderer.drawTiledArea(g, cl + 2, rt + 2, sph - 4, pot - 4, 67);
                    }

                    if (select == townCursor) {
                        // The cursor is marked by four corner tiles placed at the cell's corners.
                        HudRenderer.drawTile(g, cl, rt, 49);
                        HudRenderer.drawTile(g, cl + sph - Layout.tileWidths[50], rt, 50);
                        HudRenderer.drawTile(g, cl + sph - Layout.tileWidths[50], rt + pot - Layout.tileHeights[48], 48);
                        HudRenderer.drawTile(g, cl, rt + pot - Layout.tileHeights[47], 47);
                    }
                }

                return;
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                drawBuildingDetail(g);
                return;
            case 2:
                drawListPage(g);
                return;
            case 10:

                drawCostList(g);
                return;
            case 11:

                drawPanelFrame(g, -1, 8 * 15);
                HudRenderer.drawRightMenu(g, 3);

                int id = 0;
                if (listIndices[selectedRow] != 7) {
                    id = listIndices[selectedRow];
                }

                int y = contentY;
                TextUtil.textStyle = 0;
                // The arrow glyphs frame the amount to show that left and right change it; text 13
                // is the sell label and 14 the buy label.
                String sc = TextUtil.getText(modeIndex == 0 ? 13 : 14) + " ◄ ";
                String sa = " x" + amount + " ►";
                cl = HudRenderer.iconIndices[id];
                int scWidth = TextUtil.stringWidth(sc, 0, sc.length());
                int saWidth = TextUtil.stringWidth(sa, 0, sa.length());
                int start = scWidth + Layout.tileWidths[cl] + saWidth;
                // The label is centred as one unit: the text, the item icon and the amount, e.g.
                // widths 80 + 32 + 40 on a 480 screen start at x = 164.
                select = HudRenderer.screenWidth - start >> 1;
                TextUtil.drawString(g, sc, select, y + 16, 4);
                HudRenderer.drawTile(g, select + scWidth, y + (32 - Layout.tileHeights[cl]) / 2, cl);
                TextUtil.drawString(g, sa, select + start - saWidth, y + 16, 4);
                y += 44;

                int w = HudRenderer.screenWidth - 20 - Layout.tileWidths[75];
                HudRenderer.drawTiledRow(g, 10 + Layout.tileWidths[75] / 2, y, w, 73);
                HudRenderer.drawTile(g, 10, y, 75);
                HudRenderer.drawTile(g, HudRenderer.screenWidth - 10 - Layout.tileWidths[75], y, 75);

                int max;
                if (modeIndex == 0) {
                    max = GameState.current.inventory[id];
                } else {
                    max = Math.min(GameState.current.inventory[7] / costPerUnit[id], GameState.current.marketStock[id]);
                }

                // The knob moves over the row width minus the knob tile, so amount == max puts it
                // at the right end.
                int track = w - Layout.tileWidths[82];
                int knob = 0;
                boolean lucky = max > 0;
                // A maximum of 0 leaves the knob at the left and avoids dividing by zero.
                if (max > 0) {
                    knob = Math.abs(amount) * track / max;
                }

                HudRenderer.drawAlignedTile(g, knob + 10 + Layout.tileWidths[82] / 2, y + Layout.tileHeights[73] / 2, 82, 4);
                rt = y + (Layout.tileHeights[73] + 12);
                int chip = HudRenderer.iconIndices[7];
                String prefix;
                if (modeIndex == 0) {
                    // Buying prefixes text 110 before the total price; selling shows only the
                    // currency icon and the sum.
                    prefix = " ";
                } else {
                    prefix = TextUtil.getText(110) + " ";
                }
                String suffix = " x" + amount * costPerUnit[id];
                int prefixWidth = TextUtil.stringWidth(prefix, 0, prefix.length());
                int suffixWidth = TextUtil.stringWidth(suffix, 0, suffix.length());
                int labelStart = prefixWidth + Layout.tileWidths[chip] + suffixWidth;
                select = HudRenderer.screenWidth - labelStart >> 1;
                TextUtil.drawString(g, prefix, select, rt + 16, 4);
                HudRenderer.drawTile(g, select + prefixWidth, rt + (32 - Layout.tileHeights[chip]) / 2, chip);
                TextUtil.drawString(g, suffix, select + labelStart - suffixWidth, rt + 16, 4);


                // The left menu entry only appears when something can actually be traded.
                if (lucky) {
                    HudRenderer.drawLeftMenu(g, 2);
                }


                return;
            case 12:
                drawPageView(g);
                return;
            default:
                return;
        }
    }

    public final void onDrag(int x, int y) {
        super.onDrag(x, y);
        // Drags are ignored while a menu with nothing pending is shown, or while the overlay is
        // open.
        if (items != null && pending.isEmpty() || overlayActive) {
            return;
        }
        // Off the list page a drag acts as repeated presses, so a slider follows the finger.
        if (pageIndex != 2) {
            onPress(x, y);
            return;
        }
        // scroll the market list one row per 46 pixels dragged
        int rows;
        // Scrolls in whole 46-pixel rows. A finger moving up gives positive rows and negative
        // steps, which scroll down; e.g. from y 300 to 200 gives rows 2 and scrolls down up to 2.
        if (lastTouchY != -1 && Math.abs(lastTouchY - y) > 46 && (rows = (lastTouchY - y) / 46) != 0) {
            int steps = -rows;
            int visible = Math.min(listIndices.length, visibleRows);
            if (steps > 0) {
                if (scrollOffset > 0) {
                    // Dragging down first scrolls up, then pulls the selection back into the
                    // window; steps that cannot scroll move the selection down instead.
                    for (; steps > 0 && scrollOffset > 0; steps--) {
                        scrollOffset--;
                    }
                    if (selectedRow > scrollOffset + visible - 1) {
                        selectedRow = scrollOffset + visible - 1;
                    }
                }
                if (steps > 0) {
                    for (; steps > 0 && selectedRow < scrollOffset + visible - 1; steps--) {
                        selectedRow++;
                    }
                }
            } else if (steps < 0) {
                int down = -steps;
                if (scrollOffset < listIndices.length - visible) {
                    for (; down > 0 && scrollOffset < listIndices.length - visible; down--) {
                        scrollOffset++;
                    }
                    // After scrolling down, the selection lands on the first visible row.
                    if ((selectedRow = scrollOffset) < scrollOffset) {
                        selectedRow = scrollOffset;
                    }
                }
                if (down > 0) {
                    // Steps left over when no further scrolling is possible move the selection up
                    // toward the window top.
                    for (; down > 0 && selectedRow > scrollOffset; down--) {
                        selectedRow--;
                    }
                }
            }
            // The anchor only moves when a row step fires, so slow drags add up until they pass 46
            // pixels; clearing touchedRow stops the release from opening a trade.
            lastTouchY = y;
            touchedRow = -1;
        }
    }

    public final void onPress(int x, int y) {
        super.onPress(x, y);
        if (overlayActive) {
            return;
        }
        if (items != null && pending.isEmpty()) {
            return;
        }
        switch (pageIndex) {
            case 0: {
                int height = townImage.getHeight();
                int cellW = townImage.getWidth() / 9;
                for (int index = 0; index < 9; index++) {
                    // Hit-tests use the same cell geometry as paintBackground, so taps match the
                    // drawn cells.
                    if (HiddenObjectScreen.inRect(x, y, (index % 3 - 1) * (cellW + cellGap) + centerX - (cellW >> 1),
                            (index / 3 - 1) * (height + cellGap) + centerY - (height >> 1), cellW, height)) {
                        // Tapping the cursor cell opens its page; tapping another cell only moves
                        // the cursor.
                        if (index == townCursor) {
                            setPage(index + 1);
                            return;
                        }
                        townCursor = index;
                        return;
                    }
                }
                return;
            }
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Touches outside the panel band and the bottom-margin strip set key 6, which the
                // next tick handles as back.
                if (y >= panelTop && (y <= panelTop + panelBottom || y >= HudRenderer.screenHeight - bottomMargin)) {
                    if (y >= panelX && y <= panelX + panelW) {
                        // The bottom bar belongs to the menu, so touches on it leave the slider
                        // alone.
                        if (y > HudRenderer.screenHeight - HudRenderer.barHeight) {
                            return;
                        }
                        int sliderLeft = 10 + Layout.tileWidths[82] / 2;
                        int sliderWidth = HudRenderer.screenWidth - 20 - Layout.tileWidths[75] - Layout.tileWidths[82];
                        int[] rr = recipes[pageIndex - 1][GameState.current.buildingLevels[pageIndex - 1]];
                        // 10000 caps recipes with no consumed pair; otherwise the maximum is the
                        // fewest whole units any input allows, e.g. 9 of item 0 at 2 each gives 4.
                        int max = 10000;
                        for (int i = 0; i < rr.length; i += 2) {
                            if (rr[i + 1] < 0) {
                                max = Math.min(GameState.current.inventory[rr[i]] / -rr[i + 1], max);
                            }
                        }
                        int offset;
                        // Left of the track steps down (not below 1, or 0 when max is 0) and right of it steps up (not
                        // above max). Inside the track, the offset maps linearly onto 0..max.
                        if ((offset = x - sliderLeft) <= 0) {
                            if (--craftCount <= 0) {
                                craftCount = Math.min(1, max);
                                return;
                            }
                            break;
                        }
                        if (offset >= sliderWidth) {
                            if (++craftCount > max) {
                                craftCount = max;
                                return;
                            }
                            break;
                        }
                        craftCount = offset * max / sliderWidth;
                        return;
                    }
                    return;
                }
                InputState.keys[6] = true;
                return;
            case 2: {
                int rowInset = 46 - TextUtil.lineHeight() >> 1;
                // Touches above the first row, on the title line, set key 2, which toggles sell
                // and buy on the next tick.
                if (y < listTop + listHeaderH + TextUtil.lineHeight()) {
                    InputState.keys[2] = true;
                    return;
                }
                touchedRow = -1;
                lastTouchY = -1;
                for (int row = scrollOffset; row < listIndices.length && row < scrollOffset + visibleRows; row++) {
                    // Each row's hit box is 46 pixels high, shifted up by rowInset, half the gap
                    // between 46 and the text line height.
                    if (HiddenObjectScreen.inRect(x, y, 0, listTop + listHeaderH + (row + 1 - scrollOffset) * 46 - rowInset, HudRenderer.screenWidth, 46)) {
                        if (selectedRow == row) {
                            // Pressing any row selects it and records it, with its y as the drag
                            // anchor.
                            touchedRow = row;
                            lastTouchY = y;
                            return;
                        }
                        selectedRow = row;
                        touchedRow = row;
                        lastTouchY = y;
                        return;
                    }
                }
                break;
            }
            case 10:
                // Touches inside the construction panel do nothing here, since building goes
                // through keys or the menu; touches outside it mean back.
                if (y >= panelTop && (y <= panelTop + panelBottom || y >= HudRenderer.screenHeight - bottomMargin)) {
                    break;
                }
                InputState.keys[6] = true;
                return;
            case 11: {
                if (y > HudRenderer.screenHeight - HudRenderer.barHeight) {
                    return;
                }
                int sliderLeft = 10 + Layout.tileWidths[82] / 2;
                int sliderWidth = HudRenderer.screenWidth - 20 - Layout.tileWidths[75] - Layout.tileWidths[82];
                int id = 0;
                if (listIndices[selectedRow] != 7) {
                    id = listIndices[selectedRow];
                }
                int max;
                if (modeIndex == 0) {
                    max = GameState.current.inventory[id];
                } else {
                    max = Math.min(GameState.current.inventory[7] / costPerUnit[id], GameState.current.marketStock[id]);
                }
                int offset;
                // Same slider mapping as the production page but on amount, with max taken from
                // the sell or buy limit.
                if ((offset = x - sliderLeft) <= 0) {
                    if (--amount <= 0) {
                        amount = Math.min(1, max);
                        return;
                    }
                    break;
                }
                if (offset >= sliderWidth) {
                    if (++amount > max) {
                        amount = max;
                        return;
                    }
                    break;
                }
                amount = offset * max / sliderWidth;
                return;
            }
            case 12:
                // The middle band turns pages, left half back and right half forward; touches
                // above or below it mean back.
                if (y > 128 && y < 128 + HudRenderer.screenHeight - bottomMargin - 256) {
                    if (x < HudRenderer.screenWidth / 2) {
                        InputState.keys[2] = true;
                        return;
                    }
                    InputState.keys[3] = true;
                    return;
                }
                InputState.keys[6] = true;
                return;
            default:
                break;
        }
    }

    /**
     * The trade page opens when the release lands on the selected row and touchedRow still names
     * that row. Since onPress selects and marks the row on the same touch, one tap without a drag
     * step is enough.
     */
    public final void onRelease(int x, int y) {
        if (items != null && pending.isEmpty() || overlayActive) {
            super.onRelease(x, y);
            return;
        }
        if (pageIndex == 2) {
            int rowInset = 46 - TextUtil.lineHeight() >> 1;
            for (int row = scrollOffset; row < listIndices.length && row < scrollOffset + visibleRows; row++) {
                if (HiddenObjectScreen.inRect(x, y, 0, listTop + listHeaderH + (row + 1 - scrollOffset) * 46 - rowInset, HudRenderer.screenWidth, 46) && selectedRow == row) {
                    // a second tap on the same row opens the trade page
                    if (touchedRow == row) {
                        setPage(11);
                    }
                    return;
                }
            }
            // A release off the selected row cancels the pending tap.
            touchedRow = -1;
        }
    }

    /**
     * Passing -1 as the height fills the space between the margins minus 16; otherwise the panel
     * fits the given content height plus padding, header and footer tiles, and a title adds its
     * strip and 12. The panel is centred vertically. contentY, contentH, panelTop and panelBottom
     * are written here for the drawing and hit-testing that follow.
     */
    private void drawPanelFrame(Graphics g, int title, int maxCapHeight) {
        int panelHeight;
        if (maxCapHeight == -1) {
            panelHeight = HudRenderer.screenHeight - topMargin - bottomMargin - 8 * 2;
        } else {
            panelHeight = maxCapHeight + 8 * 3 + Layout.tileHeights[71] + Layout.tileHeights[68];
        }

        if (title != -1) {
            panelHeight += Layout.tileHeights[70] + 12;
        }

        int frameTop = topMargin + (HudRenderer.screenHeight - panelHeight - bottomMargin - topMargin) / 2;
        HudRenderer.drawMainBackground(g);
        HudRenderer.drawBottomBar(g);
        HudRenderer.drawHeaderBand(g, frameTop, panelHeight);
        contentY = frameTop + Layout.tileHeights[71] + 2 * 6;
        contentH = panelHeight - Layout.tileHeights[71] - Layout.tileHeights[68] - 8 * 3;
        if (title != -1) {
            HudRenderer.drawTitleStrip(g, contentY, title);
            contentY += Layout.tileHeights[70] + 12;
            contentH -= Layout.tileHeights[70] + 12;
        }

        panelTop = frameTop;
        panelBottom = panelHeight;
    }

    // production page of a built building: slider for the count, or its fixed yield
    private void drawBuildingDetail(Graphics g) {
        int lvl = GameState.current.buildingLevels[pageIndex - 1];
        int[] rr = recipes[pageIndex - 1][lvl];

        drawPanelFrame(g, -1, 23 * 8);
        HudRenderer.drawRightMenu(g, 3);
        TextUtil.textStyle = 0;

        int neededItems = 0;
        int itemsGain = 0;
        int k;
        String msg;
        for (k = 0; k < recipes[pageIndex - 1][lvl].length / 2; ++k) {
            if (recipes[pageIndex - 1][lvl][1 + (k << 1)] < 0) {
                ++neededItems;
            } else {
                ++itemsGain;
            }
        }
        int y = contentY;
        // title + count for what is being produced
        if (neededItems > 0) {
            msg = TextUtil.getText(15) + " ◄ ";
            String countLabel = " x" + craftCount + " ►";
            // The icon comes from the last pair's item, which is the product in every row that
            // consumes.
            int chip = HudRenderer.iconIndices[recipes[pageIndex - 1][lvl][recipes[pageIndex - 1][lvl].length - 2]];
            int msgWidth = TextUtil.stringWidth(msg, 0, msg.length());
            int countLabelWidth = TextUtil.stringWidth(countLabel, 0, countLabel.length());
            int labelStart = msgWidth + Layout.tileWidths[chip] + countLabelWidth;
            int dw = HudRenderer.screenWidth - labelStart >> 1;
            TextUtil.drawString(g, msg, dw, y + 16, 4);
            HudRenderer.drawTile(g, dw + msgWidth, y + (32 - Layout.tileHeights[chip]) / 2, chip);
            TextUtil.drawString(g, countLabel, dw + labelStart - countLabelWidth, y + 16, 4);
            y += 44;
            int w = HudRenderer.screenWidth - 20 - Layout.tileWidths[75];
            HudRenderer.drawTiledRow(g, 10 + Layout.tileWidths[75] / 2, y, w, 73);
            HudRenderer.drawTile(g, 10, y, 75);
            HudRenderer.drawTile(g, HudRenderer.screenWidth - 10 - Layout.tileWidths[75], y, 75);
            int max = 10000;

            int j;
            for (j = 0; j < rr.length; j += 2) {
                if (rr[j + 1] < 0) {
                    max = Math.min(GameState.current.inventory[rr[j]] / -rr[j + 1], max);
                }
            }

            boolean lucky = max > 0;

            int track = w - Layout.tileWidths[82];
            // A maximum of 0 is raised to 1 only for the knob's division, after lucky has already
            // recorded that nothing can be crafted.
            if (max == 0) {
                max = 1;
            }

            HudRenderer.drawAlignedTile(g, Math.abs(craftCount) * track / max + 10 + Layout.tileWidths[82] / 2, y + Layout.tileHeights[73] / 2, 82, 4);
            int rt = y + (Layout.tileHeights[73] + 12);
            TextUtil.drawTextId(g, 110, HudRenderer.screenWidth / 2, rt + 16, 5);
            rt += 44;
            // drawStatList takes (count, item) pairs, the reverse of the recipe order, and the
            // counts are scaled by craftCount; e.g. 3 units of {0, -2, 8, 1} give {-6, 0}.
            int[] newArray = new int[(neededItems << 1)];
            j = 0;

            int i;
            for (i = 0; i < rr.length; i += 2) {
                if (rr[i + 1] < 0) {
                    newArray[1 + (j << 1)] = rr[i];
                    newArray[j << 1] = rr[i + 1] * craftCount;
                    ++j;
                }
            }

            HudRenderer.drawStatList(g, newArray, rt, 3);

            if (lucky) {
                HudRenderer.drawLeftMenu(g, 2);
            }
            return;
        }

        // The description text id is 93 plus the building index, e.g. 93 for building 0 on page 1.
        short[] wordWraps = TextUtil.wrap(93 + pageIndex - 1, HudRenderer.screenWidth - 10);
        TextUtil.drawWrapped(g, wordWraps, 0, new int[]{0, y, HudRenderer.screenWidth, y + TextUtil.lineHeight() * wordWraps.length}, 5);
        y += TextUtil.lineHeight() * wordWraps.length;

        int[] newArray = new int[itemsGain << 1];
        int f = 0;
        for (k = 0; k < rr.length; k += 2) {
            if (rr[k + 1] >= 0) {
                newArray[1 + (f << 1)] = rr[k];
                newArray[f << 1] = rr[k + 1];
                ++f;
            }
        }

        HudRenderer.drawStatList(g, newArray, y, 3);
    }

    // construction page: building picture and the cost of its next level
    private void drawCostList(Graphics g) {
        // len is the index of the next level, and its cost row gives one 32-pixel row per pair;
        // the panel is sized for those rows plus one.
        int len = GameState.current.buildingLevels[selected] + 1;
        int rowCount = Layout.buildCosts[selected][len].length / 2;
        // Title 11 is used while the building is unbuilt, and 12 for an upgrade.
        drawPanelFrame(g, GameState.current.buildingLevels[selected] < 0 ? 11 : 12, (rowCount + 1 << 5) + 12);
        if (canBuild(selected)) {
            HudRenderer.drawLeftMenu(g, 2);
        }

        HudRenderer.drawRightMenu(g, 3);
        // The building's cell is drawn on the left and centred vertically in the panel interior.
        g.drawRegion(townImage, townImage.getWidth() / 9 * selected, 0, townImage.getWidth() / 9, townImage.getHeight(), 0, 10, contentY + (contentH - townImage.getHeight()) / 2, 0);
        TextUtil.textStyle = 0;
        int y = contentY;
        int csx = HudRenderer.screenWidth / 2;
        TextUtil.drawTextId(g, 110, csx, y, 0);
        // The cost rows start 38.4 pixels below the content top, truncated to whole pixels.
        int rt = (int) (y + 38.4);

        for (int level = 0; level < rowCount; ++level) {
            int count = Layout.buildCosts[selected][len][1 + (level << 1)];
            int item = Layout.buildCosts[selected][len][level << 1];
            HudRenderer.drawTile(g, csx, rt + (level << 5) + (32 - Layout.tileHeights[HudRenderer.iconIndices[item]]) / 2, HudRenderer.iconIndices[item]);
            // Each row shows the required count followed by the amount owned in parentheses.
            TextUtil.drawString(g, "x" + count + " (" + GameState.current.inventory[item] + ")", csx + 36, rt + (level << 5) + (32 - TextUtil.lineHeight()) / 2, 0);
        }
    }

    // market list of items with their unit prices
    private void drawListPage(Graphics g) {
        HudRenderer.drawMainBackground(g);
        HudRenderer.drawHeaderBand(g, listTop, HudRenderer.screenHeight - (listTop << 1) - bottomMargin);
        HudRenderer.drawTitleLine(g, listTop + listHeaderH, "◄ " + TextUtil.getText(modeIndex == 1 ? 14 : 13) + " ►");
        HudRenderer.drawMenuBars(g, 2, 3);
        String name;
        int[] src = modeIndex == 0 ? GameState.current.inventory : GameState.current.marketStock;
        // The leftover height below whole rows is split evenly, which centres the rows in the list
        // area.
        int lb = (listAreaH - visibleRows * 46) >> 1;
        TextUtil.textStyle = 0;

        for (int i = scrollOffset; i < listIndices.length && i < scrollOffset + visibleRows; ++i) {
            // Item names are text ids offset by 31.
            name = TextUtil.getText(31 + listIndices[i]);
            // A failed icon draw is swallowed, so the row text is still drawn.
            try {
                HudRenderer.drawTile(g, 8, lb + listTop + listHeaderH + (i + 1 - scrollOffset) * 46, HudRenderer.iconIndices[listIndices[i]]);
            } catch (Exception ignored) {
            }

            // The count is appended only when above 1.
            TextUtil.drawString(g, name + (src[listIndices[i]] > 1 ? " x" + src[listIndices[i]] : ""), 6 * 9, lb + listTop + listHeaderH + (i + 1 - scrollOffset) * 46, 0);
            TextUtil.drawString(g, costPerUnit[listIndices[i]] + "", HudRenderer.screenWidth - 64, lb + listTop + listHeaderH + (i + 1 - scrollOffset) * 46, 2);
        }

        // The up arrow shows when rows are scrolled off the top, and the down arrow when rows
        // remain below the window.
        if (scrollOffset > 0) {
            TextUtil.drawString(g, "▲", HudRenderer.screenWidth - 8, listTop + (6 * 12), 2);
        }

        if (scrollOffset + visibleRows < listCount) {
            TextUtil.drawString(g, "▼", HudRenderer.screenWidth - 8, HudRenderer.screenHeight - listTop - bottomMargin - 52, 2);
        }

    }

    // paged text view with an optional reward list
    private void drawPageView(Graphics g) {
        // The header band starts 128 pixels down and leaves the same gap above the bottom margin.
        int lt = 8 * 4 * 4 + Layout.tileHeights[71] + 6 * 2;
        HudRenderer.drawMainBackground(g);
        HudRenderer.drawBottomBar(g);
        HudRenderer.drawRightMenu(g, 16);
        HudRenderer.drawHeaderBand(g, 8 * 4 * 4, HudRenderer.screenHeight - bottomMargin - 8 * 4 * 4 * 2);
        HudRenderer.drawTiledRow(g, 0, lt, HudRenderer.screenWidth, 70);
        drawScrollText(g, pageLines[0], lt + Layout.tileHeights[70] / 2 + 1, 4);
        lt += Layout.tileHeights[70] + 2 * 6;
        TextUtil.textStyle = 0;
        int chip;
        // More than two entries means at least one page, shown as "n/total", e.g. 8 entries give
        // "1/3".
        if (pageLines.length > 2) {
            TextUtil.drawString(g, TextUtil.getText(17) + " " + (textPage + 1) + "/" + (pageLines.length / 2 - 1), HudRenderer.screenWidth / 2, lt, 1);
            lt += 8 * 4;
            chip = Layout.tileWidths[45] + 16;
            short[] wordWraps = TextUtil.wrap(pageLines[(textPage << 1) + 2], HudRenderer.screenWidth - (chip << 1));
            TextUtil.drawWrapped(g, wordWraps, 0, new int[]{0, lt, HudRenderer.screenWidth, lt + wordWraps.length * TextUtil.lineHeight()}, 5);
            // Tiles 45 and 46 flank the wrapped text and are centred on its height, matching the
            // left and right tap halves.
            HudRenderer.drawTile(g, 4, lt + (wordWraps.length * TextUtil.lineHeight() - Layout.tileHeights[45]) / 2, 45);
            HudRenderer.drawTile(g, HudRenderer.screenWidth - 4 - Layout.tileWidths[46], lt + (wordWraps.length * TextUtil.lineHeight() - Layout.tileHeights[46]) / 2, 46);
            int[] newArray = Resources.getPageRewards(pageLines[(textPage << 1) + 2]);
            // Rewards are drawn only when present and when every value at an odd index is 13 or
            // below; otherwise drawing stops after the text.
            if (newArray == null) return;
            for (int i = 0; i < (newArray.length / 2); i++) {
                if (newArray[1 + (i << 1)] > 13) return;
            }

            lt += wordWraps.length * TextUtil.lineHeight() + 12;
            TextUtil.drawTextId(g, 110, HudRenderer.screenWidth / 2, lt + 16, 5);
            lt += 44;

            if (newArray != null) {
                HudRenderer.drawStatList(g, newArray, lt, 3);
            }

        } else {
            lt += 8 * 4;
            chip = Layout.tileWidths[45] + 16;
            // Without pages, fixed text 826 is shown instead.
            short[] wordWraps = TextUtil.wrap(826, HudRenderer.screenWidth - (chip << 1));
            TextUtil.drawWrapped(g, wordWraps, 0, new int[]{0, lt, HudRenderer.screenWidth, lt + wordWraps.length * TextUtil.lineHeight()}, 5);
        }
    }

    /**
     * Returns false for command 6, for command 113 and for every command on bar 10, and true
     * otherwise.
     */
    public final boolean canSelect(int i, int bar, int command) {
        boolean handled = true;
        if (bar == 2) {
            switch (command) {
                case 6:
                    Dialog.show(-1, 10, 0);
                    handled = false;
                    break;
                case 12:
                    // Opens construction for the cursor building, which does nothing when no next
                    // level exists.
                    startBuild(townCursor);
                    break;
                case 17:
                    setPage(12);
                    break;
                case 113:
                    // Switches to the entries of bar 10 and drops entry 1.
                    setItems(ListMenu.negativeIds, 10);
                    removeItem(1);
                    handled = false;
                    break;
                case 114: {
                    overlayActive = true;
                    anchorY = 0;
                    TextScroller.reset();
                    MenuScreen.messageText = TextUtil.getText(927);
                    MenuScreen.textLines = TextUtil.wrap(927, HudRenderer.screenWidth);
                    // The overlay fills the gap between the header, 72 + header tile + 12, and a
                    // bottom edge above the bottom margin, footer tile and padding.
                    int top = 72 + Layout.tileHeights[71] + 12;
                    int bottom;
                    int height = (bottom = HudRenderer.screenHeight - Layout.tileHeights[84] - 72 - Layout.tileHeights[68] - 12) - top;
                    DialogScreen.open(0, top, HudRenderer.screenWidth, height, MenuScreen.messageText, 1, 114);
                    break;
                }
                case 117:
                    Achievements.switchTo(2, 0);
                    break;
                default:
                    break;
            }
        } else if (bar == 10) {
            switch (command) {
                case -4:
                    GameState.current.unlockEnabled = !GameState.current.unlockEnabled;
                    break;
                case -2:
                    Audio.toggleSound();
                    break;
                case -1: {
                    setItems(ListMenu.battleIds, 3);
                    queueUnlock(5);
                    // Entry 0 shows the count of item 14 when it is positive or when the device
                    // check passes; otherwise the entry is removed.
                    if (GameState.current.inventory[14] > 0 && 0L == 0L || Device.isReady() && Device.checkOption(0)) {
                        setLabel(0, TextUtil.getText(45) + " x" + GameState.current.inventory[14]);
                    } else {
                        removeItem(0);
                    }
                    // Entry 3 shows the credits when they are positive or when the device check
                    // passes; otherwise it is removed.
                    if (Device.isReady() && Device.checkOption(0) || GameState.current.credits > 0) {
                        setLabel(3, TextUtil.getText(128) + " x" + GameState.current.credits);
                        break;
                    }
                    removeItem(3);
                    break;
                }
                default:
                    break;
            }
            handled = false;
        }
        return handled;
    }

    public final int[] getOptions() {
        return null;
    }

    public final void onActivate() {}
}
