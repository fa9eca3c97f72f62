/*
 * Drives the game's front-end menu pages on top of ListMenu. setPage(page) resets shared state and
 * fills the page's list, text or dialog, and for some pages it runs blocking network or purchase
 * calls. It then takes displayMode and the two soft keys from modeTable and cursorTable. Each
 * frame, tick polls the results those calls leave behind (loading, scoreRows,
 * Audio.purchaseSucceeded) and moves on to result page 12, runs handleInput for page navigation,
 * then acts on key flags in InputState.keyPressed. paintBackground and paintList draw what setPage
 * chose, and onPress turns touches into the same key flags, so touch and keys share one path.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends ListMenu {

    /**
     * Cleared just before a blocking score, refresh or purchase call and set again once it
     * returns; tick on pages 11, 13 and 15 waits for true before leaving. It is volatile, so a
     * write made on another thread is seen by tick.
     */
    public static volatile boolean loading = false;
    /**
     * Two entries per page: index page*2 is the left soft key and page*2+1 the right one, with -1
     * meaning none. Its 36 entries cover pages 0 to 17, the same range as modeTable.
     */
    private static int[] cursorTable = {-1, -1, -1, 19, -1, 19, -1, 19, 4, 5, 4, 5, -1, -1, -1, -1, -1, 19, -1, 19, -1, -1, -1, -1, -1, -1, -1, -1, 14, 19, -1, -1, -1, -1, 4, 5};
    /**
     * Display mode per page, read by setPage into displayMode to pick the branch in
     * paintBackground. Pages at or beyond its 18 entries keep the previous displayMode and soft
     * keys.
     */
    private static int[] modeTable = {0, 0, 0, 2, 1, 1, 1, 1, 5, 5, 4, 3, 3, 3, 3, 3, 0, 1};
    private static int softLeft;
    private static int softRight;
    /**
     * Name typed on keyboard page 3; handleInput caps it at 15 characters and setPage(3) empties
     * it.
     */
    private static String enteredName = "";
    /**
     * The 28 keys of the on-screen keyboard, laid out as a 7 by 4 grid; the last key (index 27)
     * deletes a character instead of being appended.
     */
    private static String keyboardChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ◄";
    /**
     * Highlighted key on page 3, kept in 0..27 by handleInput's wrapping; every setPage resets it
     * to 0.
     */
    private static int selectedIndex = 0;
    private static int displayMode = 0;
    public static String messageText;
    public static short[] textLines;
    private Image background;
    /**
     * Copied into softRight when page 12 opens; tick sets it to 19 before each switch to page 12.
     */
    private int resultSoftRight = -1;
    /**
     * Selected bonus on page 14 and the argument tick passes to grantBonus; handleInput's modulo
     * keeps it in 0..6.
     */
    private static int menuIndex = 0;
    private int bottomBarHeight = Layout.sizes[84];
    /**
     * Score rows fetched on page 11, each read as rank, name, score and a flag; tick turns them
     * into page 12's text.
     */
    private String[][] scoreRows;
    /**
     * Set by openLink; makes page 8 show linkText and makes its keys open linkArgs[3] and exit
     * instead of returning to the main menu.
     */
    private static boolean externalLink = false;
    private static boolean hasLinkCredentials = false;
    private static String[] linkArgs = null;
    private static String linkText = null;

    /**
     * Switches to a page. The common resets come first and super.setPage runs before the per-page
     * setup, so every page starts from a cleared list, cursor and scroll.
     */
    public final void setPage(int page) {
        InputState.clear();
        // Music starts on any page other than 17 if it has not started yet; page 17 asks about
        // sound and starts music itself when it is accepted.
        if (page != 17 && !Audio.musicStarted) {
            Audio.play(0, -1);
        }
        WorldMapScreen.scrollX = 0;
        ListMenu.anchorY = 0;
        selectedIndex = 0;
        mode = -1;
        items = null;
        visible = null;
        try {
            // The background is loaded once and reused by both paint methods; a failed load is
            // printed and leaves it null, and the next setPage tries again.
            if (this.background == null) {
                this.background = Image.createImage("/menubg.jpg");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.setPage(page);
        switch (page) {
            case 0:
                // The main menu is filled with every id and then entries are removed by position
                // depending on continue state, device features and platform. Entry 8 is always
                // removed.
                setItems(ListMenu.mainIds, 100);
                if (!Audio.continueAvailable) {
                    removeItem(3);
                }
                if (!Device.hasFeature(2L)) {
                    removeItem(4);
                }
                removeItem(8);
                if (!Device.hasFeature(256L)) {
                    removeItem(6);
                }
                if (!Device.isSupported() || !Device.hasPlatform(0)) {
                    removeItem(5);
                }
                break;
            case 1:
                setItems(ListMenu.optionIds, 101);
                // The language entry is only offered when more than one language exists; entries
                // 2, 4 and 5 are always removed.
                if (Enter.languageCount == 1) {
                    removeItem(6);
                }
                removeItem(2);
                removeItem(4);
                removeItem(5);
                break;
            case 2:
                setItems(ListMenu.tailIds, 102);
                // The entry at index 2 of the slot list is dropped when there is at most one save
                // slot.
                if (SaveSlots.slotCount() <= 1) {
                    removeItem(2);
                    break;
                }
                break;
            case 4:
                messageText = TextUtil.get(118);
                textLines = TextUtil.wrap(118, HudRenderer.screenWidth);
                break;
            case 5:
                messageText = TextUtil.get(29);
                textLines = TextUtil.wrap(29, HudRenderer.screenWidth);
                break;
            case 8:
                int indexOf = -1;
                // Without a link text, text 127 is used and its "[V]" marker is replaced by text
                // 1, with an optional dot on each side. For example "A[V]B" with both dots becomes
                // "A.<text 1>.B".
                if (!externalLink || linkText == null) {
                    messageText = TextUtil.get(127);
                    indexOf = messageText.indexOf("[V]");
                    if (indexOf != -1) {
                        messageText = messageText.substring(0, indexOf) + "" + (Platform.hasLeadingDot() ? "." : "") + TextUtil.get(1) + (Platform.hasTrailingDot() ? "." : "") + messageText.substring("[V]".length() + indexOf);
                    }
                } else {
                    messageText = linkText;
                }
                textLines = TextUtil.wrap(messageText, HudRenderer.screenWidth);
                // The dialog fills the space between the header and the bottom bar: top is 72 +
                // sizes[71] + 12 and bottom is screenHeight - sizes[84] - 72 - sizes[68] - 12.
                // Page 9 repeats the same bounds.
                int aboutTop = 72 + Layout.sizes[71] + 12;
                int aboutBottom = HudRenderer.screenHeight - Layout.sizes[84] - 72 - Layout.sizes[68] - 12;
                DialogScreen.open(0, aboutTop, HudRenderer.screenWidth, aboutBottom - aboutTop, messageText, 1, -1);
                break;
            case 9:
                messageText = TextUtil.get(918);
                textLines = TextUtil.wrap(918, HudRenderer.screenWidth);
                int helpTop = 72 + Layout.sizes[71] + 12;
                int helpBottom = HudRenderer.screenHeight - Layout.sizes[84] - 72 - Layout.sizes[68] - 12;
                DialogScreen.open(0, helpTop, HudRenderer.screenWidth, helpBottom - helpTop, messageText, 1, -1);
                break;
            case 10:
                Highscores.open();
                break;
            case 11:
                loading = false;
                textLines = TextUtil.wrap(823, HudRenderer.screenWidth);
                // In score mode 1 the table is opened with the current score. A positive score not
                // yet submitted is sent once, then marked submitted and saved. Failures are
                // dropped, so scoreRows can stay null, and tick then goes back to page 0.
                if (Device.hasFeature(2L) && Device.scoreMode() == 1) {
                    GameState.instance.openTable("scores", GameState.instance.score);
                    if (GameState.instance.score > 0 && !GameState.instance.isSubmitted("scores")) {
                        try {
                            GameState.instance.submit("scores");
                            if (!GameState.instance.submitted) {
                                GameState.instance.submitted = true;
                                GameState.instance.saveProfile();
                                GameState.instance.saveSettings();
                            }
                        } catch (GameException e3) {
                        }
                    }
                    try {
                        this.scoreRows = GameState.instance.fetchTable("scores", 0, 3, 3, 3);
                    } catch (GameException e4) {
                    }
                }
                // Setting loading only after the blocking calls return lets tick read scoreRows on
                // page 11.
                loading = true;
                break;
            case 12:
                // Page 12 shows whatever messageText the caller left, such as the score list or
                // the purchase result built in tick.
                textLines = TextUtil.wrap(messageText, HudRenderer.screenWidth);
                break;
            case 13:
                loading = false;
                textLines = TextUtil.wrap(823, HudRenderer.screenWidth);
                try {
                    GameState.instance.refresh();
                } catch (GameException e5) {
                }
                loading = true;
                break;
            case 14:
                // Page 14 always starts at bonus 0; text 776 + menuIndex describes the current
                // bonus.
                menuIndex = 0;
                textLines = TextUtil.wrap(TextUtil.get(776 + menuIndex) + "^^", HudRenderer.screenWidth);
                break;
            case 15:
                // The wrapped text 823 is what stays on screen while the purchase below blocks.
                textLines = TextUtil.wrap(823, HudRenderer.screenWidth);
                loading = false;
                // Blocking call. The result is kept for tick, which grants the reward via
                // grantBonus and shows text 793 on success or 794 otherwise.
                Audio.purchaseSucceeded = GameState.instance.purchase(0);
                loading = true;
                break;
            case 16:
                // The language list uses dummy ids of 0 and shows the language names through
                // per-entry labels, which paintList prefers over text ids.
                int[] ids = new int[Enter.languageCount];
                setItems(ids, 111);
                for (int language = 0; language < ids.length; language++) {
                    setLabel(language, Enter.languageNames[language]);
                }
                break;
            case 17:
                messageText = TextUtil.get(840);
                textLines = TextUtil.wrap(840, HudRenderer.screenWidth);
                break;
        }
        // Soft-key overrides follow the table lookup. On page 8 the credentials check comes
        // second, so it wins over the update key 124. On page 3 enteredName has just been emptied,
        // so the confirm key starts disabled until handleInput sees a usable name.
        if (modeTable.length > page) {
            displayMode = modeTable[page];
            softLeft = cursorTable[page << 1];
            softRight = cursorTable[(page << 1) + 1];
            if (page == 12) {
                softRight = this.resultSoftRight;
            } else if (page == 8) {
                if (Audio.updateAvailable) {
                    softLeft = 124;
                }
                if (externalLink && hasLinkCredentials) {
                    softLeft = 2;
                }
            } else if (page == 3) {
                enteredName = "";
                if (SaveSlots.hasSlotNamed("") || enteredName.length() == 0) {
                    softLeft = -1;
                } else {
                    softLeft = 2;
                }
            }
        }
        // Because tick may call setPage and then carry on to handleInput and its own switch, those
        // run for the new page in the same frame.
        this.pageIndex = page;
    }

    public final void tick() {
        // The dialog page only updates the dialog here but still falls through to handleInput and
        // the key switch below.
        if (displayMode == 5) {
            DialogScreen.update();
        } else if (this.pageIndex == 15) {
            // The purchase result is read only after loading turns true. Text 794 is the default
            // and is replaced by 793 after grantBonus on success.
            if (loading) {
                messageText = TextUtil.get(794);
                if (Audio.purchaseSucceeded) {
                    grantBonus(menuIndex);
                    messageText = TextUtil.get(793);
                }
                this.resultSoftRight = 19;
                setPage(12);
            }
        } else if (this.pageIndex == 13) {
            if (loading) {
                this.resultSoftRight = 19;
                setPage(10);
            }
        } else if (this.pageIndex == 11) {
            if (!loading) {
                return;
            }
            // The score list is built only after the superclass's pending queue has drained.
            if (!pending.isEmpty()) {
                return;
            }
            TextUtil.textStyle = 0;
            if (this.scoreRows != null) {
                // Rows span nine tenths of the screen; the product is divided as an int before
                // widening, for example 480 * 9 / 10 = 432.
                float rowWidth = HudRenderer.screenWidth * 9 / 10;
                String text = "";
                int shown = 0;
                // Row columns are rank, name, score and a flag. Rows whose name is "empty" are
                // skipped, and a "*" flag frames the row with ► ◄. Each row ends with "^". At most
                // nine shown rows are collected, because the break comes once shown passes 8.
                for (int row = 0; row < this.scoreRows.length; row++) {
                    if (!"empty".equalsIgnoreCase(this.scoreRows[row][1])) {
                        String entry = this.scoreRows[row][0] + ". " + this.scoreRows[row][1] + this.scoreRows[row][2];
                        // number of filler dots between name and score
                        int dotCount = (int) (rowWidth - TextUtil.width(entry, 0, entry.length())) / TextUtil.width(".", 0, 1);
                        String dots = "";
                        for (int dot = 0; dot < dotCount - 1; dot++) {
                            dots = dots + ".";
                        }
                        if (this.scoreRows[row][3].equals("*")) {
                            text = text + "►" + this.scoreRows[row][0] + ". " + this.scoreRows[row][1] + dots + this.scoreRows[row][2] + "◄" + "^";
                        } else {
                            text = text + this.scoreRows[row][0] + ". " + this.scoreRows[row][1] + dots + this.scoreRows[row][2] + "^";
                        }
                        shown++;
                        if (shown > 8) {
                            break;
                        }
                    }
                }
                messageText = text;
                this.resultSoftRight = 19;
                setPage(12);
            } else {
                setPage(0);
            }
        }
        // Page navigation runs before the key switch below, so both can act on one frame's input.
        handleInput();
        switch (this.pageIndex) {
            case 1:
                if (InputState.keyPressed[4] || InputState.keyPressed[7]) {
                    InputState.keyPressed[4] = false;
                    InputState.keyPressed[7] = false;
                    // Sound is toggled only when selectedIndex is 0, the value setPage leaves it
                    // at.
                    if (selectedIndex == 0) {
                        Audio.toggleSound();
                    }
                } else if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(0);
                }
                break;
            case 2:
                if (InputState.keyPressed[4]) {
                    InputState.keyPressed[4] = false;
                    if (selectedIndex == 1) {
                        setPage(3);
                    } else if (selectedIndex == 2) {
                        setPage(5);
                    }
                } else if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(0);
                }
                break;
            case 3:
                // A name is saved only when the confirm key is enabled, meaning it is non-empty
                // and not already a slot name. Flag 7 is then cleared anyway, so a press while
                // confirm is disabled is dropped.
                if (InputState.keyPressed[7] && softLeft != -1) {
                    InputState.keyPressed[7] = false;
                    SaveSlots.addSlot(enteredName);
                    setPage(2);
                }
                InputState.keyPressed[7] = false;
                if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(2);
                }
                break;
            case 4:
                if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(0);
                } else if (InputState.keyPressed[7]) {
                    InputState.keyPressed[7] = false;
                    // Page 4 is the exit prompt that the main menu's -1 and 117 entries open; flag
                    // 7 ends the app.
                    Enter.instance.destroyApp(true);
                }
                break;
            case 5:
                if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(2);
                } else if (InputState.keyPressed[7]) {
                    InputState.keyPressed[7] = false;
                    SaveSlots.removeCurrentSlot();
                    setPage(2);
                }
                break;
            case 8:
                if (InputState.keyPressed[7]) {
                    InputState.keyPressed[7] = false;
                    // With an update pending, the update URL is opened and the app ends. Without a
                    // URL the update flag is dropped and nothing else happens on this press.
                    if (Audio.updateAvailable) {
                        String url = Device.getUpdateUrl();
                        if (url != null) {
                            Links.open(url);
                            Enter.instance.destroyApp(true);
                            Enter.running = false;
                            break;
                        }
                        Audio.updateAvailable = false;
                    } else if (externalLink && hasLinkCredentials) {
                        try {
                            // The stored user and password are sent and any failure is ignored.
                            // The optional URL in linkArgs[3] is then opened and the app ends
                            // either way.
                            Links.send(linkArgs[1], linkArgs[2]);
                        } catch (Exception e2) {
                        }
                        if (linkArgs[3] != null) {
                            Links.open(linkArgs[3]);
                        }
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                    }
                } else if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    // With an external link, flag 6 also opens linkArgs[3] and ends the app,
                    // without sending credentials; otherwise it returns to the main menu.
                    if (externalLink) {
                        if (linkArgs[3] != null) {
                            Links.open(linkArgs[3]);
                        }
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        break;
                    }
                    setPage(0);
                }
                break;
            case 9:
                if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(0);
                }
                break;
            case 10:
                if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(0);
                } else if (InputState.keyPressed[7] && Device.isOnline()) {
                    InputState.keyPressed[7] = false;
                    if (!GameState.instance.isBusy()) {
                        setPage(13);
                    }
                }
                break;
            case 12:
                if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    // Page 12 can only be left when its right soft key is set, which tick always
                    // does before opening it.
                    if (softRight != -1) {
                        setPage(0);
                    }
                }
                break;
            case 14:
                // Either confirm flag starts buying the bonus at menuIndex through page 15.
                if (InputState.keyPressed[4] || InputState.keyPressed[7]) {
                    InputState.keyPressed[4] = false;
                    InputState.keyPressed[7] = false;
                    setPage(15);
                } else if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    setPage(0);
                }
                break;
            case 17:
                if (InputState.keyPressed[6]) {
                    InputState.keyPressed[6] = false;
                    // Page 17 answers the sound prompt: flag 6 turns sound off, while flag 7 turns
                    // it on and restarts music when it had already started.
                    Audio.soundEnabled = false;
                    setPage(0);
                } else if (InputState.keyPressed[7]) {
                    InputState.keyPressed[7] = false;
                    Audio.soundEnabled = true;
                    if (Audio.musicStarted) {
                        Audio.play(0, -1);
                    }
                    setPage(0);
                }
                break;
        }
        // The superclass tick runs last, after this class has consumed the flags it handles.
        super.tick();
    }

    public final void paintBackground(Graphics graphics) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image covers the screen from the
        // top-left corner.
        graphics.drawImage(this.background, 0, 0, 20);
        switch (displayMode) {
            case 0:
                return;
            case 1:
            case 3:
                if (this.pageIndex == 14) {
                    // The drawer returns the new scroll position, which is stored back into
                    // anchorY; page 14 also gets a title framed with ◄ ► arrows.
                    ListMenu.anchorY = HudRenderer.drawTitledPagedList(graphics, "◄ " + TextUtil.get(909) + " " + "►", textLines, ListMenu.anchorY, softLeft, softRight);
                    return;
                }
                ListMenu.anchorY = HudRenderer.drawPagedList(graphics, -1, textLines, ListMenu.anchorY, softLeft, softRight);
                return;
            case 2:
                HudRenderer.drawMainBackground(graphics);
                HudRenderer.drawMenuBars(graphics, softLeft, 16);
                HudRenderer.drawHeaderBand(graphics, 72, HudRenderer.screenHeight - this.bottomBarHeight - 144);
                HudRenderer.drawTitleLine(graphics, 104, enteredName);
                TextUtil.textStyle = 0;
                // The keyboard area starts under the title line and ends above the bottom bar.
                // Each key gets a 42 by 42 square centred in a cell that is a seventh of the width
                // and a quarter of the area's height. With width 480, key 9 is in column 2 and row
                // 1, so centerX = 68*2 + 34 = 170. onPress uses the same geometry.
                int top = 104 + Layout.sizes[70] + 12;
                int height = HudRenderer.screenHeight - top - this.bottomBarHeight - 72 - Layout.sizes[68] - 12;
                graphics.setColor(HudRenderer.highlightColor);
                // on-screen keyboard: 7 columns, 4 rows
                for (int key = 0; key < keyboardChars.length(); key++) {
                    int col = key % 7;
                    int row = key / 7;
                    int centerX = ((HudRenderer.screenWidth / 7) * col) + (HudRenderer.screenWidth / 14);
                    int centerY = top + ((height / 4) * row) + (height / 8);
                    graphics.setClip(centerX - 21, centerY - 21, 42, 42);
                    if (key == selectedIndex) {
                        // The selected key gets a swatch behind its character; every key is
                        // clipped to its own square.
                        HudRenderer.drawColorSwatch(graphics, centerX - 21, centerY - 21, 42, 42);
                        TextUtil.drawChar(graphics, keyboardChars.charAt(key), centerX, centerY, 5);
                    } else {
                        TextUtil.drawChar(graphics, keyboardChars.charAt(key), centerX, centerY, 5);
                    }
                }
                return;
            case 4:
                TextUtil.textStyle = 0;
                Highscores.paint(graphics, textLines);
                // Highscores paint themselves from textLines, and the left menu 123 appears only
                // when a refresh can be started.
                if (Device.isOnline() && !GameState.instance.isBusy()) {
                    HudRenderer.drawLeftMenu(graphics, 123);
                    return;
                }
                return;
            case 5:
                DialogScreen.paint(graphics, softLeft, softRight);
                return;
            default:
                return;
        }
    }

    /**
     * Page-specific navigation that moves a selection without changing page, run from tick before
     * its key switch.
     */
    private void handleInput() {
        switch (this.pageIndex) {
            case 2:
                if (InputState.keyPressed[2]) {
                    InputState.keyPressed[2] = false;
                    // Slots cycle: stepping before the first selects the last one, and stepping
                    // past the last selects the first.
                    if (SaveSlots.previousSlot() == -1) {
                        SaveSlots.selectSlot(SaveSlots.slotCount() - 1);
                        return;
                    }
                    return;
                } else if (InputState.keyPressed[3]) {
                    InputState.keyPressed[3] = false;
                    if (SaveSlots.nextSlot() == -1) {
                        SaveSlots.selectSlot(0);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 3:
                if (InputState.keyPressed[0]) {
                    InputState.keyPressed[0] = false;
                    // Up and down move by one row of 7 and wrap within 28 keys: 3 - 7 = -4 becomes
                    // 24, and (24 + 7) % 28 = 3. Left from 0 wraps to 27 and right wraps to 0.
                    selectedIndex -= 7;
                    if (selectedIndex < 0) {
                        selectedIndex += 28;
                    }
                }
                if (InputState.keyPressed[1]) {
                    InputState.keyPressed[1] = false;
                    selectedIndex = (selectedIndex + 7) % 28;
                }
                if (InputState.keyPressed[2]) {
                    InputState.keyPressed[2] = false;
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 27;
                    }
                }
                if (InputState.keyPressed[3]) {
                    InputState.keyPressed[3] = false;
                    selectedIndex = (selectedIndex + 1) % 28;
                }
                if (InputState.keyPressed[4]) {
                    InputState.keyPressed[4] = false;
                    // The selected character is appended while the name is shorter than 15
                    // characters, and key 27 removes the last character of a non-empty name.
                    if (selectedIndex != 27) {
                        if (enteredName.length() < 15) {
                            enteredName += keyboardChars.charAt(selectedIndex);
                        }
                    } else if (enteredName.length() > 0) {
                        enteredName = enteredName.substring(0, enteredName.length() - 1);
                    }
                    // Confirm is re-evaluated after each edit and turned off for an empty name or
                    // one that already names a slot.
                    if (SaveSlots.hasSlotNamed(enteredName) || enteredName.length() == 0) {
                        softLeft = -1;
                        return;
                    } else {
                        softLeft = 2;
                        return;
                    }
                } else {
                    return;
                }
            case 10:
                Highscores.update();
                return;
            case 14:
                if (InputState.keyPressed[2]) {
                    InputState.keyPressed[2] = false;
                    // Stepping back computes (menuIndex + 7 - 1) % 7, so 0 becomes 6, and it
                    // repeats past unavailable bonuses. menuIndex stays in 0..6, so only cases 5
                    // and 6 and the default of isBonusAvailable apply, and 6 is always available,
                    // so the loop ends.
                    do {
                        menuIndex += 7;
                        menuIndex--;
                        menuIndex = menuIndex % 7;
                    } while (!isBonusAvailable());
                    textLines = TextUtil.wrap(TextUtil.get(776 + menuIndex) + "^^", HudRenderer.screenWidth);
                    return;
                } else if (InputState.keyPressed[3]) {
                    InputState.keyPressed[3] = false;
                    do {
                        menuIndex++;
                        menuIndex = menuIndex % 7;
                    } while (!isBonusAvailable());
                    textLines = TextUtil.wrap(TextUtil.get(776 + menuIndex) + "^^", HudRenderer.screenWidth);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Turns touches into the key flags that handleInput and tick read next frame. On page 3 a hit
     * on a key's square selects that key and sets flag 4, which types it. On page 14 presses in
     * the middle band set flag 3 on the right half and flag 2 on the left half to cycle bonuses.
     */
    public final void onPress(int x, int y) {
        if (this.pageIndex != 0) {
            if (this.pageIndex == 3) {
                int top = 104 + Layout.sizes[70] + 12;
                int height = HudRenderer.screenHeight - top - this.bottomBarHeight - 72 - Layout.sizes[68] - 12;
                for (int key = 0; key < keyboardChars.length(); key++) {
                    // The rectangle repeats paintBackground's key geometry, with the centre moved
                    // 21 pixels up and left to get the 42 by 42 square's corner.
                    if (HiddenObjectScreen.inRect(x, y, ((HudRenderer.screenWidth / 7) * (key % 7)) + (HudRenderer.screenWidth / 14) - 21, top + ((height / 4) * (key / 7)) + (height / 8) - 21, 42, 42)) {
                        selectedIndex = key;
                        InputState.keyPressed[4] = true;
                        super.onPress(x, y);
                        return;
                    }
                }
                super.onPress(x, y);
                return;
            }
            if (this.pageIndex == 10) {
                // Highscores see the press before the superclass call at the end.
                Highscores.onPress(x, y);
            } else if (this.pageIndex == 14 && y > 72 && y < 72 + HudRenderer.screenHeight - Layout.sizes[84] - 144) {
                if (x > HudRenderer.screenWidth / 2) {
                    InputState.keyPressed[3] = true;
                } else {
                    InputState.keyPressed[2] = true;
                }
            }
        }
        super.onPress(x, y);
    }

    public final void onRelease(int x, int y) {
        // On the highscores page a release goes only to Highscores and never to the superclass.
        if (this.pageIndex == 10) {
            Highscores.onRelease();
        } else {
            super.onRelease(x, y);
        }
    }

    public final int[] getOptions() {
        return null;
    }

    public final void paintList(Graphics graphics) {
        int topY;
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the image is centred horizontally at
        // the top.
        graphics.drawImage(this.background, HudRenderer.screenWidth >> 1, 0, 17);
        if (items == null) {
            return;
        }
        int min = Math.min(count, pageSize);
        TextUtil.textStyle = TextUtil.menuFont;
        // The main menu sits under a 192-pixel top area and is centred in the rest. Example:
        // height 800, rowHeight 80 and 5 rows give 192 + (608 - 400) / 2 = 296.
        if (mode == 100) {
            topY = 192 + (((HudRenderer.screenHeight - 192) - (rowHeight * min)) >> 1);
        } else if (mode == 111 && Enter.language == -1) {
            HudRenderer.drawHeaderBand(graphics, 72, listHeight);
            topY = (HudRenderer.screenHeight - (rowHeight * min)) >> 1;
        } else {
            HudRenderer.drawMenuBars(graphics, -1, 19);
            HudRenderer.drawHeaderBand(graphics, 72, listHeight);
            topY = (HudRenderer.screenHeight - (rowHeight * min)) >> 1;
        }
        int entry = topIndex;
        int row = 0;
        // removed entries are skipped without taking a row
        while (row < min) {
            if (!removed[entry]) {
                String label = TextUtil.get(items[entry]);
                if (labels[entry] != null) {
                    label = labels[entry];
                }
                // Each entry is a 260-pixel bar centred on screen, highlighted when it is the
                // cursor entry.
                HudRenderer.drawTitleBar(graphics, (HudRenderer.screenWidth - 260) / 2, topY + row * rowHeight, 260, label, entry == cursor);
                row++;
            }
            entry++;
        }
        if (count > pageSize) {
            if (mode == 100) {
                TextUtil.textStyle = TextUtil.menuFont;
            } else {
                TextUtil.textStyle = 0;
            }
            int topPosition = 0;
            // topPosition is topIndex's position among visible entries. It decides whether more
            // rows lie above (▲) or below (▼).
            for (int i = 0; i < visible.length; i++) {
                // topPosition stays 0 when topIndex is not found in visible, which hides the ▲
                // arrow.
                if (visible[i] == topIndex) {
                    topPosition = i;
                    break;
                }
            }
            if (topPosition > 0) {
                TextUtil.drawString(graphics, "▲", HudRenderer.screenWidth / 2, topY, 9);
            }
            // ▼ is placed sizes[51] below the top of the last row drawn.
            if (topPosition + pageSize < count) {
                TextUtil.drawString(graphics, "▼", HudRenderer.screenWidth / 2, (topY + ((row - 1) * rowHeight)) + Layout.sizes[51], 1);
            }
        }
    }

    public final void updateInput() {
        // The first-run language list is handled here without the superclass. GameFlow.step runs
        // every call, flags 0 and 1 move the cursor, and flag 4 activates the entry through
        // canSelect, which sets the language and opens page 17.
        if (mode == 111 && Enter.language == -1) {
            GameFlow.step();
            if (InputState.keyPressed[0]) {
                InputState.keyPressed[0] = false;
                moveCursor(-1);
            } else if (InputState.keyPressed[1]) {
                InputState.keyPressed[1] = false;
                moveCursor(1);
            } else if (InputState.keyPressed[4]) {
                InputState.keyPressed[4] = false;
                if (canSelect(cursor, mode, items[cursor])) {
                    InputState.clear();
                    items = null;
                }
            }
        } else {
            super.updateInput();
            // On the slot list a failed nextSlot selects the last slot and a failed previousSlot
            // selects the first, after the superclass has handled the rest of the input.
            if (mode == 102) {
                if (InputState.keyPressed[3]) {
                    InputState.keyPressed[3] = false;
                    if (SaveSlots.nextSlot() == -1) {
                        SaveSlots.selectSlot(SaveSlots.slotCount() - 1);
                    }
                } else if (InputState.keyPressed[2]) {
                    InputState.keyPressed[2] = false;
                    if (SaveSlots.previousSlot() == -1) {
                        SaveSlots.selectSlot(0);
                    }
                }
            }
        }
    }

    public final void setItems(int[] ids, int menuMode) {
        this.mode = menuMode;
        this.items = ids;
        count = ids.length;
        topIndex = 0;
        if (menuMode != 100) {
            // pageSize is the number of rows that fit between the 192-pixel top area, a 24-pixel
            // margin and the bottom bar; the main menu has no bottom bar. Example: height 800, bar
            // 60 and rowHeight 80 give 524 / 80 = 6 rows, or 584 / 80 = 7 for the main menu.
            pageSize = (HudRenderer.screenHeight - this.bottomBarHeight - 24 - 192) / rowHeight;
        } else {
            pageSize = (HudRenderer.screenHeight - 24 - 192) / rowHeight;
        }
        // removeItem and paintList rely on these per-entry arrays being the same length as ids;
        // visible starts as the identity mapping.
        removed = new boolean[ids.length];
        visible = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            visible[i] = i;
        }
        labels = new String[ids.length];
        // The cursor starts before the first entry so that moveCursor(1) puts it on the first
        // selectable entry.
        cursor = -1;
        moveCursor(1);
    }

    /**
     * Handles activation of entry id at cursor index in list mode. A true result makes
     * updateInput clear input and items when the first-run language list is shown.
     */
    public final boolean canSelect(int index, int mode, int id) {
        // Dispatch is by list mode first and entry id second.
        switch (mode) {
            case 100:
                switch (id) {
                    case -1:
                        setPage(4);
                        return true;
                    // Audio stops before switching; the first argument to switchTo is 5 when there
                    // is no current level, otherwise 3 with the level as the second argument.
                    case 111:
                        Audio.stop();
                        if (GameState.instance.currentLevel == -1) {
                            Achievements.switchTo(5, 0);
                            return true;
                        }
                        Achievements.switchTo(3, 0 + GameState.instance.currentLevel);
                        return true;
                    case 113:
                        setPage(1);
                        return false;
                    case 114:
                        setPage(9);
                        return true;
                    case 116:
                        if (Device.hasFeature(2L)) {
                            // In score modes 0 and 2 the score is submitted inline as on page 11,
                            // then the table URL is opened in the platform browser. If that open
                            // succeeds the app is destroyed with false. Score mode 1 shows the
                            // table in-app through page 11 instead.
                            if (Device.scoreMode() == 0 || Device.scoreMode() == 2) {
                                loading = false;
                                textLines = TextUtil.wrap(823, HudRenderer.screenWidth);
                                GameState.instance.openTable("scores", GameState.instance.score);
                                if (GameState.instance.score > 0 && !GameState.instance.isSubmitted("scores")) {
                                    try {
                                        GameState.instance.submit("scores");
                                        if (!GameState.instance.submitted) {
                                            GameState.instance.submitted = true;
                                            GameState.instance.saveProfile();
                                            GameState.instance.saveSettings();
                                        }
                                    } catch (GameException e2) {
                                    }
                                }
                                loading = true;
                                if (Links.open(GameState.instance.getTableUrl("scores", 0, 3, 3, 3))) {
                                    Enter.instance.destroyApp(false);
                                    return false;
                                }
                                return false;
                            }
                            if (Device.scoreMode() == 1) {
                                setPage(11);
                            }
                        }
                        return true;
                    case 117:
                        setPage(4);
                        return true;
                    case 119:
                        setPage(10);
                        return true;
                    case 121:
                        // The update URL is opened and the app ends, whatever Links.open returns.
                        Links.open(Device.getUpdateUrl());
                        Enter.instance.destroyApp(true);
                        Enter.running = false;
                        return false;
                    case 122:
                        // The app is destroyed only when Links.open reports success, for this and
                        // the support link below.
                        if (Links.open(GameState.instance.getGamesUrl())) {
                            Enter.instance.destroyApp(false);
                        }
                        return false;
                    case 125:
                        if (Links.open(GameState.instance.getSupportUrl())) {
                            Enter.instance.destroyApp(false);
                        }
                        return false;
                    case 126:
                        setPage(8);
                        return true;
                    case 909:
                        setPage(14);
                        return true;
                    default:
                        return false;
                }
            case 101:
                switch (id) {
                    case -4:
                        // Entry -4 flips unlockEnabled in place and stays on the options page.
                        GameState.instance.unlockEnabled = !GameState.instance.unlockEnabled;
                        return false;
                    case -3:
                        return false;
                    case -2:
                        Audio.toggleSound();
                        return false;
                    case -1:
                        setPage(0);
                        return false;
                    case 130:
                        // The options list is rebuilt as the language list in place, like page 16
                        // but without setPage, so pageIndex stays at the options page.
                        int[] ids = new int[Enter.languageCount];
                        setItems(ids, 111);
                        for (int language = 0; language < ids.length; language++) {
                            setLabel(language, Enter.languageNames[language]);
                        }
                        return false;
                    case 901:
                        setPage(2);
                        return false;
                    default:
                        return false;
                }
            case 102:
                switch (id) {
                    case -5:
                        // Entry -5 stops audio and steps to the next slot, wrapping to the first.
                        Audio.stop();
                        if (SaveSlots.nextSlot() == -1) {
                            SaveSlots.selectSlot(0);
                        }
                        return false;
                    case -1:
                        setPage(1);
                        return false;
                    case 26:
                        setPage(3);
                        return true;
                    case 27:
                        setPage(5);
                        return true;
                    case 123:
                        return false;
                    default:
                        return false;
                }
            case 111:
                // In the language list the cursor index is the language index. A language chosen
                // while none was set before (-1, first run) leads to the sound prompt on page 17;
                // otherwise it returns to the options page.
                int previousLanguage = Enter.language;
                if (index != -1) {
                    Enter.language = index;
                    Audio.setEnabled(true);
                    Audio.reload();
                }
                if (previousLanguage == -1) {
                    setPage(17);
                    return false;
                }
                setPage(1);
                return false;
            default:
                return false;
        }
    }

    /**
     * Tells whether bonus menuIndex can be offered. Bonus 5 is offered only until it is unlocked
     * and 6 always. Bonuses 7 to 15 are offered while the matching upgrade level is below the last
     * index of its Layout.upgradeTables row (7 uses row 1, 8 uses row 0, and 9 to 15 use rows 2 to
     * 8). Example: a row of length 4 allows levels 0 to 2. Any other index is treated as
     * available.
     */
    private static boolean isBonusAvailable() {
        switch (menuIndex) {
            case 5:
                if (!GameState.instance.bonusUnlocked) {
                    return true;
                }
                return false;
            case 6:
                return true;
            case 7:
                if (Layout.upgradeTables[1].length - 1 > GameState.instance.upgradeLevels[1]) {
                    return true;
                }
                return false;
            case 8:
                if (Layout.upgradeTables[0].length - 1 > GameState.instance.upgradeLevels[0]) {
                    return true;
                }
                return false;
            case 9:
                if (Layout.upgradeTables[2].length - 1 > GameState.instance.upgradeLevels[2]) {
                    return true;
                }
                return false;
            case 10:
                if (Layout.upgradeTables[3].length - 1 > GameState.instance.upgradeLevels[3]) {
                    return true;
                }
                return false;
            case 11:
                if (Layout.upgradeTables[4].length - 1 > GameState.instance.upgradeLevels[4]) {
                    return true;
                }
                return false;
            case 12:
                if (Layout.upgradeTables[5].length - 1 > GameState.instance.upgradeLevels[5]) {
                    return true;
                }
                return false;
            case 13:
                if (Layout.upgradeTables[6].length - 1 > GameState.instance.upgradeLevels[6]) {
                    return true;
                }
                return false;
            case 14:
                if (Layout.upgradeTables[7].length - 1 > GameState.instance.upgradeLevels[7]) {
                    return true;
                }
                return false;
            case 15:
                if (Layout.upgradeTables[8].length - 1 > GameState.instance.upgradeLevels[8]) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Applies bonus i. Cases 0 to 4 add fixed amounts to stock slots, 5 unlocks the bonus flag and
     * 6 adds 5 credits. Cases 7 to 15 raise one upgrade level by one, capped at the last index of
     * the matching BuildingScreen.recipes row, with the same row mapping as isBonusAvailable.
     * Settings and profile are saved after every call, even when nothing changed.
     */
    public static void grantBonus(int i) {
        switch (i) {
            case 0:
                GameState.instance.stock[14] = GameState.instance.stock[14] + 25;
                break;
            case 1:
                GameState.instance.stock[15] = GameState.instance.stock[15] + 20;
                GameState.instance.stock[16] = GameState.instance.stock[16] + 10;
                GameState.instance.stock[17] = GameState.instance.stock[17] + 5;
                GameState.instance.stock[18] = GameState.instance.stock[18] + 2;
                GameState.instance.stock[19] = GameState.instance.stock[19] + 2;
                GameState.instance.stock[20] = GameState.instance.stock[20] + 1;
                break;
            case 2:
                GameState.instance.stock[6] = GameState.instance.stock[6] + 50;
                GameState.instance.stock[7] = GameState.instance.stock[7] + 100;
                break;
            case 3:
                GameState.instance.stock[0] = GameState.instance.stock[0] + 100;
                GameState.instance.stock[1] = GameState.instance.stock[1] + 75;
                GameState.instance.stock[2] = GameState.instance.stock[2] + 50;
                GameState.instance.stock[3] = GameState.instance.stock[3] + 35;
                GameState.instance.stock[4] = GameState.instance.stock[4] + 25;
                GameState.instance.stock[5] = GameState.instance.stock[5] + 25;
                break;
            case 4:
                GameState.instance.stock[8] = GameState.instance.stock[8] + 50;
                GameState.instance.stock[9] = GameState.instance.stock[9] + 40;
                GameState.instance.stock[10] = GameState.instance.stock[10] + 30;
                GameState.instance.stock[11] = GameState.instance.stock[11] + 25;
                GameState.instance.stock[12] = GameState.instance.stock[12] + 15;
                GameState.instance.stock[13] = GameState.instance.stock[13] + 10;
                break;
            case 5:
                GameState.instance.bonusUnlocked = true;
                break;
            case 6:
                GameState.instance.credits += 5;
                break;
            case 7:
                if (BuildingScreen.recipes[1].length - 1 > GameState.instance.upgradeLevels[1]) {
                    GameState.instance.upgradeLevels[1] = GameState.instance.upgradeLevels[1] + 1;
                    break;
                }
                break;
            case 8:
                if (BuildingScreen.recipes[0].length - 1 > GameState.instance.upgradeLevels[0]) {
                    GameState.instance.upgradeLevels[0] = GameState.instance.upgradeLevels[0] + 1;
                    break;
                }
                break;
            case 9:
                if (BuildingScreen.recipes[2].length - 1 > GameState.instance.upgradeLevels[2]) {
                    GameState.instance.upgradeLevels[2] = GameState.instance.upgradeLevels[2] + 1;
                    break;
                }
                break;
            case 10:
                if (BuildingScreen.recipes[3].length - 1 > GameState.instance.upgradeLevels[3]) {
                    GameState.instance.upgradeLevels[3] = GameState.instance.upgradeLevels[3] + 1;
                    break;
                }
                break;
            case 11:
                if (BuildingScreen.recipes[4].length - 1 > GameState.instance.upgradeLevels[4]) {
                    GameState.instance.upgradeLevels[4] = GameState.instance.upgradeLevels[4] + 1;
                    break;
                }
                break;
            case 12:
                if (BuildingScreen.recipes[5].length - 1 > GameState.instance.upgradeLevels[5]) {
                    GameState.instance.upgradeLevels[5] = GameState.instance.upgradeLevels[5] + 1;
                    break;
                }
                break;
            case 13:
                if (BuildingScreen.recipes[6].length - 1 > GameState.instance.upgradeLevels[6]) {
                    GameState.instance.upgradeLevels[6] = GameState.instance.upgradeLevels[6] + 1;
                    break;
                }
                break;
            case 14:
                if (BuildingScreen.recipes[7].length - 1 > GameState.instance.upgradeLevels[7]) {
                    GameState.instance.upgradeLevels[7] = GameState.instance.upgradeLevels[7] + 1;
                    break;
                }
                break;
            case 15:
                if (BuildingScreen.recipes[8].length - 1 > GameState.instance.upgradeLevels[8]) {
                    GameState.instance.upgradeLevels[8] = GameState.instance.upgradeLevels[8] + 1;
                    break;
                }
                break;
        }
        GameState.instance.saveSettings();
        GameState.instance.saveProfile();
    }

    public final void tickCompletion() {
    }

    public void onActivate() {
    }

    /**
     * Sets up page 8 as an external link. Credentials count only when both user and password
     * are non-null. Clearing updateAvailable makes page 8 use the link keys. A null text keeps
     * the earlier linkText.
     */
    public static void openLink(String text, String user, String password, String url) {
        // The earlier credentials flag and arguments are replaced on every call. tick on page 8
        // uses linkArgs[1] and linkArgs[2] as the Links.send arguments and linkArgs[3] as the URL
        // opened before the app ends.
        externalLink = true;
        linkArgs = null;
        hasLinkCredentials = false;
        linkArgs = new String[4];
        linkArgs[0] = text;
        linkArgs[1] = user;
        linkArgs[2] = password;
        linkArgs[3] = url;
        if (!(user == null || password == null)) {
            hasLinkCredentials = true;
        }
        Audio.updateAvailable = false;
        if (text != null) {
            linkText = text;
        }
        Achievements.switchTo(2, 8);
    }

    public final void onDrag(int x, int y) {
        // Drags reach the superclass first, and on the highscores page the vertical position is
        // also passed to Highscores.
        super.onDrag(x, y);
        if (this.pageIndex == 10) {
            Highscores.onDrag(y);
        }
    }
}
