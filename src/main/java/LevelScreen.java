/*
 * Runs one puzzle level screen. loadLevel builds the static GameContext from a level file, picks a
 * Level subclass by loader type and variant, assigns its sprite ids and centres the board. tick
 * then polls InputState keys each frame for board actions, the shop list, the dialog and the pause
 * menu, and it commits the rewards once after finishLevel. paintBackground draws the HUD, the
 * score and timer bars, and the summary shown after completion. The pointer handlers shift screen
 * coordinates into board space. tick, paint and the pointer handlers all dereference game, so
 * loadLevel must run before any of them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen extends ListMenu {
   /**
    * When true, finishLevel does not set GameState's saveRequested flag.
    */
   public static boolean skipReward=false;
   /**
    * Copy of slotValues from the last commit; tick compares it element by element to spot changes.
    */
   private static int[] savedSlots;
   /**
    * Snapshot of counters 14 to 20 in index order; tick writes it back to those counters after
    * completion.
    */
   static int[] slotValues;
   static int pendingCount;
	/**
	 * bonusTime is shown at the right of the HUD, added to counters[7] and weighted 25 per unit in
	 * finishLevel.
	 */
	public static int bonusTime, runCount;
	public static GameContext game;
	/**
	 * Scales how fast game.timerFraction drains in tick.
	 */
	public static float speed;
	/**
	 * Position of the loaded level in levelNames, used to mark levelDone.
	 */
	private static int levelIndex=0;
	private static int levelTotalScore=0;
	public static boolean levelComplete;
   /**
    * Set when the level finishes; the summary and the tap-to-leave only take effect after
    * pauseLimit has passed since then.
    */
   private static long startTime;
   /**
    * Set by finishLevel so that tick writes the reward counters exactly once per completion.
    */
   private static boolean needsReward=false;
   private boolean needsCommit = false;
   private int bgY = ImageSizes.heights[74];
   private Image background;
   private boolean dialogOpen;
	private boolean showMenu;
	private int lastCoins;
	private String status;

   /**
    * The flags are reset before the page changes. The background image and the queued unlock are
    * then chosen from pageIndex after super.setPage runs. A missing image only prints a stack
    * trace, and the previous background is kept.
    */
   public final void setPage(int i) {
      skipReward = false;
      levelComplete = false;
      super.setPage(i);
      GameFlow.reset();
      try {
         background = Image.createImage("/mach3bg" + pageIndex + ".jpg");
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (pageIndex == 0) {
         queueUnlock(13);
      } else if (pageIndex == 1) {
         queueUnlock(23);
      }
   }

   /**
    * Chains queued items: 16 queues 17, 17 queues 18, 20 queues 21 and 21 queues 22. Any other id
    * ends its chain.
    */
   public final void onPending(int i) {
      switch (i) {
      case 16:
         tryRepeat(17, 1000);
         break;
      case 17:
         tryRepeat(18, 5000);
         break;
      case 20:
         tryRepeat(21, 1000);
         break;
      case 21:
         tryRepeat(22, 20000);
         break;
      }
   }

   /**
    * Builds the level named str under /levels/ and prepares it for play. The call order matters:
    * initBoard runs before layoutBoard, and the board must be laid out before its size is probed
    * for centring.
    */
   public static void loadLevel(String str) {
		game = new GameContext();
		game.loader = new LevelLoader();
		game.loader.load("/levels/"+str);

		levelIndex=getLevelIndex(str);
		// Type 1 accepts variants 0 to 2; other types accept 0 and 2. Any other variant leaves
		// game.level null, so level files must use one of these.
		if (game.loader.type==1) {
			switch(game.loader.variant) {
			case 0:
				game.level=new ClassicLevel(game);
				break;
			case 1:
				game.level=new SprintLevel(game);
				break;
			case 2:
				game.level=new SurvivalLevel(game);
				break;
			default:
			}
		} else {
			switch(game.loader.variant) {
			case 0:
				game.level=new FrameView(game);
				break;
			case 2:
				game.level=new GridSelectScreen(game);
				break;
			default:
			}
			}
			
		Level l=game.level;

		l.spriteIds[23]=174;
		l.spriteIds[24]=175;
		l.spriteIds[25]=176;

		l.spriteIds[15]=-1;

		l.spriteIds[16]=218;
		l.spriteIds[17]=221;
		l.spriteIds[18]=215;
		l.spriteIds[19]=219;
		l.spriteIds[20]=220;
		l.spriteIds[21]=217;
		l.spriteIds[22]=216;
		l.iconIds[3]=214;
		l.iconIds[4]=157;

		// Each level type gets its own icons, labels and theme; unknown types keep whatever the
		// constructor set.
		switch (l.levelType) {
		case 0:
			l.iconIds[0]=139;
			l.iconIds[2]=140;
			l.labelIds[1]=141;
			l.labelIds[2]=144;
			l.themeId=146;
			break;
			case 1:
				l.iconIds[0]=158;
				l.iconIds[2]=159;
				l.labelIds[1]=160;
				l.labelIds[2]=163;
				l.themeId=165;
				break;
			case 2:
				l.iconIds[0]=148;
				l.iconIds[2]=149;
				l.labelIds[1]=150;
				l.labelIds[2]=153;
				l.themeId=155;
				break;
			default:
			}

		l.spriteIds[0]=177;
		l.spriteIds[1]=178;
		l.spriteIds[2]=179;
		l.spriteIds[3]=180;
		l.spriteIds[4]=181;
		l.spriteIds[5]=182;
		l.spriteIds[6]=183;
		l.tileBase=56;
		game.level.setTitle(game.loader.title);
		game.level.startValue=game.loader.startValue;
		game.level.ruleSet.setDifficulty(game.loader.rules);
		game.level.mode=0;
		game.level.initBoard();

		game.level.layoutBoard();

		game.level.buttons.setEnabled(1,false);
		game.level.buttons.setEnabled(2,false);
		int goal=game.level.countGoal();
		// The stats table must hold key 28. The stored goal is overwritten only when it differs
		// from the recounted one.
		Integer storedGoal=(Integer) game. loader.stats.get(new Integer(28));
		if (storedGoal.intValue()!=goal) 
			game.loader.stats.put(new Integer(28),new Integer(goal));
		game.level.targetScore=game.level.countGoal();
		GameFlow.start();

		// board width from the middle column(s), used to center the board
		Point probeX = new Point();
		probeX.y = 1;
		int widthCells = game.level.getWidthCells();
		int boardWidth;
		// An even width sums the two middle columns, e.g. 8 cells probes columns 3 and 4. An odd
		// width doubles the single middle column, e.g. 7 cells doubles column 3.
		if (widthCells % 2 == 0) {
			probeX.x = widthCells / 2 - 1;
			int firstWidth = game.level.classifyPoint(probeX).x;
			probeX.x++;
			boardWidth = firstWidth + game.level.classifyPoint(probeX).x;
		} else {
			probeX.x = widthCells / 2;
			boardWidth = game.level.classifyPoint(probeX).x << 1;
		}
		// The shift binds after the subtraction, so this is half the free width minus one; a 480
		// screen with a 400 board gives 39.
		game.level.originX=(HudRenderer.screenWidth-boardWidth>>1)
			-1;

		// board height from the middle row(s), placed below the HUD
		Point probeY = new Point();
		probeY.x = 1;
		int heightCells = game.level.getHeightCells();
		int boardHeight;
		if (heightCells % 2 == 0) {
			probeY.y = heightCells / 2 - 1;
			int firstHeight = game.level.classifyPoint(probeY).y;
			probeY.y++;
			boardHeight = firstHeight + game.level.classifyPoint(probeY).y;
		} else {
			probeY.y = heightCells / 2;
			boardHeight = game.level.classifyPoint(probeY).y << 1;
		}
		// The board is centred in the space below the HUD tile: HUD 100, screen 800 and board 500
		// give 100 + 100 - 1 = 199.
		game.level.originY = ImageSizes.heights[173]+(HudRenderer.screenHeight-ImageSizes.heights[173]-boardHeight>>1)-1;
		// The cursor starts at the top of the middle column and walks down to the first placeable
		// cell. That column must contain one, or the loop never ends.
		game.level.cursor=new Point(game.level.board.width/2,0);
		while (game.level.canPlaceAt(game.level.cursor)==false) ++game.level.cursor.y;
	}

   /**
    * Each new screen clears the bonus and run counts and takes fresh snapshots of counters 14 to
    * 20.
    */
   public LevelScreen() {
      bonusTime = 0;
      runCount = 0;
      slotValues=new int[]{GameState.state.counters[14], GameState.state.counters[15],
         GameState.state.counters[16], GameState.state.counters[17],
         GameState.state.counters[18], GameState.state.counters[19],
         GameState.state.counters[20]};
      savedSlots=new int[]{GameState.state.counters[14], GameState.state.counters[16],
         GameState.state.counters[20], GameState.state.counters[19],
         GameState.state.counters[17], GameState.state.counters[18],
         GameState.state.counters[15]};
      long[] negatedLimits;
      negatedLimits = new long[] { -timeLimits[0], -timeLimits[2], -timeLimits[6],
         -timeLimits[5], -timeLimits[3], -timeLimits[4], -timeLimits[1] };
   }

	public final void tick() {
      // Key 11 forces an instant win, with the bonus equal to the target score.
      if (InputState.keys[11]) {
			InputState.keys[11]=false;
			game.level.score=game.level.targetScore;
			bonusTime = game.level.score;
			levelComplete=true;
			finishLevel();
		}
		// While the dialog is open only the dialog updates. The early return also skips
		// super.tick, and key 6 closes the dialog and goes back.
		if (levelComplete==false && dialogOpen) {
      DialogScreen.update();
			if (InputState.keys[6]) {
				InputState.keys[6]=false;
				dialogOpen=false;
				ListMenu.anchorY=0;
				InputState.clear();
				GameFlow.goBack();
			}
			return;
		}

		if (levelComplete==true) {

			// Runs once per finish: it restores counters 14 to 20 from slotValues, adds the bonus
			// to counters[7] and raises bestCount. It adds the score to the counter of pages 0 to
			// 6, with other pages adding nothing, then saves.
			if (needsReward) {
				needsReward=false;
            GameState.state.counters[14] = slotValues[0];
            GameState.state.counters[16] = slotValues[2];
            GameState.state.counters[20] = slotValues[6];
            GameState.state.counters[19] = slotValues[5];
            GameState.state.counters[17] = slotValues[3];
            GameState.state.counters[18] = slotValues[4];
            GameState.state.counters[15] = slotValues[1];
            GameState.state.counters[7]+=bonusTime;
            if (GameState.state.bestCount<bonusTime) GameState.state.bestCount=bonusTime;
				switch(pageIndex) {
					case 0: GameState.state.counters[0]+=game.level.score;break;
					case 1: GameState.state.counters[1]+=game.level.score;break;
					case 2: GameState.state.counters[2]+=game.level.score;break;
					case 3: GameState.state.counters[3]+=game.level.score;break;
					case 4: GameState.state.counters[4]+=game.level.score;break;
					case 5: GameState.state.counters[5]+=game.level.score;break;
					case 6: GameState.state.counters[6]+=game.level.score;break;
				}
            GameState.state.save();
			}

			GameFlow.refresh();
         // Key 6 leaves only after the post-finish pause, collecting income and entering
         // achievements.
         if (InputState.keys[6]
            && startTime+ pauseLimit <System.currentTimeMillis()) {
				InputState.keys[6]=false;
				game.level.score=game.level.targetScore;
            BuildingScreen.collectIncome();
            BuildingScreen.addMarketStock(0);
            Achievements.enter(3, WorldMapScreen.chapter);
			}
		} else {

			if (game.level.panelOpen || showMenu) GameFlow.refresh();

         if (showMenu) {
            if (InputState.keys[7]) {
               InputState.keys[7] = false;
               Achievements.enter(3, WorldMapScreen.chapter);
            } else if (InputState.keys[6]) {
				InputState.keys[6]=false;
               showMenu = false;
				GameFlow.goBack();
			}
         } else if (!showMenu) {

			// Key 6 closes an open panel or opens the shop list instead. Item 0 is dropped when
			// slotValues[0] is not positive, unless the device is premium and has item 0. Item 3
			// shows the credit count, or is dropped when there are no credits and no premium item
			// 0.
			if (InputState.keys[6]) {
				InputState.keys[6]=false;
				if (game.level.panelOpen) {
               game.level.closePanel();
            } else {
               setItems(ListMenu.shopIds, 4);
               if (slotValues[0] <= 0
                  && (!Device.isPremium() || !Device.hasItem(0))) {
                  removeItem(0);
               }
               if (Device.isPremium() && Device.hasItem(0)
                  || GameState.state.credits > 0) {
                  setLabel(3, TextUtil.getString(128) + " x"
                     + GameState.state.credits);
               } else {
                  removeItem(3);
						}
						GameFlow.refresh();
					}
				}
			// Every key flag is cleared before its action, so each press acts once per tick.
			if (InputState.keys[1]) {
				InputState.keys[1]=false;
            game.level.undo();
            }
			if (InputState.keys[0]) {
				InputState.keys[0]=false;
            game.level.redo();
            }
			if (InputState.keys[2]) {
				InputState.keys[2]=false;
            game.level.hint();
            }
			if (InputState.keys[3]) {
				InputState.keys[3]=false;
            game.level.resetLevel();
            }
			if (InputState.keys[4]) {
				InputState.keys[4]=false;
            game.level.confirm();
            }
			// Key 7 confirms only while a panel is open; otherwise it stays set for other
			// handlers.
			if (InputState.keys[7]
            && game.level.panelOpen) {
				InputState.keys[7]=false;
            game.level.confirm();
         }
         GameFlow.getStatus();
         // Any slot that differs from the last committed copy forces a commit.
         for (int i = 0; i < 7; ++i) {
            if (slotValues[i] != savedSlots[i]) {
               needsCommit = true;
               break;
				}
			}

         // A commit also happens when the bonus or the score changed since the last tick, and it
         // copies all seven slots.
         if (needsCommit || bonusTime != lastCoins
            || game.level.score != game.level.lastScore) {
            lastCoins = bonusTime;
            game.level.lastScore = game.level.score;
            System.arraycopy(slotValues, 0, savedSlots, 0, 7);
            needsCommit = false;
			}
         status = GameFlow.getStatus();
         // The timer drains 0.0015 × speed per tick and is clamped at 0.001, so it never reaches
         // zero: speed 2 takes 1.0 to 0.997.
         game.timerFraction -= 0.0015F * speed;
         if (game.timerFraction < 0.001F) game.timerFraction = 0.001F;
         game.level.advance(1.0F);
         }
         // Hints 26–28 are queued only while not yet shown and tips are on.
         if (!GameState.state.unlocked[26] && GameState.state.unlockEnabled
            && GameState.state.hintReady) {
            tryRepeat(26, 1500);
         }
         if (!GameState.state.unlocked[27] && GameState.state.unlockEnabled
            && game.level.isComplete()) {
            tryRepeat(27, 1500);
         }
         if (!GameState.state.unlocked[28] && GameState.state.unlockEnabled
            && game.level.isFailed()) {
            tryRepeat(28, 1500);
         }

		}
      super.tick();
	}

	/**
	 * Reached from the forced-win key and from spending a credit. It fixes the score at the target
	 * and totals the points, and it marks the level done before the achievement check.
	 */
	static void finishLevel() {
      needsReward = true;
		startTime=System.currentTimeMillis();
		levelTotalScore = 0;

		game.level.score=game.level.targetScore;

		// time bonus
		if (10*((game.level.score<<1)-((int)GameFlow.elapsed()/10000))>0)
			levelTotalScore += 10*((game.level.score<<1)-((int)GameFlow.elapsed()/10000));
	
		// calculate total score
		levelTotalScore += game.level.score*10+bonusTime*25;
	
      Audio.play(1);
		GameState.state.score+=levelTotalScore;

 		// save progress
		GameState.state.levelDone[levelIndex] = true;
      if (!skipReward) {
         GameState.state.saveRequested = true;
		}

      // a longer pause before the summary when any flag is set
      boolean[] unlocked = GameState.state.checkAchievements();
      // Only the first 43 flags are checked, and the first set one ends the scan.
      for (int i = 0; i < 43; ++i) {
         if (unlocked[i]) {
            ListMenu.pauseLimit = 4000;
            return;
		}
	}
	}

	/**
	 * Draws the HUD frame, the score and timer bars, icons and text, then one overlay: the dialog,
	 * the finish summary once the pause is over, or the pause menu title.
	 */
	public final void paintBackground(Graphics g) {
      int iconRight = 218;
      g.drawImage(background, 0, bgY, 20);
      game.level.paintBackground(g);
      HudRenderer.drawTiledRow(g, 0, 0, HudRenderer.screenWidth,
         73);
      HudRenderer.drawTiledRow(g, HudRenderer.screenWidth / 3, 0,
         HudRenderer.screenWidth / 3, 74);
      HudRenderer.drawTile(g, HudRenderer.screenWidth / 3
         - ImageSizes.widths[75] / 2, 0,
         75);
      HudRenderer.drawTile(g, (HudRenderer.screenWidth << 1) / 3
         - ImageSizes.widths[75] / 2, 0,
         75);
      HudRenderer.drawTile(g, 0, ImageSizes.heights[73],
         172);
      HudRenderer.drawTile(g, HudRenderer.screenWidth
         - ImageSizes.widths[173], ImageSizes.heights[73],
         173);
      int barLeft = ImageSizes.widths[173] - 1;
      int barMid = HudRenderer.screenWidth / 3;
      int barSpan = barMid - barLeft;
      int barRight = HudRenderer.screenWidth
         - ImageSizes.widths[172] + 1;
      HudRenderer.drawTiledRow(g, barLeft, ImageSizes.heights[73], barSpan,
         167);
      HudRenderer.drawTiledRow(g, barRight - barSpan, ImageSizes.heights[73],
         barSpan, 167);
      HudRenderer.drawTile(g, barLeft + barSpan, ImageSizes.heights[73],
         171);
      HudRenderer.drawTile(g, barRight - barSpan
         - ImageSizes.widths[170], ImageSizes.heights[73],
         170);
      // The score bar grows from the left: score 5 of target 20 over a span of 120 fills 30.
      // targetScore must be nonzero.
      int barFill = game.level.score * barSpan / game.level.targetScore;
      // The timer bar is anchored at the right end and shrinks as timerFraction drains.
      int barWidth = (int) (game.timerFraction * barSpan);
      HudRenderer.drawTiledRow(g, barLeft, ImageSizes.heights[73], barFill,
         168);
      HudRenderer.drawTiledRow(g, barRight - barWidth, ImageSizes.heights[73],
         barWidth, 169);
      int iconLeft = HudRenderer.iconIndices[this.pageIndex];
      // Maps topIcon to the same sprite ids that loadLevel stores in spriteIds 16 to 25; 23 to 25
      // map to 174 to 176. Other values keep 218.
      switch (game.topIcon) {
      case 16:
         iconRight = 218;
         break;
      case 17:
         iconRight = 221;
         break;
      case 18:
         iconRight = 215;
         break;
      case 19:
         iconRight = 219;
         break;
      case 20:
         iconRight = 220;
         break;
      case 21:
         iconRight = 217;
         break;
      case 22:
         iconRight = 216;
         break;
      case 23:
      case 24:
      case 25:
         iconRight = 174
            + game.topIcon - 23;
         break;
      default:
         break;
      }
      HudRenderer.drawAlignedTile(g, ImageSizes.widths[172] / 2,
         ImageSizes.widths[172] / 2
         + (ImageSizes.heights[172] - ImageSizes.widths[172])
         + ImageSizes.heights[73], iconLeft, 5);
      HudRenderer.drawAlignedTile(g, HudRenderer.screenWidth
         - ImageSizes.widths[173] / 2,
         ImageSizes.widths[173] / 2
         + (ImageSizes.heights[173] - ImageSizes.widths[173])
         + ImageSizes.heights[73], iconRight, 5);
      HudRenderer.drawAlignedTile(g, (HudRenderer.screenWidth << 1) / 3
         + ImageSizes.widths[75] / 2, ImageSizes.heights[74] / 2,
         211, 4);
      TextUtil.drawText(g, GameFlow.getStatus(), HudRenderer.screenWidth / 2,
         ImageSizes.heights[74] / 2, 5);
      TextUtil.drawText(g, "" + game.level.score, 16, ImageSizes.heights[74] / 2, 4);
      TextUtil.drawText(g, "" + bonusTime,
         HudRenderer.screenWidth - 16, ImageSizes.heights[74] / 2, 6);
      HudRenderer.drawBottomBar(g);

      if (game.level.panelOpen) {
         HudRenderer.drawLeftMenu(g, 900);
         HudRenderer.drawRightMenu(g, 3);
      } else {
         HudRenderer.drawRightMenu(g, 8);
      }
      if (dialogOpen) {

			DialogScreen.paint(g,0xffffffff,16);
		} else if (levelComplete==true && startTime+ pauseLimit<System.currentTimeMillis()) {
         // Status, page score and bonus are joined with ^ separators and wrapped to screen width.
         // drawPagedText's return value is kept in anchorY for the next frame.
         String summary
            = "" + TextUtil.getString(223) + " " + status
            + "^";
         summary=summary+TextUtil.getString(31+pageIndex)+" "+game.level.score+"^";
         short[] wrapped = TextUtil.wrap(summary+TextUtil.getString(38)+" "+bonusTime,
            HudRenderer.screenWidth);
			HudRenderer.drawMainBackground(g);
			HudRenderer.drawRightMenu(g, 16);
         HudRenderer.drawHeaderBand(g, 128, HudRenderer.screenHeight
            - ImageSizes.heights[84] - 256);
         int finishY = 128 + (ImageSizes.heights[71] + 12);
         HudRenderer.drawTitleStrip(g, finishY, 222);
         finishY = finishY + (ImageSizes.heights[70] + 12);
         int[] textFrame = { 0, finishY,
            HudRenderer.screenWidth,
            HudRenderer.screenHeight - ImageSizes.heights[84] - 128
               - ImageSizes.heights[68] - 12 };
         TextUtil.textStyle = 0;
         ListMenu.anchorY = TextUtil.drawPagedText(g, wrapped, ListMenu.anchorY,
            textFrame, 5);

		} else if (showMenu) {
			paintTitle(g);
		}
	}


	/**
	 * Taps are ignored while either dialog is open, or while the item list is shown with nothing
	 * pending. After the finish pause, a tap acts as key 6.
	 */
	public final void onPress(int x,int y) {
		super.onPress(x,y);
		if (ListMenu.dialogOpen) {
			return;
		} else if (dialogOpen) {
			return;
		} else if (items!=null && pending.isEmpty()) return;

		if (levelComplete==true && startTime+ pauseLimit<System.currentTimeMillis()) {
			InputState.keys[6]=true;
			return;
		} 
		if (game.level.panelOpen) {
			Level l=game.level;
         int btnY = 440 + ImageSizes.heights[72];
			int slot=-1;
         // Seven slot buttons 64 high share the width minus 8. A 480 screen gives a width of 67
         // each, with slot i starting at 4 + 67i.
         int btnW = (HudRenderer.screenWidth - 8) / 7;
         for (int i = 0; i < 7; ++i) {
            if (HiddenObjectScreen.inRect(x, y, 4 + i * btnW, btnY, btnW, 64)) slot=i;
         }
			if (slot==-1) {
            // A tap above the buttons, or between their bottom and the bottom bar, closes the
            // panel through key 6. A tap on the bar itself is ignored.
            if (y<btnY || y>btnY + 64 && y< HudRenderer.screenHeight-HudRenderer.barHeight) 
					InputState.keys[6]=true;
				return;
			}
			// The first tap selects a slot and a second tap on the same slot confirms it.
			if (slot==l.selectedSlot) InputState.keys[4]=true; else l.selectedSlot = slot;
			return;
		} else if (game.level.selectedSlot != -1) {
			// clicking at the board placing mode
         x -= game.level.originX;
         y -= game.level.originY;
         // In placing mode the tap is mapped to a grid cell. It moves the cursor and confirms only
         // when a piece can be placed there.
         Point cell=game.level.boardMap.toGrid(new Point(x,y));
			if (game.level.canPlaceAt(cell)) {
				game.level.cursor=cell;
				InputState.keys[4]=true;
			}
			return;
		}
		game.level.press(x-game.level.originX,y-game.level.originY,0,1);
	}

	/**
	 * Uses the same guards as onPress and passes the point to the level in board coordinates.
	 */
	public final void onDrag(int x,int y) {
		super.onDrag(x,y);
		if (ListMenu.dialogOpen) {
			return;
		} else if (dialogOpen) {
			return;
		} else if (items!=null && pending.isEmpty()) return;
      game.level.drag(x - game.level.originX, y - game.level.originY);
	}
	/**
	 * Uses the same guards as onPress and passes the release to the level in board coordinates.
	 */
	public final void onRelease(int x,int y) {
		super.onRelease(x,y);
		if (ListMenu.dialogOpen) {
			return;
		} else if (dialogOpen) {
			return;
		} else if (items!=null && pending.isEmpty()) return;
      game.level.release(x - game.level.originX, y - game.level.originY, 0, 1);
	}

	/**
	 * Returns false when the menu was swapped out (id 113) and for every menu == 10 item, so the
	 * caller does not treat those as closing selections.
	 */
	public final boolean canSelect(int item, int menu,int action) {
      boolean handled = true;
      if (menu == 4) {
         switch (action) {
         case -1:
            GameFlow.goBack();
            break;
         case 113:
            // Swaps to the settings list (menu 10) without item 1.
            this.setItems(ListMenu.negativeIds, 10);
            this.removeItem(1);
            handled = false;
            break;
         case 114: {
            dialogOpen = true;
            ListMenu.anchorY = 0;
            GameFlow.refresh();
            // The dialog text depends on the loader type. The same text goes to MenuScreen for
            // wrapping and to DialogScreen, which is placed between the title and the bottom bar.
            MenuScreen.textLines = TextUtil.wrap(MenuScreen.messageText = TextUtil.getString(game.loader.type == 1 ? 922 : 921)
               + "^" + TextUtil.getString(920),
               HudRenderer.screenWidth);
            int dialogTop = 72 + ImageSizes.heights[71] + 12;
            int dialogBottom = HudRenderer.screenHeight - ImageSizes.heights[84] - 72
                - ImageSizes.heights[68] - 12;
            DialogScreen.open(0, dialogTop, HudRenderer.screenWidth,
                dialogBottom - dialogTop, MenuScreen.messageText, 1,
                114);
				break;
         }
			case 117:
				 showMenu = true;

				 GameFlow.refresh();
				break;
			case 128:

               // Spending a credit saves at once, then finishes the level as the forced win does;
               // with no credits message 6 is shown.
               if (GameState.state.credits>0) {
                  GameState.state.credits--;
                  GameState.state.save();
                  game.level.score = game.level.targetScore;
                  bonusTime = game.level.score;
                  levelComplete = true;
                  finishLevel();
                  break;
               }
						showMessage(6);
					break;
            case 227:
                game.level.closePanel();
                queueUnlock(19);
                break;
            default:
                break;
			}
         } else if (menu == 10) {
         switch (action) {
         case -4:
            // Toggles the tips flag that gates hints 26 to 28 in tick.
            GameState.state.unlockEnabled = !GameState.state.unlockEnabled;
				GameState.state.save();
				break;
         case -2:
            Audio.toggleSound();
				break;
         case -1:
            // Rebuilds the shop list with the same item rules as key 6 in tick.
            this.setItems(ListMenu.shopIds, 4);
				if (slotValues[0]<=0 && (Device.isPremium()==false || Device.hasItem(0)==false)) removeItem(0);
				if ((Device.isPremium() && Device.hasItem(0)) || GameState.state.credits>0)
					setLabel(3,TextUtil.getString(128)+" x"+GameState.state.credits);
				else removeItem(3);
				break;
			default:
				break;
			}
			handled = false;
		}
		return handled;
	}
	public final int []getOptions() {
		return new int[]{5,6,7};
	}
	/**
	 * Takes the three characters at positions 5 to 7, e.g. "abcde3-1" gives "3-1" and index 4.
	 * Unknown or too-short names give 0.
	 */
	private static final int getLevelIndex(String levelcode) {
		try {
			levelcode = levelcode.substring(5, 8);
			for (int i = 0; i < levelNames.length; ++i) {
				if (levelcode.equals(levelNames[i])) {
					return i;
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Opens the shop list only when no panel, dialog, menu, summary or list is already showing.
	 */
	public final void onActivate() {
		if (game.level.panelOpen) return;
		else if (dialogOpen) return;
      else if (showMenu) return;
		else if (levelComplete) return;
		else if (items!=null) return;
		GameFlow.refresh();
		InputState.clear();

      this.setItems(ListMenu.shopIds, 4);
      if (slotValues[0] <= 0
         && (!Device.isPremium() || !Device.hasItem(0))) {
         removeItem(0);
      }
      if (Device.isPremium() && Device.hasItem(0)
         || GameState.state.credits > 0) {
         setLabel(3, TextUtil.getString(128) + " x" + GameState.state.credits);
		} else removeItem(3);
	}

	/**
	 * Chapter n has n entries, n-0 to n-(n-1), 28 in all. An entry's position is the index used
	 * for levelDone.
	 */
	public static final String[] levelNames = {

		// 1
      "1-0",
		// 2
      "2-0", "2-1",
		// 3
      "3-0", "3-1", "3-2",
		// 4
      "4-0", "4-1", "4-2", "4-3",
		// 5
      "5-0", "5-1", "5-2", "5-3", "5-4",
		// 6
      "6-0", "6-1", "6-2", "6-3", "6-4", "6-5",
		// 7
      "7-0", "7-1", "7-2", "7-3", "7-4", "7-5", "7-6",

   };


   private static final long[] timeLimits = { 4000, 6000, 10000, 9000, 7000,
         8000, 5000 };
}
