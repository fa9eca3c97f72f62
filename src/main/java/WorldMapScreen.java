/*
 * Runs one chapter's world map, which is a ListMenu subclass that pans a map image with selectable
 * nodes and can open a horizontal stage strip, a paged story panel, a chapter dialog or a popup.
 * setPage(chapter) resets the selection, seeds the static hub stage ids and centres the map.
 * tick() first routes key slots to the active mode, checked in the order popup, then story or
 * dialog, then strip, then plain map. It then runs the stage state machine: currentStageId takes
 * nextStageId, chapter-start flags trigger the story or the dialog, and selectStage records a
 * scene/option pair that the next tick hands to Achievements.grant. paintBackground draws the map,
 * its nodes and the overlay of the active mode, while the touch callbacks turn presses, drags and
 * releases into the same key slots or into direct scroll changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMapScreen extends ListMenu {

    
    /**
     * Index of the last strip slot, so the strip shows stageCount + 1 slots whose ids come from
     * stageSequences[stageCount]; setPage sets it to the chapter, and opening the strip from an
     * earlier chapter's node lowers it.
     */
    private int stageCount = 0;
    /**
     * Focused map node: 0 is the chapter node (extraRows[page][0..1]), 1 the secondary node
     * (extraRows[page][2..3]), 2 the scriptIndexes point, and k from 3 to page+2 the node of
     * chapter page+2-k; e.g. on page 4, k = 3 is chapter 3 and k = 6 is chapter 0.
     */
    private int selectorIndex = 0;
    /**
     * Static copy of the page passed to setPage; startDialog reads it to pick text id 175 +
     * chapter, and tick reads it when the story panel closes.
     */
    public static int chapter;
    /**
     * Loaded once in the constructor; clampMap reads its width and height to bound panning.
     */
    private Image mapImage;
    /**
     * True while the horizontal stage strip is open; tick, paintBackground and the touch handlers
     * branch on it.
     */
    private boolean levelSelectMode = false;
    /**
     * Highlighted strip slot, kept in 0..stageCount by the key handlers and narrowed by
     * clampScroll to the slots that are visible.
     */
    private int selectedStage  = 0;
	/**
	 * Set to a slot index only when a press lands on the slot that is already highlighted;
	 * onRelease activates that slot if the value survives, and a drag of more than 5 px resets it
	 * to -1.
	 */
	private int pressedStage = -1;
    /**
     * Screen x of strip slot 0; it equals viewLeft when the strip is scrolled fully left and falls
     * as the strip scrolls right.
     */
    static int scrollX;
    /**
     * Left edge of the strip's visible window, placed after the left arrow tile plus a 26 px
     * margin.
     */
    private static int viewLeft;
    /**
     * Pitch of one strip slot: the icon width of tile 184 plus an 8 px gap.
     */
    private static int stageSlotWidth;
    /**
     * Right edge of the visible window: viewLeft plus room for at most maxVisibleStages slots, or
     * fewer when the strip is shorter.
     */
    private static int viewRight;
    /**
     * Last x seen during a strip drag, used to work out the per-move delta; -1 means the press did
     * not start on a slot, so onDrag ignores movement.
     */
    private static int touchStartX = -1;
    /**
     * X where the strip press began; it stays fixed so onDrag can measure the total distance
     * against the 5 px tap threshold.
     */
    private static int touchStartXCopy = -1;
    /**
     * Top of the tiled band drawn above the strip, 160 px above the bottom inset.
     */
    private static int panelTop;
    /**
     * Top of the filled strip panel; presses between panelY and panelY + panelHeight hit the
     * strip.
     */
    private static int panelY;
    private static int panelInset;
    private static int panelHeight;
	/**
	 * Number of whole slots that fit between the two arrow margins, computed once at class load;
	 * e.g. width 480, heights[46] 30 and widths[184] 60 give (480 - 64) / 60 = 6.
	 */
	private static int maxVisibleStages = (HudRenderer.screenWidth - 2*(Layout.heights[46]+2))/ Layout.widths[184];
    /**
     * Seven pairs, one per strip slot: the even entry is the icon tile drawn in the slot, and the
     * odd entry is the id passed to drawScrollText above the panel when that slot is highlighted.
     */
    private static int[] stageIconIds = new int[]{191, 150, 190, 151, 184, 152, 187, 153, 186, 154, 189, 155, 185, 156};
    /**
     * Per chapter, the id that drawScrollText shows under the map while the chapter node (selector
     * 0) or an earlier chapter's node is focused.
     */
    private static int[] nodeIconIds = new int[]{158, 159, 160, 161, 162, 163, 164};
	/**
	 * Per chapter, the caption id for the secondary node; chapters 0 and 1 hold -1 because neither
	 * key navigation nor touch selects node 1 on those pages.
	 */
	private static int[] altNodeIconIds = new int[]{-1, -1, 165, 166, 167, 168, 169};
    /**
     * Static, so it survives setPage; -1 only until the first chapter seeds it with a hub id.
     */
    private static int currentStageId = -1;
    /**
     * Stage that tick copies into currentStageId on its next pass; selectStage writes it and the
     * pending-grant step rewrites it via stageForId.
     */
    private static int nextStageId = -1;
    /**
     * Cleared by setPage and selectStage, and set on each tick that gets past the mode checks.
     */
    private boolean dirty;
    /**
     * Set when Resources.isReady() reports true during the chapter-start check, and cleared again
     * before that tick ends.
     */
    public static boolean confirmPending;
    private boolean storyMode;
    private boolean popupOpen;
    private boolean menuRequested;
    private boolean dialogActive;
    /**
     * Ids from Resources.getStoryLines: entry 0 is the title, and page p's text is at (p << 1) +
     * 2, so the page count is length / 2 - 1; e.g. length 8 gives pages 0..2 at indices 2, 4 and
     * 6.
     */
    private int[] storyLines = new int[2];
    private int storyPage = 0;
    private int dragStartX = -1;
    private int dragStartY = -1;
    /**
     * Screen position of the map image's top-left corner; centerOnNode, the drag handler and
     * clampMap are the only writers.
     */
    private int mapY;
    private int mapX;
    /**
     * 0 after setPage, 1 after a tick that ends with nothing pending, and 2 once the chapter-start
     * branch has run; phase 1 is one of the triggers of that branch.
     */
    private int phase = 0;
    /**
     * Static rotation counter shared by every chapter in chooseNextStage, so the rotation
     * continues across chapter changes.
     */
    private static int cycleCounter;
    /**
     * Row r lists the stage ids of the strip slots when stageCount is r; the strip reads entries
     * 0..r, and row r holds r + 2 ids.
     */
    private static int[][] stageSequences = new int[][]{new int[]{2069000, 2068000}, new int[]{2071000,2072000, 2073000}, 
                new int[]{2076000, 2075000, 2080000, 2078000}, new int[]{2094000, 2082000, 2081000, 2083000, 2085000}, 
                new int[]{2088000, 2087000, 2090000, 2091000, 2093000, 2086000}, new int[]{2113000, 2096000, 2095000, 2100000, 2097000, 2102000, 2101000}, 
                new int[]{2109000, 2111000, 2108000, 2104000, 2107000, 2103000, 2106000, 2110000}};
    /**
     * Scene of the pending action, or -1; tick grants the pair through Achievements.grant once
     * both pendingScene and pendingOption are not -1.
     */
    private int pendingScene = -1;
    private int pendingOption = -1;
    /**
     * Level name chosen together with scene 4; it is reset to empty each time selectStage runs.
     */
    public static String pendingLevelName = "";
    /**
     * Height reserved at the bottom of the screen for tile 84, used to place the strip, the story
     * panel and its touch bounds.
     */
    private static int bottomInset = Layout.heights[84];
    /** Per chapter its tasks, whose count sizes GameState.pageFlags. */

    
    public WorldMapScreen() {
        // A failed load is printed, and mapImage keeps its null default.
        try {
            mapImage = Image.createImage("/map.jpg");
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    
    /**
     * Enters chapter st: it resets navigation, keeps or reallocates the per-page flags, seeds the
     * hub stage ids, saves state and centres the map on the chapter node.
     */
    public final void setPage(int st) {
        // Starts track 0 only if no music has begun yet, so changing the page does not restart it.
        if(!Audio.musicStarted) {
			Audio.play(0, -1);
        }
        phase = 0;
        selectorIndex = 0;
        stageCount = st;
        super.setPage(st);
        // The flags are rebuilt, sized from Resources.pageItems[st], only when a different page
        // becomes active, so re-entering the same page keeps their progress.
        if(GameState.current.activePage != st) {
            GameState.current.pageFlags = new boolean[Resources.pageItems[st].length];
            GameState.current.activePage = st;
        }
        chapter = st;
        // Each case seeds the static stage ids only while they are -1, so only the first setPage
        // after load chooses the hub; later calls keep the ids that the statics already hold.
        switch (st) {
        case 0: // '\0'
            if(currentStageId == -1) {
                currentStageId = 2020000;
            }
            if(nextStageId == -1) {
                nextStageId = 2020000;
            }
            // Chapter 0 extra: once points[0] exceeds 2 while flags[1] is still 0, prompt 12 is
            // scheduled through tryRepeat.
            if(GameState.current.points[0] > 2 && GameState.current.flags[1] == 0) {
                tryRepeat(12, 1000);
            }
            break;

        case 1: // '\001'
            if(currentStageId == -1) {
                currentStageId = 2023000;
            }
            if(nextStageId == -1) {
                nextStageId = 2023000;
            }
            // Chapter 1 extra: unlock 39 is queued when points[0] is at least 20 and points[1]
            // exceeds 10.
            if(GameState.current.points[0] >= 20 && GameState.current.points[1] > 10) {
                queueUnlock(39);
            }
            break;

        case 2: // '\002'
            if(currentStageId == -1) {
                currentStageId = 2027000;
            }
            if(nextStageId == -1) {
                nextStageId = 2027000;
            }
            break;

        case 3: // '\003'
            if(currentStageId == -1) {
                currentStageId = 2032000;
            }
            if(nextStageId == -1) {
                nextStageId = 2032000;
            }
            break;

        case 4: // '\004'
            if(currentStageId == -1) {
                currentStageId = 2045000;
            }
            if(nextStageId == -1) {
                nextStageId = 2045000;
            }
            break;

        case 5: // '\005'
            if(currentStageId == -1) {
                currentStageId = 2051000;
            }
            if(nextStageId == -1) {
                nextStageId = 2051000;
            }
            break;

        case 6: // '\006'
            if(currentStageId == -1) {
                currentStageId = 2065000;
            }
            if(nextStageId == -1) {
                nextStageId = 2065000;
            }
            break;
        }
        dirty = false;
        pageIndex = st;
        // State is saved before unlock 37 is queued, and centerOnNode then uses selectorIndex 0 to
        // centre the chapter node.
        GameState.current.save();
        queueUnlock(37);
        centerOnNode();
    }

    public final void tick() {
        WorldMapScreen self = this;
        // Slot 11 is consumed and adds 50 to each of the first 14 point counters.
        if (InputState.pressed[11]) {
            InputState.pressed[11] = false;
            for (int i = 0; i < 14; i++) {
                GameState.current.points[i] += 50;
            }
        }
        // While the popup is open, only slot 6 is handled: it closes the popup, rewinds the text
        // scroll and clears all input.
        if (self.popupOpen) {
            if (InputState.pressed[6]) {
                InputState.pressed[6] = false;
                self.popupOpen = false;
                anchorY = 0;
                InputState.clear();
            }

        } else if (!self.storyMode && !self.dialogActive) {
            if (self.levelSelectMode) {

                if (InputState.pressed[6]) {
                    InputState.pressed[6] = false;
                    self.levelSelectMode = false;
                } else if (InputState.pressed[4] || InputState.pressed[7]) {
                    InputState.pressed[4] = false;
                    InputState.pressed[7] = false;
                    // Slot 4 or 7 activates the highlighted slot by passing its id from
                    // stageSequences to shiftSelection.
                    self.shiftSelection(stageSequences[self.stageCount][self.selectedStage]);
                } else if (InputState.pressed[2]) {
                    InputState.pressed[2] = false;
                    if (self.selectedStage > 0) {
                        self.selectedStage--;
                    }
                    // After moving left, if the slot has left the window, the strip scrolls so the
                    // slot's left edge meets viewLeft; e.g. viewLeft 26, pitch 68 and slot 3 give
                    // scrollX = 26 - 204 = -178, which is then clamped and snapped.
                    if (scrollX + self.selectedStage * stageSlotWidth < viewLeft || scrollX + (self.selectedStage + 1) * stageSlotWidth > viewRight) {
                        scrollX = viewLeft - self.selectedStage * stageSlotWidth;
                        self.clampScroll();
						snapScroll();
                    }
                } else if (InputState.pressed[3]) {
                    InputState.pressed[3] = false;
                    if (self.selectedStage < self.stageCount) {
                        self.selectedStage++;
                    }
                    if (scrollX + self.selectedStage * stageSlotWidth < viewLeft || scrollX + (self.selectedStage + 1) * stageSlotWidth > viewRight) {
                        // After moving right, the strip aligns the slot's right edge with
                        // viewRight instead; e.g. viewRight 298, pitch 68 and slot 5 give scrollX
                        // = 298 - 408 = -110.
                        scrollX = viewRight - (self.selectedStage + 1) * stageSlotWidth;
                        self.clampScroll();
						snapScroll();
                    }
                }

            } else {

                // Slot 7 on the plain map picks a stage automatically through chooseNextStage.
                if (InputState.pressed[7]) {
                    InputState.pressed[7] = false;
                    self.chooseNextStage();
                } else if (InputState.pressed[4]) {
                    InputState.pressed[4] = false;
                    // Slot 4 on the chapter node or on an earlier chapter's node opens the strip;
                    // its size is pageIndex + 2 - selectorIndex for earlier nodes, e.g. page 5
                    // with selector 4 gives stageCount 3 and slots 0..3.
                    if (self.selectorIndex == 0 || self.selectorIndex > 2) {
                        self.stageCount = self.pageIndex;
                        if (self.selectorIndex > 2) {
                            self.stageCount = (self.pageIndex + 2) - self.selectorIndex;
                        }
                        self.levelSelectMode = true;
                        viewLeft = Layout.widths[46] + 2 + 24;
                        stageSlotWidth = Layout.widths[184] + 8;
                        // The window is never wider than the strip itself, so a short strip makes
                        // viewRight smaller and clampScroll cannot scroll it.
                        viewRight = viewLeft + stageSlotWidth * Math.min(maxVisibleStages, self.stageCount + 1);
                        self.selectedStage = 0;
                        scrollX = viewLeft;
                        panelTop = HudRenderer.screenHeight - bottomInset - 160;
                        panelY = HudRenderer.screenHeight - bottomInset  - 160 + Layout.heights[72];
                        panelInset = 8;
                        // The panel height is the icon height plus panelInset on both sides, so
                        // the icon sits centred in the panel.
                        panelHeight = Layout.heights[184] + (panelInset << 1);
                        self.queueUnlock(11);
                    } else if (self.selectorIndex == 1) {
                        // Nodes 1 and 2 skip the strip and go straight to the chapter's errand
                        // stage or story-point stage from StoryData.
                        self.shiftSelection(StoryData.errandStages[self.pageIndex]);
                    } else {
                        self.shiftSelection(StoryData.storyPointStages[self.pageIndex]);
                    }
                } else if (InputState.pressed[6]) {
                    InputState.pressed[6] = false;
                    // Slot 6 on the plain map opens the default list menu; on chapter 0 its first
                    // item is removed.
                    self.setItems(ListMenu.defaultIds, 1);
                    if (self.pageIndex == 0) {
                        self.removeItem(0);
                    }
                } else if (InputState.pressed[2]) {
                    InputState.pressed[2] = false;
                    // The left key walks the nodes downward with wraparound; e.g. on page 4 the
                    // order is 0, 6, 5, 4, 3, 2, 1, 0, and node 1 is skipped on pages 0 and 1.
                    if ((self.selectorIndex > 2) || (self.selectorIndex == 1)) {
                        self.selectorIndex--;
                    } else if (self.selectorIndex == 2) {
                        if (self.pageIndex > 1) {
                            self.selectorIndex = 1;
                        } else {
                            self.selectorIndex = 0;
                        }
                    } else {
                        self.selectorIndex = 2 + self.pageIndex;
                    }

                    // In chapter 6, once flags[18] is 2, nodes 1 and 2 are hidden, so a left move
                    // that lands on them falls to 0; paintBackground and onRelease hide and ignore
                    // them in the same case.
                    if (self.pageIndex == 6 && GameState.current.flags[18] == 2 && (self.selectorIndex == 1 || self.selectorIndex == 2)) {
                        self.selectorIndex = 0;
                    }
                    self.centerOnNode();
                } else if (InputState.pressed[3]) {
                    InputState.pressed[3] = false;
                    // The right key walks the same cycle in reverse; e.g. page 4 goes 0, 1, 2, 3,
                    // 4, 5, 6, 0, and page 0 simply toggles between 0 and 2.
                    if ((self.selectorIndex > 0) && (self.selectorIndex < 2 + self.pageIndex)) {
                        self.selectorIndex++;
                    } else if (self.selectorIndex == 0) {
                        if (self.pageIndex > 1) {
                            self.selectorIndex = 1;
                        } else {
                            self.selectorIndex = 2;
                        }
                    } else {
                        self.selectorIndex = 0;
                    }
                    if (self.pageIndex == 6 && GameState.current.flags[18] == 2 && (self.selectorIndex == 1 || self.selectorIndex == 2)) {
                        // A right move that lands on a hidden node in chapter 6 jumps to node 3,
                        // the next visible node in that direction.
                        self.selectorIndex = 3;
                    }
                    self.centerOnNode();
                }

            }

        } else if (InputState.pressed[2]) {
            // In the story or dialog, the left key goes back one page and wraps from page 0 to the
            // last page, length / 2 - 2.
            InputState.pressed[2] = false;
            if (self.storyPage > 0) {
                self.storyPage--;
            } else {
                self.storyPage = Math.max(0, self.storyLines.length / 2 - 2);
            }
        } else if (InputState.pressed[3]) {
            InputState.pressed[3] = false;
            // The right key advances modulo the page count; e.g. length 8 gives 3 pages, so page 2
            // wraps to 0, and Math.max keeps the divisor at 1 or more for a length of 2.
            self.storyPage++;
            self.storyPage %= Math.max(1, self.storyLines.length / 2 - 1);
        } else if (InputState.pressed[6]) {
            InputState.pressed[6] = false;
            // Closing the story queues a chapter-specific follow-up: unlock 8 in chapter 0, prompt
            // 38 in chapter 1, and prompt 40 in chapter 2 while unlock 40 is not yet set.
            if (self.storyMode) {
                self.storyMode = false;
                if (chapter == 0) {
                    self.queueUnlock(8);
                } else if (chapter == 1) {
                    tryRepeat(38, 1000);
                } else if (chapter == 2 && !GameState.current.unlocked[40]) {
                    tryRepeat(40, 1000);
                }
            } else {
                // Closing the dialog queues scene 5 with a per-chapter option, which the
                // pending-grant step below sends to Achievements.grant on this tick or the next.
                self.dialogActive = false;
                switch (self.pageIndex) {
                    case 0:
                        self.pendingScene = 5;
                        self.pendingOption = 4;
                        break;
                    case 1:
                        self.pendingScene = 5;
                        self.pendingOption = 9;
                        break;
                    case 2:
                        self.pendingScene = 5;
                        self.pendingOption = 17;
                        break;
                    case 3:
                        self.pendingScene = 5;
                        self.pendingOption = 27;
                        break;
                    case 4:
                        self.pendingScene = 5;
                        self.pendingOption = 36;
                        break;
                    case 5:
                        self.pendingScene = 5;
                        self.pendingOption = 46;
                        break;
                    case 6:
                        self.pendingScene = 5;
                        self.pendingOption = 54;
                        break;
                }
            }

        }
        // While the story or dialog is shown, the stage machine pauses; with the popup open, only
        // DialogScreen.update runs.
        if (self.dialogActive || self.storyMode) {
            return;
        }
        if (self.popupOpen) {
            DialogScreen.update();
            return;
        }
        if (!self.dirty) {
            self.dirty = true;
        }
        // The stage chosen on an earlier tick becomes current here, before any check that reads
        // currentStageId.
        currentStageId = nextStageId;
        // The chapter-start branch runs unless flags[18] is 2, either when the current stage is a
        // chapter hub whose chapter flag equals 1 or while phase is 1.
        if (GameState.current.flags[18] != 2 && ((currentStageId == 2020000 && GameState.current.flags[0] == 1) || (currentStageId == 2023000 && GameState.current.flags[2] == 1) || (currentStageId == 2027000 && GameState.current.flags[4] == 1) || (currentStageId == 2032000 && GameState.current.flags[7] == 1) || (currentStageId == 2045000 && GameState.current.flags[10] == 1) || (currentStageId == 2051000 && GameState.current.flags[13] == 1) || (currentStageId == 2065000 && GameState.current.flags[16] == 1) || (self.phase == 1 && GameState.current.flags[18] != 2))) {
            if (Resources.isReady()) {
                confirmPending = true;
            }
            // If the resources are done but not ready, the story opens (and chapter 0 queues
            // unlock 7 once); if they are ready, the chapter dialog opens, and each page from 0 to
            // 6 calls the same startDialog.
            if (Resources.isDone() || confirmPending) {
                if (!Resources.isReady()) {
                    self.startStory();
                    if (chapter == 0 && !GameState.current.unlocked[7]) {
                        self.queueUnlock(7);
                    }
                } else {
                    confirmPending = false;
                    switch (self.pageIndex) {
                        case 0:
                            self.startDialog();
                            break;
                        case 1:
                            self.startDialog();
                            break;
                        case 2:
                            self.startDialog();
                            break;
                        case 3:
                            self.startDialog();
                            break;
                        case 6:
                            self.startDialog();
                            break;
                        case 4:
                            self.startDialog();
                            break;
                        case 5:
                            self.startDialog();
                            break;
                    }
                }
            }
            confirmPending = false;
            // Phase 2 stops the phase-based trigger from firing again; the flag-based triggers can
            // still fire.
            self.phase = 2;
        }
        // A pending pair is saved and granted, and the next stage becomes the hub that stageForId
        // maps the current id to; it is -1 for ids outside that table, hub ids included.
        // super.tick is skipped on this pass.
        if ((self.pendingScene != -1) && (self.pendingOption != -1)) {
            GameState.current.saveProgress();
            Achievements.grant(self.pendingScene, self.pendingOption);
            nextStageId = stageForId(currentStageId);
            return;
        }
        int flag;
        // On the first visit to a chapter, its flag is 0: the flag is marked -10 and the chapter's
        // intro id is selected, which shows the intro dialog only while the flag is -10.
        switch (self.pageIndex) {
            case 0:
                flag = GameState.current.flags[0];
                if (flag == 0) {
                    GameState.current.flags[0] = -10;
                    self.selectStage(2067000);
                }
                break;
            case 1:
                flag = GameState.current.flags[2];
                if (flag == 0) {
                    GameState.current.flags[2] = -10;
                    self.selectStage(2070000);
                }
                break;
            case 2:
                flag = GameState.current.flags[4];
                if (flag == 0) {
                    GameState.current.flags[4] = -10;
                    self.selectStage(2074000);
                }
                break;
            case 3:
                flag = GameState.current.flags[7];
                if (flag == 0) {
                    GameState.current.flags[7] = -10;
                    self.selectStage(2079000);
                }
                break;
            case 6:
                flag = GameState.current.flags[16];
                if (flag == 0) {
                    GameState.current.flags[16] = -10;
                    self.selectStage(2112000);
                }
                break;
            case 4:
                flag = GameState.current.flags[10];
                if (flag == 0) {
                    GameState.current.flags[10] = -10;
                    self.selectStage(2092000);
                }
                break;
            case 5:
                flag = GameState.current.flags[13];
                if (flag == 0) {
                    GameState.current.flags[13] = -10;
                    self.selectStage(2098000);
                }
                break;
        }
        // Phase moves from 0 to 1 only on a tick with nothing pending, so the chapter-start check
        // can fire on the following tick.
        if (self.phase == 0 && self.pendingScene == -1) {
            self.phase = 1;
        }
        super.tick();
    }

    /**
     * Picks the next stage for the chapter: first any required stage whose flag is still 0, then a
     * rotation through the chapter's pool driven by cycleCounter, whose last residue yields
     * 1011000, which selectStage turns into scene 10.
     */
    private void chooseNextStage() {
        switch (pageIndex) {
            case 0:
                // Chapter 0 has no rotation: 2068000 is picked while flags[1] is 0 and points[0]
                // is positive, otherwise 2069000.
                if (GameState.current.flags[1] == 0 && GameState.current.points[0] > 0) {
                    selectStage(2068000);
                    return;
                }
                selectStage(2069000);
                return;
            case 1:
                if (GameState.current.flags[3] == 0) {
                    selectStage(2073000);
                    return;
                }
                // The counter is incremented before the modulo; e.g. a counter of 3 becomes 4, and
                // 4 % 3 = 1 selects 2072000.
                cycleCounter++;
                switch (cycleCounter % 3) {
                    case 0:
                        selectStage(2071000);
                        return;
                    case 1:
                        selectStage(2072000);
                        return;
                    case 2:
                        selectStage(1011000);
                        return;
                }
                return;
            case 2:
                if (GameState.current.flags[5] == 0) {
                    selectStage(2077000);
                    return;
                }
                if (GameState.current.flags[6] == 0) {
                    selectStage(2078000);
                    return;
                }
                cycleCounter++;
                // Chapter 2 rotates through four choices, three stages and then 1011000.
                switch (cycleCounter % 4) {
                    case 0:
                        selectStage(2076000);
                        return;
                    case 1:
                        selectStage(2075000);
                        return;
                    case 2:
                        selectStage(2080000);
                        return;
                    case 3:
                        selectStage(1011000);
                        return;
                }
                return;
            case 3:
                if (GameState.current.flags[8] == 0) {
                    selectStage(2084000);
                    return;
                }
                if (GameState.current.flags[9] == 0) {
                    selectStage(2085000);
                    return;
                }
                cycleCounter++;
                // Chapter 3 rotates through five choices, four stages and then 1011000.
                switch (cycleCounter % 5) {
                    case 0:
                        selectStage(2094000);
                        return;
                    case 1:
                        selectStage(2082000);
                        return;
                    case 2:
                        selectStage(2081000);
                        return;
                    case 3:
                        selectStage(2083000);
                        return;
                    case 4:
                        selectStage(1011000);
                        return;
                }
                return;
            case 4:
                if (GameState.current.flags[12] == 0) {
                    selectStage(2089000);
                    return;
                }
                if (GameState.current.flags[11] == 0) {
                    selectStage(2086000);
                    return;
                }
                cycleCounter++;
                // Chapter 4 rotates through six choices, five stages and then 1011000.
                switch (cycleCounter % 6) {
                    case 0:
                        selectStage(2088000);
                        return;
                    case 1:
                        selectStage(2087000);
                        return;
                    case 2:
                        selectStage(2090000);
                        return;
                    case 3:
                        selectStage(2091000);
                        return;
                    case 4:
                        selectStage(2093000);
                        return;
                    case 5:
                        selectStage(1011000);
                        return;
                }
                return;
            case 5:
                if (GameState.current.flags[15] == 0) {
                    selectStage(2099000);
                    return;
                }
                if (GameState.current.flags[14] == 0) {
                    selectStage(2101000);
                    return;
                }
                cycleCounter++;
                // Chapter 5 rotates through seven choices, six stages and then 1011000.
                switch (cycleCounter % 7) {
                    case 0:
                        selectStage(2102000);
                        return;
                    case 1:
                        selectStage(2096000);
                        return;
                    case 2:
                        selectStage(2095000);
                        return;
                    case 3:
                        selectStage(2100000);
                        return;
                    case 4:
                        selectStage(2097000);
                        return;
                    case 5:
                        selectStage(2113000);
                        return;
                    case 6:
                        selectStage(1011000);
                        return;
                }
                return;
            case 6:
                if (GameState.current.flags[18] == 0) {
                    selectStage(2105000);
                    return;
                }
                if (GameState.current.flags[17] == 0) {
                    selectStage(2110000);
                    return;
                }
                cycleCounter++;
                // Chapter 6 rotates through eight choices, seven stages and then 1011000.
                switch (cycleCounter % 8) {
                    case 0:
                        selectStage(2109000);
                        return;
                    case 1:
                        selectStage(2111000);
                        return;
                    case 2:
                        selectStage(2108000);
                        return;
                    case 3:
                        selectStage(2104000);
                        return;
                    case 4:
                        selectStage(2107000);
                        return;
                    case 5:
                        selectStage(2103000);
                        return;
                    case 6:
                        selectStage(2106000);
                        return;
                    case 7:
                        selectStage(1011000);
                        return;
                }
        }
    }

    /**
     * Ignored while story, dialog, popup or a menu request is open. The special ids set their own
     * action; 1007000 opens the map menu. Any other id reaches selectStage only while the current stage is one of
     * the seven chapter hub ids.
     */
    private void shiftSelection(int targetId) {
        if (storyMode || menuRequested || dialogActive || popupOpen) {
            return;
        }
        // 1008000 queues scene 2 with option 0, and the next tick grants the pair.
        if (targetId == 1008000) {
            pendingScene = 2;
            pendingOption = 0;
        } else if (targetId == 1009000) {
            chooseNextStage();
        } else if (targetId == 1010000) {
            startStory();
        } else if (targetId == 1007000) {
            // Setting slot 6 lets the map-mode branch of the next tick open the list menu.
            InputState.pressed[6] = true;
        } else if (currentStageId == 2020000 || currentStageId == 2023000 || currentStageId == 2027000 || currentStageId == 2032000 || currentStageId == 2045000 || currentStageId == 2051000 || currentStageId == 2065000) {
            selectStage(targetId);
        }
    }

    /**
     * Opens the story panel at its top scroll position with fresh lines from Resources; tick then
     * pauses the stage machine until slot 6 closes it.
     */
    private void startStory() {
        storyMode = true;
        anchorY = 0;
        storyLines = Resources.getStoryLines();
    }

    /**
     * Opens the chapter dialog: sound 5 plays only when no scene/option pair is pending, and the
     * text id 175 + chapter is fetched and wrapped to the screen width for paintBackground.
     */
    private void startDialog() {
        dialogActive = true;
        if (pendingScene == -1) {
            Audio.play(5);
        }
        MenuScreen.messageText = TextUtil.getString(175 + chapter);
        MenuScreen.textLines = TextUtil.wrapText(175 + chapter, HudRenderer.screenWidth);
    }

    /**
     * Maps each id that selectStage writes to nextStageId back to its chapter hub, grouped by the
     * chapter that wrote it, not by number; e.g. 2033000 maps to 2027000 and 2047000 to 2032000.
     */
    private static int stageForId(int id) {
        int result = -1;
        switch (id) {
            case 2021000:
            case 2022000:
                result = 2020000;
                break;
            case 2024000:
            case 2025000:
            case 2026000:
                result = 2023000;
                break;
            case 2028000:
            case 2029000:
            case 2030000:
            case 2031000:
            case 2033000:
                result = 2027000;
                break;
            case 2034000:
            case 2035000:
            case 2036000:
            case 2037000:
            case 2038000:
            case 2047000:
                result = 2032000;
                break;
            case 2039000:
            case 2040000:
            case 2041000:
            case 2042000:
            case 2043000:
            case 2044000:
            case 2046000:
                result = 2045000;
                break;
            case 2048000:
            case 2049000:
            case 2050000:
            case 2052000:
            case 2053000:
            case 2054000:
            case 2055000:
            case 2066000:
                result = 2051000;
                break;
            case 2056000:
            case 2057000:
            case 2058000:
            case 2059000:
            case 2060000:
            case 2061000:
            case 2062000:
            case 2063000:
            case 2064000:
                result = 2065000;
                break;
        }
        return result;
    }

    /**
     * Clears the pending pair, then handles stageId as one of three kinds: an intro id (shows its
     * dialog only while the chapter flag is -10, then returns to the hub), a dialog id
     * (Dialog.show and a copy of its scene and option), or a level id (name, scene 4, option).
     * Unknown ids leave nothing pending and nextStageId unchanged.
     */
    private void selectStage(int stageId) {
        pendingLevelName = "";
        pendingScene = -1;
        pendingOption = -1;
        dirty = false;
        switch (stageId) {
            case 1011000:
                // 1011000 queues scene 10 with option 0 and leaves nextStageId as it was.
                pendingScene = 10;
                pendingOption = 0;
                break;
            case 2067000:
                if (GameState.current.flags[0] == -10) {
                    Dialog.show(2067000, 3, 0);
                    pendingScene = Dialog.scene;
                    pendingOption = Dialog.option;
                }
                nextStageId = 2020000;
                break;
            case 2068000:
                Dialog.show(2068000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2021000;
                break;
            case 2069000:
                pendingLevelName = "level1-0-0";
                pendingScene = 4;
                pendingOption = 0;
                nextStageId = 2022000;
                break;
            case 2070000:
                if (GameState.current.flags[2] == -10) {
                    Dialog.show(2070000, 3, 0);
                    pendingScene = Dialog.scene;
                    pendingOption = Dialog.option;
                }
                nextStageId = 2023000;
                break;
            case 2071000:
                pendingLevelName = "level2-0-0";
                pendingScene = 4;
                pendingOption = 0;
                nextStageId = 2024000;
                break;
            case 2072000:
                // A level id sets scene 4 with an option equal to the middle number of the level
                // name; e.g. 2072000 gives "level2-1-0" with option 1, and its next stage 2025000
                // maps back to hub 2023000 in stageForId.
                pendingLevelName = "level2-1-0";
                pendingScene = 4;
                pendingOption = 1;
                nextStageId = 2025000;
                break;
            case 2073000:
                Dialog.show(2073000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2026000;
                break;
            case 2074000:
                if (GameState.current.flags[4] == -10) {
                    Dialog.show(2074000, 3, 0);
                    pendingScene = Dialog.scene;
                    pendingOption = Dialog.option;
                }
                nextStageId = 2027000;
                break;
            case 2075000:
                pendingLevelName = "level3-1-0";
                pendingScene = 4;
                pendingOption = 1;
                nextStageId = 2028000;
                break;
            case 2076000:
                pendingLevelName = "level3-0-0";
                pendingScene = 4;
                pendingOption = 0;
                nextStageId = 2029000;
                break;
            case 2077000:
                Dialog.show(2077000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2030000;
                break;
            case 2078000:
                Dialog.show(2078000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2031000;
                break;
            case 2079000:
                if (GameState.current.flags[7] == -10) {
                    Dialog.show(2079000, 3, 0);
                    pendingScene = Dialog.scene;
                    pendingOption = Dialog.option;
                }
                nextStageId = 2032000;
                break;
            case 2080000:
                pendingLevelName = "level3-2-0";
                pendingScene = 4;
                pendingOption = 2;
                nextStageId = 2033000;
                break;
            case 2081000:
                pendingLevelName = "level4-2-0";
                pendingScene = 4;
                pendingOption = 2;
                nextStageId = 2034000;
                break;
            case 2082000:
                pendingLevelName = "level4-1-0";
                pendingScene = 4;
                pendingOption = 1;
                nextStageId = 2035000;
                break;
            case 2083000:
                pendingLevelName = "level4-3-0";
                pendingScene = 4;
                pendingOption = 3;
                nextStageId = 2036000;
                break;
            case 2084000:
                Dialog.show(2084000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2037000;
                break;
            case 2085000:
                Dialog.show(2085000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2038000;
                break;
            case 2086000:
                Dialog.show(2086000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2039000;
                break;
            case 2087000:
                pendingLevelName = "level5-1-0";
                pendingScene = 4;
                pendingOption = 1;
                nextStageId = 2040000;
                break;
            case 2088000:
                pendingLevelName = "level5-0-0";
                pendingScene = 4;
                pendingOption = 0;
                nextStageId = 2041000;
                break;
            case 2089000:
                Dialog.show(2089000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2042000;
                break;
            case 2090000:
                pendingLevelName = "level5-2-0";
                pendingScene = 4;
                pendingOption = 2;
                nextStageId = 2043000;
                break;
            case 2091000:
                pendingLevelName = "level5-3-0";
                pendingScene = 4;
                pendingOption = 3;
                nextStageId = 2044000;
                break;
            case 2092000:
                if (GameState.current.flags[10] == -10) {
                    Dialog.show(2092000, 3, 0);
                    pendingScene = Dialog.scene;
                    pendingOption = Dialog.option;
                }
                nextStageId = 2045000;
                break;
            case 2093000:
                pendingLevelName = "level5-4-0";
                pendingScene = 4;
                pendingOption = 4;
                nextStageId = 2046000;
                break;
            case 2094000:
                pendingLevelName = "level4-0-0";
                pendingScene = 4;
                pendingOption = 0;
                nextStageId = 2047000;
                break;
            case 2095000:
                pendingLevelName = "level6-2-0";
                pendingScene = 4;
                pendingOption = 2;
                nextStageId = 2048000;
                break;
            case 2096000:
                pendingLevelName = "level6-1-0";
                pendingScene = 4;
                pendingOption = 1;
                nextStageId = 2049000;
                break;
            case 2097000:
                pendingLevelName = "level6-4-0";
                pendingScene = 4;
                pendingOption = 4;
                nextStageId = 2050000;
                break;
            case 2098000:
                if (GameState.current.flags[13] == -10) {
                    Dialog.show(2098000, 3, 0);
                    pendingScene = Dialog.scene;
                    pendingOption = Dialog.option;
                }
                nextStageId = 2051000;
                break;
            case 2099000:
                Dialog.show(2099000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2052000;
                break;
            case 2100000:
                pendingLevelName = "level6-3-0";
                pendingScene = 4;
                pendingOption = 3;
                nextStageId = 2053000;
                break;
            case 2101000:
                Dialog.show(2101000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2054000;
                break;
            case 2102000:
                pendingLevelName = "level6-5-0";
                pendingScene = 4;
                pendingOption = 5;
                nextStageId = 2055000;
                break;
            case 2103000:
                pendingLevelName = "level7-5-0";
                pendingScene = 4;
                pendingOption = 5;
                nextStageId = 2056000;
                break;
            case 2104000:
                pendingLevelName = "level7-3-0";
                pendingScene = 4;
                pendingOption = 3;
                nextStageId = 2057000;
                break;
            case 2105000:
                Dialog.show(2105000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2058000;
                break;
            case 2106000:
                pendingLevelName = "level7-6-0";
                pendingScene = 4;
                pendingOption = 6;
                nextStageId = 2059000;
                break;
            case 2107000:
                pendingLevelName = "level7-4-0";
                pendingScene = 4;
                pendingOption = 4;
                nextStageId = 2060000;
                break;
            case 2108000:
                pendingLevelName = "level7-2-0";
                pendingScene = 4;
                pendingOption = 2;
                nextStageId = 2061000;
                break;
            case 2109000:
                pendingLevelName = "level7-0-0";
                pendingScene = 4;
                pendingOption = 0;
                nextStageId = 2062000;
                break;
            case 2110000:
                Dialog.show(2110000, 3, 0);
                pendingScene = Dialog.scene;
                pendingOption = Dialog.option;
                nextStageId = 2063000;
                break;
            case 2111000:
                pendingLevelName = "level7-1-0";
                pendingScene = 4;
                pendingOption = 1;
                nextStageId = 2064000;
                break;
            case 2112000:
                if (GameState.current.flags[16] == -10) {
                    Dialog.show(2112000, 3, 0);
                    pendingScene = Dialog.scene;
                    pendingOption = Dialog.option;
                }
                nextStageId = 2065000;
                break;
            case 2113000:
                pendingLevelName = "level6-0-0";
                pendingScene = 4;
                pendingOption = 0;
                nextStageId = 2066000;
                break;
        }
    }

    /**
     * Draws the strip: menu soft keys, the tiled bands above and below the panel, each slot
     * clipped to the visible window, the highlight and caption for the selected slot, and an arrow
     * on each side that has hidden slots.
     */
    private void drawStageSelect(Graphics g) {
        HudRenderer.drawRightMenu(g, 3);
        HudRenderer.drawLeftMenu(g, 2);
        HudRenderer.drawTiledRow(g, 0, panelTop, HudRenderer.screenWidth, 72);
        g.setColor(HudRenderer.panelColor);
        g.fillRect(0, panelY, HudRenderer.screenWidth, panelHeight);
        HudRenderer.drawTiledRow(g, 0, panelY + panelHeight, HudRenderer.screenWidth, 68);
		int slotX = scrollX;

        for (int idx = 0; idx < stageCount + 1; idx++) {
            // The clip confines every slot to viewLeft..viewRight, so a slot that is scrolled
            // halfway out is cut at the window edge.
            g.setClip(viewLeft, 0, viewRight - viewLeft, HudRenderer.screenHeight);
            if (idx == selectedStage) {
                g.setColor(HudRenderer.highlightColor);
                g.fillRect(slotX, panelY + panelInset, Layout.widths[184], panelHeight - (panelInset << 1));
                // Only the highlighted slot shows its caption (the odd entry of stageIconIds), 27
                // px above the panel.
                drawScrollText(g, stageIconIds[(idx << 1) + 1], (panelY - 27), 0);
            }
            g.setClip(viewLeft, 0, viewRight - viewLeft, HudRenderer.screenHeight);
			// Icons are centred vertically in the panel, and slotX advances one pitch per slot
			// starting from scrollX.
			HudRenderer.drawTile(g, slotX, (panelY + (panelHeight - Layout.heights[184]) / 2), stageIconIds[idx << 1]);
            slotX += stageSlotWidth;
        }

        g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
        // The left arrow appears when slot 0 starts left of the window; the right arrow appears
        // when the strip's end, scrollX + pitch × (stageCount + 1), lies past viewRight.
        if (scrollX < viewLeft) {
			HudRenderer.drawTile(g, 2, (panelY + (panelHeight - Layout.heights[45]) / 2), 45);
        }
        if (scrollX + stageSlotWidth * (stageCount + 1) > viewRight) {
			HudRenderer.drawTile(g, HudRenderer.screenWidth - Layout.widths[46] - 2, (panelY + (panelHeight - Layout.heights[45]) / 2), 46);
        }
    }

    
    /**
     * Paints the teal background, the map image and the node markers, followed by the HUD and the
     * overlay for whichever mode is active.
     */
    public final void paintBackground(Graphics g) {
        g.setColor(0x0D4F5B);
        g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
        g.fillRect(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so mapX and mapY place the image's top-left
        // corner.
        g.drawImage(mapImage, mapX, mapY, 20);

        int nodeTile;
        int tileId;
        int offsetX;
        int offsetY;
        int col;
        // The scriptIndexes point shows rings plus tile 193 when it is focused, otherwise tile
        // 192, and it is hidden in chapter 6 once flags[18] is 2.
        if (pageIndex != 6 || GameState.current.flags[18] != 2) {

            if (selectorIndex == 2) {
				drawCursor(g, 1, mapX + StoryData.scriptIndexes[pageIndex << 1], 
                        mapY + StoryData.scriptIndexes[(pageIndex << 1) + 1]);
            } else {
				HudRenderer.drawTile(g, mapX + StoryData.scriptIndexes[pageIndex << 1], 
                        mapY + StoryData.scriptIndexes[(pageIndex << 1) + 1], 192);
            }
        }
        // One marker per chapter reached so far: earlier chapters use tile 194 and the current one
        // uses 192; the hotspot and the secondary node are drawn only for the current chapter, and
        // only from chapter 2 on.
        for (int stageRow = 0; stageRow < pageIndex + 1; stageRow++) {
            nodeTile = 194;
            if (stageRow == pageIndex) {
                nodeTile = 192;
            }
            if(stageRow != 6 || GameState.current.flags[18] != 2) {
				HudRenderer.drawTile(g, mapX + StoryData.extraRows[stageRow][0], mapY + StoryData.extraRows[stageRow][1], nodeTile);
                if (stageRow > 1 && stageRow == pageIndex) {
					HudRenderer.drawTile(g, mapX + StoryData.hotspots[stageRow][0], mapY + StoryData.hotspots[stageRow][1], StoryData.hotspotTiles[stageRow]);
                    if (selectorIndex == 1) {
						drawCursor(g, 1, mapX + StoryData.extraRows[stageRow][2], mapY + StoryData.extraRows[stageRow][3]);
                    } else {
						HudRenderer.drawTile(g, mapX + StoryData.extraRows[stageRow][2], mapY + StoryData.extraRows[stageRow][3], nodeTile);
                    }
                }
            }
            // The current chapter node gets tile 193 while it is focused, and rings without tile
            // 193 while another node is focused.
            if (stageRow == pageIndex && selectorIndex != 0) {
				drawCursor(g, 0, mapX + StoryData.extraRows[stageRow][0], mapY + StoryData.extraRows[stageRow][1]);
            } else if (stageRow == pageIndex && selectorIndex == 0) {
				HudRenderer.drawTile(g, mapX + StoryData.extraRows[stageRow][0], mapY + StoryData.extraRows[stageRow][1], 193);
            }
            // An earlier chapter's node that is focused (selector 3 or more) gets tile 193; e.g.
            // page 4 with selector 5 marks row 1.
            if (selectorIndex != 0 && selectorIndex != 1 && selectorIndex != 2 && stageRow == (pageIndex - selectorIndex) + 2) {
				HudRenderer.drawTile(g, mapX + StoryData.extraRows[stageRow][0], mapY + StoryData.extraRows[stageRow][1], 193);
            }
        }

        HudRenderer.drawNumericPad(g);
        HudRenderer.drawBottomBar(g);

        int cursorX;
        int cursorY;
        // The dialog overlay fills the band from y 128 down to 256 px above the bottom inset, and
        // drawText returns the scroll offset that is kept in anchorY for the next frame.
        if (dialogActive) {
            HudRenderer.drawMainBackground(g);
            HudRenderer.drawRightMenu(g, 16);
            HudRenderer.drawHeaderBand(g, 128,
                ((HudRenderer.screenHeight - Layout.heights[84]) - 256));

            cursorX = 128 + (Layout.heights[71] + 12);
            HudRenderer.drawTitleStrip(g, cursorX, 174);
            cursorY = cursorX + (Layout.heights[70] + 12);
            TextUtil.textStyle = 0;
            anchorY = TextUtil.drawText(g, MenuScreen.messageText, MenuScreen.textLines, anchorY, new int[]{0, cursorY, HudRenderer.screenWidth, ((HudRenderer.screenHeight - Layout.heights[84]) - 128) - Layout.heights[68] - 12},
                    5);
        } else {
            if (storyMode) {
                HudRenderer.drawMainBackground(g);
                HudRenderer.drawRightMenu(g, 16);
                cursorX = 128 + Layout.heights[71] + 12;
                // The story band is sized for a screen of at least 640 px, then trimmed so it ends
                // at the bottom inset; e.g. height 480 with inset 40 gives 640 - 40 - 256 = 344,
                // and since 344 + 128 > 440, it becomes 440 - 128 = 312.
                nodeTile = HudRenderer.screenHeight > 640 ? HudRenderer.screenHeight : 640;
				cursorY = (nodeTile - bottomInset) - 256;
				offsetX = cursorY + 128;
				offsetY = HudRenderer.screenHeight - bottomInset;
				if (offsetX > offsetY) {
					cursorY = offsetY - 128;
				}
                HudRenderer.drawHeaderBand(g, 128, cursorY);
                HudRenderer.drawTiledRow(g, 0, cursorX, HudRenderer.screenWidth, 70);
                drawScrollText(g, storyLines[0], (cursorX + (Layout.heights[70] >> 1)) + 1, 4);

                cursorX += Layout.heights[70] + 12;
                TextUtil.textStyle = 0;
                // With more than one entry pair, a "text 17 p/n" page counter is drawn and then
                // the current page's text, wrapped inside margins equal to the arrow width plus 16
                // on each side.
                if (storyLines.length > 2) {
                    tileId = HudRenderer.screenWidth / 2;
					TextUtil.drawText(g,
                            TextUtil.getString(17) + " "
                            + (storyPage + 1) + "/"
                            + ((storyLines.length / 2) - 1), tileId, cursorX, 1);
                    cursorX += 32;

                    col = Layout.widths[45] + 16;
                    short[] wrappedLines = TextUtil.wrapText(storyLines[(storyPage << 1) + 2], HudRenderer.screenWidth - (col << 1));
					TextUtil.drawWrapped(g, wrappedLines, 0, new int[]{0, cursorX, HudRenderer.screenWidth, cursorX + (wrappedLines.length * TextUtil.lineHeight())},
                            5);

					// The two arrow tiles are centred vertically on the wrapped text block at the
					// left and right screen edges.
					HudRenderer.drawTile(g, 4, cursorX + ((wrappedLines.length * TextUtil.lineHeight()) - Layout.heights[45]) / 2, 45);
					HudRenderer.drawTile(g, HudRenderer.screenWidth - 4 - Layout.widths[46], cursorX + ((wrappedLines.length * TextUtil.lineHeight()) - Layout.heights[46]) / 2, 46);

                    int[] statList;
                    if ((statList = Resources.getStatList(storyLines[(storyPage << 1) + 2])) != null) {
                        int scrollColumn;
                        for (scrollColumn = 0; scrollColumn < statList.length / 2; scrollColumn++) {
                            // If any stat entry's second value exceeds 13, painting stops before
                            // header 110 and the stat list are drawn.
                            if (statList[(scrollColumn << 1) + 1] > 13) {
                                return;
                            }
                        }
                        scrollColumn = cursorX + ((wrappedLines.length * TextUtil.lineHeight()) + 12);

						TextUtil.drawTextId(g, 110, (HudRenderer.screenWidth >> 1), scrollColumn + 16, 5);
                        scrollColumn += 44;
						if (statList != null) {
                            HudRenderer.drawStatList(g, statList, scrollColumn,3);
                        }
                    }
                } else {
                    // With a single entry pair, the fixed text 826 is shown in place of pages.
                    cursorX += 32;
                    col = Layout.widths[45] + 16;
					short[] wrappedLines = TextUtil.wrapText(826, HudRenderer.screenWidth - (col << 1));
					TextUtil.drawWrapped(g, wrappedLines, 0, new int[]{0, cursorX, HudRenderer.screenWidth, cursorX + (wrappedLines.length * TextUtil.lineHeight())},
                            5);
                }
            } else if (popupOpen) {
                DialogScreen.paint(g, -1, 16);
            } else if (levelSelectMode) {
                drawStageSelect(g);
            } else {
				HudRenderer.drawTopBar(g);
                TextUtil.textStyle = 0;
                // The caption follows the focused node: nodeIconIds for the chapter node,
                // altNodeIconIds for node 1, 157 for the script point, and the earlier chapter's
                // nodeIconIds entry for selectors 3 and up.
                if (selectorIndex == 0) {
                    tileId = nodeIconIds[pageIndex];
                } else if (selectorIndex == 1) {
                    tileId = altNodeIconIds[pageIndex];
                } else if (selectorIndex == 2) {
                    tileId = 157;
                } else {
                    tileId = nodeIconIds[(pageIndex - selectorIndex) + 2];
                }
				// The caption is centred in the bar above the bottom inset, half of tile 83's
				// height up.
				drawScrollText(g, tileId, ((HudRenderer.screenHeight - Layout.heights[84]) - (Layout.heights[83] >> 1)), 4);
				HudRenderer.drawRightMenu(g, 8);
				HudRenderer.drawLeftMenu(g, 111);
            }
        }
    }

    
    /**
     * Returns false for the entries handled here, and always for the mode == 10 group; true
     * otherwise.
     */
    public final boolean canSelect(int entryType, int mode, int id) {
        // Starts true, so ids not handled in mode 1 stay selectable.
        boolean result = true;
        if (mode == 1) {
            switch (id) {
                case 7:
                    Achievements.grant(10, 0);
                    result = false;
                    break;
                case 17:
                    startStory();
                    break;
                case 113:
                    // Entry 113 switches the list to the negative-id set in mode 10 and drops its
                    // second item.
                    setItems(ListMenu.negativeIds, 10);
                    removeItem(1);
                    result = false;
                    break;
                case 114:
                    popupOpen = true;
                    ListMenu.anchorY = 0;
                    MenuScreen.messageText = TextUtil.getString(919);
                    MenuScreen.textLines = TextUtil.wrapText(919, HudRenderer.screenWidth);
					// Entry 114 opens the popup between the header band (72 + heights[71] + 12)
					// and a point 72 px plus tile 68 plus 12 above the bottom inset; tick then
					// forwards updates to DialogScreen until slot 6 closes it.
					int top = 72 + Layout.heights[71] + 12;
                    int bottom = (((HudRenderer.screenHeight - Layout.heights[84])) - 72) - Layout.heights[68] - 12;

                    DialogScreen.open(0, top, HudRenderer.screenWidth, bottom - top,
                            MenuScreen.messageText, 1, 114);
                    break;
                case 117:
                    Achievements.grant(2, 0);
                    break;
                default:
                    break;
            }
        } else if (mode == 10) {
            switch (id) {
                case -1:
                    // In mode 10, -1 saves progress and returns to the default list, again
                    // removing item 0 on chapter 0.
                    GameState.current.saveProgress();
					setItems(defaultIds, 1);
                    if (pageIndex == 0) {
                        removeItem(0);
                    }
                    break;
                case -2:
					System.out.println("1111111111111111111");
                    Audio.toggleSound();
                    break;
                case -4:
                    // -4 flips the unlock setting in the saved game state.
                    GameState.current.unlockEnabled = !GameState.current.unlockEnabled;
                    break;
            }
            result = false;
        }
        return result;
    }

    /**
     * Returns a new two-entry array on each call.
     */
    public final int[] getOptions() {
        return new int[]{8, 9};
    }

    /**
     * Looks up the focused node's map coordinates using the same selector mapping as
     * paintBackground, places that point at the screen centre, then clamps; e.g. a 480x800 screen
     * with a node at (900, 300) gives mapX = -660 and mapY = 100 before clamping.
     */
    private void centerOnNode() {
        int x;
        int y;
        if (selectorIndex == 0) {
            x = StoryData.extraRows[pageIndex][0];
            y = StoryData.extraRows[pageIndex][1];
        } else if (selectorIndex == 1) {
            x = StoryData.extraRows[pageIndex][2];
            y = StoryData.extraRows[pageIndex][3];
        } else if (selectorIndex == 2) {
            x = StoryData.scriptIndexes[pageIndex << 1];
            y = StoryData.scriptIndexes[(pageIndex << 1) + 1];
        } else {
            x = StoryData.extraRows[(pageIndex - selectorIndex) + 2][0];
            y = StoryData.extraRows[(pageIndex - selectorIndex) + 2][1];
        }
        mapY = (HudRenderer.screenHeight / 2) - y;
        mapX = (HudRenderer.screenWidth / 2) - x;
        clampMap();
    }

    /**
     * Chains prompts: finishing 8 schedules 9, 9 schedules 10, 36 schedules 37 and 37 schedules
     * 38, each through tryRepeat with 1000.
     */
    public final void onPending(int action) {
        switch (action) {
            case 8:
                tryRepeat(9, 1000);
                break;
            case 9:
                tryRepeat(10, 1000);
                break;
            case 36:
                tryRepeat(37, 1000);
                break;
            case 37:
                tryRepeat(38, 1000);
                break;
        }
    }
    /**
     * Turns a press into mode actions: ignored with the popup open, any tap closes the dialog, and
     * presses are ignored while list items are shown; in the strip it picks a slot, and in the
     * story it pages; otherwise it starts a map drag.
     */
    public final void onPress(int x, int y) {
        super.onPress(x, y);
        if(popupOpen) {
            return;
        }
        if(dialogActive) {
            InputState.pressed[6] = true;
            return;
        } else if(items != null) {
            return;
        }
        if(levelSelectMode) {
            touchStartX = -1;
			// Each press first cancels the previous drag anchors and the tap candidate.
			touchStartXCopy = pressedStage = touchStartX;
            if (y >= panelY && y <= panelY + panelHeight) {
                int stage;
                if (x >= viewLeft && x <= viewRight) {
                    // The slot is computed from the strip origin; e.g. scrollX -110, pitch 68 and
                    // x 200 give (200 + 110) / 68 = 4.
                    stage = (x - scrollX) / stageSlotWidth;
                    if(stage >= 0 && stage <= stageCount) {
                        // Only a second press on the slot that is already highlighted becomes a
                        // tap candidate; the first press only moves the highlight.
                        if(selectedStage == stage) {
                            pressedStage = stage;
                        }
                        selectedStage = stage;
                        touchStartX = x;
                        touchStartXCopy = x;
                    }
                }
            } else if(y < panelY || y > panelY + panelHeight && y < HudRenderer.screenHeight - HudRenderer.barHeight) {
                InputState.pressed[6] = true;
                return;
            }
        }
        if(storyMode) {
			// Taps outside the story text band close it, and taps inside page backward on the left
			// half and forward on the right half.
			if(y <= 128 || y >= 128 + (HudRenderer.screenHeight - bottomInset) - 256) {
                InputState.pressed[6] = true;
                return;
            }
            if(x < HudRenderer.screenWidth / 2) {
                InputState.pressed[2] = true;
            } else {
                InputState.pressed[3] = true;
            }
        } else {
            // Strip presses also reach here, so dragStartX/Y are set in strip mode too, although
            // onDrag returns before using them there.
            dragStartX = x;
            dragStartY = y;
        }
    }

    
    /**
     * Moves the strip or pans the map with the finger; in the strip, movement only counts if the
     * press started on a slot (touchStartX is not -1).
     */
    public final void onDrag(int x, int y) {//WorldMapScreen
        super.onDrag(x, y);
        if(popupOpen) {
            return;
        }
        if(levelSelectMode) {
            if(touchStartX != -1) {
                int delta;
                // The strip scrolls by the movement since the last event and clamps after each
                // step, which can also move selectedStage into view.
                if(Math.abs(delta = x - touchStartX) > 0) {
                    scrollX += delta;
                    hoverIndex = -1;
                    clampScroll();
                    touchStartX = x;
                }
                // A total movement of more than 5 px from the press point turns the tap into a
                // drag, so release will not activate the slot.
                if(pressedStage == selectedStage && Math.abs(touchStartXCopy - x) > 5) {
                    pressedStage = -1;
                }
            }
            return;
        }
        if(items != null) {
            return;
        }
        if(!storyMode) {
            // The differences are subtracted, so the map moves with the finger, and the anchor
            // moves each event so the deltas do not accumulate.
            int dx = dragStartX - x;
            int dy = dragStartY - y;
            mapX -= dx;
            mapY -= dy;
            clampMap();
            dragStartX = x;
            dragStartY = y;
        }
    }

    
    /**
     * Finishes a touch: in the strip it activates the tapped slot or snaps the scroll; on the map
     * it focuses the tapped node, and a tap on the node that is already focused confirms it.
     */
    public final void onRelease(int x, int y) {//WorldMapScreen
        super.onRelease(x, y);
        if(popupOpen) {
            return;
        }
        if(items != null) {
            return;
        }
        if(levelSelectMode) {
            touchStartX = -1;
            if(pressedStage == selectedStage) {
                // A surviving tap candidate activates its slot the same way as slot 4, and input
                // is then cleared so the same tick does not also handle keys.
                shiftSelection(stageSequences[stageCount][selectedStage]);
                InputState.clear();
                return;
            } else {
                clampScroll();
                snapScroll();
            }
            return;
        }
        if(!storyMode) {
            // Converts the screen point to map-image coordinates, because node positions in
            // StoryData are relative to the image.
            int relX = x - mapX;
            int relY = y - mapY;
            int hit = -1;
            int k;
            // Hit order is chapter node, then secondary node (pages after 1), then script point,
            // then earlier chapters; in that loop a later matching k replaces an earlier one.
            if(isTouchInRange(relX, relY, StoryData.extraRows[pageIndex][0], StoryData.extraRows[pageIndex][1])) {
                hit = 0;
            } else if(pageIndex > 1 && isTouchInRange(relX, relY, StoryData.extraRows[pageIndex][2], StoryData.extraRows[pageIndex][3])) {
                hit = 1;
                if(pageIndex == 6 && GameState.current.flags[18] == 2) {
                    hit = -1;
                }
            } else if(isTouchInRange(relX, relY, StoryData.scriptIndexes[pageIndex << 1], StoryData.scriptIndexes[(pageIndex << 1) + 1])) {
                hit = 2;
                if(pageIndex == 6 && GameState.current.flags[18] == 2) {
                    hit = -1;
                }
            } else {
                for(k = 3; k <= pageIndex + 2; k++) {
                    if(isTouchInRange(relX, relY, StoryData.extraRows[(pageIndex - k) + 2][0], StoryData.extraRows[(pageIndex - k) + 2][1])) {
                        hit = k;
                    }
                }
            }
            if(hit != -1) {
                // A first tap only moves focus; tapping the focused node sets slot 4, which tick
                // handles like the confirm key.
                if(selectorIndex != hit) {
                    selectorIndex = hit;
                    return;
                }
                InputState.pressed[4] = true;
            }
        }
    }

    /**
     * Hit-tests a tap, in map coordinates, against a tile whose top-left is tileX, tileY, using a
     * radius of 42 px around the tile centre; taps on the bottom bar miss.
     */
    private boolean isTouchInRange(int touchX, int touchY, int tileX, int tileY) {
        if(touchY + mapY > HudRenderer.screenHeight - HudRenderer.barHeight) {
            return false;
        }
        // Moving the touch left and up by half the tile size matches comparing it against the tile
        // centre; e.g. a 64 px tile at (100, 100) and a touch at (140, 130) give offsets 8 and -2,
        // and 68 < 1764 is a hit.
        int centerX = touchX - (Layout.widths[192] >> 1);
        int centerY = touchY - (Layout.heights[192] >> 1);
        // 1764 is a hit radius of 42 squared
        if((centerX - tileX) * (centerX - tileX) + (centerY - tileY) * (centerY - tileY) < 1764) {
            return true;
        }
        return false;
    }

    /**
     * Bounds panning: the top may sit at most three tile-80 heights below the screen top, the left
     * edge may not come right of x = 0, and the bottom and right edges may not rise above two bar
     * heights from the bottom or come left of the screen's right edge; e.g. a 1200 px image on a
     * 480 px screen keeps mapX in -720..0.
     */
    private void clampMap() {
        if(mapY > Layout.heights[80] * 3) {
            mapY = Layout.heights[80] * 3;
        }
        if(mapX > 0) {
            mapX = 0;
        }
        // The lower bounds are applied after the upper ones, so they decide the position when the
        // image is smaller than the usable area.
        if(mapY < HudRenderer.screenHeight - mapImage.getHeight() - (HudRenderer.barHeight << 1)) {
            mapY = HudRenderer.screenHeight - mapImage.getHeight() - (HudRenderer.barHeight << 1);
        }
        if(mapX < HudRenderer.screenWidth - mapImage.getWidth()) {
            mapX = HudRenderer.screenWidth - mapImage.getWidth();
        }
    }

    public final void onActivate() {}

    /**
     * Marks a map point whose tile sits at x, y: kind 1 shows it selected (tile 193), and both kinds ring its centre
     * with pulsing circles.
     */
    private static void drawCursor(Graphics g, int kind, int x, int y) {
        if (kind == 1) {
            HudRenderer.drawTile(g, x, y, 193);
        }
        // The ring phase is milliseconds mod 1000 divided by 2000, so it rises from 0 to about 0.5
        // and repeats each second.
        HudRenderer.drawFadingRings(g, x + (Layout.widths[192] >> 1), y + (Layout.heights[192] >> 1), 0, System.currentTimeMillis() % 1000 / 2000f);
    }

    /**
     * Stops the strip from scrolling past either end, then keeps the highlight on a slot with at
     * least 8 px in the window; e.g. viewLeft 26, viewRight 298, scrollX -110 and pitch 68 allow
     * slots 144/68 = 2 through 400/68 = 5.
     */
    private void clampScroll() {
        if(scrollX > viewLeft) {
            scrollX = viewLeft;
        } else if(scrollX + (stageCount + 1) * stageSlotWidth < viewRight) {
            scrollX = viewRight - (stageCount + 1) * stageSlotWidth;
        }
        int min = (viewLeft - scrollX + 8) / stageSlotWidth;
        int max = (viewRight - scrollX - 8) / stageSlotWidth;
        if(selectedStage > max) {
            selectedStage = max;
        }
        if(selectedStage < min) {
            selectedStage = min;
        }
    }

    /**
     * Rounds the scroll to the nearest slot boundary: rem is how far the window start lies past a
     * boundary; e.g. pitch 68, viewLeft 26 and scrollX -100 give rem 58, which is 34 or more, so
     * scrollX becomes -110, exactly two slots in.
     */
    private static void snapScroll() {
        int rem = (viewLeft - scrollX) % stageSlotWidth;
        if(rem == 0) {
            return;
        } else if(rem >= stageSlotWidth >> 1) {
            scrollX -= stageSlotWidth - rem;
        } else {
            // Below half a slot, the scroll moves back by rem, so the slot that was partly hidden
            // is fully shown again.
            scrollX += rem;
        }
    }


}
