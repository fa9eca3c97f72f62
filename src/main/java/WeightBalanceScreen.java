import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Balance puzzle. The player toggles eight power-of-two weights onto the right pan until their sum
 * equals the current target, and the pans animate toward the clamped difference.
 */
public final class WeightBalanceScreen extends ListMenu {
    private static int buttonY;
    private static int buttonHeight;
    /**
     * Powers of two make every target from 0 to 255 reachable by exactly one set of weights; bit k
     * of the target selects weight k.
     */
    private int[] bitWeights = new int[]{1, 2, 4, 8, 16, 32, 64, 128};
    private boolean[] bitStates = new boolean[8];
    private boolean isRunning = false;
    private long runStartTime = 0;
    private int cursorIndex = 0;
    private int levelIndex = -1;
    private int targetDelta = 0;
    private int currentOffset = 0;
    private int previousOffset = 0;
    private long animStartTime = 0;
    private int animDuration = 1000;
    /**
     * One row per puzzle page (9 and 15 targets). levelImages must keep the same row lengths
     * because both arrays are read at [pageIndex][levelIndex].
     */
    private static int[][] levelTargets = {new int[]{21, 22, 24, 27, 29, 23, 25, 26, 28}, new int[]{30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44}};
    private static int[][] levelImages = {new int[]{296, 297, 298, 299, 300, 301, 302, 303, 304}, new int[]{305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319}};
    /**
     * Read at [levelIndex] on either page, so entries 0 to 14 are the ones reached; each fits in
     * eight bits.
     */
    private static int[] targetSums = {180, 45, 93, 21, 170, 80, 25, 50, 71, 75, 91, 190, 65, 45, 50, 26, 17, 23, 76, 81, 19, 10, 41, 61};
    private boolean isFinished;
    private long endTime;
    private String playerTitle;
    private boolean showMenu;
    private long lastUseTime = 0;
    private Image background;
    private boolean showHelp;
    private boolean usedItem = false;
    private int reward;
    private int bottomMargin = TileSet.heights[84];

    public WeightBalanceScreen() {
        this.isFinished = false;
    }

