/*
 * Cuts one page image into a 3 by 5 grid of irregular pieces, scatters them at random positions
 * and quarter-turn rotations, and lets the player drag them by touch or steer them with direction
 * keys until each sits in its slot. setPage runs loadPuzzle to build the jittered grid and the
 * piece images, then scatters the pieces and calls snapPieces. Every move, drag or hint ends in
 * snapPieces, which locks pieces that are close enough and calls finishGame once none are loose.
 * Touch and key handlers share pieceCurrent, selectedPiece and touchOffset, and the grid arrays
 * are static, so every instance shares them. The in-game menu, help, pause and credit actions are
 * handled in canSelect.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleScreen extends ListMenu {
    /**
     * Per piece {x, y, transform}: the screen centre of the piece's slot, with transform 0.
     * Indexed as col + gridCols * row.
     */
    private int[][] pieceOrigins;
    /**
     * Same layout as pieceOrigins but holding where each piece is drawn now and its current
     * drawRegion transform.
     */
    private int[][] pieceCurrent;
    /**
     * True once a piece has snapped into its slot; placed pieces are skipped by hit-testing and
     * cannot be picked up again.
     */
    private boolean[] piecePlaced;
    /**
     * Index of the piece being held, or -1 when none.
     */
    private int selectedPiece;
    private long holdStart;
    /**
     * Last touch point, which also serves as the key-driven cursor position in screen pixels.
     */
    private int[] touchOffset;
    /**
     * MIDP Sprite transform values for no rotation, 90, 180 and 270 degrees, used as the third
     * entry of each piece.
     */
    private static final int[] rotations = {0, 5, 3, 6};
    private boolean showingHelp;
    private int moveCount;
    private boolean usedHint;
    private int score;
    private Image background;
    private boolean solved;
    private long solvedAt;
    private String timeText;
    private boolean paused;
    private Image[] pieceImages;
    private Image fullImage;
    /**
     * Grid corners as [col][row][x or y] in full-image pixels, (gridCols + 1) by (gridRows + 1)
     * points; piece (col,row) uses the four corners at col, col + 1, row and row + 1.
     */
    private static int[][][] gridPoints;
    private static int gridRows;
    private static int gridCols;
    private int puzzleWidth;
    /**
     * Scratch vectors for isInsideQuad, overwritten on every call so it does not allocate per
     * pixel.
     */
    private static int[] edgeA = new int[2];
    private static int[] edgeB = new int[2];
    private static int[] edgeC = new int[2];
    private static int[] edgeD = new int[2];
    private static int[] vecSelA = new int[2];
    private static int[] vecSelB = new int[2];
    private static int[] vecSelC = new int[2];
    /**
     * Screen space reserved above and below the play area, read from Layout.heights in the
     * constructor.
     */
    private int topMargin;
    private int bottomMargin;
    private long pressTime;

    /**
     * Locks any loose piece that is near its slot, then recounts loose pieces; moveCount ends up
     * as the number of unplaced pieces, which is what the toolbar label shows.
     */
    private void snapPieces() {
        int i;
        this.moveCount = 0;
        i = 0;
        while (i < this.piecePlaced.length) {
            // A piece snaps only if its rotation matches the slot's and its squared distance is
            // below 9, that is, closer than 3 pixels; for example, offsets (2,2) give 8 and snap,
            // while (3,0) gives 9 and does not.
            if (!this.piecePlaced[i] && this.pieceCurrent[i][2] == this.pieceOrigins[i][2] && (((this.pieceCurrent[i][0] - this.pieceOrigins[i][0]) * (this.pieceCurrent[i][0] - this.pieceOrigins[i][0])) + ((this.pieceCurrent[i][1] - this.pieceOrigins[i][1]) * (this.pieceCurrent[i][1] - this.pieceOrigins[i][1]))) < 9.0f) {
                this.piecePlaced[i] = true;
                this.pieceCurrent[i][0] = this.pieceOrigins[i][0];
                this.pieceCurrent[i][1] = this.pieceOrigins[i][1];
                this.pieceCurrent[i][2] = this.pieceOrigins[i][2];
                // Any snap drops the held piece, so a drag or key move that lands one piece ends
                // the hold.
                Cursor.visible = false;
                Cursor.moveTo(this.pieceOrigins[i][0], this.pieceOrigins[i][1]);
                this.selectedPiece = -1;
                Audio.play(4);
            }
            i++;
        }
        // Solved is assumed and cleared by the first loose piece found; with zero pieces the
        // puzzle counts as solved immediately.
        this.solved = true;
        i = 0;
        while (i < this.piecePlaced.length) {
            if (!this.piecePlaced[i]) {
                this.solved = false;
                this.moveCount++;
            }
            i++;
        }
        if (this.solved) {
            finishGame();
        }
    }

    /**
     * Only records settings; the piece arrays stay empty until setPage loads the puzzle.
     */
    public PuzzleScreen(int pageIndex) {
        int[] sizes = {2, 4, 6};
        this.pieceOrigins = new int[0][0];
        this.pieceCurrent = new int[0][0];
        this.piecePlaced = new boolean[0];
        this.selectedPiece = -1;
        this.holdStart = 0;
        this.touchOffset = new int[]{0, 0};
        this.moveCount = 0;
        this.usedHint = false;
        this.puzzleWidth = 0;
        // The same two Layout heights also bound the drag clamp in onDrag.
        this.topMargin = Layout.heights[74];
        this.bottomMargin = Layout.heights[84];
        this.pressTime = 0;
        this.pageIndex = pageIndex;
    }

    /**
     * Starts a new round: loads and cuts the image for pageIndex, scatters the pieces, and centres
     * the cursor.
     */
    public final void setPage(int page) {

        this.usedHint = false;

        GameFlow.start();

        Random random = new Random(System.currentTimeMillis());

        super.setPage(page);
        loadPuzzle();
        try {
            this.background = Image.createImage("/puzzlebg.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Allocated after loadPuzzle so its length matches the 15 pieces that loadPuzzle created;
        // if loading failed, both arrays are empty.
        this.piecePlaced = new boolean[this.pieceCurrent.length];

        int i = 0;
        while (i < this.pieceCurrent.length) {
            this.pieceCurrent[i][0] = this.pieceOrigins[i][0];
            this.pieceCurrent[i][1] = this.pieceOrigins[i][1];
            this.pieceCurrent[i][2] = this.pieceOrigins[i][2];
            this.piecePlaced[i] = true;
            i++;
        }

        // Scatter pass: overwrites the slot positions with random ones and marks every piece
        // loose.
        i = 0;
        while (i < this.pieceCurrent.length) {
            // x falls in 5 .. screenWidth - 6; for a 240-pixel screen, nextInt(230) gives 5 to
            // 234.
            this.pieceCurrent[i][0] = 5 + random.nextInt(HudRenderer.screenWidth - 10);
            this.pieceCurrent[i][1] = this.topMargin + random.nextInt((HudRenderer.screenHeight - this.bottomMargin) - this.topMargin);
            // Picks one of the four transforms, so about a quarter of the pieces start unrotated.
            this.pieceCurrent[i][2] = rotations[random.nextInt(4)];
            this.piecePlaced[i] = false;
            i++;
        }
        if (!GameState.current.seenFlags[2]) {
            GameState.current.seenFlags[2] = true;
        }
        // A piece that happens to land within 3 pixels of its slot unrotated is placed at once;
        // this also sets the initial moveCount.
        snapPieces();
        queueUnlock(50);

        // Puts the key-driven cursor at the screen centre.
        this.touchOffset[0] = HudRenderer.screenWidth / 2;

        this.touchOffset[1] = HudRenderer.screenHeight / 2;
    }

    /**
     * Each pending event queues the next one in the 50, 51, 52, 53 chain through tryRepeat with
     * the numbers 1000, 2000 and 15000.
     */
    public final void onPending(int event) {
        switch (event) {
            case 50:
                tryRepeat(51, 1000);
                return;
            case 51:
                tryRepeat(52, 2000);
                return;
            case 52:
                tryRepeat(53, 15000);
                return;
            default:
                return;
        }
    }

    /**
     * Runs one frame according to state: help open, playing, solved, or paused.
     */
    public final void tick() {
        if (!this.solved && this.showingHelp) {
            DialogScreen.update();
            handleInput();
            return;
        }
        // While playing, all input goes through handleInput; while help is open, handleInput only
        // watches for the close key.
        if (!this.solved && !this.paused) {
            handleInput();
        } else if (this.solved) {
            GameFlow.stopTimer();
            if (InputState.keys[6] && this.solvedAt + ListMenu.pauseLimit < System.currentTimeMillis()) {
                InputState.keys[6] = false;
                Dialog.show(-1, 8, this.pageIndex);
            }
        } else if (this.paused) {
            GameFlow.stopTimer();
            if (InputState.keys[7]) {
                InputState.keys[7] = false;
                Dialog.show(-2, 8, this.pageIndex);
            } else if (InputState.keys[6]) {
                InputState.keys[6] = false;
                this.paused = false;
                GameFlow.resumeTimer();
            }
        }
        if (0L != 0L && System.currentTimeMillis() > 100L) {
            this.holdStart = 0;
        }
        // Skipped while help is open because that branch returns early.
        super.tick();
    }

    /**
     * Builds the jittered grid, then cuts one transparent image per cell by clearing pixels
     * outside that cell's quad. Any exception is printed and the pieces loaded so far are kept.
     */
    private void loadPuzzle() {
        try {
            gridRows = 5;
            gridCols = 3;
            gridPoints = new int[gridCols + 1][gridRows + 1][2];
            // The page index is 0-based, while the resource names start at 1, so page 0 loads
            // /puzzle1.jpg.
            this.fullImage = Image.createImage(new StringBuffer().append("/puzzle").append(this.pageIndex + 1).append(".jpg").toString());
            int width = this.fullImage.getWidth();
            int height = this.fullImage.getHeight();
            // Integer division: for an image 181 wide, cellW is 60 and the right border sits at
            // 180, so the leftover column is not part of any piece.
            int cellW = width / gridCols;
            int cellH = height / gridRows;
            this.puzzleWidth = width;
            int col = 0;
            while (col < gridCols + 1) {
                int row = 0;
                while (row < gridRows + 1) {
                    // Interior grid points are jittered so the pieces get irregular edges
                    int pointX;
                    // Interior points start a third of a cell before the grid line and add
                    // RandomUtil.randomBelow(2 * cell / 3). With cellW 60 that is col * 60 - 20 plus
                    // the random value. Border points stay on the grid, so the outer edge is
                    // straight.
                    if (col != 0 && col != gridCols) {
                        pointX = col * cellW - cellW / 3 + RandomUtil.randomBelow((cellW << 1) / 3);
                    } else {
                        pointX = col * cellW;
                    }
                    int pointY;
                    if (row != 0 && row != gridRows) {
                        pointY = row * cellH - cellH / 3 + RandomUtil.randomBelow((cellH << 1) / 3);
                    } else {
                        pointY = row * cellH;
                    }
                    gridPoints[col][row][0] = pointX;
                    gridPoints[col][row][1] = pointY;
                    row++;
                }
                col++;
            }
            // 15 pieces for the 5 by 3 grid.
            this.pieceImages = new Image[(gridRows * gridCols)];
            this.pieceOrigins = new int[(gridRows * gridCols)][3];
            this.pieceCurrent = new int[(gridRows * gridCols)][3];
            col = 0;
            while (col < gridCols) {
                int row = 0;
                while (row < gridRows) {
                    int minX = minGridCoord(col, row, 0, gridPoints);
                    int minY = minGridCoord(col, row, 1, gridPoints);
                    int maxX = maxGridCoord(col, row, 0, gridPoints);
                    int maxY = maxGridCoord(col, row, 1, gridPoints);
                    // Slot x is the piece's box centre shifted so the whole image is centred on
                    // screen; for an image 180 wide on a 240 screen, a box from 0 to 60 gives 30 +
                    // 120 - 90 = 60.
                    this.pieceOrigins[col + (gridCols * row)][0] = (((maxX + minX) / 2) + (HudRenderer.screenWidth / 2)) - (this.fullImage.getWidth() / 2);

                    // Slot y puts the image's top 5 pixels below the top margin.
                    this.pieceOrigins[col + (gridCols * row)][1] = (((maxY + minY) / 2) + this.topMargin) + 5;
                    this.pieceOrigins[col + (gridCols * row)][2] = 0;
                    int w = maxX - minX;
                    int h = maxY - minY;
                    // Pixels are copied from the piece's bounding box, with w as the scan length,
                    // so pixel (x, y) sits at (x - minX) + (y - minY) * w.
                    int[] pixels = new int[(w * h)];
                    this.fullImage.getRGB(pixels, 0, w, minX, minY, w, h);
                    int x = minX;
                    while (true) {
                        if (x >= maxX) {
                            break;
                        }
                        int y = minY;
                        while (true) {
                            if (y >= maxY) {
                                break;
                            }
                            // Pixels outside the piece's quad become transparent
                            if (!isInsideQuad(x, y, gridPoints[col][row], gridPoints[col + 1][row], gridPoints[col][row + 1], gridPoints[col + 1][row + 1])) {
                                pixels[(x - minX) + ((y - minY) * w)] = 0;
                            }
                            y++;
                        }
                        x++;
                    }
                    // Created with alpha processing on, so the zeroed pixels are fully
                    // transparent.
                    this.pieceImages[col + (gridCols * row)] = Image.createRGBImage(pixels, w, h, true);
                    System.gc();
                    row++;
                }
                col++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The full image is released even after a failure; only the piece images are kept.
        this.fullImage = null;
        System.gc();
    }

    // Point-in-quad test using the signs of cross products against opposite edges
    private boolean isInsideQuad(int px, int py, int[] p0, int[] p1, int[] p2, int[] p3) {
        // p0 and p1 are the top corners, p2 and p3 the bottom corners, and the edge vectors run
        // top, bottom, left and right.
        edgeA[0] = p1[0] - p0[0];
        edgeA[1] = p1[1] - p0[1];
        edgeB[0] = p3[0] - p2[0];
        edgeB[1] = p3[1] - p2[1];
        edgeC[0] = p2[0] - p0[0];
        edgeC[1] = p2[1] - p0[1];
        edgeD[0] = p3[0] - p1[0];
        edgeD[1] = p3[1] - p1[1];
        vecSelA[0] = px - p0[0];
        vecSelA[1] = py - p0[1];
        vecSelB[0] = px - p2[0];
        vecSelB[1] = py - p2[1];
        vecSelC[0] = px - p1[0];
        vecSelC[1] = py - p1[1];
        // The point is inside when it lies on opposite sides of the top and bottom edges and of
        // the left and right edges, with a zero counting as inside. For the square
        // (0,0),(10,0),(0,10),(10,10) and point (5,5), the products are -50 * 50 and 50 * -50, so
        // it is inside. The long cast keeps these products from overflowing int.
        if ((long) cross2D(edgeA, vecSelA) * cross2D(edgeB, vecSelB) <= 0 && (long) cross2D(edgeC, vecSelA) * cross2D(edgeD, vecSelC) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Two-dimensional cross product with the operands ordered as a[1]*b[0] - a[0]*b[1]; only its
     * sign is used.
     */
    private static int cross2D(int[] a, int[] b) {
        return (a[1] * b[0]) - (a[0] * b[1]);
    }

    /**
     * Smallest x (axis 0) or y (axis 1) among the four corners of cell (col,row), giving the
     * bounding box of a jittered quad.
     */
    private static int minGridCoord(int col, int row, int axis, int[][][] grid) {
        return Math.min(Math.min(Math.min(grid[col][row][axis], grid[col + 1][row][axis]), grid[col][row + 1][axis]), grid[col + 1][row + 1][axis]);
    }

    private static int maxGridCoord(int col, int row, int axis, int[][][] grid) {
        return Math.max(Math.max(Math.max(grid[col][row][axis], grid[col + 1][row][axis]), grid[col][row + 1][axis]), grid[col + 1][row + 1][axis]);
    }

    /**
     * Draws the board, the pieces, the toolbar with the moves count and time, and either the
     * right-hand menu, the help dialog, or the end-of-round summary.
     */
    public final void paintBackground(Graphics g) {
        g.drawImage(this.background, HudRenderer.screenWidth >> 1, this.topMargin, 17);
        // Placed pieces go first so loose ones appear above them; the held piece is left out of
        // both passes and drawn last on top. The pieceImages[0] check skips pieces when loading
        // failed.
        if (this.pieceImages != null && this.pieceImages[0] != null) {
            for (int i = (gridCols * gridRows) - 1; i >= 0; i--) {
                if (this.selectedPiece != i && this.piecePlaced[i]) {
                    drawPiece(g, i);
                }
            }
        }
        if (this.pieceImages != null && this.pieceImages[0] != null) {
            for (int i = (gridCols * gridRows) - 1; i >= 0; i--) {
                if (this.selectedPiece != i && !this.piecePlaced[i]) {
                    drawPiece(g, i);
                }
            }
        }
        if (this.selectedPiece != -1) {
            drawPiece(g, this.selectedPiece);
        }
        // The toolbar is split three quarters for the moves label and one quarter for the timer.
        int toolbarW = (HudRenderer.screenWidth * 3) / 4;
        HudRenderer.drawTiledRow(g, 0, 0, toolbarW, 73);
        HudRenderer.drawTiledRow(g, toolbarW, 0, HudRenderer.screenWidth - toolbarW, 74);
        HudRenderer.drawTile(g, (-Layout.widths[75]) / 2, 0, 75);
        HudRenderer.drawTile(g, toolbarW - (Layout.widths[75] / 2), 0, 75);
        HudRenderer.drawTile(g, HudRenderer.screenWidth - (Layout.widths[75] / 2), 0, 75);
        TextUtil.textStyle = TextUtil.headerStyle;

        String labelMoves = new StringBuffer().append(TextUtil.getString(911)).append(" ").append(this.moveCount).toString();

        TextUtil.drawString(g, labelMoves, toolbarW / 2, Layout.heights[74] / 2, 5);

        TextUtil.drawString(g, GameFlow.formatTime(), toolbarW + ((HudRenderer.screenWidth - toolbarW) / 2), Layout.heights[74] / 2, 5);
        HudRenderer.drawHud(g);

        if (this.showingHelp) {
            DialogScreen.paint(g, -1, 16);
        } else if (!this.solved || this.solvedAt + ListMenu.pauseLimit >= System.currentTimeMillis()) {
            HudRenderer.drawRightMenu(g, 8);
        } else {
            // Summary view: shown only once pauseLimit has elapsed after solving; clearing pending
            // stops queued events while it is up.
            pending.removeAllElements();

            short[] contentLines = MenuScreen.textLines;
            HudRenderer.dimScreen(g);
            HudRenderer.drawRightMenu(g, 16);
            HudRenderer.drawHeaderBand(g, 128, (HudRenderer.screenHeight - Layout.heights[84]) - 256);

            int summaryTitleY = 128 + (Layout.heights[71] + 12);

            HudRenderer.drawTitleStrip(g, summaryTitleY, 222);

            int summaryContentY = summaryTitleY + (Layout.heights[70] + 12);

            TextUtil.textStyle = 0;

            // The text box runs from summaryContentY downward, with its height measured from the
            // 128-pixel top band to the bottom margin.
            int contentHeight = HudRenderer.screenHeight - Layout.heights[84] - 128 - Layout.heights[68] - 12;

            // drawText returns the scroll anchor, which is stored back so scrolling persists
            // across frames.
            ListMenu.anchorY = TextUtil.drawText(g, MenuScreen.messageText, contentLines, ListMenu.anchorY, new int[]{0, summaryContentY, HudRenderer.screenWidth, contentHeight}, 5);
        }
        if (this.paused) {
            paintTitle(g);
        }
    }

    /**
     * Key handling: moves the cursor and any held piece, selects or rotates, opens the menu, or
     * forces a finish.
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
        // Step grows with hold time: 1 pixel, then 2 after 200 ms, 4 after 600 ms and 8 after 800
        // ms.
        int step = 1;
        // Accelerated mode grows the step by a third per frame, capped at 20; starting from 3, it
        // goes 4, 5, 6, 8, 10, 13, 17, then 20. A step below 3 never grows because step / 3 is 0.
        if (Audio.acceleratedScroll) {
            InputState.repeatStep += InputState.repeatStep / 3;
            if (InputState.repeatStep > 20) {
                InputState.repeatStep = 20;
            }
            step = InputState.repeatStep;
        } else if (System.currentTimeMillis() > InputState.pressTime + 800) {
            step = 8;
        } else if (System.currentTimeMillis() > InputState.pressTime + 600) {
            step = 4;
        } else if (System.currentTimeMillis() > InputState.pressTime + 200) {
            step = 2;
        }
        // Keys 3, 2, 0 and 1 move right, left, up and down; the cursor stays inside the play area,
        // and the held piece moves with it before snapPieces checks for a fit.
        if (InputState.keys[3]) {
            if (this.touchOffset[0] < HudRenderer.screenWidth - step) {
                this.touchOffset[0] += step;
                if (this.selectedPiece != -1) {
                    this.pieceCurrent[this.selectedPiece][0] += step;
                }
                snapPieces();
            }
        } else if (InputState.keys[2]) {
            if (this.touchOffset[0] > step) {
                this.touchOffset[0] -= step;
                if (this.selectedPiece != -1) {
                    this.pieceCurrent[this.selectedPiece][0] -= step;
                }
                snapPieces();
            }
        } else if (InputState.keys[0]) {
            if (this.touchOffset[1] > this.topMargin + step) {
                this.touchOffset[1] -= step;
                if (this.selectedPiece != -1) {
                    this.pieceCurrent[this.selectedPiece][1] -= step;
                }
                snapPieces();
            }
        } else if (InputState.keys[1]) {
            if (this.touchOffset[1] < (HudRenderer.screenHeight - this.bottomMargin) - step) {
                this.touchOffset[1] += step;
                if (this.selectedPiece != -1) {
                    this.pieceCurrent[this.selectedPiece][1] += step;
                }
                snapPieces();
            }
        } else {
            // Keys 4 and 7 either pick up the loose piece under the cursor or rotate the held one.
            if (InputState.keys[4] || InputState.keys[7]) {
                InputState.keys[4] = false;
                InputState.keys[7] = false;
                rotateOrSelectPiece();
            } else if (InputState.keys[6]) {
                InputState.keys[6] = false;
                // The first press of key 6 drops the held piece; only a press with nothing held
                // opens the menu.
                if (this.selectedPiece != -1) {
                    this.selectedPiece = -1;
                } else {
                    // Menu built as in onActivate and canSelect: the hint entry shows the hint
                    // count or is removed, and the credit entry is removed when there are no
                    // credits and no purchase is possible. The timer stops while the menu is open.
                    setItems(ListMenu.battleIds, 3);
                    queueUnlock(5);
                    if ((GameState.current.items[14] > 0 && 0L == 0L) || (Device.isShopEnabled() && Device.canPurchase(0))) {
                        setLabel(0, new StringBuffer().append(TextUtil.getString(45)).append(" x").append(GameState.current.items[14]).toString());
                    } else {
                        removeItem(0);
                    }
                    if ((Device.isShopEnabled() && Device.canPurchase(0)) || GameState.current.credits > 0) {
                        setLabel(3, new StringBuffer().append(TextUtil.getString(128)).append(" x").append(GameState.current.credits).toString());
                    } else {
                        removeItem(3);
                    }
                    GameFlow.stopTimer();
                }
            } else if (InputState.keys[11]) {
                // Key 11 ends the round at once as solved.
                this.solved = true;
                finishGame();
            }
        }
    }

    /**
     * Maps a point through the same quarter-turn as the drawRegion transform around (cx,cy). With
     * centre (10,10) and point (20,10), transform 5 gives (10,20), 6 gives (10,0) and 3 gives
     * (0,10).
     */
    private static int[] rotatePoint(int cx, int cy, int[] point, int rotation) {
        if (rotation == 0) {
            // Returns the caller's own array rather than a new one.
            return point;
        }
        if (rotation == 6) {
            return new int[]{(cx + point[1]) - cy, (cy - point[0]) + cx};
        } else if (rotation == 3) {
            return new int[]{(cx * 2) - point[0], (cy * 2) - point[1]};
        } else if (rotation == 5) {
            return new int[]{(cx - point[1]) + cy, (cy + point[0]) - cx};
        } else {
            // Any value outside the four rotations maps to the origin.
            return new int[]{0, 0};
        }
    }

    /**
     * Anchor 3 centres the image on the piece position, so pieceCurrent holds centres and rotating
     * does not shift the piece.
     */
    private void drawPiece(Graphics g, int i) {
        int x = this.pieceCurrent[i][0];
        int y = this.pieceCurrent[i][1];
        g.drawRegion(this.pieceImages[i], 0, 0, this.pieceImages[i].getWidth(), this.pieceImages[i].getHeight(), this.pieceCurrent[i][2], x, y, 3);
    }

    /**
     * A press continues to the next screen once the summary is up, and otherwise may pick up a
     * piece.
     */
    public final void onPress(int px, int py) {
        if (this.showingHelp) {
            super.onPress(px, py);
        } else if (this.solved && this.solvedAt + ListMenu.pauseLimit < System.currentTimeMillis()) {
            // Sets the continue key so the next tick opens the end dialog.
            InputState.keys[6] = true;
        } else {
            if (!this.solved) {
                // The press time is kept so onRelease can tell a short tap from a drag.
                this.pressTime = System.currentTimeMillis();
                this.touchOffset[0] = px;
                this.touchOffset[1] = py;
                // The press selects the loose piece under the touch; a piece still held from keys
                // stays held, and the release of a short tap rotates it.
                if (this.selectedPiece == -1) {
                    rotateOrSelectPiece();
                }
            }
            super.onPress(px, py);
        }
    }

    public final void onRelease(int px, int py) {
        super.onRelease(px, py);
        if (this.showingHelp) {
            return;
        }
        if (this.solved) {
            return;
        }
        // A short tap on a held piece rotates it
        if (System.currentTimeMillis() - this.pressTime < 200 && this.selectedPiece != -1) {
            // Cycles 0, 5, 3, 6 and back, matching rotateOrSelectPiece.
            if (this.pieceCurrent[this.selectedPiece][2] == 0) {
                this.pieceCurrent[this.selectedPiece][2] = 5;
            } else if (this.pieceCurrent[this.selectedPiece][2] == 5) {
                this.pieceCurrent[this.selectedPiece][2] = 3;
            } else if (this.pieceCurrent[this.selectedPiece][2] == 3) {
                this.pieceCurrent[this.selectedPiece][2] = 6;
            } else {
                this.pieceCurrent[this.selectedPiece][2] = 0;
            }
        }
        // Every release outside help and the solved state drops the piece, so touch holds last
        // only while the finger is down.
        this.selectedPiece = -1;
    }

    /**
     * Moves the held piece by the finger's movement since the last event, clamps it to the play
     * area, then checks for snaps.
     */
    public final void onDrag(int px, int py) {
        super.onDrag(px, py);
        if (this.showingHelp) {
            return;
        }
        if (this.solved) {
            return;
        }
        if (this.selectedPiece != -1) {
            // Moving by the delta keeps the grab point under the finger; for example, a finger
            // moving from x 100 to x 112 adds 12.
            this.pieceCurrent[this.selectedPiece][0] -= this.touchOffset[0] - px;
            this.pieceCurrent[this.selectedPiece][1] -= this.touchOffset[1] - py;

            // Only the piece's centre is clamped, so up to half a piece can hang past an edge.
            if (this.pieceCurrent[this.selectedPiece][0] < 0) {
                this.pieceCurrent[this.selectedPiece][0] = 0;
            } else if (this.pieceCurrent[this.selectedPiece][0] > HudRenderer.screenWidth) {
                this.pieceCurrent[this.selectedPiece][0] = HudRenderer.screenWidth;
            }

            if (this.pieceCurrent[this.selectedPiece][1] < Layout.heights[74]) {
                this.pieceCurrent[this.selectedPiece][1] = Layout.heights[74];
            } else if (this.pieceCurrent[this.selectedPiece][1] > HudRenderer.screenHeight - Layout.heights[84]) {
                this.pieceCurrent[this.selectedPiece][1] = HudRenderer.screenHeight - Layout.heights[84];
            }
        }
        this.touchOffset[0] = px;
        this.touchOffset[1] = py;
        // Runs even with nothing held, which also refreshes moveCount.
        snapPieces();
    }

    /**
     * Runs a menu choice; type 3 is the in-game menu and type 10 the options list. It returns
     * false when the menu should stay open on a new list.
     */
    public final boolean canSelect(int arg, int type, int code) {
        boolean result = true;
        if (type == 3) {
            switch (code) {
                case -1:
                    GameFlow.resumeTimer();
                    break;
                case 45:
                    // The else branch runs when at least one hint remains; with none left, a
                    // purchase message is offered if the shop allows it.
                    if (GameState.current.items[14] <= 0 || 0L != 0L) {
                        if (GameState.current.items[14] <= 0) {
                            if (Device.isShopEnabled() && Device.canPurchase(0)) {
                                showMessage(0);
                            }
                        }
                    } else {
                        GameState.current.items[14]--;
                        this.usedHint = true;
                        // The hint puts the first unplaced piece into its slot
                        for (int i = 0; i < this.piecePlaced.length; i++) {
                            if (!this.piecePlaced[i]) {
                                this.pieceCurrent[i][0] = this.pieceOrigins[i][0];
                                this.pieceCurrent[i][1] = this.pieceOrigins[i][1];
                                this.pieceCurrent[i][2] = this.pieceOrigins[i][2];
                                // The piece sits exactly on its slot with rotation 0, so
                                // snapPieces is sure to place it, and this may finish the puzzle.
                                snapPieces();
                                break;
                            }
                        }
                        GameFlow.resumeTimer();
                    }
                    break;
                // Switches the menu to the options list, without its second entry, and keeps it
                // open.
                case 113:
                    setItems(ListMenu.negativeIds, 10);
                    removeItem(1);
                    result = false;
                    break;
                case 114:
                    // Opens the help text in a dialog between the top band and the bottom margin
                    // and stops the timer until the help is closed in handleInput.
                    this.showingHelp = true;
                    ListMenu.anchorY = 0;
                    GameFlow.stopTimer();
                    MenuScreen.messageText = TextUtil.getString(923);
                    MenuScreen.textLines = TextUtil.wrapString(923, HudRenderer.screenWidth);

                    int contentY = 72 + Layout.heights[71] + 12;
                    int contentEndY = HudRenderer.screenHeight - Layout.heights[84] - 72 - Layout.heights[68] - 12;

                    int contentHeight = contentEndY - contentY;
                    DialogScreen.open(0, contentY, HudRenderer.screenWidth, contentHeight, MenuScreen.messageText, 1, 114);
                    break;
                case 117:
                    // tick checks paused and waits for resume or exit.
                    this.paused = true;
                    GameFlow.stopTimer();
                    break;
                case 128:
                    // Spending a credit saves the game before finishing the round as solved.
                    if (GameState.current.credits > 0) {
                        GameState.current.credits--;
                        GameState.current.save();
                        this.solved = true;
                        finishGame();
                        break;
                    }
                    showMessage(6);
                    break;
            }
        } else if (type == 10) {
            // Options: toggle unlocks, toggle sound, or go back and rebuild the in-game menu.
            // Every type 10 choice returns false.
            switch (code) {
                case -4:
                    GameState.current.unlockEnabled = !GameState.current.unlockEnabled;
                    break;
                case -2:
                    Audio.toggleSound();
                    break;
                case -1:
                    setItems(ListMenu.battleIds, 3);
                    queueUnlock(5);
                    if ((GameState.current.items[14] > 0 && 0L == 0L) || (Device.isShopEnabled() && Device.canPurchase(0))) {
                        setLabel(0, new StringBuffer().append(TextUtil.getString(45)).append(" x").append(GameState.current.items[14]).toString());
                    } else {
                        removeItem(0);
                    }
                    if ((Device.isShopEnabled() && Device.canPurchase(0)) || GameState.current.credits > 0) {
                        setLabel(3, new StringBuffer().append(TextUtil.getString(128)).append(" x").append(GameState.current.credits).toString());
                        break;
                    } else {
                        removeItem(3);
                        break;
                    }
            }
            result = false;
        }
        return result;
    }

    public final int[] getOptions() {
        return null;
    }

    /**
     * Records the time, scores the round, builds the summary text and checks achievements.
     */
    private void finishGame() {
        Audio.play(1);
        if (!this.usedHint) {
            GameState.current.noHintsUsed = true;
        }
        this.timeText = GameFlow.formatTime();
        // The elapsed time is stored per page.
        GameState.current.puzzleTimes[this.pageIndex] = (int) GameFlow.getElapsedTime();

        // Score is (pieces - elapsed / 10000) * 10 when that is positive, plus pieces * 20. With
        // 15 pieces and an elapsed value of 62000, that gives 9 * 10 + 300 = 390.
        this.score = 0;
        if (this.piecePlaced.length - (((int) GameFlow.getElapsedTime()) / 10000) > 0) {
            this.score += (this.piecePlaced.length - ((int) GameFlow.getElapsedTime()) / 10000) * 10;
        }
        this.score += this.piecePlaced.length * 20;
        this.solvedAt = System.currentTimeMillis();

        // The summary lines are joined with '^' and then wrapped to the screen width for
        // paintBackground.
        String str = new StringBuffer().append("").append(TextUtil.getString(223)).append(" ").append(this.timeText).append("^").toString();

        str = new StringBuffer().append(str).append(TextUtil.getString(230)).append(" ").append(this.piecePlaced.length).append("^").toString();
        MenuScreen.messageText = new StringBuffer().append(str).append(TextUtil.getString(232)).append(" ").append(this.score).toString();
        MenuScreen.textLines = TextUtil.wrapText(MenuScreen.messageText, HudRenderer.screenWidth);
        GameState.current.score += this.score;
        // Any newly flagged achievement among the first 43 raises pauseLimit to 4000, which delays
        // both the summary and the continue key.
        boolean[] unlocked = GameState.current.checkAchievements();
        for (int i = 0; i < 43; i++) {
            if (unlocked[i]) {
                ListMenu.pauseLimit = 4000;
                break;
            }
        }
    }

    /**
     * With nothing held, it selects the first loose piece whose rotated quad contains the touch
     * point, scanning column by column. With a piece held, it rotates that piece a quarter turn.
     */
    private void rotateOrSelectPiece() {
        if (this.selectedPiece == -1) {
            int col;
            for (col = 0; col < gridCols; col++) {
                for (int row = 0; row < gridRows; row++) {
                    int idx = col + (gridCols * row);
                    if (!this.piecePlaced[idx]) {
                        // Touch point translated into the piece's image coordinates
                        int localX = ((this.touchOffset[0] - this.pieceCurrent[idx][0]) + this.pieceOrigins[idx][0]) - (HudRenderer.screenWidth / 2) + (this.puzzleWidth / 2);

                        // localX and localY undo the slot formula from loadPuzzle and the piece's
                        // move, putting the touch in full-image pixels as if the piece were in its
                        // slot. For example, with a slot x of 60, a piece at 200, a touch at 205,
                        // a screen width of 240 and an image width of 180, localX is 35, 5 pixels
                        // right of the box centre at 30.
                        int localY = ((this.touchOffset[1] - this.pieceCurrent[idx][1]) + this.pieceOrigins[idx][1]) - this.topMargin - 5;

                        // The quad is rotated about its box centre by the piece's transform, so
                        // hit-testing follows the drawn orientation.
                        int rot = this.pieceCurrent[idx][2];

                        int minXi = minGridCoord(col, row, 0, gridPoints);

                        int minYi = minGridCoord(col, row, 1, gridPoints);

                        int maxXi = maxGridCoord(col, row, 0, gridPoints);

                        int maxYi = maxGridCoord(col, row, 1, gridPoints);

                        int centerX = (minXi + maxXi) / 2;

                        int centerY = (minYi + maxYi) / 2;
                        if (isInsideQuad(localX, localY, rotatePoint(centerX, centerY, gridPoints[col][row], rot), rotatePoint(centerX, centerY, gridPoints[col + 1][row], rot), rotatePoint(centerX, centerY, gridPoints[col][row + 1], rot), rotatePoint(centerX, centerY, gridPoints[col + 1][row + 1], rot))) {
                            this.selectedPiece = idx;
                            return;
                        }
                    }
                }
            }
        } else if (this.pieceCurrent[this.selectedPiece][2] == 0) {
            // Same 0, 5, 3, 6 cycle as onRelease.
            this.pieceCurrent[this.selectedPiece][2] = 5;
        } else if (this.pieceCurrent[this.selectedPiece][2] == 5) {
            this.pieceCurrent[this.selectedPiece][2] = 3;
        } else if (this.pieceCurrent[this.selectedPiece][2] == 3) {
            this.pieceCurrent[this.selectedPiece][2] = 6;
        } else {
            this.pieceCurrent[this.selectedPiece][2] = 0;
        }
    }

    /**
     * Opens the in-game menu when play is active and no menu is showing, stopping the timer,
     * clearing input and dropping any held piece.
     */
    public final void onActivate() {
        if (!this.showingHelp && !this.paused && !this.solved && this.items == null) {
            GameFlow.stopTimer();
            InputState.reset();
            this.selectedPiece = -1;
            setItems(ListMenu.battleIds, 3);
            if ((GameState.current.items[14] > 0 && 0L == 0L) || (Device.isShopEnabled() && Device.canPurchase(0))) {
                setLabel(0, new StringBuffer().append(TextUtil.getString(45)).append(" x").append(GameState.current.items[14]).toString());
            } else {
                removeItem(0);
            }
            if ((Device.isShopEnabled() && Device.canPurchase(0)) || GameState.current.credits > 0) {
                setLabel(3, new StringBuffer().append(TextUtil.getString(128)).append(" x").append(GameState.current.credits).toString());
            } else {
                removeItem(3);
            }
        }
    }
}
