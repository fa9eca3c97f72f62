/*
 * Runs a paged, touch- and key-driven list of text ids, plus the popups and dialogs shown over it.
 * setItems loads the ids; paintList draws the visible ones as centred title bars, one page at a
 * time. moveCursor, shiftSelection and the press, drag and release handlers move the cursor and
 * scroll position over entries not marked removed. A selection goes through the overridable
 * canSelect, and a true result nulls items, which closes the list. The class also keeps a queue of
 * popup ids, painted by paintPending and dismissed in processInput, a delayed unlock scheduled by
 * tryRepeat, and a two-step message run by showMessage, paintMessage and handleMessage.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ListMenu
{
    // ===== Static state =====
    public static boolean dialogOpen = false;

    // ===== Per-instance data =====
    public int[] items;
    /**
     * Marks entries taken out by removeItem; they keep their slot in items but are skipped when
     * drawing and when moving the cursor.
     */
    public boolean[] removed;
    /**
     * Indices of entries not removed, in ascending order; its length equals count after setItems
     * and after each removeItem, and scrolling moves through positions in it.
     */
    public int[]   visible;
    /**
     * Per-entry text that replaces the looked-up text for that id when not null.
     */
    public String[] labels;
    protected int color = 0;

    /**
     * Vertical anchor passed to drawPagedList when paintMessage draws the open message.
     */
    public static int anchorY = 0;

    public static final int[] defaultIds = {7, 17, 113, 114, 117};
    public static final int[] extendedIds = {6, 12, 17, 113, 114, 117};
    public static final int[] shopIds = {227, 113, 114, 128, 117};
    public static final int[] battleIds = {45, 113, 114, 128, 117};
    public static final int[] negativeIds = {-2, -3, -4};
    public static final int[] mainIds = {111, 113, 119, 122, 116, 909, 125, 114, 121, 126, 117};
    public static final int[] optionIds = {901, -2, -3, -4, 121, 125, 130};
    public static final int[] tailIds = {-5, 26, 27};

    public int pageIndex;
    public static int pauseLimit = 1500;

    // ===== Private instance fields =====
    private int cachedId = -1;
    private int cachedY;
    private int contentWidth;
    private int offsetX;
    private int scrollStep = 2;
    private boolean bounceUp = true;
    private int pauseTicks = 0;

    /**
     * Rows that fit in the list area, set by setItems; e.g. listHeight 496, spacings 20 and 16 and
     * rowHeight 46 give 460/46 = 10.
     */
    int pageSize;
    /**
     * Number of entries not removed.
     */
    int count;
    /**
     * Index into items of the entry drawn in the first row.
     */
    int topIndex;
    /**
     * Index into items of the selected entry.
     */
    int cursor;

    /**
     * Passed through to canSelect; the value 100 also centres the list below y 192 and turns off
     * the bottom-bar tap keys.
     */
    int mode = -1;
    int listHeight;
    int rowHeight;
    /**
     * Entry pressed in onPress; a release over the same row selects it, and a drag step of more
     * than a row resets it to -1, so that gesture selects nothing.
     */
    int hoverIndex = -1;
    public static int pressX = -1, pressY = -1;
    /**
     * y of the last press or drag step that landed on a row; -1 when the press began outside the
     * rows, which makes onDrag scroll one entry per event instead.
     */
    private static int lastDragY = -1;

    /**
     * Queue of popup ids held as Integer; the head is painted by paintPending and removed by
     * processInput, and while it is not empty touches only dismiss it.
     */
    public Vector pending;
    /**
     * Message index set by showMessage, -1 when no message is open; processInput also waits for -1
     * before running a scheduled unlock.
     */
    public int pendingAction;
    /**
     * False while the message text is shown, true after key 7 moved the message to the
     * confirmation step that handleMessage finishes.
     */
    private boolean confirmDialog;
    /**
     * Wrapped-line buffer shared by paintPending, paintTitle and the message methods; whichever
     * ran last owns its contents.
     */
    private short[] wrappedLines;

    /**
     * Time in milliseconds after which processInput queues repeatIndex, and below it the id
     * waiting for that time, -1 for none; both are set by tryRepeat.
     */
    private static long repeatDeadline = 0L;
    private static int repeatIndex = -1;

    static
    {
        new Vector(5);
    }

    /**
     * rowHeight and listHeight are fixed here from the current screen, but pageSize and the entry
     * arrays are only set by setItems, which must run before rows are painted or touched.
     */
    public ListMenu()
    {
        rowHeight = Layout.spacing[51] + 12;
        mode = -1;
        listHeight = HudRenderer.screenHeight - 144;
        pending = new Vector(5);
        pauseLimit = 1500;
        pendingAction = -1;
        confirmDialog = false;
        pending.removeAllElements();
        repeatIndex = -1;
    }

    /**
     * Clearing input and the press position keeps a key or gesture from the previous page from
     * acting on this one.
     */
    public void setPage(int page)
    {
        InputState.clear();
        pressX = -1;
        pressY = -1;
        pageIndex = page;
    }

    public void tick() {}
    public abstract int[] getOptions();

    /**
     * The clip is reset first so an earlier clip cannot limit the full-screen fill.
     */
    public void paintBackground(Graphics g)
    {
        g.setColor(color);
        g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
        g.fillRect(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
    }

    public void onPress(int x, int y)
    {
        // A press while a pending popup is queued sets key 4 so processInput dismisses it, and
        // goes no further. dialogOpen then makes onDrag and onRelease ignore the rest of this
        // gesture.
        dialogOpen = false;
        pressX = x;
        pressY = y;
        if (!pending.isEmpty()) {
            InputState.keys[4] = true;
            dialogOpen = true;
            return;
        }
        if (items != null) {
            hoverIndex = -1;
            lastDragY = -1;
            // Rows shown is the smaller of entries left and page size; topY centres them, e.g.
            // screen 640 with 5 rows of 40 gives (640-200)>>1 = 220, or 192+((640-192-200)>>1) =
            // 316 in mode 100.
            int count = Math.min(this.count, pageSize);
            int topY;
            if (mode == 100)
                topY = 192 + (HudRenderer.screenHeight - 192 - count * rowHeight >> 1);
            else
                topY = HudRenderer.screenHeight - count * rowHeight >> 1;
            if (y > topY && y < topY + count * rowHeight) {
                // Row number within the page; the loop walks from topIndex skipping removed
                // entries to find the entry drawn in that row.
                int row = (y - topY) / rowHeight;
                for (int i = topIndex, shown = 0; shown < count; i++) {
                    if (removed[i]) continue;
                    if (shown == row) {
                        if (cursor == i) {
                            hoverIndex = i;
                            lastDragY = y;
                            return;
                        }
                        // The first press on a row moves the cursor to it; the release then
                        // selects only if it lands on the same row.
                        cursor = i;
                        hoverIndex = i;
                        lastDragY = y;
                        return;
                    }
                    shown++;
                }
            } else if (y < topY) {
                // A press above the rows scrolls toward earlier entries, one below them but above
                // the bottom bar toward later ones; neither returns, so the bar check below still
                // runs.
                shiftSelection(1);
            } else if (mode == 100 || y < HudRenderer.screenHeight - HudRenderer.barHeight) {
                shiftSelection(-1);
            }
        }
        // Outside mode 100 a press in the bottom bar sets key 7 on the left half and key 6 on the
        // right half, for updateInput or a subclass to read.
        if (y > HudRenderer.screenHeight - HudRenderer.barHeight && mode != 100) {
            if (pressX < HudRenderer.screenWidth / 2) {
                InputState.keys[7] = true;
            } else {
                InputState.keys[6] = true;
            }
        }
    }

    public void onDrag(int x, int y)
    {
        if (dialogOpen) return;
        if (items == null || !pending.isEmpty()) return;
        // A drag of more than one row height scrolls; e.g. rowHeight 40, lastDragY 300 and y 210
        // give rows 90/40 = 2 and delta -2, so the page moves two entries later.
        if (lastDragY != -1 && Math.abs(lastDragY - y) > rowHeight) {
            int delta = lastDragY - y;
            int rows = delta / rowHeight;
            if (rows == 0) return;
            delta = -rows;
            int count = Math.min(visible.length, pageSize);
            int start = 0, pos = 0;
            // start is the position of topIndex in visible and pos that of the cursor; the loop
            // stops at the cursor, so start is only found when topIndex does not come after it.
            for (int i = 0; i < visible.length; i++) {
                if (visible[i] == topIndex) start = i;
                if (visible[i] == cursor) {
                    pos = i;
                    break;
                }
            }
            // Scrolling back first moves the top up, pulling the cursor onto the new last row if
            // it fell below the page; rows left over once the top reaches the first entry move the
            // cursor down toward the last row.
            if (delta > 0) {
                if (start > 0) {
                    while (delta > 0 && start > 0) {
                        start--;
                        delta--;
                    }
                    topIndex = visible[start];
                    if (cursor > visible[start + count - 1]) {
                        pos = start + count - 1;
                        cursor = visible[pos];
                    }
                }
                if (delta > 0) {
                    while (delta > 0 && pos < start + count - 1) {
                        pos++;
                        delta--;
                    }
                    cursor = visible[pos];
                }
            } else if (delta < 0) {
                // Scrolling forward mirrors this: the top moves down at most to visible.length -
                // count, the cursor is pulled onto the first row, and leftover rows move it toward
                // the first row.
                delta = -delta;
                if (start < visible.length - count) {
                    while (delta > 0 && start < visible.length - count) {
                        start++;
                        delta--;
                    }
                    topIndex = visible[start];
                    if (cursor < visible[start]) {
                        pos = start;
                        cursor = visible[pos];
                    }
                }
                if (delta > 0) {
                    while (delta > 0 && pos > start) {
                        pos--;
                        delta--;
                    }
                    cursor = visible[pos];
                }
            }
            lastDragY = y;
            // Resetting hoverIndex means a release after this drag selects nothing.
            hoverIndex = -1;
        } else if (lastDragY == -1) {
            // When the press began outside the rows, each drag event above or below the list
            // scrolls one entry, as in onPress.
            int count = Math.min(this.count, pageSize);
            int topY;
            if (mode == 100)
                topY = 192 + (HudRenderer.screenHeight - 192 - count * rowHeight >> 1);
            else
                topY = HudRenderer.screenHeight - count * rowHeight >> 1;
            if (y < topY) {
                shiftSelection(1);
            } else if (mode == 100 || y < HudRenderer.screenHeight - HudRenderer.barHeight) {
                shiftSelection(-1);
            }
        }
    }

    public void onRelease(int x, int y)
    {
        if (dialogOpen) return;
        if (items != null) {
            int count = Math.min(this.count, pageSize);
            int topY;
            if (mode == 100)
                topY = 192 + (HudRenderer.screenHeight - 192 - count * rowHeight >> 1);
            else
                topY = HudRenderer.screenHeight - count * rowHeight >> 1;
            if (y > topY && y < topY + count * rowHeight) {
                int row = (y - topY) / rowHeight;
                for (int i = topIndex, shown = 0; shown < count; i++) {
                    if (removed[i]) continue;
                    if (shown == row) {
                        // Selection needs the release on the row that was pressed with no drag
                        // step between; canSelect gets cursor, which onPress set to that entry,
                        // and true closes the list.
                        if (hoverIndex == i && canSelect(cursor, mode, items[cursor])) {
                            InputState.clear();
                            items = null;
                        }
                        hoverIndex = -1;
                        return;
                    }
                    shown++;
                }
            }
            hoverIndex = -1;
        }
    }

    /**
     * Moves topIndex by delta positions in visible, positive toward earlier entries, clamped to 0
     * and visible.length - count, and puts the cursor on the new top; e.g. 8 entries, page 5, top
     * at position 3 and delta -1 changes nothing, as 3 is already 8-5.
     */
    private void shiftSelection(int delta) {
        if (visible.length <= pageSize) return;
        int pos = 0;
        for (int i = 0; i < visible.length; i++) {
            if (visible[i] == topIndex) {
                pos = i;
                break;
            }
        }
        int count = Math.min(visible.length, pageSize);
        if (delta > 0) {
            if (pos > 0) {
                while (delta > 0 && pos > 0) {
                    pos--;
                    delta--;
                }
                topIndex = visible[pos];
                cursor = visible[pos];
            }
        } else if (delta < 0) {
            delta = -delta;
            if (pos < visible.length - count) {
                while (delta > 0 && pos < visible.length - count) {
                    pos++;
                    delta--;
                }
                topIndex = visible[pos];
                cursor = visible[pos];
            }
        }
    }

    /**
     * cachedId and cachedY hold the last string id and y, so the width is measured only when they
     * change. Text narrower than the screen is centred. Wider text swings left and right by
     * scrollStep per call and pauses 20 calls at each end.
     */
    public final void drawScrollText(Graphics g, int strId, int y, int align)
    {
        if (cachedId != strId || cachedY != y) {
            contentWidth = TextUtil.width(strId);
            cachedId = strId;
            cachedY = y;
            // Text exactly as wide as the screen counts as narrow: offsetX becomes 0 and the
            // scroll branch below, which needs strictly wider text, never runs.
            if (contentWidth < HudRenderer.screenWidth) {
                offsetX = HudRenderer.screenWidth - contentWidth >> 1;
            } else {
                offsetX = 0;
                bounceUp = true;
                pauseTicks = 0;
            }
        }
        TextUtil.drawTextId(g, cachedId, offsetX, cachedY, align);
        if (contentWidth > HudRenderer.screenWidth) {
            // Moving left goes on until the right edge is inside the screen, moving right until
            // offsetX is above 0; at each end the pause counter runs before the direction flips.
            if (bounceUp) {
                if (offsetX + contentWidth < HudRenderer.screenWidth) {
                    if (pauseTicks == 20) {
                        pauseTicks = 0;
                        bounceUp = false;
                    } else {
                        pauseTicks++;
                    }
                } else {
                    offsetX -= scrollStep;
                }
            } else if (offsetX > 0) {
                if (pauseTicks == 20) {
                    bounceUp = true;
                    pauseTicks = 0;
                } else {
                    pauseTicks++;
                }
            } else {
                offsetX += scrollStep;
            }
        }
    }

    /**
     * Starts a new list with every entry visible and unremoved and labels cleared; cursor -1 makes
     * moveCursor(1) land on entry 0 with topIndex kept at 0.
     */
    public void setItems(int[] ids, int menuMode)
    {
        items = ids;
        count = ids.length;
        topIndex = 0;
        pageSize = (listHeight - Layout.spacing[68] - Layout.spacing[71]) / rowHeight;
        removed = new boolean[ids.length];
        visible = new int[ids.length];
        for (int i = 0; i < ids.length; i++) visible[i] = i;
        labels = new String[ids.length];
        mode = menuMode;
        cursor = -1;
        moveCursor(1);
    }

    /**
     * Drops index from visible and marks it removed, decrementing count once; a repeat call for
     * the same index skips that part. The cursor then returns to the first remaining entry.
     */
    public final void removeItem(int index)
    {
        if (!removed[index]) {
            int[] arr = new int[visible.length - 1];
            int idx = 0;
            for (int i = 0; i < visible.length; i++) {
                if (visible[i] != index) arr[idx++] = visible[i];
            }
            visible = arr;
            removed[index] = true;
            count--;
        }
        cursor = -1;
        moveCursor(1);
    }

    public final void setLabel(int index, String label)
    {
        labels[index] = label;
    }

    /**
     * topY is centred as in the touch handlers, below y 192 in mode 100. A label set by
     * setLabel replaces the item's text.
     */
    public void paintList(Graphics g)
    {
        if (items == null) return;
        int count = Math.min(this.count, pageSize);
        int topY;
        if (mode == 100)
            topY = 192 + (HudRenderer.screenHeight - 192 - count * rowHeight >> 1);
        else
            topY = HudRenderer.screenHeight - count * rowHeight >> 1;
        TextUtil.textStyle = TextUtil.menuFont;
        HudRenderer.drawMainBackground(g);
        HudRenderer.drawMenuBars(g, -1, 19);
        HudRenderer.drawHeaderBand(g, 72, listHeight);
        int shown = 0;
        // The loop walks from topIndex skipping removed entries; an exception while drawing is
        // printed, the rest of the page is skipped and the arrows below are still drawn.
        try {
            for (int i = topIndex; shown < count; i++) {
                if (removed[i]) continue;
                String label = TextUtil.getText(items[i]);
                if (labels[i] != null) label = labels[i];
                HudRenderer.drawTitleBar(g, (HudRenderer.screenWidth - 260) / 2, topY + shown * rowHeight, 260, label, i == cursor);
                shown++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The up arrow shows when the top entry is not the first visible one, the down arrow when
        // entries remain past this page, placed at the last drawn row.
        if (this.count > pageSize) {
            TextUtil.textStyle = 0;
            int pos = 0;
            for (int i = 0; i < visible.length; i++) {
                if (visible[i] == topIndex) {
                    pos = i;
                    break;
                }
            }
            if (pos > 0) {
                TextUtil.drawLabel(g, "\u25b2", HudRenderer.screenWidth / 2, topY, 9);
            }
            if (pos + pageSize < this.count) {
                TextUtil.drawLabel(g, "\u25bc", HudRenderer.screenWidth / 2, topY + (shown - 1) * rowHeight + Layout.spacing[51], 1);
            }
        }
    }

    public void updateInput()
    {
        GameFlow.step();
        // Only one key is handled per call, in this order. Keys 0 and 1 move the cursor, and key 7
        // is left set.
        if (InputState.keys[0]) {
            InputState.keys[0] = false;
            moveCursor(-1);
        } else if (InputState.keys[1]) {
            InputState.keys[1] = false;
            moveCursor(1);
        } else if (InputState.keys[4]) {
            InputState.keys[4] = false;
            InputState.keys[7] = false;
            // Key 4 offers the entry under the cursor to canSelect; true clears input and nulls
            // items, closing the list.
            if (canSelect(cursor, mode, items[cursor])) {
                InputState.clear();
                items = null;
            }
        } else {
            if (InputState.keys[7]) {
            }
            if (InputState.keys[6]) {
                InputState.keys[6] = false;
                // Key 6 asks canSelect with -1 as context and id, and again true closes the list.
                if (canSelect(-1, mode, -1)) {
                    InputState.clear();
                    items = null;
                }
            }
        }
    }

    public boolean canSelect(int context, int mode, int id) { return false; }

    /**
     * Steps by delta over removed entries and wraps: before the start it restarts from
     * removed.length and steps back to the last entry, past the end from -1 to the first. Then it
     * scrolls so the cursor is on the page, up by setting topIndex to it, or down by walking back
     * from the cursor until pageSize rows fit. E.g. none removed, pageSize 5, topIndex 0 and
     * cursor 5 give 6 rows, so topIndex becomes 1.
     */
    public final void moveCursor(int delta)
    {
        cursor += delta;
        while (cursor >= 0 && cursor < removed.length && removed[cursor])
            cursor += delta;
        if (cursor < 0) {
            cursor = removed.length;
            moveCursor(-1);
        } else if (cursor >= removed.length) {
            cursor = -1;
            moveCursor(1);
        } else if (cursor < topIndex) {
            topIndex = cursor;
        } else {
            int rows = 1;
            int idx = topIndex;
            while (idx < cursor) {
                if (!removed[idx]) rows++;
                idx++;
            }
            if (rows > pageSize) {
                rows = 0;
                for (int i = cursor; i >= 0; i--) {
                    if (!removed[i]) rows++;
                    if (rows == pageSize) {
                        topIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only when the index is still locked, unlocking is enabled and GameState.state.locked is
     * false does this mark it unlocked and queue its popup; the result says whether that happened.
     */
    public final boolean queueUnlock(int index)
    {
        if (!GameState.state.unlocked[index] && GameState.state.unlockEnabled && !GameState.state.locked) {
            GameState.state.unlocked[index] = true;
            pending.addElement(new Integer(index));
            GameFlow.step();
            return true;
        }
        return false;
    }

    public final void paintPending(Graphics g)
    {
        // Only the head of the queue is drawn; its text comes from tipTexts, except id 57, which
        // joins text 731 with the text at 732 plus GameState.pageIndex inside doubled quotes.
        if (!pending.isEmpty()) {
            int index = (Integer) pending.elementAt(0);
            String text = TextUtil.getText(StoryData.tipTexts[index][0]);
            if (index == 57) {
                text = new StringBuffer().append(TextUtil.getText(731)).append("^\"\"").append(TextUtil.getText(732 + GameState.pageIndex)).append("\"\"").toString();
            }
            // Lines are rewrapped only when none exist yet or TextUtil.lastText differs from this
            // text.
            if (wrappedLines == null || !TextUtil.lastText.equals(text)) {
                wrappedLines = TextUtil.wrapText(text, HudRenderer.screenWidth);
            }
            // The band is centred vertically at (screenHeight - height) >> 1.
            int height = wrappedLines.length * TextUtil.lineHeight();
            HudRenderer.drawSeparatorLine(g, 0, HudRenderer.screenHeight - height >> 1, HudRenderer.screenWidth, height);
            TextUtil.textStyle = 0;
            TextUtil.drawWrapped(g, wrappedLines, 0, new int[]{0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight}, 5);
            HudRenderer.drawMenuBars(g, -1, 16);
        }
    }

    public final void processInput()
    {
        // Key 6 or 4 removes the head popup, then calls onPending with its id and
        // GameFlow.showInfo.
        if (!pending.isEmpty()) {
            if (InputState.keys[6] || InputState.keys[4]) {
                InputState.keys[6] = false;
                InputState.keys[4] = false;
                int index = (Integer) pending.elementAt(0);
                pending.removeElementAt(0);
                onPending(index);
                GameFlow.showInfo();
            }
        }
        // A scheduled unlock fires after its deadline only when no list is open and no message is
        // pending; otherwise the deadline moves 300 ms later and it is checked again.
        if (repeatIndex != -1) {
            if (System.currentTimeMillis() > repeatDeadline) {
                if (items == null && pendingAction == -1) {
                    queueUnlock(repeatIndex);
                    repeatIndex = -1;
                } else {
                    repeatDeadline += 300L;
                }
            }
        }
    }

    /**
     * Schedules queueUnlock for id after ticks milliseconds under the same conditions queueUnlock
     * checks, returning true when they hold. A second call for the id already scheduled keeps the
     * first deadline; another id replaces it. E.g. tryRepeat(5, 1000) at time t has processInput
     * queue 5 after t+1000.
     */
    public static boolean tryRepeat(int id, int ticks)
    {
        if (GameState.state.unlockEnabled && !GameState.state.unlocked[id] && !GameState.state.locked) {
            if (id == repeatIndex) {
                if (!GameState.state.unlocked[id]) return true;
                return false;
            }
            repeatIndex = id;
            repeatDeadline = System.currentTimeMillis() + ticks;
            if (!GameState.state.unlocked[id]) return true;
            return false;
        }
        return false;
    }

    /**
     * Hook run by processInput with the id of each popup the player dismisses; does nothing here.
     */
    public void onPending(int id) {}

    /**
     * Popup 57 is built from several texts in paintPending; popup 60 below is read from tipTexts
     * like other ids.
     */
    public final void queueInfo()
    {
        pending.addElement(new Integer(57));
    }

    public final void queueHelp()
    {
        pending.addElement(new Integer(60));
    }

    /**
     * Shows text 229 wrapped to 90% of the screen width as a scrollable list, rewrapping only when
     * lastText differs.
     */
    public final void paintTitle(Graphics g)
    {
        if (wrappedLines == null || !TextUtil.lastText.equals(TextUtil.getText(229))) {
            wrappedLines = TextUtil.wrapId(229, HudRenderer.screenWidth * 9 / 10);
        }
        HudRenderer.drawScrollableList(g, wrappedLines);
        HudRenderer.drawMenuBars(g, 2, 5);
    }

    /**
     * Opens the first step of the message: text index+776 with ^^ appended, which paintMessage
     * draws and handleMessage advances.
     */
    public final void showMessage(int index)
    {
        pendingAction = index;
        wrappedLines = TextUtil.wrapText(new StringBuffer().append(TextUtil.getText(index + 776)).append("^^").toString(), HudRenderer.screenWidth);
        confirmDialog = false;
    }

    public final void paintMessage(Graphics g)
    {
        if (pendingAction != -1) {
            HudRenderer.drawPagedList(g, -1, wrappedLines, anchorY, 2, 5);
        }
    }

    public final void handleMessage()
    {
        // The confirmation branch finishes once MenuScreen.loading is true: when Audio.enabled
        // holds a true purchase result it grants the bonus and adds to LevelScreen.slotValues for
        // actions 0 and 1, queueing popup 61, otherwise popup 62; either way the message closes.
        if (confirmDialog) {
            if (MenuScreen.loading) {
                if (Audio.enabled) {
                    MenuScreen.grantBonus(pendingAction);
                    if (LevelScreen.slotValues != null) {
                        if (pendingAction == 0) LevelScreen.slotValues[0] += 25;
                        else if (pendingAction == 1) {
                            LevelScreen.slotValues[1] += 20;
                            LevelScreen.slotValues[2] += 10;
                            LevelScreen.slotValues[3] += 5;
                            LevelScreen.slotValues[4] += 2;
                            LevelScreen.slotValues[5] += 2;
                            LevelScreen.slotValues[6] += 1;
                        }
                    }
                    // Inserting at position 0 shows the result before popups already queued.
                    pending.insertElementAt(new Integer(61), 0);
                } else {
                    pending.insertElementAt(new Integer(62), 0);
                }
                pendingAction = -1;
                confirmDialog = false;
            }
        } else {
            // Key 6 closes the message. Key 7 switches to text 823 and takes Audio.enabled from
            // the purchase of product 0.
            if (InputState.keys[6]) {
                InputState.keys[6] = false;
                pendingAction = -1;
            } else if (InputState.keys[7]) {
                InputState.keys[7] = false;
                wrappedLines = TextUtil.wrapId(823, HudRenderer.screenWidth);
                // loading is false while purchase runs and set true after it returns, and the
                // confirmation branch above waits for that.
                MenuScreen.loading = false;
                confirmDialog = true;
                Audio.enabled = GameState.state.purchase(0);
                MenuScreen.loading = true;
            }
        }
    }

    public abstract void onActivate();
}