    public final void tick() {
        // While help is open, only the popup and its close key run, so animation and the result
        // checks wait.
        if (!this.isFinished && this.showHelp) {
            TextPopup.update();
            handleInput();
            return;
        }
        if (this.isFinished) {
            LevelTimer.pause();
            // The result screen ignores key 6 until pauseLimit ms after endTime, so a key held
            // from play does not close it at once.
            if (Input.keys[6] && this.endTime + ((long) ListMenu.pauseLimit) < System.currentTimeMillis()) {
                Input.keys[6] = false;
                Navigator.show(-1, 6, this.pageIndex);
            }
        } else if (this.showMenu) {
            LevelTimer.pause();
            if (Input.keys[7]) {
                Input.keys[7] = false;
                Navigator.show(-2, 6, this.pageIndex);
            } else if (Input.keys[6]) {
                Input.keys[6] = false;
                this.showMenu = false;
                LevelTimer.resume();
            }
        }
        // A hint's solution stays up for at most 6 seconds before the weights are cleared.
        if (this.isRunning && System.currentTimeMillis() - this.runStartTime > 6000) {
            resetBits();
        }
        if (!this.isFinished) {
            handleInput();
            if (System.currentTimeMillis() - this.animStartTime < ((long) this.animDuration)) {
                // Linear ease from previousOffset to targetDelta, e.g. 0 to 30 over 1000 ms gives
                // 15 at 500 ms.
                this.currentOffset = this.previousOffset + (((this.targetDelta - this.previousOffset) * ((int) (System.currentTimeMillis() - this.animStartTime))) / this.animDuration);
            } else {
                this.currentOffset = this.targetDelta;
                // A balance reached while a hint is showing never advances the target.
                if (!this.isRunning) {
                    // a balanced scale moves on to the next target
                    if (!(this.isFinished || this.targetDelta != 0)) {
                        // The last target of the page ends the level; otherwise the next target
                        // starts with an empty right pan.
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
                        // Recomputes the pan offset against the new target so the scale swings
                        // back.
                        shiftSelection(-1);
                        queueHelp();
                    }
                }
            }
        }
        // Five seconds after a hint, once its display has ended, the hint is offered again; the
        // menus require lastUseTime to be 0.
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
        LevelTimer.reset();
        // Only pages 0 and 1 have puzzle rows; other pages keep the current target and weights.
        if (i < 2) {
            this.levelIndex = 0;
            this.previousOffset = 0;
            this.currentOffset = 0;
            this.targetDelta = 0;
            for (int i2 = 0; i2 < this.bitStates.length; i2++) {
                this.bitStates[i2] = false;
            }
            // With no weights the offset is minus the target clamped to -30, so the scale starts
            // tipped.
            shiftSelection(-1);
            if (!Profile.current.flags[1]) {
                Profile.current.flags[1] = true;
            }
        }
        try {
            this.background = Image.createImage("/balancebg.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonHeight = 86;
        // Top of the weight-button row. This is the same stack paintBackground draws, from the
        // bottom margin up through tiles 83 and 68, the 80-pixel panel and tile 71; taps in the
        // next 86 pixels select a button.
        buttonY = (ScreenPainter.screenHeight - this.bottomMargin) - TileSet.heights[83] - TileSet.heights[68] - 80 - TileSet.heights[71];
    }

    /**
     * index toggles that weight; -1 only recomputes. targetDelta is the sum minus the target,
     * clamped to [-30, 30]: target 45 with 32 and 8 gives -5, and with 128 alone gives 30.
     */
    private void shiftSelection(int index) {
        int i = 0;
        if (index != -1) {
            this.bitStates[index] = !this.bitStates[index];
        }
        for (int i2 = 0; i2 < this.bitStates.length; i2++) {
            if (this.bitStates[i2]) {
                i += this.bitWeights[i2];
            }
        }
        // Starting from the drawn offset keeps a change made mid-swing smooth.
        this.previousOffset = this.currentOffset;
        if (i == targetSums[this.levelIndex]) {
            this.targetDelta = 0;
        } else if (i > targetSums[this.levelIndex]) {
            this.targetDelta = i - targetSums[this.levelIndex];
            if (this.targetDelta > 30) {
                this.targetDelta = 30;
            }
        } else if (i < targetSums[this.levelIndex]) {
            this.targetDelta = -(-i + targetSums[this.levelIndex]);
            if (this.targetDelta < -30) {
                this.targetDelta = -30;
            }
        }
        this.animStartTime = System.currentTimeMillis();
    }

    public final void onPending(int i) {
        if (i == 60) {
            shiftSelection(-1);
        }
        super.onPending(i);
    }

    public final void paintBackground(Graphics graphics) {
        super.paintBackground(graphics);
        // Layout is stacked up from the bottom: margin, tile 83, row 68, the 80-pixel panel, then
        // row 71; groundY is the top of row 71.
        int baseY = (ScreenPainter.screenHeight - this.bottomMargin) - TileSet.heights[83];
        ScreenPainter.drawTiledRow(graphics, 0, baseY - TileSet.heights[68], ScreenPainter.screenWidth, 68);
        int panelBottom = baseY - TileSet.heights[68];
        graphics.setColor(ScreenPainter.panelColor);
        graphics.fillRect(0, panelBottom - 80, ScreenPainter.screenWidth, 80);
        int panelTop = panelBottom - 80;
        ScreenPainter.drawTiledRow(graphics, 0, panelTop - TileSet.heights[71], ScreenPainter.screenWidth, 71);
        int groundY = panelTop - TileSet.heights[71];
        for (int i2 = 0; i2 < 8; i2++) {
            // Each button is centred in its eighth of the width, e.g. 15, 45, ... 225 on a
            // 240-pixel screen.
            drawBit(graphics, ScreenPainter.screenWidth / 16 + ScreenPainter.screenWidth * i2 / 8, groundY + buttonHeight, i2, true);
        }
        // Anchor 20 is TOP | LEFT, so the image's bottom edge sits on groundY.
        graphics.drawImage(this.background, 0, groundY - this.background.getHeight(), 20);
        int leftPanX = (ScreenPainter.screenWidth / 4) - (TileSet.widths[1] / 2);
        int rightPanX = ((ScreenPainter.screenWidth * 3) / 4) - (TileSet.widths[1] / 2);
        int panY = groundY - 86 - 10;
        // The left pan rises by currentOffset while the right one sinks by it; a positive offset
        // means the weights are heavier.
        ScreenPainter.drawTile(graphics, leftPanX, panY - this.currentOffset, 1);
        // The target object is centred on the left pan and sunk 24 pixels into it.
        ScreenPainter.drawTile(graphics, (leftPanX + (TileSet.widths[1] / 2)) - (TileSet.widths[levelTargets[this.pageIndex][this.levelIndex]] / 2), ((panY - this.currentOffset) - TileSet.heights[levelTargets[this.pageIndex][this.levelIndex]]) + 24, levelTargets[this.pageIndex][this.levelIndex]);
        ScreenPainter.drawTile(graphics, rightPanX, panY + this.currentOffset, 1);
        short panWidth = TileSet.widths[1];
        // Pan slots: weights 0 to 2 sit on the bottom row, 3 and 4 above, and 5 to 7 on top; rows
        // step up by a fifth of the pan height.
        int[] weightX = new int[]{rightPanX + (panWidth / 4), rightPanX + (panWidth / 2), rightPanX + ((panWidth * 3) / 4), rightPanX + (panWidth / 3), rightPanX + ((panWidth << 1) / 3), rightPanX + (panWidth / 4), rightPanX + (panWidth / 2), rightPanX + ((panWidth * 3) / 4)};
        int rowStep = -TileSet.heights[1] / 5;
        int[] weightY = new int[]{panY + this.currentOffset, panY + this.currentOffset, panY + this.currentOffset, panY + this.currentOffset + rowStep, panY + this.currentOffset + rowStep, panY + this.currentOffset + (rowStep << 1), panY + this.currentOffset + (rowStep << 1), panY + this.currentOffset + (rowStep << 1)};
        // Drawn from 7 down so lower rows overlap the rows above them.
        for (int i6 = 7; i6 >= 0; i6--) {
            drawBit(graphics, weightX[i6], weightY[i6] + 28, i6, false);
        }
        int leftX = ScreenPainter.screenWidth / 4;
        int leftTop = (panY - this.currentOffset) + TileSet.heights[1];
        // Each post is tiled from under its pan down to groundY, so it lengthens and shortens as
        // the pan moves.
        ScreenPainter.drawTiledArea(graphics, leftX - (TileSet.widths[4] / 2), leftTop + TileSet.heights[0], TileSet.widths[4], groundY - leftTop - TileSet.heights[0], 4);
        ScreenPainter.drawTile(graphics, leftX, leftTop, 2);
        ScreenPainter.drawTile(graphics, leftX - (TileSet.widths[0] / 2), leftTop, 0);
        int rightX = (ScreenPainter.screenWidth * 3) / 4;
        int rightTop = (panY + this.currentOffset) + TileSet.heights[1];
        ScreenPainter.drawTiledArea(graphics, rightX - (TileSet.widths[4] / 2), rightTop + TileSet.heights[0], TileSet.widths[4], groundY - rightTop - TileSet.heights[0], 4);
        ScreenPainter.drawTile(graphics, rightX - TileSet.widths[3], rightTop, 3);
        ScreenPainter.drawTile(graphics, rightX - (TileSet.widths[0] / 2), rightTop, 0);
        // Top bar: targets left in the first three quarters, the timer in the last quarter, and
        // tile 75 at both edges and at the split.
        int i7 = (ScreenPainter.screenWidth * 3) / 4;
        ScreenPainter.drawTiledRow(graphics, 0, 0, i7, 73);
        ScreenPainter.drawTiledRow(graphics, i7, 0, ScreenPainter.screenWidth - i7, 74);
        ScreenPainter.drawTile(graphics, -TileSet.widths[75] / 2, 0, 75);
        ScreenPainter.drawTile(graphics, i7 - (TileSet.widths[75] / 2), 0, 75);
        ScreenPainter.drawTile(graphics, ScreenPainter.screenWidth - (TileSet.widths[75] / 2), 0, 75);
        TextRenderer.style = TextRenderer.highlightStyle;
        // Counts the current target, e.g. 9 on the first target of page 0 and 1 on the last.
        TextRenderer.draw(graphics, new StringBuffer().append(TextRenderer.get(911)).append(" ").append(levelTargets[this.pageIndex].length - this.levelIndex).toString(), i7 / 2, TileSet.heights[74] / 2, 5);
        TextRenderer.draw(graphics, LevelTimer.getTimeText(), (i7 + ((ScreenPainter.screenWidth - i7) / 2)), TileSet.heights[74] / 2, 5);
        TextRenderer.style = 0;
        ScreenPainter.drawBottomBar(graphics);
        TextRenderer.style = 0;
        if (!this.isFinished) {
            TextRenderer.drawById(graphics, levelImages[this.pageIndex][this.levelIndex], ScreenPainter.screenWidth / 2, (ScreenPainter.screenHeight - TileSet.heights[84]) - (TileSet.heights[83] / 2), 5);
        }
        ScreenPainter.endBottomBar(graphics);
        if (!(this.isFinished || this.isRunning)) {
            ScreenPainter.drawRightMenu(graphics, 8);
        }
        if (this.showHelp) {
            TextPopup.paint(graphics, -1, 16);
        } else if (this.isFinished && this.endTime + ((long) ListMenu.pauseLimit) < System.currentTimeMillis()) {
            messages.removeAllElements();
            short[] lines = SharedText.lines;
            ScreenPainter.drawShade(graphics);
            ScreenPainter.drawRightMenu(graphics, 16);
            ScreenPainter.drawPanel(graphics, 128, ScreenPainter.screenHeight - TileSet.heights[84] - 256);
            int headingY = 128 + (TileSet.heights[71] + 12);
            ScreenPainter.drawHeading(graphics, headingY, 222);
            int textY = headingY + (TileSet.heights[70] + 12);
            TextRenderer.style = 0;
            ListMenu.anchorY = TextRenderer.drawWrapped(graphics, SharedText.text, lines, ListMenu.anchorY, new int[]{0, textY, ScreenPainter.screenWidth, ScreenPainter.screenHeight - TileSet.heights[84] - 128 - TileSet.heights[68] - 12}, 5);
        } else if (this.showMenu) {
            paintTitle(graphics);
        }
    }

    /**
     * z true always draws a button in the bottom row; z false draws the weight on the pan, and
     * only when it is selected.
     */
    private void drawBit(Graphics graphics, int i, int i2, int i3, boolean z) {
        if (this.bitStates[i3] != z || z) {
            int i4;
            int i5;
            // Weights come in four size groups whose tile ids are four apart: 7 uses 5, 5 and 6
            // use 9, 3 and 4 use 13, and 0 to 2 use 17.
            if (i3 == 7) {
                i4 = 5;
                i5 = 0;
            } else if (i3 > 4) {
                i4 = 9;
                i5 = 6 - i3;
            } else if (i3 > 2) {
                i4 = 13;
                i5 = 4 - i3;
            } else {
                i4 = 17;
                i5 = 2 - i3;
            }
            // A selected button uses the next tile; the label tile is always two after the body
            // tile.
            i4 = this.bitStates[i3] == z ? i4 + 1 : i4;
            // The label sinks 4 pixels per step below its group's largest index, e.g. weight 0
            // sits 8 pixels lower than weight 2.
            i5 <<= 2;
            int i6 = TileSet.widths[i4] / 2;
            short s = TileSet.heights[i4];
            ScreenPainter.drawTile(graphics, i - i6, i2 - s, i4);
            ScreenPainter.drawTile(graphics, i - (TileSet.widths[i4 + 2] / 2), (i2 - s) + i5 - TileSet.heights[i4 + 2], i4 + 2);
        }
    }

    private void handleInput() {
        // Any key while a hint is shown cancels it and clears the weights.
        if (this.isRunning && Input.anyKeyPressed()) {
            resetBits();
        } else if (this.showHelp) {
            if (Input.keys[6]) {
                Input.keys[6] = false;
                this.showHelp = false;
                ListMenu.anchorY = 0;
                Input.clear();
                LevelTimer.resume();
            }
        } else if (Input.keys[3]) {
            Input.keys[3] = false;
            this.cursorIndex++;
            this.cursorIndex %= 8;
        } else if (Input.keys[2]) {
            Input.keys[2] = false;
            this.cursorIndex--;
            if (this.cursorIndex < 0) {
                this.cursorIndex = 7;
            }
        } else if (Input.keys[4] || Input.keys[7]) {
            Input.keys[4] = false;
            Input.keys[7] = false;
            shiftSelection(this.cursorIndex);
        } else if (Input.keys[6]) {
            Input.keys[6] = false;
            setItems(ListMenu.battleIds, 3);
            queueUnlock(5);
            if ((Profile.current.inventory[14] > 0 && this.lastUseTime == 0) || (Device.isSupported() && Device.hasFeature(0))) {
                setLabel(0, new StringBuffer().append(TextRenderer.get(45)).append(" x").append(Profile.current.inventory[14]).toString());
            } else {
                removeItem(0);
            }
            if ((Device.isSupported() && Device.hasFeature(0)) || Profile.current.skipCount > 0) {
                setLabel(3, new StringBuffer().append(TextRenderer.get(128)).append(" x").append(Profile.current.skipCount).toString());
            } else {
                removeItem(3);
            }
            LevelTimer.pause();
        } else if (Input.keys[11]) {
            this.isFinished = true;
            finishLevel();
        }
    }

    public final boolean canSelect(int i, int i2, int i3) {
        boolean added = true;
        // Returns false for choice 113 and for every choice in list 10.
        if (i2 == 3) {
            switch (i3) {
                case -1:
                    LevelTimer.resume();
                    break;
                case 45:
                    if (Profile.current.inventory[14] > 0) {
                        // One hint at a time: lastUseTime stays set until tick clears it.
                        if (this.lastUseTime == 0) {
                            this.lastUseTime = System.currentTimeMillis();
                            Profile.current.inventory[14] = Profile.current.inventory[14] - 1;
                            this.usedItem = true;
                            // the hint sets the weights to the target's binary digits
                            for (int k = 0; k < 8; k++) {
                                // e.g. target 45 selects weights 0, 2, 3 and 5 (1 + 4 + 8 + 32).
                                this.bitStates[k] = ((targetSums[this.levelIndex] >> k) & 1) == 1;
                            }
                            // usedItem keeps finishLevel from granting noHintClear.
                            this.isRunning = true;
                            this.runStartTime = System.currentTimeMillis();
                            shiftSelection(-1);
                            // Without clearing, the key that chose the hint would cancel it in
                            // handleInput.
                            Input.clear();
                        }
                    } else if (Profile.current.inventory[14] <= 0 && Device.isSupported() && Device.hasFeature(0)) {
                        // With no stock but with the device feature, message 0 is shown instead.
                        showMessage(0);
                    }
                    LevelTimer.resume();
                    break;
                case 113:
                    setItems(ListMenu.negativeIds, 10);
                    removeItem(1);
                    added = false;
                    break;
                case 114:
                    this.showHelp = true;
                    ListMenu.anchorY = 0;
                    LevelTimer.pause();
                    SharedText.text = TextRenderer.get(926);
                    SharedText.lines = TextRenderer.wrapById(926, ScreenPainter.screenWidth);
                    // The popup fills the space between the top and bottom bars, with 72-pixel
                    // margins and 12-pixel gaps.
                    int top = (72 + TileSet.heights[71]) + 12;
                    int bottom = ScreenPainter.screenHeight - TileSet.heights[84] - 72 - TileSet.heights[68] - 12;
                    TextPopup.open(0, top, ScreenPainter.screenWidth, bottom - top, SharedText.text, 1, 114);
                    break;
                case 117:
                    this.showMenu = true;
                    LevelTimer.pause();
                    break;
                case 128:
                    // The spent skip is saved before finishing, and the skipped level still pays
                    // the full reward.
                    if (Profile.current.skipCount > 0) {
                        Profile.current.skipCount--;
                        Profile.current.save();
                        this.isFinished = true;
                        finishLevel();
                        break;
                    }
                    showMessage(6);
                    break;
                default:
                    break;
            }
        } else if (i2 == 10) {
            switch (i3) {
                case -4:
                    Profile.current.soundOn = !Profile.current.soundOn;
                    break;
                case -2:
                    AudioPlayer.toggle();
                    break;
                // Rebuilds the in-game menu the same way key 6 does in handleInput.
                case -1:
                    setItems(ListMenu.battleIds, 3);
                    queueUnlock(5);
                    if ((Profile.current.inventory[14] > 0 && this.lastUseTime == 0) || (Device.isSupported() && Device.hasFeature(0))) {
                        setLabel(0, new StringBuffer().append(TextRenderer.get(45)).append(" x").append(Profile.current.inventory[14]).toString());
                    } else {
                        removeItem(0);
                    }
                    if ((Device.isSupported() && Device.hasFeature(0)) || Profile.current.skipCount > 0) {
                        setLabel(3, new StringBuffer().append(TextRenderer.get(128)).append(" x").append(Profile.current.skipCount).toString());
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

    public final void onPress(int i, int i2) {
        // During a hint, any tap only cancels it.
        if (this.isRunning) {
            resetBits();
            return;
        }
        if (this.showHelp) {
            // In help, only a tap on the right half of the bottom bar closes it, acting as key 6.
            if (i2 > ScreenPainter.screenHeight - ScreenPainter.barHeight && i >= ScreenPainter.screenWidth / 2) {
                Input.keys[6] = true;
            }
        } else if (this.isFinished && this.endTime + ((long) ListMenu.pauseLimit) < System.currentTimeMillis()) {
            Input.keys[6] = true;
        } else if (!this.showMenu && !this.showHelp && messages.isEmpty() && items == null && i2 > buttonY && i2 < buttonY + buttonHeight) {
            // Column from x, e.g. x 100 on a 240-pixel screen gives 800 / 240 = 3; key 4 toggles
            // that weight on the next input pass.
            this.cursorIndex = (i << 3) / ScreenPainter.screenWidth;
            Input.keys[4] = true;
        } else {
            super.onPress(i, i2);
        }
    }

    public final int[] getOptions() {
        return new int[]{0, 1, 2};
    }

    private void finishLevel() {
        // endTime starts the pauseLimit delay before the result can be seen or closed.
        this.endTime = System.currentTimeMillis();
        // noHintClear is earned only if no hint was used since setPage.
        if (!this.usedItem) {
            Profile.current.noHintClear = true;
            Profile.current.checkAchievements();
        }
        this.playerTitle = LevelTimer.getTimeText();
        this.reward = 0;
        // Bonus of 10 per target, less one target per 10000 elapsed units. With 9 targets and
        // 35000 elapsed the bonus is 60, and the base of 180 makes 240.
        if (levelTargets[this.pageIndex].length - (((int) LevelTimer.getElapsed()) / 10000) > 0) {
            this.reward += 10 * (levelTargets[this.pageIndex].length - (((int) LevelTimer.getElapsed()) / 10000));
        }
        this.reward = (levelTargets[this.pageIndex].length * 20) + this.reward;
        Profile.current.score += this.reward;
        boolean[] unlocked = Profile.current.checkAchievements();
        // Any achievement reported here sets the delay to 2500 ms.
        for (int i = 0; i < 43; i++) {
            if (unlocked[i]) {
                ListMenu.pauseLimit = 2500;
                break;
            }
        }
        // Result text: time, number of targets and reward, separated by '^'.
        String text = new StringBuffer().append("").append(TextRenderer.get(223)).append(" ").append(this.playerTitle).append("^").toString();
        text = new StringBuffer().append(text).append(TextRenderer.get(231)).append(" ").append(levelTargets[this.pageIndex].length).append("^").toString();
        SharedText.text = text = new StringBuffer().append(text).append(TextRenderer.get(232)).append(" ").append(this.reward).toString();
        SharedText.lines = TextRenderer.wrap(text, ScreenPainter.screenWidth);
        AudioPlayer.play(1);
    }

    /**
     * Clears all weights, ends the hint and drops pending keys so the cancelling key is not also
     * handled.
     */
    private void resetBits() {
        for (int index = 0; index < 8; index++) {
            this.bitStates[index] = false;
        }
        shiftSelection(-1);
        this.isRunning = false;
        Input.clear();
    }

    public final void onActivate() {
        // Opens the in-game menu only when nothing else is on screen and no hint is showing.
        if (!(this.showHelp || this.showMenu || this.isFinished || this.items != null || this.isRunning)) {
            LevelTimer.pause();
            Input.clear();
            setItems(ListMenu.battleIds, 3);
            if ((Profile.current.inventory[14] > 0 && this.lastUseTime == 0) || (Device.isSupported() && Device.hasFeature(0))) {
                setLabel(0, new StringBuffer().append(TextRenderer.get(45)).append(" x").append(Profile.current.inventory[14]).toString());
            } else {
                removeItem(0);
            }
            if ((Device.isSupported() && Device.hasFeature(0)) || Profile.current.skipCount > 0) {
                setLabel(3, new StringBuffer().append(TextRenderer.get(128)).append(" x").append(Profile.current.skipCount).toString());
            } else {
                removeItem(3);
            }
        }
    }
}
