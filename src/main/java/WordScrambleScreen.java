/*
 * Runs a letter-swap puzzle. setPage loads one phrase per page and drops its last space, whose
 * position (gapIndex) splits the letters into two centred rows. It then shuffles a copy with
 * random pair swaps. The player marks one cell, then swaps it with the selected cell, and each
 * swap reruns checkSolved, which counts wrong cells and calls finishPuzzle once none remain to
 * score the round and build the result text. Puzzle text, selection and cell size are static, so
 * they are shared by every instance and overwritten by each setPage. A menu offers hints, credit
 * skips, help and options, and canSelect dispatches its choices.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordScrambleScreen extends ListMenu
{
	/**
	 * target and scrambled always have the same length; cell i is right when scrambled.charAt(i)
	 * equals target.charAt(i).
	 */
	private static StringBuffer target;
	private static StringBuffer scrambled;

	private static int cellWidth = 20;
	private static int cellHeight = 20;

	/**
	 * selected is a cell index from 0 to length-1. swapFrom is -1 whenever no swap is pending.
	 */
	private static int selected = -1;
	private static int swapFrom = -1;

	// Index in the target text where the second word starts
	private static int gapIndex = 5;

	/**
	 * Once true, handleInput is skipped and the result panel shows after pauseLimit ms counted
	 * from startTime.
	 */
	private boolean solved;

	private long startTime;
	private String timeText;
	private boolean menuOpen;

	private long lastCheck;
	private boolean showingHelp;

	/**
	 * Number of cells not matching the target, recounted by checkSolved and shown in the header.
	 */
	private int wrongCount;
	private int score;
	private boolean usedHint;
	private Image background;
	/**
	 * Counts player swaps only; hints do not raise it, and the swap bonus in finishPuzzle falls as
	 * it grows.
	 */
	private int swapCount;

	public WordScrambleScreen()
	{
		this.lastCheck = 0L; this.wrongCount = 0; this.usedHint = false; this.swapCount = 0;
	}

	public final void setPage(int page)
	{
		this.usedHint = false;
		WordScrambleScreen.selected = 0;
		WordScrambleScreen.swapFrom = -1;
		GameFlow.reset();
		super.setPage(page);
		String phrase = "";
		// Cell size is sprite 223's size plus one pixel of spacing; onPress hit-tests with the
		// sprite size alone.
		WordScrambleScreen.cellHeight = Layout.imageHeights[223] + 1;
		WordScrambleScreen.cellWidth = Layout.imageWidths[223] + 1;
		// A load failure is only printed, leaving background as it was.
		try {this.background = Image.createImage("/wordsbg.jpg");} catch (Exception e) {e.printStackTrace();}
		// Pages 0 to 3 pick strings 292 to 295.
		switch (page) {
		case 0: phrase = TextUtil.getString(292); break;
		case 1: phrase = TextUtil.getString(293); break;
		case 2: phrase = TextUtil.getString(294); break;
		case 3: phrase = TextUtil.getString(295); break;
		}
		// The phrase without its last space; the position of that space splits the two rows
		WordScrambleScreen.target = new StringBuffer(phrase.length() - 1);
		// setLength makes every index writable so the loop can fill it with setCharAt. Example:
		// "Hello World" (length 11) gives target "HelloWorld" (length 10) and gapIndex 5.
		WordScrambleScreen.target.setLength(phrase.length() - 1);
		int k = 0;
		for (int i = 0; i < phrase.length(); i++)
		{
			// Only the last space is skipped; any earlier spaces stay in target as ordinary cells.
			if (i == phrase.lastIndexOf(' ')) {
				WordScrambleScreen.gapIndex = i;
				continue;
			}
			WordScrambleScreen.target.setCharAt(k, phrase.charAt(i));
			k++;
		}
		WordScrambleScreen.scrambled = new StringBuffer(WordScrambleScreen.target.toString());
		// Length-many swaps of two random positions. The two may coincide, and the result may
		// equal the target, in which case checkSolved below finishes at once.
		for (int i = 0; i < WordScrambleScreen.scrambled.length(); i++)
		{
			int first = RandomUtil.randomBelow(WordScrambleScreen.target.length());
			int second = RandomUtil.randomBelow(WordScrambleScreen.target.length());
			char t = WordScrambleScreen.scrambled.charAt(first);
			WordScrambleScreen.scrambled.setCharAt(first, WordScrambleScreen.scrambled.charAt(second));
			WordScrambleScreen.scrambled.setCharAt(second, t);
		}
		if (!GameState.instance.seenFlags[3]) GameState.instance.seenFlags[3] = true;
		// Sets wrongCount for the header and stamps startTime.
		checkSolved();
		// onPending then chains ids 55 and 56 from this one.
		queueUnlock(54);
	}

	/**
	 * Centres each row on its own: row one holds gapIndex cells and row two the rest. Example:
	 * screenWidth 240, cellWidth 21, gapIndex 5, length 10: cell 0 sits at 120 - 105/2 = 68, and
	 * cell 5 at 120 - (210 - 105)/2 = 68.
	 */
	private static int cellX(int i)
	{
		if (i < WordScrambleScreen.gapIndex) {
			return HudRenderer.screenWidth / 2 - (WordScrambleScreen.gapIndex * WordScrambleScreen.cellWidth) / 2 + i * WordScrambleScreen.cellWidth;
		}
		return HudRenderer.screenWidth / 2 - (WordScrambleScreen.scrambled.length() * WordScrambleScreen.cellWidth - WordScrambleScreen.gapIndex * WordScrambleScreen.cellWidth) / 2 + (i - WordScrambleScreen.gapIndex) * WordScrambleScreen.cellWidth;
	}

	/**
	 * Row one sits half a cell above the screen centre and row two half a cell below. Example:
	 * cellHeight 21, screenHeight 320 gives y 150 and 170, so 20-pixel sprites meet edge to edge.
	 */
	private static int cellY(int i)
	{
		if (i < WordScrambleScreen.gapIndex) {
			return -WordScrambleScreen.cellHeight / 2 + HudRenderer.screenHeight / 2;
		}
		return WordScrambleScreen.cellHeight / 2 + HudRenderer.screenHeight / 2;
	}

	public final void tick()
	{
		// While help shows on an unsolved puzzle, only the dialog and handleInput run, and the
		// base tick is skipped.
		if (this.solved || !this.showingHelp)
		{
			if (this.solved)
			{
				GameFlow.pauseTimer();
				// Key 6 closes the result only after the same pauseLimit delay that gates drawing
				// the panel.
				if ((InputState.keys[6]) && (this.startTime + ListMenu.pauseLimit < System.currentTimeMillis())) {
					InputState.keys[6] = false;
					Dialog.show(-1, 9, pageIndex);
				}
			}
			else if (this.menuOpen)
				if (InputState.keys[7])
				{
					// With the menu open, key 7 opens dialog -2, while key 6 closes the menu and
					// resumes the timer.
					InputState.keys[7] = false;
					Dialog.show(-2, 9, pageIndex);
				}
				else if (InputState.keys[6])
				{
					InputState.keys[6] = false;
					this.menuOpen = false;
					GameFlow.resumeTimer();
				}
		}
		else
		{
			DialogScreen.update();
			handleInput();
			return;
		}
		// Also runs while menuOpen is set, as long as the puzzle is unsolved.
		if (!this.solved) handleInput();
		if ((this.lastCheck != 0L) && (System.currentTimeMillis() > 100L)) this.lastCheck = 0L;
		super.tick();
	}

	public final void paintBackground(Graphics g)
	{
		g.drawImage(this.background, HudRenderer.screenWidth >> 1, HudRenderer.screenHeight >> 1, 3);
		// Header is split three quarters for the wrong count and one quarter for the clock; tile
		// 75 caps sit at both outer edges and at the split.
		int w = HudRenderer.screenWidth * 3 / 4;
		HudRenderer.drawTiledRow(g, 0, 0, w, 73);
		HudRenderer.drawTiledRow(g, w, 0, HudRenderer.screenWidth - w, 74);

		HudRenderer.drawTile(g, -Layout.imageWidths[75] / 2, 0, 75);
		HudRenderer.drawTile(g, w - Layout.imageWidths[75] / 2, 0, 75);
		HudRenderer.drawTile(g, HudRenderer.screenWidth - Layout.imageWidths[75] / 2, 0, 75);

		TextUtil.textStyle = TextUtil.headerStyle;
		TextUtil.drawString(g, new StringBuffer().append(TextUtil.getString(911)).append(" ").append(this.wrongCount).toString(), w / 2, Layout.imageHeights[74] / 2, 5);
		TextUtil.drawString(g, GameFlow.formatTime(), w + (HudRenderer.screenWidth - w) / 2, Layout.imageHeights[74] / 2, 5);
		HudRenderer.resetClip(g);
		// The clip is reset to the full screen before each tile is drawn.
		for (int i = WordScrambleScreen.scrambled.length() - 1; i >= 0; i--)
		{
			int x = cellX(i);
			int y = WordScrambleScreen.cellY(i);
			// Sprite 224 marks a cell that already holds its target letter, and 223 marks one that
			// does not. Sprite 225 below marks the selected cell and the first cell of a pending
			// swap.
			int tile = WordScrambleScreen.scrambled.charAt(i) == WordScrambleScreen.target.charAt(i) ? 224 : 223;
			g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
			HudRenderer.drawTile(g, x, y, tile);
			TextUtil.drawChar(g, WordScrambleScreen.scrambled.charAt(i), x + WordScrambleScreen.cellWidth / 2, y + WordScrambleScreen.cellHeight / 2, 5);
			if (i == WordScrambleScreen.selected)
			{
				g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
				HudRenderer.drawTile(g, x, y, 225);
			}
			if (i == WordScrambleScreen.swapFrom)
			{
				g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
				HudRenderer.drawTile(g, x, y, 225);
			}
		}
		g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
		if (!this.solved) HudRenderer.drawRightMenu(g, 8);
		// Overlay priority: help first, then the result panel once pauseLimit has passed, then the
		// title when the menu is open.
		if (this.showingHelp) {
			DialogScreen.paint(g, -1, 16);
		}
		else if ((this.solved) && (this.startTime + ListMenu.pauseLimit < System.currentTimeMillis()))
		{
			// Result panel
			pending.removeAllElements();
			short[] lines = MenuScreen.textLines;
			int top = 128;

			HudRenderer.dimScreen(g);
			HudRenderer.drawRightMenu(g, 16);
			HudRenderer.drawHeaderBand(g, 128, HudRenderer.screenHeight - Layout.imageHeights[84] - 256);
			top = top + (Layout.imageHeights[71] + 12);
			HudRenderer.drawTitleStrip(g, top, 222);
			top = top + (Layout.imageHeights[70] + 12);
			TextUtil.textStyle = 0;
			// drawText returns the new scroll position, which is kept in anchorY.
			ListMenu.anchorY = TextUtil.drawText(g, MenuScreen.messageText, lines, ListMenu.anchorY, new int[] { 0, top, HudRenderer.screenWidth, HudRenderer.screenHeight - Layout.imageHeights[84] - 128 - Layout.imageHeights[68] - 12 }, 5);
		}
		else if (this.menuOpen)
			paintTitle(g);
	}

	private void handleInput()
	{
		// Handles at most one key per call, in the order of this chain, and clears each handled
		// flag so it does not fire again next tick.
		if (this.showingHelp)
		{
			if (InputState.keys[6]) {
				InputState.keys[6] = false;
				this.showingHelp = false;
				ListMenu.anchorY = 0;
				InputState.clear();
				GameFlow.resumeTimer();
			}
		}
		else if (InputState.keys[3])
		{
			InputState.keys[3] = false;
			// Key 3 steps forward and key 2 steps back, both wrapping across rows; with length 10,
			// cell 9 moves to 0.
			WordScrambleScreen.selected = (WordScrambleScreen.selected + 1) % WordScrambleScreen.target.length();
		}
		else if (InputState.keys[2])
		{
			InputState.keys[2] = false;
			WordScrambleScreen.selected -= 1;
			if (WordScrambleScreen.selected < 0) {
				WordScrambleScreen.selected = (WordScrambleScreen.target.length() - 1);
			}
		}
		else if ((InputState.keys[0]) || (InputState.keys[1]))
		{
			// Jump to the roughly matching cell in the other row
			InputState.keys[0] = false;
			InputState.keys[1] = false;
			int t;
			if (WordScrambleScreen.selected < WordScrambleScreen.gapIndex)
			{
				// Mirrors the offset from row one's middle into row two. Example: length 10,
				// gapIndex 5, selected 1: t = 2 - 1 = 1, so selected becomes 2 + 5 - 1 = 6. From 6
				// the else branch gives t = 1 and selected 2 - 1 = 1.
				t = WordScrambleScreen.gapIndex / 2 - WordScrambleScreen.selected;
				WordScrambleScreen.selected = ((WordScrambleScreen.target.length() - WordScrambleScreen.gapIndex) / 2 + WordScrambleScreen.gapIndex - t);
				// Clamped into row two's index range, which matters when that row is shorter.
				WordScrambleScreen.selected = Math.max(Math.min(WordScrambleScreen.selected, WordScrambleScreen.target.length() - 1), WordScrambleScreen.gapIndex);
			}
			else
			{
				t = (WordScrambleScreen.target.length() - WordScrambleScreen.gapIndex) / 2 - (WordScrambleScreen.selected - WordScrambleScreen.gapIndex);
				WordScrambleScreen.selected = (WordScrambleScreen.gapIndex / 2 - t);
				WordScrambleScreen.selected = Math.max(Math.min(WordScrambleScreen.selected, WordScrambleScreen.gapIndex - 1), 0);
			}
		}
		else if ((InputState.keys[4]) || (InputState.keys[7]))
		{
			InputState.keys[4] = false;
			InputState.keys[7] = false;
			// The first press marks swapFrom, and the second swaps it with the selected cell.
			// Pressing twice on one cell swaps it with itself and still counts as a swap.
			if (WordScrambleScreen.swapFrom == -1)
			{
				WordScrambleScreen.swapFrom = WordScrambleScreen.selected;
			}
			else
			{
				char t = WordScrambleScreen.scrambled.charAt(WordScrambleScreen.selected);
				WordScrambleScreen.scrambled.setCharAt(WordScrambleScreen.selected, WordScrambleScreen.scrambled.charAt(WordScrambleScreen.swapFrom));
				WordScrambleScreen.scrambled.setCharAt(WordScrambleScreen.swapFrom, t);
				// Each cell that is right after the swap moves the cursor there and plays sound 4;
				// if both are right, the cursor ends on swapFrom.
				if (WordScrambleScreen.scrambled.charAt(WordScrambleScreen.selected) == WordScrambleScreen.target.charAt(WordScrambleScreen.selected))
				{
					Cursor.enabled = false;
					Cursor.moveTo(cellX(WordScrambleScreen.selected), cellY(WordScrambleScreen.selected));
					Audio.play(4);
				}
				if (WordScrambleScreen.scrambled.charAt(WordScrambleScreen.swapFrom) == WordScrambleScreen.target.charAt(WordScrambleScreen.swapFrom))
				{
					Cursor.enabled = false;
					Cursor.moveTo(cellX(WordScrambleScreen.swapFrom), cellY(WordScrambleScreen.swapFrom));
					Audio.play(4);
				}
				WordScrambleScreen.swapFrom = -1;
				this.swapCount += 1;
			}
			// Runs even when the press only marked swapFrom, so startTime is restamped on every
			// press.
			checkSolved();
		}
		else if (InputState.keys[6])
		{
			// Builds the page-3 menu. Item 0 shows the hint count and item 3 the credit count;
			// each is removed when there is none to use and the store cannot sell. The timer stays
			// paused while the menu is up.
			InputState.keys[6] = false;
			setItems(ListMenu.battleIds, 3);
			queueUnlock(5);
			if (((GameState.instance.items[14] > 0) && (0L == 0L)) || ((Device.isStoreAvailable() && (Device.canBuy(0)))))
				setLabel(0, new StringBuffer().append(TextUtil.getString(45)).append(" x").append(GameState.instance.items[14]).toString());
			else removeItem(0);
			if (((Device.isStoreAvailable()) && (Device.canBuy(0))) || (GameState.instance.credits > 0))
				setLabel(3, new StringBuffer().append(TextUtil.getString(128)).append(" x").append(GameState.instance.credits).toString());
			else removeItem(3);
			GameFlow.pauseTimer();
		}
		else if (InputState.keys[11]) {
			// Key 11 marks the puzzle solved without comparing letters and scores it.
			this.solved = true;
			finishPuzzle();
		}
	}

	private void checkSolved()
	{
		// Starts from solved and clears it on any mismatch. startTime is restamped on every call,
		// so the result delay counts from the last check.
		this.wrongCount = 0;
		this.solved = true;
		this.startTime = System.currentTimeMillis();
		for (int i = 0; i < WordScrambleScreen.scrambled.length(); i++) {
			if (WordScrambleScreen.scrambled.charAt(i) != WordScrambleScreen.target.charAt(i))
			{
				this.solved = false;
				this.wrongCount += 1;
			}
		}
		if (this.solved) finishPuzzle();
	}

	public final void onPress(int x, int y)
	{
		// After the result delay, a tap acts as key 6 and dismisses the panel.
		if ((this.solved) && (this.startTime + ListMenu.pauseLimit < System.currentTimeMillis()))
			InputState.keys[6] = true;
		else
			super.onPress(x, y);
		if ((this.solved) || (this.showingHelp))
			return;
		// Checks the last cell first. A hit selects that cell and sets key 4, so the next
		// handleInput treats the tap as a swap press.
		for (int i = WordScrambleScreen.scrambled.length() - 1; i >= 0; i--)
			if (HiddenObjectScreen.inRect(x, y, cellX(i), WordScrambleScreen.cellY(i), Layout.imageWidths[223], Layout.imageHeights[223]))
			{
				WordScrambleScreen.selected = i;
				InputState.keys[4] = true;
				return;
			}
	}

	/**
	 * menuPage 3 is the in-game list built by onActivate and key 6, and 10 is the options list.
	 * The method returns false to keep the menu open and true otherwise.
	 */
	public final boolean canSelect(int idx, int menuPage, int itemId)
	{
		if (menuPage == 3)
		{
			switch (itemId)
			{
			case -1: 
				GameFlow.resumeTimer();
				break;
			case 113: 
				// Choice 113 replaces the list with the page-10 options and drops its item 1.
				setItems(ListMenu.negativeIds, 10);
				removeItem(1);
				return false;
			case 114: 
				this.showingHelp = true;
				ListMenu.anchorY = 0;
				GameFlow.pauseTimer();
				MenuScreen.messageText = TextUtil.getString(925);
				MenuScreen.textLines = TextUtil.wrapString(925, HudRenderer.screenWidth);

				// Help box spans between the header and footer sprite heights, with 72-pixel
				// margins.
				int top = 72 + Layout.imageHeights[71] + 12;
				int bottom = HudRenderer.screenHeight - Layout.imageHeights[84] - 72 - Layout.imageHeights[68] - 12;

				DialogScreen.open(0, top, HudRenderer.screenWidth, bottom - top, MenuScreen.messageText, 1, 114);
				break;
			case 117: 
				this.menuOpen = true;
				GameFlow.pauseTimer();
				break;
			default: 
				break;
			case 45: 
				// Uses one items[14] and sets usedHint, which stops finishPuzzle from setting
				// noHintsUsed.
				if ((GameState.instance.items[14] > 0) && (0L == 0L))
				{
					GameState.instance.items[14] -= 1;
					this.usedHint = true;
					WordScrambleScreen.selected = -1;
					// Hint: put the right letter into the first wrong cell
					for (int i = 0; i < WordScrambleScreen.scrambled.length(); i++)
					{
						if ((WordScrambleScreen.scrambled.charAt(i) != WordScrambleScreen.target.charAt(i)) && (WordScrambleScreen.selected == -1))
						{
							WordScrambleScreen.selected = i;
							char t;
							// The letter in the wrong cell is sent to the first cell after it whose
							// target holds that letter and which does not hold it yet. Cell i becomes
							// right only if the letter coming back matches.
							WordScrambleScreen.swapFrom = WordScrambleScreen.target.toString().indexOf(WordScrambleScreen.scrambled.charAt(i), WordScrambleScreen.selected);
							// Every cell before i already matches and scrambled is a permutation
							// of target, so the letter at i is still needed at some later wrong
							// cell and the search finds one. Example: target "HELLOWORLD" with 'L'
							// in cell 0 and cell 2 already right: the search skips 2 and stops at
							// 3.
							while (WordScrambleScreen.scrambled.charAt(WordScrambleScreen.swapFrom) == WordScrambleScreen.target.charAt(WordScrambleScreen.swapFrom))
								WordScrambleScreen.swapFrom = WordScrambleScreen.target.toString().indexOf(WordScrambleScreen.scrambled.charAt(i), WordScrambleScreen.swapFrom + 1);

							t = WordScrambleScreen.scrambled.charAt(WordScrambleScreen.selected);
							WordScrambleScreen.scrambled.setCharAt(WordScrambleScreen.selected, WordScrambleScreen.scrambled.charAt(WordScrambleScreen.swapFrom));
							WordScrambleScreen.scrambled.setCharAt(WordScrambleScreen.swapFrom, t);
							if (WordScrambleScreen.scrambled.charAt(WordScrambleScreen.selected) == WordScrambleScreen.target.charAt(WordScrambleScreen.selected))
							{
								Cursor.enabled = false;
								Cursor.moveTo(cellX(WordScrambleScreen.selected), cellY(WordScrambleScreen.selected));
							}
							if (WordScrambleScreen.scrambled.charAt(WordScrambleScreen.swapFrom) == WordScrambleScreen.target.charAt(WordScrambleScreen.swapFrom))
							{
								Cursor.enabled = false;
								Cursor.moveTo(cellX(WordScrambleScreen.swapFrom), cellY(WordScrambleScreen.swapFrom));
							}
							WordScrambleScreen.swapFrom = -1;
							checkSolved();
							GameFlow.resumeTimer();
							return true;
						}
					}
				}
				else if ((GameState.instance.items[14] <= 0) && (Device.isStoreAvailable()) && (Device.canBuy(0))) {
					showMessage(0);
				}
				break;
			case 128: 
				// Choice 128 spends one credit, saves, and finishes the puzzle whatever the
				// letters; with no credits, message 6 shows.
				if (GameState.instance.credits > 0) {
					GameState.instance.credits -= 1;
					GameState.instance.save();
					this.solved = true;
					finishPuzzle();
				}
				else
				{
					showMessage(6);
				}
				break;
			}
		}
		else if (menuPage == 10)
		{
			switch (itemId)
			{
			case -4: 
				GameState.instance.unlockEnabled = (!GameState.instance.unlockEnabled);
				break;
			case -2: 
				Audio.toggleSound();
				break;
			// Rebuilds the page-3 menu the same way key 6 does, but without pausing the timer.
			case -1: 
				setItems(ListMenu.battleIds, 3);
				queueUnlock(5);
				if (((GameState.instance.items[14] > 0) && (0L == 0L)) || ((Device.isStoreAvailable()) && (Device.canBuy(0))))
					setLabel(0, new StringBuffer().append(TextUtil.getString(45)).append(" x").append(GameState.instance.items[14]).toString());
				else removeItem(0);
				if (((Device.isStoreAvailable()) && (Device.canBuy(0))) || (GameState.instance.credits > 0))
					setLabel(3, new StringBuffer().append(TextUtil.getString(128)).append(" x").append(GameState.instance.credits).toString());
				else removeItem(3);
				break;
			}
			// Every page-10 choice keeps the menu open.
			return false;
		}
		return true;
	}

	public final int[] getOptions()
	{
		return new int[] { 12 };
	}

	public final void onPending(int i)
	{
		// Chains pending ids 54 to 55 to 56, each passed to tryRepeat with 1000.
		if (i == 54) ListMenu.tryRepeat(55, 1000);
		else if (i == 55) ListMenu.tryRepeat(56, 1000); 
	}

	private void finishPuzzle()
	{
		if (!this.usedHint) GameState.instance.noHintsUsed = true;
		Audio.play(1);
		this.timeText = GameFlow.formatTime();
		this.score = 0;
		// Bonuses for speed and for few swaps, plus a base per letter
		if (WordScrambleScreen.target.length() - (int)GameFlow.elapsedTime() / 10000 > 0) this.score = (this.score + 10 * (WordScrambleScreen.target.length() - (int)GameFlow.elapsedTime() / 10000));
		if ((WordScrambleScreen.target.length() << 1) - this.swapCount > 0) this.score = (this.score + 20 * ((WordScrambleScreen.target.length() << 1) - this.swapCount));
	        this.score = (this.score + WordScrambleScreen.target.length() * 20);
		GameState.instance.score += this.score;
		// If any of the first 43 flags from checkAchievements is true, pauseLimit becomes 4000,
		// lengthening the wait before the result panel can show and be dismissed.
		boolean[] unlocked = GameState.instance.checkAchievements();
		for (int i = 0; i < 43; i++)
		{
			if (unlocked[i])
			{
				ListMenu.pauseLimit = 4000;
				break;
			}
		}
		// Result text is four label-value lines separated by '^', wrapped to the screen width for
		// paintBackground.
		String msg = new StringBuffer().append("").append(TextUtil.getString(223)).append(" ").append(this.timeText).append("^").toString();
		msg = new StringBuffer().append(msg).append(TextUtil.getString(910)).append(" ").append(WordScrambleScreen.target.length()).append("^").toString();
		msg = new StringBuffer().append(msg).append(TextUtil.getString(228)).append(" ").append(this.swapCount).append("^").toString();
		MenuScreen.messageText = msg = new StringBuffer().append(msg).append(TextUtil.getString(232)).append(" ").append(this.score).toString();
		MenuScreen.textLines = TextUtil.wrapText(MenuScreen.messageText, HudRenderer.screenWidth);
	}

	public final void onActivate()
	{
		// Does nothing while another overlay is active or the menu items already exist; otherwise
		// pauses, clears input and builds the same page-3 menu as key 6.
		if ((this.showingHelp) || (this.menuOpen) || (this.solved) || (items != null))
			return;
		GameFlow.pauseTimer();
		InputState.clear();
		setItems(ListMenu.battleIds, 3);
		if (((GameState.instance.items[14] > 0) && (0L == 0L)) || ((Device.isStoreAvailable()) && (Device.canBuy(0))))
			setLabel(0, new StringBuffer().append(TextUtil.getString(45)).append(" x").append(GameState.instance.items[14]).toString());
		else removeItem(0);
		if (((Device.isStoreAvailable()) && (Device.canBuy(0))) || (GameState.instance.credits > 0))
			setLabel(3, new StringBuffer().append(TextUtil.getString(128)).append(" x").append(GameState.instance.credits).toString());
		else removeItem(3);
	}
}
