/*
 * Runs one hidden-object level. setPage loads the page's object groups and scene images. On each
 * tick, tick drives the hint glide, the pause and finish states and map input, while
 * paintBackground draws the scene, the unfound objects and the HUD. Objects are found one group at
 * a time: checkTap tests a tap or key press against the current group's unfound targets, sets bits
 * in foundMask and calls advanceGroup, and finishLevel scores the run once no group with targets
 * is left. Touch pans the map and moves the cursor, keys move the cursor through shiftSelection
 * and scrollY, and canSelect answers the pause menu. setPage must run before painting, since it
 * allocates foundMask and loads the images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HiddenObjectScreen extends ListMenu {
    private int baseY = 0;
    /**
     * Refers to the same Vector as the inherited pending field, so a non-empty list here means
     * queued messages are still waiting; tick, checkTap and the touch handlers test it.
     */
    private final Vector messages = this.pending;
    /**
     * Elapsed game times of the latest finds, oldest first, kept as a sliding window of four for
     * the fast-finder flag in checkTap.
     */
    private Vector findTimes = new Vector(4);
    /**
     * Wall-clock times of recent misses, oldest first, used by checkTap to detect rapid wrong
     * taps.
     */
    private Vector missTimes = new Vector(3);
    /**
     * Index into levelObjects of the group being searched; setPage starts it at -1 so the first
     * advanceGroup lands on the first group with targets.
     */
    private int currentGroup;
    private int groupTargets;
    private int groupFound;
    /**
     * Maps pageIndex to the scene number used in the ispybg image names and in
     * Layout.backgroundOffsets; pages 4 to 7 reuse scenes 0, 3, 2 and 1.
     */
    private static final int[] cycleOrder = {0, 1, 2, 3, 0, 3, 2, 1};
    // Each object takes four ints: tile, x, y and a target flag
    private static int[][] levelObjects;
    /**
     * For each group, a string id for the group name shown in the bottom bar next to its
     * found/target count.
     */
    private static int[] levelNames = new int[0];
    /**
     * One bitmask per group: bit index is set once object index of that group is found, and
     * paintBackground skips set bits.
     */
    private static int[] foundMask;
    private boolean finished;
    private long finishTime;
    private String timeText;
    private boolean paused;
    private long lastTick = 0L;
    private int touchX;
    private int touchY;
    private Image background;
    private Image foreground;
    /**
     * Cursor position in screen coordinates; key taps and the hint glide act on it, and touch
     * moves it to the finger.
     */
    private int[] cameraPos = new int[2];
    /**
     * Screen position of the map's top-left corner; dragging keeps x at or below 0 and y at or
     * below mapTop, so the map never leaves a gap under the top HUD.
     */
    private int[] mapPos = new int[2];
    private int mapWidth;
    private int mapHeight;
    /**
     * Height of the top HUD row; taps above it are ignored and the map is never pushed below it.
     */
    private int mapTop = Layout.tileHeights[74];
    private int bottomBarHeight = Layout.tileHeights[84] + Layout.tileHeights[83];
    private boolean showingHelp;
    private boolean usedHint = false;
    /**
     * Misses counted by checkTap; each one cuts the accuracy bonus in finishLevel, and 3 or fewer
     * set the few-misses flag.
     */
    private int wrongTaps = 0;
    private int scoreGain;
    private int totalObjects;
    /**
     * -1 means no hint glide; otherwise pendingX and pendingY hold the remaining screen offset
     * from the cursor to the centre of object pendingIndex in the current group.
     */
    private int pendingX = -1;
    private int pendingY = -1;
    private long pendingTime;
    private int pendingIndex;
    /**
     * 0 while tapping is allowed; otherwise the wall-clock time at which the miss penalty ends.
     */
    private long penaltyUntil = 0L;
    /**
     * Targets still unfound across all groups, shown in the top HUD; being static, it is shared by
     * every instance.
     */
    private static int objectCount;

    public final void setPage(final int page) {
        super.setPage(page);
        // Start with the map's left edge at the screen edge and its top just under the HUD row.
        this.mapPos[0] = 0;
        this.mapPos[1] = this.mapTop;
        levelObjects = StoryData.hiddenObjects[page];
        this.currentGroup = -1;
        this.groupTargets = 0;
        this.wrongTaps = 0;
        this.groupFound = 0;
        // Picks the first group that has targets; it never reads foundMask, so it can run before
        // foundMask is allocated below.
        this.advanceGroup();
        foundMask = new int[levelObjects.length];
        objectCount = 0;
        // Counts every object with a non-zero flag across all groups; this total feeds the HUD
        // counter and the score in finishLevel.
        for (int group = 0; group < levelObjects.length; group++) {
            for (int index = 0; index < levelObjects[group].length / 4; index++) {
                if (levelObjects[group][(index << 2) + 3] != 0) {
                    ++objectCount;
                }
            }
        }
        this.totalObjects = objectCount;
        GameFlow.start();
        if (!GameState.current.seenFlags[0]) {
            GameState.current.seenFlags[0] = true;
        }
        // baseY shifts object positions down relative to the image, by an amount tied to the
        // chosen scene.
        this.baseY = Layout.backgroundOffsets[cycleOrder[this.pageIndex]];
        try {
            // Each scene has a JPEG backdrop and a PNG drawn over the objects; if loading fails
            // the error is printed and mapWidth and mapHeight keep their earlier values, 0 on a
            // new screen.
            this.background = Image.createImage("/ispybg" + cycleOrder[this.pageIndex] + ".jpg");
            this.foreground = Image.createImage("/ispybg" + cycleOrder[this.pageIndex] + ".png");
            this.mapHeight = this.background.getHeight();
            this.mapWidth = this.background.getWidth();
        }
        catch (Exception error) {
            error.printStackTrace();
        }
        // The cursor starts at the screen centre.
        this.cameraPos[0] = HudRenderer.screenWidth / 2;
        this.cameraPos[1] = HudRenderer.screenHeight / 2;
        // Only page 0 calls tryRepeat here, with event id 0; onPending answers id 0 by asking for
        // id 1, which starts a hint toward the first unfound target.
        if (page == 0) {
            ListMenu.tryRepeat(0, 1000);
        }
    }

    /**
     * Handles numbered events: 0, 2 and 5 each call tryRepeat with a further id and delay, and 1
     * starts a free hint glide; nothing happens once the level has ended.
     */
    public final void onPending(final int event) {
        if (this.finished) {
            return;
        }
        switch (event) {
            case 0: {
                ListMenu.tryRepeat(1, 2000);
                return;
            }
            case 1: {
                for (int index = 0; index < levelObjects[this.currentGroup].length / 4; index++) {
                    if (levelObjects[this.currentGroup][3 + (index << 2)] != 0 && (foundMask[this.currentGroup] & 1 << index) == 0) {
                        // Screen offset from cursor to object centre: map x plus the map offset
                        // gives screen x, minus the cursor. Example: object x 100, mapPos[0] -40,
                        // cursor 120 and tile width 30 give 100+1-40-120+15 = -44, so the cursor
                        // must travel 44 pixels left.
                        this.pendingX = levelObjects[this.currentGroup][1 + (index << 2)] + 1 + this.mapPos[0] - this.cameraPos[0] + Layout.tileWidths[levelObjects[this.currentGroup][index << 2]] / 2;
                        this.pendingY = levelObjects[this.currentGroup][2 + (index << 2)] + 1 + this.mapPos[1] + this.baseY - this.cameraPos[1] + Layout.tileHeights[levelObjects[this.currentGroup][index << 2]] / 2;
                        this.pendingIndex = index;
                        // tick glides toward the object for one second counted from this time.
                        this.pendingTime = System.currentTimeMillis();
                        return;
                    }
                }
                return;
            }
            case 2: {
                ListMenu.tryRepeat(4, 5000);
                return;
            }
            case 5: {
                ListMenu.tryRepeat(6, 10000);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets only the static level data and pageIndex; foundMask, the images and the group state
     * stay unset until setPage runs.
     */
    public HiddenObjectScreen(final int pageIndex) {
        levelObjects = StoryData.hiddenObjects[pageIndex];
        levelNames = StoryData.groupNames[pageIndex];
        this.pageIndex = pageIndex;
    }

    public final void tick() {
        // While help is shown, only the dialog and its close key are handled, and the base tick is
        // skipped.
        if (!this.finished && this.showingHelp) {
            DialogScreen.update();
            this.handleInput();
            return;
        }
        // Lifts the miss penalty once its end time has passed.
        if (this.penaltyUntil != 0L && System.currentTimeMillis() > this.penaltyUntil) {
            this.penaltyUntil = 0L;
        }
        if (this.pendingX != -1) {
            // For the first second, each tick moves a third of the remaining distance and then
            // recomputes it, because shiftSelection and scrollY may scroll the map instead of the
            // cursor. Example: -44 moves -14 (integer division truncates), leaving -30, then -10
            // more.
            if (System.currentTimeMillis() - this.pendingTime < 1000L) {
                this.shiftSelection(this.pendingX / 3);
                this.scrollY(this.pendingY / 3);
                this.pendingX = levelObjects[this.currentGroup][1 + (this.pendingIndex << 2)] + 1 + this.mapPos[0] - this.cameraPos[0] + Layout.tileWidths[levelObjects[this.currentGroup][this.pendingIndex << 2]] / 2;
                this.pendingY = levelObjects[this.currentGroup][2 + (this.pendingIndex << 2)] + 1 + this.mapPos[1] + this.baseY - this.cameraPos[1] + Layout.tileHeights[levelObjects[this.currentGroup][this.pendingIndex << 2]] / 2;
            }
            else if (!this.messages.isEmpty()) {
                // After the second is up, a queued message holds the glide by restarting its
                // clock.
                this.pendingTime = System.currentTimeMillis();
            }
            else {
                // Otherwise the hint marker is shown at the object's centre in screen coordinates,
                // and the glide ends.
                Cursor.hintMode = true;
                Cursor.showAt(levelObjects[this.currentGroup][1 + (this.pendingIndex << 2)] + 1 + this.mapPos[0] + Layout.tileWidths[levelObjects[this.currentGroup][this.pendingIndex << 2]] / 2,
                        levelObjects[this.currentGroup][2 + (this.pendingIndex << 2)] + 1 + this.mapPos[1] + this.baseY + Layout.tileHeights[levelObjects[this.currentGroup][this.pendingIndex << 2]] / 2);
                this.pendingX = -1;
            }
        }
        if (this.finished) {
            GameFlow.pauseTimer();
            // After the finish, key 6 acts only once pauseLimit milliseconds have passed since
            // finishTime; page 0 goes to Achievements, other pages to Dialog.show.
            if (InputState.keys[6] && this.finishTime + ListMenu.pauseLimit < System.currentTimeMillis()) {
                InputState.keys[6] = false;
                if (this.pageIndex == 0) {
                    Achievements.open(5, 2);
                }
                else {
                    Dialog.show(-1, 7, this.pageIndex);
                }
            }
        }
        else if (this.paused) {
            // While paused, key 7 leaves the level and key 6 resumes the timer.
            GameFlow.pauseTimer();
            if (InputState.keys[7]) {
                InputState.keys[7] = false;
                if (this.pageIndex == 0) {
                    Achievements.open(2, 0);
                }
                else {
                    Dialog.show(-2, 7, this.pageIndex);
                }
            }
            else if (InputState.keys[6]) {
                InputState.keys[6] = false;
                this.paused = false;
                GameFlow.resumeTimer();
            }
        }
        if (!this.finished && !this.paused) {
            this.handleInput();
        }
        if (this.lastTick != 0L && System.currentTimeMillis() > 100L) {
            this.lastTick = 0L;
        }
        super.tick();
    }

    /**
     * Draws back to front: scene image, unfound objects, the scene's overlay image, top HUD,
     * bottom bar, then whichever of help, side menu or results applies.
     */
    public final void paintBackground(final Graphics graphics) {
        super.paintBackground(graphics);
        graphics.drawImage(this.background, this.mapPos[0], this.mapPos[1], 0);
        // The loops run backwards, so objects earlier in levelObjects are drawn last and sit on
        // top; the foreground drawn next can cover parts of them.
        for (int group = levelObjects.length - 1; group >= 0; group--) {
            for (int index = levelObjects[group].length / 4 - 1; index >= 0; index--) {
                if ((foundMask[group] & 1 << index) == 0) {
                    HudRenderer.drawTile(graphics, this.mapPos[0] + levelObjects[group][1 + (index << 2)], this.mapPos[1] + this.baseY + levelObjects[group][2 + (index << 2)],
                            levelObjects[group][index << 2]);
                }
            }
        }
        graphics.drawImage(this.foreground, this.mapPos[0], this.mapPos[1], 0);
        // The top HUD splits at three quarters of the width: the left part shows the remaining
        // count and the right part the timer, with tile 75 separators centred on both edges and on
        // the split.
        final int hudLeftWidth = HudRenderer.screenWidth * 3 / 4;
        HudRenderer.drawTiledRow(graphics, 0, 0, hudLeftWidth, 73);
        HudRenderer.drawTiledRow(graphics, hudLeftWidth, 0, HudRenderer.screenWidth - hudLeftWidth, 74);
        HudRenderer.drawTile(graphics, -Layout.tileWidths[75] / 2, 0, 75);
        HudRenderer.drawTile(graphics, hudLeftWidth - Layout.tileWidths[75] / 2, 0, 75);
        HudRenderer.drawTile(graphics, HudRenderer.screenWidth - Layout.tileWidths[75] / 2, 0, 75);
        TextUtil.textStyle = TextUtil.headerStyle;
        TextUtil.drawString(graphics, TextUtil.getString(911) + " " + objectCount, hudLeftWidth / 2, Layout.tileHeights[74] / 2, 5);
        TextUtil.drawString(graphics, GameFlow.formatTime(), hudLeftWidth + (HudRenderer.screenWidth - hudLeftWidth) / 2, Layout.tileHeights[74] / 2, 5);
        HudRenderer.drawTopBar(graphics);
        TextUtil.textStyle = 0;
        // The bottom line reads the group name and its found/target count, such as 2/5; it is
        // skipped after the finish, when currentGroup may be past the last group.
        if (!this.finished) {
            TextUtil.drawString(graphics, TextUtil.getString(levelNames[this.currentGroup]) + " " + this.groupFound + "/" + this.groupTargets,
                    HudRenderer.screenWidth / 2, HudRenderer.screenHeight - Layout.tileHeights[84] - Layout.tileHeights[83] / 2, 5);
        }
        HudRenderer.drawBottomBar(graphics);
        if (this.showingHelp) {
            DialogScreen.paint(graphics, -1, 16);
        }
        else if (!this.finished) {
            HudRenderer.drawRightMenu(graphics, 8);
        }
        else if (this.finished && this.finishTime + ListMenu.pauseLimit < System.currentTimeMillis()) {
            this.messages.removeAllElements();
            final short[] lines = MenuScreen.textLines;
            HudRenderer.drawMainBackground(graphics);
            HudRenderer.drawRightMenu(graphics, 16);
            HudRenderer.drawHeaderBand(graphics, 128, HudRenderer.screenHeight - Layout.tileHeights[84] - 256);
            final int titleY = 128 + (Layout.tileHeights[71] + 12);
            HudRenderer.drawTitleStrip(graphics, titleY, 222);
            final int textY = titleY + (Layout.tileHeights[70] + 12);
            TextUtil.textStyle = 0;
            ListMenu.anchorY = TextUtil.drawText(graphics, MenuScreen.messageText, lines, ListMenu.anchorY,
                    new int[]{0, textY, HudRenderer.screenWidth, HudRenderer.screenHeight - Layout.tileHeights[84] - 128 - Layout.tileHeights[68] - 12}, 5);
        }
        if (this.paused) {
            this.paintTitle(graphics);
        }
    }

    /**
     * Reads at most one action per tick, since every branch returns: help close, cursor movement,
     * tap at cursor, pause menu or instant finish.
     */
    private void handleInput() {
        if (this.showingHelp) {
            if (InputState.keys[6]) {
                InputState.keys[6] = false;
                this.showingHelp = false;
                ListMenu.anchorY = 0;
                InputState.reset();
                GameFlow.resumeTimer();
            }
            return;
        }
        // Without accelerated scrolling, the step grows with how long the key has been held: 1 up
        // to 200 ms, then 2, 4 after 600 ms and 8 after 800 ms; a key held 700 ms moves 4 pixels.
        int step = 1;
        if (Audio.acceleratedScroll) {
            // Key repeat speeds up by a third each tick, capped at 20
            if ((InputState.repeatStep += InputState.repeatStep / 3) > 20) {
                InputState.repeatStep = 20;
            }
            step = InputState.repeatStep;
        }
        else if (System.currentTimeMillis() > InputState.pressTime + 800L) {
            step = 8;
        }
        else if (System.currentTimeMillis() > InputState.pressTime + 600L) {
            step = 4;
        }
        else if (System.currentTimeMillis() > InputState.pressTime + 200L) {
            step = 2;
        }
        // Keys 3 and 2 move right and left, keys 0 and 1 up and down.
        if (InputState.keys[3]) {
            this.shiftSelection(step);
            return;
        }
        if (InputState.keys[2]) {
            this.shiftSelection(-step);
            return;
        }
        if (InputState.keys[0]) {
            this.scrollY(-step);
            return;
        }
        if (InputState.keys[1]) {
            this.scrollY(step);
            return;
        }
        // Keys 4 and 7 tap at the cursor; clearing them first stops one press from tapping again
        // on the next tick.
        if (InputState.keys[4] || InputState.keys[7]) {
            InputState.keys[4] = false;
            InputState.keys[7] = false;
            this.checkTap(this.cameraPos[0], this.cameraPos[1]);
            return;
        }
        if (InputState.keys[6]) {
            InputState.keys[6] = false;
            // Key 6 pauses the timer and opens menu 3; entry 0 shows the hint item count and entry
            // 3 the credit count, and each is removed when neither stock nor store can supply it.
            GameFlow.pauseTimer();
            this.setItems(ListMenu.battleIds, 3);
            this.queueUnlock(5);
            if ((GameState.current.itemCounts[14] > 0 && 0L == 0L) || (Device.storeAvailable() && Device.canBuy(0))) {
                this.setLabel(0, TextUtil.getString(45) + " x" + GameState.current.itemCounts[14]);
            }
            else {
                this.removeItem(0);
            }
            if ((Device.storeAvailable() && Device.canBuy(0)) || GameState.current.credits > 0) {
                this.setLabel(3, TextUtil.getString(128) + " x" + GameState.current.credits);
                return;
            }
            this.removeItem(3);
            return;
        }
        // Key 11 ends the level at once through finishLevel.
        if (InputState.keys[11]) {
            this.finished = true;
            this.finishLevel();
        }
    }

    /**
     * Tests a screen point against the current group's unfound targets, updates counters, sounds
     * and the miss penalty, and moves to the next group when the current one is complete.
     */
    private void checkTap(final int x, final int y) {
        // Points on the top HUD or bottom bar, taps after the finish and taps during a miss
        // penalty are dropped without any sound.
        if (y < this.mapTop || y > HudRenderer.screenHeight - this.bottomBarHeight - 1) {
            return;
        }
        if (this.finished) {
            return;
        }
        if (this.penaltyUntil != 0L) {
            return;
        }
        final int previousFound = this.groupFound;
        int index = 0;
        while (index < levelObjects[this.currentGroup].length / 4) {
            // The point is converted to map coordinates and tested against the object's box grown
            // by 12 pixels on each side; a 20 by 20 tile at 50,80 accepts map x 38 to 82 and y 68
            // to 112. Only the first match counts, and only objects of the current group can be
            // found.
            if (levelObjects[this.currentGroup][3 + (index << 2)] != 0 && (foundMask[this.currentGroup] & 1 << index) == 0
                    && inRect(x - this.mapPos[0], y - this.mapPos[1] - this.baseY,
                    levelObjects[this.currentGroup][1 + (index << 2)] - 12, levelObjects[this.currentGroup][2 + (index << 2)] - 12,
                    Layout.tileWidths[levelObjects[this.currentGroup][index << 2]] + 24,
                    Layout.tileHeights[levelObjects[this.currentGroup][index << 2]] + 24)) {
                foundMask[this.currentGroup] |= 1 << index;
                ++this.groupFound;
                --objectCount;
                Cursor.hintMode = false;
                Cursor.showAt(x, y);
                this.queueUnlock(2);
                final long elapsed = GameFlow.elapsedTime();
                // Four finds within 30 seconds
                if (this.findTimes.size() == 4) {
                    // Compares this find with the oldest of the four stored times, then drops that
                    // oldest so the window keeps the latest four.
                    if (elapsed - ((Long) this.findTimes.elementAt(0)).longValue() <= 30000L) {
                        GameState.current.fastFinder = true;
                        GameState.current.checkAchievements();
                    }
                    this.findTimes.removeElementAt(0);
                }
                this.findTimes.addElement(new Long(elapsed));
                // A manual find cancels any hint glide.
                this.pendingX = -1;
                break;
            }
            ++index;
        }
        // A miss counts only when nothing was found and no menu, message or help is open.
        if (previousFound == this.groupFound && this.items == null && this.messages.isEmpty() && !this.showingHelp) {
            Audio.play(8);
            ++this.wrongTaps;
            final long currentTimeMillis = System.currentTimeMillis();
            // Four misses within three seconds block tapping for a moment
            if (this.missTimes.size() < 3) {
                // missTimes keeps the times of up to three earlier misses.
                this.missTimes.addElement(new Long(currentTimeMillis));
            }
            else {
                // Example: misses at 0, 0.8, 1.6 and 2.4 s; at 2.4 s the oldest is 2400 ms old,
                // under 3000, so taps stay blocked until 3.9 s.
                final long oldest = ((Long) this.missTimes.elementAt(0)).longValue();
                this.missTimes.removeElementAt(0);
                if (currentTimeMillis - oldest < 3000L) {
                    this.penaltyUntil = currentTimeMillis + 1500L;
                }
                this.missTimes.addElement(new Long(currentTimeMillis));
            }
        }
        else {
            // Played for a find, and also for a tap that found nothing while a menu, message or
            // help was open.
            Audio.play(7);
        }
        // When the group is complete, move on to the next group with targets; if none is left, the
        // level ends.
        if (this.groupFound != this.groupTargets) {
            return;
        }
        if (this.advanceGroup()) {
            return;
        }
        this.finished = true;
        this.finishLevel();
    }

    /**
     * While messages are queued a press acts as key 4, and on the results page as key 6;
     * otherwise, unless help or a menu is showing, the cursor jumps to the finger and the press
     * point is kept for the tap test in onRelease.
     */
    public final void onPress(final int pressX, final int pressY) {
        if (!this.messages.isEmpty()) {
            InputState.keys[4] = true;
            return;
        }
        if (this.finished && this.finishTime + ListMenu.pauseLimit < System.currentTimeMillis()) {
            InputState.keys[6] = true;
            return;
        }
        super.onPress(pressX, pressY);
        if (this.showingHelp) {
            return;
        }
        if (this.items != null && this.messages.isEmpty()) {
            return;
        }
        this.touchX = pressX;
        this.touchY = pressY;
        this.cameraPos[0] = pressX;
        this.cameraPos[1] = pressY;
        ListMenu.pressX = pressX;
        ListMenu.pressY = pressY;
        this.touchY = pressY;
    }

    /**
     * Pans the map by the finger movement since the last event, then clamps it so it neither
     * uncovers the top HUD nor leaves a gap at the right or above the bottom bar.
     */
    public final void onDrag(final int tappingX, final int tappingY) {
        super.onDrag(tappingX, tappingY);
        if (this.showingHelp) {
            return;
        }
        if (this.items != null && this.messages.isEmpty()) {
            return;
        }
        final int deltaX = this.touchX - tappingX;
        final int deltaY = this.touchY - tappingY;
        this.mapPos[0] -= deltaX;
        this.mapPos[1] -= deltaY;
        if (this.mapPos[1] > this.mapTop) {
            this.mapPos[1] = this.mapTop;
        }
        if (this.mapPos[0] > 0) {
            this.mapPos[0] = 0;
        }
        // Example: screen width 240 and map width 400 allow mapPos[0] from -160 to 0; this clamp
        // runs after the left one, so a map narrower than the screen is pinned to the right edge.
        if (this.mapPos[0] + this.mapWidth < HudRenderer.screenWidth) {
            this.mapPos[0] = HudRenderer.screenWidth - this.mapWidth;
        }
        if (this.mapPos[1] + this.mapHeight < HudRenderer.screenHeight - this.bottomBarHeight) {
            this.mapPos[1] = HudRenderer.screenHeight - this.mapHeight - this.bottomBarHeight;
        }
        // The new finger point becomes the reference for the next drag step, and the cursor
        // follows the finger.
        this.touchX = tappingX;
        this.touchY = tappingY;
        this.cameraPos[0] = tappingX;
        this.cameraPos[1] = tappingY;
    }

    public final void onRelease(final int x, final int y) {
        // With a menu open and no messages, only the base class sees the release.
        if (this.items != null && this.messages.isEmpty()) {
            super.onRelease(x, y);
            return;
        }
        super.onRelease(x, y);
        if (this.showingHelp) {
            return;
        }
        // Only a release close to the press point counts as a tap
        if ((x - ListMenu.pressX) * (x - ListMenu.pressX) + (y - ListMenu.pressY) * (y - ListMenu.pressY) <= 9) {
            // The release must lie within 3 pixels of the press: moving 2 right and 2 down gives 8
            // and counts, while 3 and 1 gives 10 and does not.
            this.checkTap(x, y);
        }
        ListMenu.pressX = -1;
    }

    /**
     * Returns whether x,y lies in the box with its edges included, so a box of width w spans w+1
     * pixels.
     */
    public static boolean inRect(final int x, final int y, final int left, final int top, final int width, final int height) {
        if (left <= x && top <= y && left + width >= x && top + height >= y) {
            return true;
        }
        return false;
    }

    /**
     * Moves currentGroup forward until it reaches a group with at least one object whose flag is
     * exactly 1, resetting the found and target counts. Returns false, with currentGroup one past
     * the last group, when none is left.
     */
    private boolean advanceGroup() {
        do {
            ++this.currentGroup;
            if (this.currentGroup > levelObjects.length - 1) {
                return false;
            }
            this.groupFound = 0;
            this.groupTargets = 0;
            for (int index = 0; index < levelObjects[this.currentGroup].length / 4; index++) {
                if (levelObjects[this.currentGroup][(index << 2) + 3] == 1) {
                    ++this.groupTargets;
                }
            }
        } while (this.groupTargets == 0);
        return true;
    }

    /**
     * Answers menu 3, the pause menu, and menu 10, the options; returns false for menu 10 and for
     * action 113, true otherwise.
     */
    public final boolean canSelect(final int item, final int menu, final int action) {
        boolean handled = true;
        if (menu == 3) {
            switch (action) {
                case -1: {
                    GameFlow.resumeTimer();
                    break;
                }
                case 45: {
                    // A hint spends one item and marks the level as hinted, so the no-hint flag is
                    // not set at the finish. It starts the same glide as onPending event 1 toward
                    // the first unfound target; with no items and a working store, message 0 is
                    // shown instead.
                    if (GameState.current.itemCounts[14] > 0 && 0L == 0L) {
                        GameState.current.itemCounts[14]--;
                        this.usedHint = true;
                        int index = 0;
                        while (index < levelObjects[this.currentGroup].length / 4) {
                            if (levelObjects[this.currentGroup][3 + (index << 2)] != 0 && (foundMask[this.currentGroup] & 1 << index) == 0) {
                                this.pendingX = levelObjects[this.currentGroup][1 + (index << 2)] + 1 + this.mapPos[0] - this.cameraPos[0] + Layout.tileWidths[levelObjects[this.currentGroup][index << 2]] / 2;
                                this.pendingY = levelObjects[this.currentGroup][2 + (index << 2)] + 1 + this.mapPos[1] + this.baseY - this.cameraPos[1] + Layout.tileHeights[levelObjects[this.currentGroup][index << 2]] / 2;
                                this.pendingIndex = index;
                                this.pendingTime = System.currentTimeMillis();
                                GameState.current.hintsUsed++;
                                break;
                            }
                            ++index;
                        }
                        GameFlow.resumeTimer();
                        break;
                    }
                    if (GameState.current.itemCounts[14] <= 0 && Device.storeAvailable() && Device.canBuy(0)) {
                        this.showMessage(0);
                    }
                    break;
                }
                case 113: {
                    // Replaces the pause menu with options menu 10 and drops its entry 1.
                    this.setItems(ListMenu.negativeIds, 10);
                    this.removeItem(1);
                    handled = false;
                    break;
                }
                case 114: {
                    // Opens help text 924 in a dialog between the header and the bottom bar; the
                    // timer stays paused until handleInput closes it.
                    this.showingHelp = true;
                    ListMenu.anchorY = 0;
                    GameFlow.pauseTimer();
                    MenuScreen.messageText = TextUtil.getString(924);
                    MenuScreen.textLines = TextUtil.wrapString(924, HudRenderer.screenWidth);
                    final int top = 72 + Layout.tileHeights[71] + 12;
                    final int bottom = HudRenderer.screenHeight - Layout.tileHeights[84] - 72 - Layout.tileHeights[68] - 12;
                    final int height = bottom - top;
                    DialogScreen.open(0, top, HudRenderer.screenWidth, height, MenuScreen.messageText, 1, 114);
                    break;
                }
                case 117: {
                    this.paused = true;
                    GameFlow.pauseTimer();
                    break;
                }
                case 128: {
                    // Spending a credit saves the game state and ends the level at once; without
                    // credits, message 6 is shown.
                    if (GameState.current.credits > 0) {
                        GameState.current.credits--;
                        GameState.current.save();
                        this.finished = true;
                        this.finishLevel();
                        break;
                    }
                    this.showMessage(6);
                    break;
                }
                default:
                    break;
            }
        }
        else if (menu == 10) {
            switch (action) {
                case -4: {
                    GameState.current.unlockEnabled = !GameState.current.unlockEnabled;
                    break;
                }
                case -2: {
                    Audio.toggleSound();
                    break;
                }
                case -1: {
                    // Going back from the options rebuilds the pause menu with the same labels
                    // that handleInput sets.
                    this.setItems(ListMenu.battleIds, 3);
                    if ((GameState.current.itemCounts[14] > 0 && 0L == 0L) || (Device.storeAvailable() && Device.canBuy(0))) {
                        this.setLabel(0, TextUtil.getString(45) + " x" + GameState.current.itemCounts[14]);
                    }
                    else {
                        this.removeItem(0);
                    }
                    if ((Device.storeAvailable() && Device.canBuy(0)) || GameState.current.credits > 0) {
                        this.setLabel(3, TextUtil.getString(128) + " x" + GameState.current.credits);
                        break;
                    }
                    this.removeItem(3);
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
        return new int[]{4};
    }

    /**
     * Moves the cursor sideways until it comes within 20 pixels of a screen edge, then scrolls the
     * map while it has room, then lets the cursor reach the edge itself, clamped to 0 and
     * screenWidth-1.
     */
    private void shiftSelection(final int amount) {
        if (amount > 0) {
            if (this.cameraPos[0] + amount < HudRenderer.screenWidth - 20) {
                this.cameraPos[0] += amount;
                return;
            }
            // Example: width 240, cursor 215, step 8: 223 is past 220, so the map scrolls 8 left
            // as long as its right edge stays at or beyond 240.
            if (this.mapPos[0] + this.mapWidth - amount >= HudRenderer.screenWidth) {
                this.mapPos[0] -= amount;
                return;
            }
            if (this.cameraPos[0] < HudRenderer.screenWidth - 1) {
                this.cameraPos[0] = Math.min(HudRenderer.screenWidth - 1, this.cameraPos[0] + amount);
                return;
            }
        }
        else {
            final int distance = -amount;
            if (this.cameraPos[0] - distance <= 20) {
                // Scrolling left stops before mapPos[0] would pass 0.
                if (this.mapPos[0] < -distance) {
                    this.mapPos[0] += distance;
                    return;
                }
                if (this.cameraPos[0] > 0) {
                    this.cameraPos[0] = Math.max(0, this.cameraPos[0] - distance);
                    return;
                }
            }
            else {
                this.cameraPos[0] -= distance;
            }
        }
    }

    /**
     * Works like shiftSelection on the vertical axis, bounded above by mapTop and below by the
     * bottom bar instead of the screen edges.
     */
    private void scrollY(final int amount) {
        if (amount < 0) {
            final int distance = -amount;
            if (this.cameraPos[1] - distance > this.mapTop + 20) {
                this.cameraPos[1] -= distance;
                return;
            }
            // The map scrolls down only while mapPos[1] stays below mapTop.
            if (this.mapPos[1] < this.mapTop - distance) {
                this.mapPos[1] += distance;
                return;
            }
            if (this.cameraPos[1] > this.mapTop) {
                this.cameraPos[1] = Math.max(this.mapTop, this.cameraPos[1] - distance);
                return;
            }
        }
        else if (this.cameraPos[1] + amount >= HudRenderer.screenHeight - 20 - this.bottomBarHeight) {
            if (this.mapPos[1] + this.mapHeight - amount >= HudRenderer.screenHeight - this.bottomBarHeight) {
                this.mapPos[1] -= amount;
                return;
            }
            if (this.cameraPos[1] < HudRenderer.screenHeight - this.bottomBarHeight - 1) {
                this.cameraPos[1] = Math.min(HudRenderer.screenHeight - this.bottomBarHeight - 1, this.cameraPos[1] + amount);
                return;
            }
        }
        else {
            this.cameraPos[1] += amount;
        }
    }

    /**
     * Records the finish time, sets achievement flags, adds the score and builds the results text
     * that paintBackground shows.
     */
    private void finishLevel() {
        Audio.play(1);
        this.finishTime = System.currentTimeMillis();
        if (!this.usedHint) {
            GameState.current.noHintsUsed = true;
        }
        // The score is a time bonus of 10 per object minus one per 10 s and an accuracy bonus of
        // 20 per object minus four per miss, each added only if positive, plus 20 per object.
        // Example: 12 objects, 75 s and 2 misses give 10×5 + 20×4 + 240 = 370.
        this.scoreGain = 0;
        if (this.totalObjects - (int) GameFlow.elapsedTime() / 10000 > 0) {
            this.scoreGain += 10 * (this.totalObjects - (int) GameFlow.elapsedTime() / 10000);
        }
        if (this.wrongTaps <= 3) {
            GameState.current.fewMisses = true;
        }
        GameState.current.checkAchievements();
        if (this.totalObjects - (this.wrongTaps << 2) > 0) {
            this.scoreGain += 20 * (this.totalObjects - (this.wrongTaps << 2));
        }
        this.scoreGain += this.totalObjects * 20;
        GameState.current.score += this.scoreGain;
        final boolean[] unlocked = GameState.current.checkAchievements();
        // If any of the 43 checked achievements is reported unlocked, the finish delay becomes
        // 4000 ms before the results page and key 6 respond.
        for (int index = 0; index < 43; index++) {
            if (unlocked[index]) {
                ListMenu.pauseLimit = 4000;
                break;
            }
        }
        this.timeText = GameFlow.formatTime();
        // The result lines are joined with ^ before wrapping to the screen width.
        final String text = "" + TextUtil.getString(223) + " " + this.timeText + "^";
        final String text2 = text + TextUtil.getString(224) + " " + this.totalObjects + "^";
        final String text3 = text2 + TextUtil.getString(225) + " " + this.wrongTaps + "^";
        MenuScreen.messageText = text3 + TextUtil.getString(232) + " " + this.scoreGain;
        MenuScreen.textLines = TextUtil.wrapText(MenuScreen.messageText, HudRenderer.screenWidth);
    }

    /**
     * Opens the pause menu as key 6 does in handleInput, but only when no help, pause, finish or
     * menu is active, and it also resets input state.
     */
    public final void onActivate() {
        if (this.showingHelp || this.paused || this.finished || this.items != null) {
            return;
        }
        GameFlow.pauseTimer();
        InputState.reset();
        this.setItems(ListMenu.battleIds, 3);
        if ((GameState.current.itemCounts[14] > 0 && 0L == 0L) || (Device.storeAvailable() && Device.canBuy(0))) {
            this.setLabel(0, TextUtil.getString(45) + " x" + GameState.current.itemCounts[14]);
        }
        else {
            this.removeItem(0);
        }
        if ((Device.storeAvailable() && Device.canBuy(0)) || GameState.current.credits > 0) {
            this.setLabel(3, TextUtil.getString(128) + " x" + GameState.current.credits);
        }
        else {
            this.removeItem(3);
        }
    }
}
