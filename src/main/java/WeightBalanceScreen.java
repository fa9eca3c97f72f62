/*
 * Runs a balance puzzle. Each target sets a sum for the left pan, and the player toggles eight
 * weights worth 1 to 128 on the right pan until their total matches, which amounts to entering the
 * sum in binary. tick reads input through handleInput, animates the beam toward the clamped
 * difference that shiftSelection computes, and, once a balanced beam has settled, moves to the
 * next target or calls finishLevel. paintBackground draws the scene from these fields, while
 * canSelect, onActivate and onPress drive the pause menu, help dialog, hint and touch input.
 * setPage with page 0 or 1 must run first, because it fills targetSums and levelIndex, which
 * shiftSelection indexes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeightBalanceScreen extends ListMenu {
    /**
     * Top of the touch band for the weight buttons. It equals the ground line that paintBackground
     * computes, and with buttonHeight it bounds the band that onPress tests.
     */
    private static int buttonY;
    private static int buttonHeight;
    /**
     * Powers of two, so every sum from 0 to 255 has exactly one set of selected weights.
     */
    private int[] bitWeights = new int[]{1, 2, 4, 8, 16, 32, 64, 128};
    /**
     * Marks which weights sit on the right pan; index i weighs bitWeights[i].
     */
    private boolean[] bitStates = new boolean[8];
    /**
     * True while a hint's answer is displayed, which blocks moving to the next target. A key, a
     * touch or six seconds in tick clear the weights again through resetBits.
     */
    private boolean isRunning = false;
    private long runStartTime = 0;
    /**
     * The selected weight button, kept in 0 to 7 by wraparound in handleInput.
     */
    private int cursorIndex = 0;
    /**
     * Position in the current page's target list; -1 until setPage runs.
     */
    private int levelIndex = -1;
    /**
     * Chosen total minus the target, clamped to -30..30. The painted left pan rises and the right
     * pan sinks by this many pixels once the animation ends.
     */
    private int targetDelta = 0;
    /**
     * The offset painted this frame. It moves linearly from previousOffset to targetDelta over
     * animDuration milliseconds, starting at animStartTime.
     */
    private int currentOffset = 0;
    private int previousOffset = 0;
    private long animStartTime = 0;
    private int animDuration = 1000;
    /**
     * For each page, the tile drawn on the left pan for each target. A row's length (9 or 15) is
     * the number of targets, which also feeds the counter and the reward.
     */
    private static int[][] levelTargets = {new int[]{21, 22, 24, 27, 29, 23, 25, 26, 28}, new int[]{30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44}};
    /**
     * For each page and target, the id handed to TextUtil.draw for the caption under the scene.
     */
    private static int[][] levelImages = {new int[]{296, 297, 298, 299, 300, 301, 302, 303, 304}, new int[]{305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319}};
    /**
     * One row per page, as levelTargets; setPage picks the row that targetSums reads at
     * [levelIndex]. Each sum fits in eight bits.
     */
    private static int[][] pageSums = {{180, 45, 93, 21, 170, 80, 25, 50, 71}, {75, 91, 190, 65, 45, 50, 26, 17, 23, 76, 81, 19, 10, 41, 61}};
    /**
     * The row of pageSums for the current page, set in setPage.
     */
    private int[] targetSums;
    private boolean isFinished;
    /**
     * Time of finishLevel. The result overlay and the continue key wait until pauseLimit
     * milliseconds after it.
     */
    private long endTime;
    private String timeText;
    private boolean showMenu;
    /**
     * When the last hint was used, or 0. While it is nonzero the hint entry is hidden and
     * canSelect refuses another hint; tick clears it five seconds later, once no hint is
     * displayed.
     */
    private long lastUseTime = 0;
    private Image background;
    private boolean showHelp;
    /**
     * Set by any hint on this page; without it finishLevel grants noHintsUsed.
     */
    private boolean usedItem = false;
    private int reward;
    private int bottomMargin = Layout.heights[84];

    public WeightBalanceScreen() {
        this.isFinished = false;
    }

    public final void tick() {
        // While help is open, only the dialog and the key that closes it are serviced; the beam,
        // timers and target checks wait.
        if (!this.isFinished && this.showHelp) {
            DialogScreen.update();
            handleInput();
            return;
        }
        if (this.isFinished) {
            GameFlow.pauseTimer();
            // Key 6 is accepted only after the same pauseLimit wait that gates the result overlay.
            if (InputState.keys[6] && this.endTime + ListMenu.pauseLimit < System.currentTimeMillis()) {
                InputState.keys[6] = false;
                Dialog.show(-1, 6, this.pageIndex);
            }
        } else if (this.showMenu) {
            GameFlow.pauseTimer();
            // With the title menu up, key 7 opens a dialog, and key 6 closes the menu and restarts
            // the timer.
            if (InputState.keys[7]) {
                InputState.keys[7] = false;
                Dialog.show(-2, 6, this.pageIndex);
            } else if (InputState.keys[6]) {
                InputState.keys[6] = false;
                this.showMenu = false;
                GameFlow.resumeTimer();
            }
        }
        // A displayed hint lasts six seconds, after which the weights are cleared.
        if (this.isRunning && System.currentTimeMillis() - this.runStartTime > 6000) {
            resetBits();
        }
        if (!this.isFinished && !this.showMenu) {
            handleInput();
            if (System.currentTimeMillis() - this.animStartTime < this.animDuration) {
                // Linear interpolation in integer arithmetic. For example, going from 0 toward 30,
                // 250 ms in gives 30 * 250 / 1000 = 7.
                this.currentOffset = this.previousOffset + (((this.targetDelta - this.previousOffset) * ((int) (System.currentTimeMillis() - this.animStartTime))) / this.animDuration);
            } else {
                this.currentOffset = this.targetDelta;
                // A hint selects the exact answer, but this check keeps that balanced beam from
                // counting while the hint is displayed.
                if (!this.isRunning) {
                    // a balanced scale moves on to the next target
                    if (!(this.isFinished || this.targetDelta != 0)) {
                        // After the last target levelIndex stays where it is, so painting still
                        // reads a valid index.
                        if (this.levelIndex == levelTargets[this.pageIndex].length - 1) {
                            this.isFinished = true;
                            finishLevel();
                        } else {
                            this.levelIndex++;
                            for (int i2 = 0; i2 < this.bitStates.length; i2++) {
                                this.bitStates[i2] = false;
                            }
                            this.runStartTime = 0;
                        }
                        // Recomputes the difference against the new target, so the cleared weights
                        // swing the beam toward the next imbalance.
                        shiftSelection(-1);
                        queueHelp();
                    }
                }
            }
        }
        // The hint lock lifts five seconds after use, but only once the answer is no longer
        // displayed.
        if (this.lastUseTime != 0 && System.currentTimeMillis() - this.lastUseTime > 5000 && !this.isRunning) {
            this.lastUseTime = 0;
        }
        super.tick();
    }

    public final void setPage(int i) {
        this.lastUseTime = 0;
        this.isRunning = false;
        this.runStartTime = 0;
        this.usedItem = false;
        this.showMenu = false;
        super.setPage(i);
        GameFlow.reset();
        // Only pages 0 and 1 have targets; any other page keeps the previous targetSums and
        // levelIndex.
        if (i < 2) {
            this.targetSums = pageSums[i];
            this.levelIndex = 0;
            this.previousOffset = 0;
            this.currentOffset = 0;
            this.targetDelta = 0;
            for (int i2 = 0; i2 < this.bitStates.length; i2++) {
                this.bitStates[i2] = false;
            }
            // With all weights off, this aims the beam at the first target's imbalance; on page 0
            // the target 180 gives -180, which is clamped to -30.
            shiftSelection(-1);
            if (!GameState.current.seenFlags[1]) {
                GameState.current.seenFlags[1] = true;
            }
        }
        try {
            // Loaded on every setPage. If loading throws, the stack trace is printed and the
            // previous image, or null, is kept.
            this.background = Image.createImage("/balancebg.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonHeight = 86;
        // The same ground line paintBackground uses: screen height minus the bottom margin, the
        // two lower bars, the 80-pixel panel and the upper bar. Buttons are drawn with their bases
        // buttonHeight below it.
        buttonY = (HudRenderer.screenHeight - this.bottomMargin) - Layout.heights[83] - Layout.heights[68] - 80 - Layout.heights[71];
    }

    /**
     * Toggles the weight at index, or none for -1, then sums the selected weights and sets
     * targetDelta to the clamped difference from the current target. The animation restarts from
     * the offset shown now. For target 45, selecting 32 and 16 gives 48 and a delta of 3;
     * selecting only 1 gives 1 - 45 = -44, which is clamped to -30.
     */
    private void shiftSelection(int index) {
        int sum = 0;
        if (index != -1) {
            this.bitStates[index] = !this.bitStates[index];
        }
        for (int i = 0; i < this.bitStates.length; i++) {
            if (this.bitStates[i]) {
                sum += this.bitWeights[i];
            }
        }
        this.previousOffset = this.currentOffset;
        if (sum == targetSums[this.levelIndex]) {
            this.targetDelta = 0;
        } else if (sum > targetSums[this.levelIndex]) {
            this.targetDelta = sum - targetSums[this.levelIndex];
            if (this.targetDelta > 30) {
                this.targetDelta = 30;
            }
        } else if (sum < targetSums[this.levelIndex]) {
            // Negating target minus sum gives sum minus target, which is negative here.
            this.targetDelta = -(-sum + targetSums[this.levelIndex]);
            if (this.targetDelta < -30) {
                this.targetDelta = -30;
            }
        }
        this.animStartTime = System.currentTimeMillis();
    }

    public final void onPending(int i) {
        // Item 60 recomputes the beam before the base class handles the pending item.
        if (i == 60) {
            shiftSelection(-1);
        }
        super.onPending(i);
    }

    /**
     * Builds the scene upward from the ground line: bars and panel, weight buttons, background
     * image, both pans with the target object and weights, and the pan posts. It then draws the
     * top bar with remaining targets and time, the caption, and the menu, help or result overlays.
     */
    public final void paintBackground(Graphics graphics) {
        super.paintBackground(graphics);
        int baseY = (HudRenderer.screenHeight - this.bottomMargin) - Layout.heights[83];
        HudRenderer.drawTiledRow(graphics, 0, baseY - Layout.heights[68], HudRenderer.screenWidth, 68);
        int panelBottom = baseY - Layout.heights[68];
        graphics.setColor(HudRenderer.panelColor);
        graphics.fillRect(0, panelBottom - 80, HudRenderer.screenWidth, 80);
        int panelTop = panelBottom - 80;
        HudRenderer.drawTiledRow(graphics, 0, panelTop - Layout.heights[71], HudRenderer.screenWidth, 71);
        int groundY = panelTop - Layout.heights[71];
        for (int i2 = 0; i2 < 8; i2++) {
            // Buttons are centered in eight equal columns at screenWidth/16 + i*screenWidth/8.
            // With width 240 that is 15, 45 and so on up to 225, the same columns onPress maps
            // touches to.
            drawBit(graphics, HudRenderer.screenWidth / 16 + HudRenderer.screenWidth * i2 / 8, groundY + buttonHeight, i2, true);
        }
        // Anchor 20 is TOP|LEFT, so the image's bottom edge sits on the ground line.
        graphics.drawImage(this.background, 0, groundY - this.background.getHeight(), 20);
        int leftPanX = (HudRenderer.screenWidth / 4) - (Layout.widths[1] / 2);
        int rightPanX = ((HudRenderer.screenWidth * 3) / 4) - (Layout.widths[1] / 2);
        // The pans sit 96 pixels above the ground. The left pan is raised and the right one
        // lowered by currentOffset, so a heavy right side tips right.
        int panY = groundY - 86 - 10;
        HudRenderer.drawTile(graphics, leftPanX, panY - this.currentOffset, 1);
        // The target object is centered on the left pan and set 24 pixels down so that it rests on
        // the pan.
        HudRenderer.drawTile(graphics, (leftPanX + (Layout.widths[1] / 2)) - (Layout.widths[levelTargets[this.pageIndex][this.levelIndex]] / 2), ((panY - this.currentOffset) - Layout.heights[levelTargets[this.pageIndex][this.levelIndex]]) + 24, levelTargets[this.pageIndex][this.levelIndex]);
        HudRenderer.drawTile(graphics, rightPanX, panY + this.currentOffset, 1);
        short panWidth = Layout.widths[1];
        // Slots on the right pan: weights 0 to 2 at a quarter, a half and three quarters across, 3
        // and 4 at thirds, and 5 to 7 again at quarters.
        int[] weightX = new int[]{rightPanX + (panWidth / 4), rightPanX + (panWidth / 2), rightPanX + ((panWidth * 3) / 4), rightPanX + (panWidth / 3), rightPanX + ((panWidth << 1) / 3), rightPanX + (panWidth / 4), rightPanX + (panWidth / 2), rightPanX + ((panWidth * 3) / 4)};
        // The step is negative, so each row sits a fifth of the pan height above the one before
        // it.
        int rowStep = -Layout.heights[1] / 5;
        int[] weightY = new int[]{panY + this.currentOffset, panY + this.currentOffset, panY + this.currentOffset, panY + this.currentOffset + rowStep, panY + this.currentOffset + rowStep, panY + this.currentOffset + (rowStep << 1), panY + this.currentOffset + (rowStep << 1), panY + this.currentOffset + (rowStep << 1)};
        // The top row is drawn first so the lower rows overlap it; drawBit skips weights that are
        // not selected.
        for (int weight = 7; weight >= 0; weight--) {
            drawBit(graphics, weightX[weight], weightY[weight] + 28, weight, false);
        }
        int leftX = HudRenderer.screenWidth / 4;
        int leftTop = (panY - this.currentOffset) + Layout.heights[1];
        // The post under each pan runs from below its cap down to the ground, so it lengthens and
        // shortens as the beam moves.
        HudRenderer.drawTiledArea(graphics, leftX - (Layout.widths[4] / 2), leftTop + Layout.heights[0], Layout.widths[4], groundY - leftTop - Layout.heights[0], 4);
        HudRenderer.drawTile(graphics, leftX, leftTop, 2);
        HudRenderer.drawTile(graphics, leftX - (Layout.widths[0] / 2), leftTop, 0);
        int rightX = (HudRenderer.screenWidth * 3) / 4;
        int rightTop = (panY + this.currentOffset) + Layout.heights[1];
        HudRenderer.drawTiledArea(graphics, rightX - (Layout.widths[4] / 2), rightTop + Layout.heights[0], Layout.widths[4], groundY - rightTop - Layout.heights[0], 4);
        HudRenderer.drawTile(graphics, rightX - Layout.widths[3], rightTop, 3);
        HudRenderer.drawTile(graphics, rightX - (Layout.widths[0] / 2), rightTop, 0);
        // The top bar splits at three quarters, with remaining targets on the left and elapsed
        // time on the right. For example, 9 targets with levelIndex 2 shows 7.
        int splitX = (HudRenderer.screenWidth * 3) / 4;
        HudRenderer.drawTiledRow(graphics, 0, 0, splitX, 73);
        HudRenderer.drawTiledRow(graphics, splitX, 0, HudRenderer.screenWidth - splitX, 74);
        HudRenderer.drawTile(graphics, -Layout.widths[75] / 2, 0, 75);
        HudRenderer.drawTile(graphics, splitX - (Layout.widths[75] / 2), 0, 75);
        HudRenderer.drawTile(graphics, HudRenderer.screenWidth - (Layout.widths[75] / 2), 0, 75);
        TextUtil.textStyle = TextUtil.headerStyle;
        TextUtil.draw(graphics, new StringBuffer().append(TextUtil.get(911)).append(" ").append(levelTargets[this.pageIndex].length - this.levelIndex).toString(), splitX / 2, Layout.heights[74] / 2, 5);
        TextUtil.draw(graphics, GameFlow.formatTime(), (splitX + ((HudRenderer.screenWidth - splitX) / 2)), Layout.heights[74] / 2, 5);
        TextUtil.textStyle = 0;
        HudRenderer.drawTopBar(graphics);
        TextUtil.textStyle = 0;
        if (!this.isFinished) {
            TextUtil.draw(graphics, levelImages[this.pageIndex][this.levelIndex], HudRenderer.screenWidth / 2, (HudRenderer.screenHeight - Layout.heights[84]) - (Layout.heights[83] / 2), 5);
        }
        HudRenderer.drawBottomBar(graphics);
        // The right menu is hidden once the page is finished or while a hint is displayed.
        if (!(this.isFinished || this.isRunning)) {
            HudRenderer.drawRightMenu(graphics, 8);
        }
        if (this.showHelp) {
            DialogScreen.paint(graphics, -1, 16);
        } else if (this.isFinished && this.endTime + ListMenu.pauseLimit < System.currentTimeMillis()) {
            // Once the wait after finishing has passed, pending items are dropped on every frame
            // and the finishLevel text is drawn over a dimmed screen.
            pending.removeAllElements();
            short[] lines = MenuScreen.textLines;
            HudRenderer.dimScreen(graphics);
            HudRenderer.drawRightMenu(graphics, 16);
            HudRenderer.drawHeaderBand(graphics, 128, HudRenderer.screenHeight - Layout.heights[84] - 256);
            int headingY = 128 + (Layout.heights[71] + 12);
            HudRenderer.drawTitleStrip(graphics, headingY, 222);
            int textY = headingY + (Layout.heights[70] + 12);
            TextUtil.textStyle = 0;
            ListMenu.anchorY = TextUtil.drawText(graphics, MenuScreen.messageText, lines, ListMenu.anchorY, new int[]{0, textY, HudRenderer.screenWidth, HudRenderer.screenHeight - Layout.heights[84] - 128 - Layout.heights[68] - 12}, 5);
        } else if (this.showMenu) {
            paintTitle(graphics);
        }
    }

    /**
     * button true always draws a button in the bottom row; button false draws the weight on the pan, and
     * only when it is selected.
     */
    private void drawBit(Graphics graphics, int x, int y, int weight, boolean button) {
        if (this.bitStates[weight] != button || button) {
            int tile;
            int labelDrop;
            // Weight 7 uses tile group 5, weights 5 and 6 group 9, weights 3 and 4 group 13, and
            // weights 0 to 2 group 17. labelDrop offsets the label within a group: weight 5 gets
            // (6 - 5) * 4 = 4 pixels and weight 0 gets 8.
            if (weight == 7) {
                tile = 5;
                labelDrop = 0;
            } else if (weight > 4) {
                tile = 9;
                labelDrop = 6 - weight;
            } else if (weight > 2) {
                tile = 13;
                labelDrop = 4 - weight;
            } else {
                tile = 17;
                labelDrop = 2 - weight;
            }
            // Only a selected button matches here and takes the next tile. Pan weights are drawn
            // only when selected, so they keep the group's base tile.
            tile = this.bitStates[weight] == button ? tile + 1 : tile;
            labelDrop <<= 2;
            int halfWidth = Layout.widths[tile] / 2;
            short height = Layout.heights[tile];
            HudRenderer.drawTile(graphics, x - halfWidth, y - height, tile);
            // The label tile is two after whichever body tile was chosen. It is drawn above the
            // body's top by its own height, then lowered by labelDrop.
            HudRenderer.drawTile(graphics, x - (Layout.widths[tile + 2] / 2), (y - height) + labelDrop - Layout.heights[tile + 2], tile + 2);
        }
    }

    private void handleInput() {
        // While a hint is displayed, any key just clears the weights.
        if (this.isRunning && InputState.anyKeyPressed()) {
            resetBits();
        } else if (this.showHelp) {
            if (InputState.keys[6]) {
                InputState.keys[6] = false;
                this.showHelp = false;
                ListMenu.anchorY = 0;
                InputState.clear();
                GameFlow.resumeTimer();
            }
        } else if (InputState.keys[3]) {
            InputState.keys[3] = false;
            this.cursorIndex++;
            this.cursorIndex %= 8;
        } else if (InputState.keys[2]) {
            InputState.keys[2] = false;
            this.cursorIndex--;
            if (this.cursorIndex < 0) {
                this.cursorIndex = 7;
            }
        } else if (InputState.keys[4] || InputState.keys[7]) {
            InputState.keys[4] = false;
            InputState.keys[7] = false;
            shiftSelection(this.cursorIndex);
        } else if (InputState.keys[6]) {
            InputState.keys[6] = false;
            setItems(ListMenu.battleIds, 3);
            queueUnlock(5);
            if ((GameState.current.inventory[14] > 0 && this.lastUseTime == 0) || (Device.isSupported() && Device.hasPlatform(0))) {
                setLabel(0, new StringBuffer().append(TextUtil.get(45)).append(" x").append(GameState.current.inventory[14]).toString());
            } else {
                removeItem(0);
            }
            if ((Device.isSupported() && Device.hasPlatform(0)) || GameState.current.credits > 0) {
                setLabel(3, new StringBuffer().append(TextUtil.get(128)).append(" x").append(GameState.current.credits).toString());
            } else {
                removeItem(3);
            }
            GameFlow.pauseTimer();
        } else if (InputState.keys[11]) {
            this.isFinished = true;
            finishLevel();
        }
    }

    /**
     * Handles a chosen pause menu action. It returns false for action 113 and for every menu 10
     * action, and true otherwise.
     */
    public final boolean canSelect(int item, int menu, int action) {
        boolean added = true;
        if (menu == 3) {
            switch (action) {
                case -1:
                    GameFlow.resumeTimer();
                    break;
                case 45:
                    // A hint needs stock and no active lock. It spends one, flags the page as
                    // hinted and shows the answer for six seconds.
                    if (GameState.current.inventory[14] > 0) {
                        if (this.lastUseTime == 0) {
                            this.lastUseTime = System.currentTimeMillis();
                            GameState.current.inventory[14] = GameState.current.inventory[14] - 1;
                            this.usedItem = true;
                            // the hint sets the weights to the target's binary digits
                            for (int k = 0; k < 8; k++) {
                                // For example, target 45 is binary 101101, so weights 0, 2, 3 and
                                // 5 (1 + 4 + 8 + 32) are selected.
                                this.bitStates[k] = ((targetSums[this.levelIndex] >> k) & 1) == 1;
                            }
                            this.isRunning = true;
                            this.runStartTime = System.currentTimeMillis();
                            shiftSelection(-1);
                            InputState.clear();
                        }
                    } else if (GameState.current.inventory[14] <= 0 && Device.isSupported() && Device.hasPlatform(0)) {
                        showMessage(0);
                    }
                    GameFlow.resumeTimer();
                    break;
                case 113:
                    // Swaps to menu 10 without its item 1.
                    setItems(ListMenu.negativeIds, 10);
                    removeItem(1);
                    added = false;
                    break;
                case 114:
                    this.showHelp = true;
                    ListMenu.anchorY = 0;
                    GameFlow.pauseTimer();
                    MenuScreen.messageText = TextUtil.get(926);
                    MenuScreen.textLines = TextUtil.wrap(926, HudRenderer.screenWidth);
                    // The help dialog fills the space between the upper and lower bars, leaving 72
                    // pixels plus 12 of margin at each end.
                    int top = (72 + Layout.heights[71]) + 12;
                    int bottom = HudRenderer.screenHeight - Layout.heights[84] - 72 - Layout.heights[68] - 12;
                    DialogScreen.open(0, top, HudRenderer.screenWidth, bottom - top, MenuScreen.messageText, 1, 114);
                    break;
                case 117:
                    this.showMenu = true;
                    GameFlow.pauseTimer();
                    break;
                case 128:
                    // A credit finishes the page outright and is saved at once; with no credits
                    // left, a message is shown instead.
                    if (GameState.current.credits > 0) {
                        GameState.current.credits--;
                        GameState.current.save();
                        this.isFinished = true;
                        finishLevel();
                        break;
                    }
                    showMessage(6);
                    break;
                default:
                    break;
            }
        } else if (menu == 10) {
            switch (action) {
                case -4:
                    GameState.current.unlockEnabled = !GameState.current.unlockEnabled;
                    break;
                case -2:
                    Audio.toggleSound();
                    break;
                case -1:
                    // Returning from menu 10 rebuilds menu 3 exactly as key 6 does in handleInput.
                    setItems(ListMenu.battleIds, 3);
                    queueUnlock(5);
                    if ((GameState.current.inventory[14] > 0 && this.lastUseTime == 0) || (Device.isSupported() && Device.hasPlatform(0))) {
                        setLabel(0, new StringBuffer().append(TextUtil.get(45)).append(" x").append(GameState.current.inventory[14]).toString());
                    } else {
                        removeItem(0);
                    }
                    if ((Device.isSupported() && Device.hasPlatform(0)) || GameState.current.credits > 0) {
                        setLabel(3, new StringBuffer().append(TextUtil.get(128)).append(" x").append(GameState.current.credits).toString());
                        break;
                    }
                    removeItem(3);
                    break;
                default:
                    break;
            }
            added = false;
        }
        return added;
    }

    /**
     * Touches mirror keys. A touch ends a displayed hint, closes help from the lower right of the
     * bar, continues after finishing, or toggles a weight in the button band; anything else goes
     * to the base class.
     */
    public final void onPress(int x, int y) {
        if (this.isRunning) {
            resetBits();
            return;
        }
        if (this.showHelp) {
            if (y > HudRenderer.screenHeight - HudRenderer.barHeight && x >= HudRenderer.screenWidth / 2) {
                InputState.keys[6] = true;
            }
        } else if (this.isFinished && this.endTime + ListMenu.pauseLimit < System.currentTimeMillis()) {
            InputState.keys[6] = true;
        } else if (!this.showMenu && !this.showHelp && pending.isEmpty() && items == null && y > buttonY && y < buttonY + buttonHeight) {
            // Column from x: with width 240, x 200 gives 1600 / 240 = 6.
            this.cursorIndex = (x << 3) / HudRenderer.screenWidth;
            // Key 4 is consumed by the next handleInput, which toggles that weight.
            InputState.keys[4] = true;
        } else {
            super.onPress(x, y);
        }
    }

    public final int[] getOptions() {
        return new int[]{0, 1, 2};
    }

    /**
     * Records the finish time, scores the page and builds the results text that paintBackground
     * shows after the wait.
     */
    private void finishLevel() {
        this.endTime = System.currentTimeMillis();
        if (!this.usedItem) {
            GameState.current.noHintsUsed = true;
            GameState.current.checkAchievements();
        }
        this.timeText = GameFlow.formatTime();
        this.reward = 0;
        // The bonus is 10 per target left after subtracting one per full 10 seconds. For example,
        // 9 targets in 35 seconds gives 9 - 3 = 6, so 60, plus the base 9 * 20 = 180, for 240 in
        // total. From 90 seconds on, the bonus is 0.
        if (levelTargets[this.pageIndex].length - (((int) GameFlow.elapsed()) / 10000) > 0) {
            this.reward += 10 * (levelTargets[this.pageIndex].length - (((int) GameFlow.elapsed()) / 10000));
        }
        this.reward = (levelTargets[this.pageIndex].length * 20) + this.reward;
        GameState.current.score += this.reward;
        boolean[] unlocked = GameState.current.checkAchievements();
        // Any true entry among the first 43 that checkAchievements returns lengthens the wait
        // before the overlay to 2500 ms.
        for (int i = 0; i < 43; i++) {
            if (unlocked[i]) {
                ListMenu.pauseLimit = 2500;
                break;
            }
        }
        // Time, target count and reward are joined by '^' and then wrapped to the screen width.
        String text = new StringBuffer().append("").append(TextUtil.get(223)).append(" ").append(this.timeText).append("^").toString();
        text = new StringBuffer().append(text).append(TextUtil.get(231)).append(" ").append(levelTargets[this.pageIndex].length).append("^").toString();
        MenuScreen.messageText = text = new StringBuffer().append(text).append(TextUtil.get(232)).append(" ").append(this.reward).toString();
        MenuScreen.textLines = TextUtil.wrap(text, HudRenderer.screenWidth);
        Audio.play(1);
    }

    /**
     * Clears every weight, recomputes the beam, ends the hint display and drops pending input.
     */
    private void resetBits() {
        for (int index = 0; index < 8; index++) {
            this.bitStates[index] = false;
        }
        shiftSelection(-1);
        this.isRunning = false;
        InputState.clear();
    }

    /**
     * Opens pause menu 3 only when no help, title menu, result, menu or hint is showing, using the
     * same entry rules as key 6 in handleInput.
     */
    public final void onActivate() {
        if (!(this.showHelp || this.showMenu || this.isFinished || this.items != null || this.isRunning)) {
            GameFlow.pauseTimer();
            InputState.clear();
            setItems(ListMenu.battleIds, 3);
            if ((GameState.current.inventory[14] > 0 && this.lastUseTime == 0) || (Device.isSupported() && Device.hasPlatform(0))) {
                setLabel(0, new StringBuffer().append(TextUtil.get(45)).append(" x").append(GameState.current.inventory[14]).toString());
            } else {
                removeItem(0);
            }
            if ((Device.isSupported() && Device.hasPlatform(0)) || GameState.current.credits > 0) {
                setLabel(3, new StringBuffer().append(TextUtil.get(128)).append(" x").append(GameState.current.credits).toString());
            } else {
                removeItem(3);
            }
        }
    }
}
