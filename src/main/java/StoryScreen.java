/*
 * Plays a story page: a script of text ids chosen by page index, shown one wrapped text at a time
 * and split into pages of as many lines as fit in the text box. setPage loads the page's
 * background, dialog frame, portrait and side art from the layout table and starts a 700 ms
 * slide-in. tick then consumes the finished flag, set by input, a tap or the end of the slide-in,
 * to show the next text page or load the next script entry. When the script ends, or key 6 skips
 * it, the page's storyState is updated and playTransition runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends ListMenu
{
    /**
     * Images loaded by setPage for pages with a background; a failed load leaves the remaining
     * ones as they were.
     */
    private Image background;
    private Image portrait;
    private Image sideArt;
    private Image dialogTop;
    private Image dialogLeft;
    private Image dialogRight;
    /**
     * Start of the slide-in, in milliseconds.
     */
    private static long startTime = 0L;
    /**
     * Script of the current page and, below, the position of the next id to show.
     */
    private static int[] sequence;
    private static int sequenceIndex = 0;
    /**
     * Asks tick to advance one step; tick clears it after acting on it.
     */
    private static boolean finished = false;
    /**
     * Set by the constructor for types 0 and 64; skips the slide-in and leaves the dialog tail
     * side unchanged.
     */
    private static boolean instant = true;
    private boolean intro = true;
    /**
     * Side of the dialog tail, alternating with script position when not instant.
     */
    private boolean leftSide = false;

    /**
     * One script per page index, 65 in all, matching the two layout entries per page.
     */
    private static int[][] sequences = {
        StoryScripts.script0, StoryScripts.script1, StoryScripts.script2, StoryScripts.script3,
        StoryScripts.script4, StoryScripts.script5, StoryScripts.script6, StoryScripts.script7,
        StoryScripts.script8, StoryScripts.script9, StoryScripts.script10, StoryScripts.script11,
        StoryScripts.script12, StoryScripts.script13, StoryScripts.script14, StoryScripts.script15,
        StoryScripts.script16, StoryScripts.script17, StoryScripts.script18, StoryScripts.script19,
        StoryScripts.script20, StoryScripts.script21, StoryScripts.script22, StoryScripts.script23,
        StoryScripts.script24, StoryScripts.script25, StoryScripts.script26, StoryScripts.script27,
        StoryScripts.script28, StoryScripts.script29, StoryScripts.script30, StoryScripts.script31,
        StoryScripts.script32, StoryScripts.script33, StoryScripts.script34, StoryScripts.script35,
        StoryScripts.script36, StoryScripts.script37, StoryScripts.script38, StoryScripts.script39,
        StoryScripts.script40, StoryScripts.script41, StoryScripts.script42, StoryScripts.script43,
        StoryScripts.script44, StoryScripts.script45, StoryScripts.script46, StoryScripts.script47,
        StoryScripts.script48, StoryScripts.script49, StoryScripts.script50, StoryScripts.script51,
        StoryScripts.script52, StoryScripts.script53, StoryScripts.script54, StoryScripts.script55,
        StoryScripts.script56, StoryScripts.script57, StoryScripts.script58, StoryScripts.script59,
        StoryScripts.script60, StoryScripts.script61, StoryScripts.script62, StoryScripts.script63,
        StoryScripts.script64
    };
    // Per page: portrait image index, background number (-1 for none)
    private static int[] layout = {
        -1, -1, 5, 8, 5, 8, 5, 2, 5, 1, 6, 9, 6, 9, -1, 9,
        1, 1, 1, 1, 10, 10, 10, 10, 6, 10, -1, 10, 5, 3, 2, 3,
        2, 3, 2, 3, 11, 11, 6, 11, -1, 11, 2, 3, -1, 11, 5, 4,
        7, 4, 7, 4, 7, 4, 7, 4, 6, 8, 6, 8, 6, 8, -1, 8,
        -1, 8, 5, 5, 0, 5, 0, 5, 0, 5, 6, 11, 6, 11, 6, 11,
        -1, 11, 0, 5, -1, 11, 5, 6, 3, 6, 3, 6, 3, 6, 6, 10,
        6, 10, -1, 10, 3, 6, -1, 10, 5, 7, 8, 7, 8, 7, 8, 7,
        9, 7, 6, 9, 6, 9, 6, 9, 6, 9, -1, 9, 8, 7, -1, 9,
        -1, -1
    };

    /**
     * Bottom of the text area: just below the dialog frame for pages with a background, otherwise
     * screenHeight - bottomMargin.
     */
    private int boxTop = 10;
    /**
     * linesPerPage holds the number of lines shown per page, as computed in tick.
     */
    private int linesPerPage = 1;
    /**
     * Last page number of the current text; pageNum runs from 0 to this.
     */
    private int pageCount;
    private int pageNum;
    private short[] pageLines;
    private int currentId = -1;
    private int bottomMargin = Layout.spacing[84];
    /**
     * Slide-in progress from 0 to 100, scaling the portrait and side art positions.
     */
    private int introPercent;

    public StoryScreen(int type) { instant = (type == 0 || type == 64); }
    public int[] getOptions() { return null; }
    public void onActivate() {}

    public final void setPage(int page)
    {
        if (!Audio.musicStarted) Audio.play(0, -1);
        finished = false;
        super.setPage(page);
        sequenceIndex = 0;
        // The script starts at its first id that is not -1.
        sequence = sequences[pageIndex];
        while (sequence[sequenceIndex] == -1) sequenceIndex++;

        intro = true;
        // Any failed image load is ignored, leaving later images in this block as they were.
        try {
            if (layout[(pageIndex << 1) + 1] != -1) {
                int bg = layout[(pageIndex << 1) + 1];
                // In compact mode backgrounds 2 and 8 use image 1, 5 and 6 use 4, and 10 and 11
                // use 9.
                if (Audio.compact) {
                    if (bg == 2 || bg == 8) bg = 1;
                    else if (bg == 5 || bg == 6) bg = 4;
                    else if (bg == 10 || bg == 11) bg = 9;
                }
                background = Image.createImage(new StringBuffer().append("/bg").append(bg).append(".jpg").toString());
                boxTop = HudRenderer.screenHeight - background.getHeight() - bottomMargin;
                dialogTop = Image.createImage("/dialog.png");
                dialogLeft = Image.createImage("/dialogl.png");
                dialogRight = Image.createImage("/dialogr.png");
                // This value, just below the dialog frame drawn at y 8, replaces the one from the
                // background height.
                boxTop = 8 + dialogTop.getHeight();
                if (layout[pageIndex << 1] != -1) portrait = Image.createImage(StoryData.storyImages[layout[pageIndex << 1]]);
                sideArt = Image.createImage(StoryData.storyImages[4]);
            } else {
                boxTop = HudRenderer.screenHeight - bottomMargin;
            }
        } catch (Exception e) {}

        startTime = System.currentTimeMillis();
    }

    public final void tick()
    {
        // Key 6 skips the script: storyState becomes 2 unless already 1 and playTransition runs,
        // or once every id is used it advances instead; keys 4 and 7 advance.
        if (InputState.keys[6]) {
            InputState.keys[6] = false;
            if (sequenceIndex < sequence.length) {
                if (GameState.state.storyState[pageIndex] != 1) GameState.state.storyState[pageIndex] = 2;
                playTransition();
            } else {
                finished = true;
            }
        } else if (InputState.keys[4] || InputState.keys[7]) {
            InputState.keys[4] = false;
            InputState.keys[7] = false;
            finished = true;
        }
        if (intro) {
            // The slide-in lasts 700 ms, e.g. 350 ms after start gives introPercent 50; when it
            // ends, or at once when instant, finished is set so the first text loads.
            if (startTime + 700L > System.currentTimeMillis() && !instant) {
                introPercent = (int)((System.currentTimeMillis() - startTime) * 100L) / 700;
            } else {
                introPercent = 100;
                intro = false;
                finished = true;
            }
        } else {
            int len = sequence.length;
            // All ids used, the last text page shown and an advance asked for: storyState becomes
            // 1 and playTransition runs.
            if (len == sequenceIndex && finished && pageNum >= pageCount) {
                GameState.state.storyState[pageIndex] = 1;
                playTransition();
                finished = false;
            }
            if (finished && sequenceIndex <= len) {
                if (instant) {
                    // An advance shows the next page of the current text, or when none is left
                    // wraps the next id at 90% width; e.g. 12 entries in pageLines and 5 lines per
                    // page give pageCount (12-2)/5 = 2, so pageNum runs 0 to 2.
                    if (pageNum < pageCount) {
                        pageNum++;
                    } else if (sequenceIndex < len) {
                        currentId = sequence[sequenceIndex];
                        pageLines = TextUtil.wrapId(currentId, HudRenderer.screenWidth * 9 / 10);
                        linesPerPage = (boxTop - Layout.spacing[68]) / TextUtil.lineHeight();
                        pageCount = (pageLines.length - 2) / linesPerPage;
                        pageNum = 0;
                        sequenceIndex++;
                        while (sequenceIndex < len && sequence[sequenceIndex] == -1) sequenceIndex++;
                    }
                } else {
                    if (pageNum < pageCount) {
                        pageNum++;
                    } else if (sequenceIndex < len) {
                        // Same steps as the instant branch, except the tail goes left for an even
                        // script position and right for an odd one.
                        leftSide = (sequenceIndex % 2 == 0);
                        currentId = sequence[sequenceIndex];
                        pageLines = TextUtil.wrapId(currentId, HudRenderer.screenWidth * 9 / 10);
                        linesPerPage = (boxTop - Layout.spacing[68]) / TextUtil.lineHeight();
                        pageCount = (pageLines.length - 2) / linesPerPage;
                        pageNum = 0;
                        sequenceIndex++;
                        while (sequenceIndex < len && sequence[sequenceIndex] == -1) sequenceIndex++;
                    }
                }
                finished = false;
            }
        }
        super.tick();
    }

    public final void paintBackground(Graphics g)
    {
        if (layout[(pageIndex << 1) + 1] != -1) {
            g.drawImage(background, 0, 0, 20);
            if (layout[pageIndex << 1] != -1) {
                // The portrait slides in from the left, e.g. width 200 at introPercent 50 is drawn
                // at x -100; the side art slides in from the right edge the same way.
                g.drawImage(portrait, -portrait.getWidth() + portrait.getWidth() * introPercent / 100, HudRenderer.screenHeight - bottomMargin - portrait.getHeight(), 20);
            }
            g.drawImage(sideArt, HudRenderer.screenWidth - sideArt.getWidth() * introPercent / 100, HudRenderer.screenHeight - bottomMargin - sideArt.getHeight(), 20);
        } else {
            g.setColor(HudRenderer.panelColor);
            g.fillRect(0, 0, HudRenderer.screenWidth, boxTop);
        }
        HudRenderer.drawMenuBars(g, -1, 16);
        TextUtil.textStyle = 0;
        // Nothing more is drawn until tick has loaded the first text.
        if (pageLines == null) return;

        if (layout[(pageIndex << 1) + 1] != -1) {
            g.drawImage(dialogTop, HudRenderer.screenWidth / 2, 8, 17);
            if (leftSide) g.drawImage(dialogLeft, 86, dialogTop.getHeight(), 17);
            else g.drawImage(dialogRight, HudRenderer.screenWidth - 86, dialogTop.getHeight(), 17);
            // Lines start at pageNum times linesPerPage, inside the box ending at boxTop less
            // spacing[68]; the icon from text 388 sits at its lower right.
            TextUtil.drawWrapped(g, pageLines, pageNum * linesPerPage, new int[]{0, 0, HudRenderer.screenWidth, boxTop - Layout.spacing[68]}, 1);
            TextUtil.drawLabel(g, Audio.loadIcon(TextUtil.get(388)), HudRenderer.screenWidth - 15, boxTop - Layout.spacing[68], 10);
        } else {
            TextUtil.drawWrapped(g, pageLines, pageNum * linesPerPage, new int[]{0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight - Layout.spacing[84]}, 5);
            TextUtil.drawLabel(g, Audio.loadIcon(TextUtil.get(388)), HudRenderer.screenWidth - 15, HudRenderer.screenHeight - Layout.spacing[84], 10);
        }
    }

    /**
     * Unlocks an achievement for pages 0 to 2, then shows the dialog for this page; runs both on a
     * skip and when the script completes.
     */
    private void playTransition()
    {
        if (pageIndex == 0) Achievements.unlock(5, 1);
        else if (pageIndex == 1) Achievements.unlock(7, 0);
        else if (pageIndex == 2) Achievements.unlock(3, 0);
        Dialog.show(-1, 5, pageIndex);
    }

    /**
     * Any tap advances the story; the base handler then still dismisses popups and maps bottom-bar
     * taps to keys 6 and 7.
     */
    public final void onPress(int x, int y)
    {
        finished = true;
        super.onPress(x, y);
    }
}
