/*
 * Static drawing helpers for a 360×640 screen built from tile sprites. A tile type indexes the
 * tileWidths, tileHeights, originX, originY and imageIndices tables from Layout. drawTile clips to
 * one tile's rectangle and draws its atlas image shifted by the tile's origin, so only that tile
 * shows. The clip is then reset to the full screen. Rows, areas, bars, soft key menus, panels and
 * lists are built from drawTile. The effect routines draw lines, arcs and rectangles at positions
 * and colors taken from frameSeed. Text helpers set the shared TextUtil.textStyle before each call
 * to TextUtil.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer extends Layout {
    public static int screenWidth = 360;
    public static int screenHeight = 640;
    /**
     * This reads Layout's table during class initialization, which works because a superclass is
     * initialized before its subclass.
     */
    public static int barHeight = tileHeights[51];
    
    /**
     * Only slots 3, 10 and 11 are loaded here. A tile type whose image slot is null makes
     * drawImage throw, and drawTile swallows that, so the tile is not drawn.
     */
    public static Image[] tileImages = new Image[13];
    
    static {
        // If one load throws, the images after it in this block stay null.
        try {
            tileImages[3] = Image.createImage("/i3.png");
            tileImages[10] = Image.createImage("/i10.png");
            tileImages[11] = Image.createImage("/i11.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors are packed as blue | green << 8 | red << 16, which is the 0xRRGGBB that setColor
     * expects. borderColor is therefore red 98, green 1, blue 0.
     */
    private static int borderColor = 0 | 1 << 8 | 98 << 16;
    public static int panelColor = 193 | 221 << 8 | 230 << 16;
    public static int highlightColor = 168 | 194 << 8 | 206 << 16;

    public static final void drawTitleBar(Graphics g, int leftX, int topY, int width, String title, boolean active) {
        drawTile(g, leftX, topY, 53);
        // The bar is always 260 pixels wide: cap 53, then tile 51 (or 52 when active) filling the
        // middle, then cap 54. The title is centered at leftX + 130.
        drawTiledRow(g, leftX + tileWidths[53], topY, 260 - tileWidths[53] - tileWidths[54], active ? 52 : 51);
        drawTile(g, leftX + 260 - tileWidths[54], topY, 54);
        TextUtil.drawText(g, title, leftX + 130, topY + tileHeights[51] / 2 + 1, 5);
    }

    public static final void drawTiledRow(Graphics g, int leftX, int topY, int spanX, int tileType) {
        // Using spanX / width + 1 columns covers a partial last tile, which is clipped to what
        // remains. Example: spanX 100 with 30-pixel tiles gives cells 30, 30, 30 and 10 pixels
        // wide. With spanX 90 the fourth cell is 0 wide and is skipped.
        for (int col = 0; col < spanX / tileWidths[tileType] + 1; col++) {
            int cellX = leftX + col * tileWidths[tileType];
            int cellW = Math.min(tileWidths[tileType], leftX + spanX - cellX);
            if (cellW > 0) {
                // drawTile intersects this clip with the tile rectangle, so the last tile is cut
                // at the end of the span.
                g.setClip(cellX, topY, cellW, tileHeights[tileType]);
                drawTile(g, cellX, topY, tileType);
            }
        }
    }

    public static final void drawTiledArea(Graphics g, int leftX, int topY, int spanX, int spanY, int tileType) {
        // Rows and columns are counted the same way as in drawTiledRow, so partial tiles at the
        // right and bottom edges are clipped.
        for (int row = 0; row < spanY / tileHeights[tileType] + 1; row++) {
            for (int col = 0; col < spanX / tileWidths[tileType] + 1; col++) {
                int cellX = leftX + col * tileWidths[tileType];
                int cellW = Math.min(tileWidths[tileType], leftX + spanX - cellX);
                int cellY = topY + row * tileHeights[tileType];
                int cellH = Math.min(tileHeights[tileType], topY + spanY - cellY);
                if (cellW > 0) {
                    g.setClip(cellX, cellY, cellW, cellH);
                    drawTile(g, cellX, cellY, tileType);
                }
            }
        }
    }

    public static void drawTile(Graphics g, int x, int y, int tileType) {
        try {
            // clipRect narrows the caller's clip to this tile. Subtracting the origin puts the
            // tile's spot in the atlas at (x, y).
            g.clipRect(x, y, tileWidths[tileType], tileHeights[tileType]);
            g.drawImage(tileImages[imageIndices[tileType]], x - originX[tileType], y - originY[tileType], 0);
        } catch (Exception ignored) {}
        // This resets the clip to the full screen, so any clip the caller set is gone
        // afterwards, also when nothing was drawn.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawAlignedTile(Graphics g, int x, int y, int tileType, int align) {
        // The low two bits of align pick the horizontal offset and the bits above them pick the
        // vertical one. Each is passed to TextUtil.alignOffset together with the tile's size.
        if ((align & 3) != 0) {
            x += TextUtil.alignOffset(align & 3, tileWidths[tileType]);
        }
        if (align >>> 2 != 0) {
            y += TextUtil.alignOffset(align >>> 2, tileHeights[tileType]);
        }
        // There is no try here, unlike drawTile, so a missing image or a bad index throws to the
        // caller.
        g.clipRect(x, y, tileWidths[tileType], tileHeights[tileType]);
        g.drawImage(tileImages[imageIndices[tileType]], x - originX[tileType], y - originY[tileType], 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawSeparatorLine(Graphics g, int unused, int top, int width, int height) {
        // The clip is height + 1 rows tall so that the lower border line at top + height is not cut
        // off.
        g.setClip(0, top, width, height + 1);
        // The band fills height rows, and border lines are drawn at its top and at top + height.
        g.setColor(panelColor);
        g.fillRect(0, top, width, height);
        g.setColor(borderColor);
        g.drawLine(0, top, 0 + width, top);
        g.drawLine(0, top + height, width + 0, top + height);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawColorSwatch(Graphics g, int x, int y, int width, int height) {
        // The swatch is always a 42×42 square of highlightColor at (x, y).
        g.setClip(x, y, 42, 42);
        g.setColor(highlightColor);
        g.fillRect(x, y, 42, 42);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawBottomBar(Graphics g) {
        // One row of tile 84 along the bottom edge of the screen.
        drawTiledRow(g, 0, screenHeight - tileHeights[84], screenWidth, 84);
    }

    public static void drawLeftMenu(Graphics g, int textId) {
        // The pressed state in InputState.toggles[7] selects tile 52 instead of 51.
        int tileType = InputState.toggles[7] ? 52 : 51;
        short cap = tileWidths[53];
        // The label is at least 120 wide. Example: text 60 wide with 10-pixel tiles gives max(120,
        // 74) = 120.
        int labelWidth = Math.max(120, TextUtil.width(textId) + 4 + tileWidths[tileType]);
        int y = screenHeight - tileHeights[tileType];
        // When cap tile 53 has zero width, the cap is skipped and the row starts at x 0.
        if (cap != 0) {
            drawTile(g, 0, y, 53);
        }
        drawTiledRow(g, 0 + cap, y, labelWidth, tileType);
        drawTile(g, cap + labelWidth, y, 54);
        TextUtil.textStyle = 1;
        TextUtil.drawNumber(g, textId, cap + 2, y + tileHeights[tileType] / 2 + 1, 4);
    }

    public static void drawRightMenu(Graphics g, int textId) {
        // Mirrors drawLeftMenu from the right edge, using toggles[6] and placing cap 54 flush
        // right.
        int tileType = InputState.toggles[6] ? 52 : 51;
        short cap = tileWidths[54];
        int labelWidth = Math.max(120, TextUtil.width(textId) + 4 + tileWidths[tileType]);
        int y = screenHeight - tileHeights[tileType];
        if (cap != 0) {
            drawTile(g, screenWidth - cap, y, 54);
        }
        drawTiledRow(g, screenWidth - labelWidth - cap, y, labelWidth, tileType);
        // The left cap sits a full tileWidths[53] to the left of the label row.
        drawTile(g, screenWidth - labelWidth - tileWidths[53] - cap, y, 53);
        TextUtil.textStyle = 1;
        TextUtil.drawNumber(g, textId, screenWidth - 2 - cap, y + tileHeights[tileType] / 2 + 1, 6);
    }

    public static void drawMenuBars(Graphics g, int leftSoftkey, int rightSoftkey) {
        drawBottomBar(g);
        // A soft key of -1 means no label on that side. The bottom bar is drawn first so the
        // labels cover it.
        if (leftSoftkey != -1) {
            drawLeftMenu(g, leftSoftkey);
        }
        if (rightSoftkey != -1) {
            drawRightMenu(g, rightSoftkey);
        }
    }

    public static void drawTopBar(Graphics g) {
        // This row sits directly on top of the bottom bar.
        drawTiledRow(g, 0, screenHeight - tileHeights[84] - tileHeights[83], screenWidth, 83);
    }

    /**
     * Maps item slots 0 to 33 to tile types. Every slot from 21 on shows tile 222.
     */
    public static final int[] iconIndices = {214, 213, 203, 207, 205, 208,
            204, 211, 212, 202, 209, 210, 201, 206, 218, 221, 215, 219, 220, 217, 216, 222,
            222, 222, 222, 222, 222, 222, 222, 222, 222, 222, 222, 222
    };

    public static void drawNumericPad(Graphics g) {
        TextUtil.textStyle = 1;
        // Five columns of equal width, 72 pixels each at width 360. Each cell has a left edge tile
        // 80, a right edge tile 81 and filler tiles between them.
        int cellWidth = screenWidth / 5;
        int fillerWidth = cellWidth - tileWidths[80] - tileWidths[81];
        int rowHeight = tileHeights[80];
        int iconIdx = 0;

        // Columns are the outer loop, so item slots run down each column first. The cell at row 2,
        // column 2 gets tiles 49 and 50 instead and uses no slot, so slots 0 to 13 are shown.
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 3; row++) {
                if (row == 2 && col == 2) {
                    drawTile(g, cellWidth * col, row * rowHeight, 49);
                    drawTile(g, cellWidth * (col + 1) - tileWidths[50], row * rowHeight, 50);
                } else {
                    drawTile(g, cellWidth * col, row * rowHeight, 80);
                    drawTile(g, cellWidth * (col + 1) - tileWidths[81], row * rowHeight, 81);

                    if (row == 0) {
                        // Each row uses its own filler tile: 77 for the top row, 78 for the middle
                        // and 79 for the bottom.
                        drawTiledRow(g, cellWidth * col + tileWidths[80], row * rowHeight, fillerWidth, 77);
                    } else if (row == 1) {
                        drawTiledRow(g, cellWidth * col + tileWidths[80], row * rowHeight, fillerWidth, 78);
                    } else {
                        drawTiledRow(g, cellWidth * col + tileWidths[80], row * rowHeight, fillerWidth, 79);
                    }

                    drawTile(g, cellWidth * col + 6, row * rowHeight + rowHeight / 2 - tileHeights[iconIndices[iconIdx]] / 2, iconIndices[iconIdx]);
                    // GameState.current.stock needs at least 14 entries. Each count is drawn at
                    // the inner edge of the cell's right tile.
                    TextUtil.drawText(g, GameState.current.stock[iconIdx] + "", cellWidth * (col + 1) - tileWidths[81] - 1, row * rowHeight + rowHeight / 2, 6);
                    iconIdx++;
                }
            }
        }

        // Tiles 49 and 50 close the pad at its left and right edges, just below the third row.
        drawTile(g, 0, rowHeight * 3, 49);
        drawTile(g, screenWidth - tileWidths[50], rowHeight * 3, 50);
    }

    public static void drawScrollableList(Graphics g, short[] entries) {
        TextUtil.textStyle = 0;
        String text = TextUtil.lastText;
        // At 640 high the panel starts at y 106 and is 426 tall, which is the middle two-thirds of
        // the screen. The text uses TextUtil.lastText with side margins of screenWidth / 6.
        int listHeight = screenHeight * 2 / 3;
        int panelTop = screenHeight / 6;
        drawHeaderBand(g, panelTop, listHeight);
        int titleY = panelTop + 10;
        drawTiledRow(g, 0, titleY, screenWidth, 70);
        int textPadLeft = screenWidth / 6;
        int textPadRight = screenWidth / 6;
        int textBottom = panelTop + listHeight;
        TextUtil.drawTextList(g, text, entries, 0, new int[]{textPadLeft, titleY, screenWidth - textPadRight, textBottom}, 1);
    }

    public static int drawPagedList(Graphics g, int page, short[] entries, int pageIndex, int leftSoft, int rightSoft) {
        drawMainBackground(g);
        int listTop = 72;
        // The band runs from y 72 down to 72 pixels above the bottom bar. The text starts 12
        // pixels below the band's top edge tile 71.
        drawHeaderBand(g, listTop, screenHeight - tileHeights[84] - listTop - 72);
        int cursorY = listTop + (tileHeights[71] + 12);
        TextUtil.textStyle = 0;
        // The return value is whatever TextUtil.drawPagedText reports for this page. The menu bars
        // are drawn afterwards so they stay on top.
        int visible = TextUtil.drawPagedText(g, entries, pageIndex, new int[]{
                0, cursorY, screenWidth,
                screenHeight - tileHeights[84] - listTop - tileHeights[68] - 12
        }, 5);
        drawMenuBars(g, leftSoft, rightSoft);
        return visible;
    }

    public static int drawTitledPagedList(Graphics g, String title, short[] entries, int pageIndex, int leftSoft, int rightSoft) {
        drawMainBackground(g);
        int listTop = 72;
        drawHeaderBand(g, listTop, screenHeight - tileHeights[84] - listTop - 72);
        int cursorY = listTop + (tileHeights[71] + 12);
        // The title strip moves the text down by tileHeights[70] + 12. The last value in the text
        // box is the same as in drawPagedList.
        drawTitleLine(g, cursorY, title);
        cursorY += tileHeights[70] + 12;
        TextUtil.textStyle = 0;
        int visible = TextUtil.drawPagedText(g, entries, pageIndex, new int[]{
                0, cursorY, screenWidth,
                screenHeight - tileHeights[84] - listTop - tileHeights[68] - 12
        }, 5);
        drawMenuBars(g, leftSoft, rightSoft);
        return visible;
    }

    public static void drawHeaderBand(Graphics g, int topY, int spanY) {
        g.setColor(panelColor);
        // The fill is drawn first, then the edge tiles on top of it: tile 71 at the top and tile
        // 68 at the bottom.
        g.fillRect(0, topY, screenWidth, spanY);
        drawTiledRow(g, 0, topY, screenWidth, 71);
        drawTiledRow(g, 0, topY + spanY - tileHeights[68], screenWidth, 68);
        // Tile 69 is centered horizontally. Its y puts its bottom edge tileHeights[68] below topY.
        drawTile(g, screenWidth / 2 - tileWidths[69] / 2, topY - tileHeights[69] + tileHeights[68], 69);
    }

    public static void drawMainBackground(Graphics g) {
        // Tile 66 covers everything above the bottom bar.
        drawTiledArea(g, 0, 0, screenWidth, screenHeight - tileHeights[84], 66);
    }

    public static void drawTitleStrip(Graphics g, int topY, int textId) {
        drawTiledRow(g, 0, topY, screenWidth, 70);
        TextUtil.textStyle = 1;
        TextUtil.drawNumber(g, textId, screenWidth / 2, topY + tileHeights[70] / 2 + 1, 5);
    }

    public static void drawStripAt(Graphics g, int topY) {
        drawTiledRow(g, 0, topY, screenWidth, 70);
    }

    public static void drawTitleLine(Graphics g, int topY, String title) {
        drawTiledRow(g, 0, topY, screenWidth, 70);
        TextUtil.textStyle = 1;
        TextUtil.drawText(g, title, screenWidth / 2, topY + tileHeights[70] / 2 + 1, 5);
    }

    /**
     * statvalues holds pairs: even indices are counts and odd indices are iconIndices slots. A
     * trailing unpaired value is ignored. Each group of up to three pairs is one row, 32 pixels
     * tall, and the first row starts at topY.
     */
    public static void drawStatList(Graphics g, int[] statvalues, int topY, int unused) {
        // Holds the icon width and text width of each entry in the current row, alternating, for
        // up to three entries.
        int[] widths = new int[6];
        int row = 0;

        // each group of up to three entries is drawn as one centered row
        for (int groupStart = 0; groupStart < statvalues.length / 2; ) {
            int totalWidth = 0;
            int j = 0;

            // The first pass measures the row so it can be centered. The second pass draws it and
            // moves groupStart forward. Example: 4 pairs give a row of three entries, then a row
            // with one.
            for (int i = groupStart; j < 3 && i < statvalues.length / 2; j++, i++) {
                widths[j << 1] = tileWidths[iconIndices[statvalues[(i << 1) + 1]]];
                widths[(j << 1) + 1] = TextUtil.width(" x" + statvalues[i << 1] + " ", 0, (" x" + statvalues[i << 1] + " ").length());
                totalWidth += widths[j << 1] + widths[(j << 1) + 1];
            }

            for (int x = 0, i = 0; i < 3 && groupStart < statvalues.length / 2; i++, groupStart++) {
                // Each icon is centered vertically in its 32-pixel row, and its text is anchored
                // at the middle of the row.
                drawTile(g, (screenWidth - totalWidth) / 2 + x,
                        topY + (row << 5) + (32 - tileHeights[iconIndices[statvalues[(groupStart << 1) + 1]]]) / 2,
                        iconIndices[statvalues[(groupStart << 1) + 1]]);
                x += widths[i << 1];

                String text;
                // Negative counts are drawn without the sign, so -3 shows as " x3".
                if (statvalues[groupStart << 1] >= 0) {
                    text = " x" + statvalues[groupStart << 1];
                } else {
                    text = " x" + -statvalues[groupStart << 1];
                }

                TextUtil.drawText(g, text, (screenWidth - totalWidth) / 2 + x, topY + (row << 5) + 16, 4);
                x += widths[(i << 1) + 1];
            }
            row++;
        }
    }

    public static void drawRays(Graphics g, int centerX, int topY, int width, int size, int frameIndex) {
        int[] palette = {255 | 255 << 8 | 255 << 16, 255 | 255 << 8 | 214 << 16,
                255 | 211 << 8 | 147 << 16, 255 | 203 << 8 | 245 << 16, 255 | 214 << 8 | 106 << 16};
        int drawCount = 3;

        // Draws three zigzag lines. Each has 8 segments from y 0 down to about size, with x moved
        // by frameSeed.randomBelow(16) from centerX. Each line gets a color picked from the
        // palette.
        for (int ray = 0; ray < drawCount; ray++) {
            int prevX = centerX + frameSeed.randomBelow(16);
            int prevY = 0;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(palette[frameSeed.randomBelow(palette.length)]);

            for (int i = 1; i < 9; i++) {
                int nextX = centerX + frameSeed.randomBelow(16);
                int nextY = 0 + i * size / 8 + frameSeed.randomBelow(size / 8 / 3);
                g.drawLine(prevX, prevY, nextX, nextY);
                prevX = nextX;
                prevY = nextY;
            }
        }
    }

    public static void drawBurst(Graphics g, int originX, int originY, int targetX, int targetY) {
        int[] palette = {255 | 255 << 8 | 255 << 16, 255 | 255 << 8 | 214 << 16,
                255 | 211 << 8 | 147 << 16, 255 | 203 << 8 | 245 << 16, 255 | 214 << 8 | 106 << 16};

        // Three lines run from the origin to the target, each end shifted by randomBelow(7) - 3.
        // Then six short lines are drawn out from the origin itself.
        for (int i = 0; i < 3; i++) {
            int destX = targetX + frameSeed.randomBelow(7) - 3;
            int destY = targetY + frameSeed.randomBelow(7) - 3;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(palette[frameSeed.randomBelow(palette.length)]);
            g.drawLine(originX, originY, destX, destY);
        }

        for (int i = 0; i < 6; i++) {
            int destX = originX + frameSeed.randomBelow(20) - 10;
            int destY = originY + frameSeed.randomBelow(20) - 10;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(palette[frameSeed.randomBelow(palette.length)]);
            g.drawLine(originX, originY, destX, destY);
        }
    }

    public static void drawRingPulse(Graphics g, int centerX, int centerY, int phase, float scale) {
        int[] palette = {255 << 16, 255 << 16 | 255, 255, 255 << 8 | 255, 255 << 8, 255 << 8 | 255 << 16,
                255 << 16, 255 << 16 | 255, 255, 255 << 8 | 255, 255 << 8, 255 << 8 | 255 << 16};

        for (int i = 0; i < 6; i++) {
            g.setClip(0, 0, screenWidth, screenHeight);
            // All six rings share one color, indexed by scale * 6, so scale must stay below 2 for
            // the 12-entry palette.
            g.setColor(palette[(int) (scale * 6.0F)]);
            // The radius grows with (i + 1) squared. Example: scale 0.1 gives radii 7, 30, 67,
            // 120, 187 and 270.
            int radius = (int) ((i + 1) * (i + 1) * 75 * scale);
            g.drawArc(centerX - radius, centerY - radius, radius << 1, radius << 1, 0, 360);
        }
    }

    public static void drawFadingRings(Graphics g, int centerX, int centerY, int direction, float fade) {
        int[] palette = {16775895, 16775895, 16768512, 16743936, 15681792, 13380352, 10814720,
                7214848, 3480320, 0, 0, 0, 0, 0
        };

        for (int ring = 0; ring < 6; ring++) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(palette[ring + frameSeed.randomBelow(3)]);
            // ring + 1 << 3 is (ring + 1) * 8. Example: fade 0.25 gives radii 2, 4, 6, 8, 10 and
            // 12, and the rings shrink as fade approaches 0.5.
            int radius = (int) ((ring + 1 << 3) * (0.5F - fade));
            g.drawArc(centerX - radius, centerY - radius, radius << 1, radius << 1, 0, 360);
        }
    }

    public static void drawRandomSprites(Graphics g, int minX, int minY, int maxX, int maxY, int spriteSize, float scale) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // Sprites are tile types 58 plus randomBelow(6). They are placed near (minX, minY), spread
        // by 20 * scale and shifted left and up by half of that.
        for (int i = 0; i < 4 + frameSeed.randomBelow(5); i++) {
            drawTile(g, (int) (minX - 20.0F * scale / 2.0F + frameSeed.randomBelow(20) * scale),
                    (int) (minY - 20.0F * scale / 2.0F + frameSeed.randomBelow(20) * scale),
                    58 + frameSeed.randomBelow(6));
        }
    }

    public static void drawParticles(Graphics g, int centerX, int centerY, int count, int maxOffset, int spread, float progress) {
        int[] palette = {16775895, 16775895, 16768512, 16743936, 15681792, 13380352, 10814720,
                7214848, 3480320, 0, 0, 0, 0, 0
        };
        int particleCount = 10;
        g.setClip(0, 0, screenWidth, screenHeight);

        // Draws ten squares, 2 plus randomBelow(4) pixels wide, within 16 pixels right of and
        // below the center. As progress grows, the palette index moves toward the black entries;
        // at progress 0.5 it starts at index 4.
        for (int i = 0; i < particleCount; i++) {
            int px = centerX + frameSeed.randomBelow(16);
            int py = centerY + frameSeed.randomBelow(16);
            int size = 2 + frameSeed.randomBelow(4);
            g.setColor(palette[(int) (progress * 9.0F) + frameSeed.randomBelow(3)]);
            g.fillRect(px, py, size, size);
        }
    }

    /**
     * The bar under a mini-game's play area: the bottom bar, which the soft key labels then
     * overlay.
     */
    public static void drawHud(Graphics g) {
        drawBottomBar(g);
    }

    private static Image shade;

    /**
     * Darkens everything drawn so far, so a summary panel stands out over the game: a strip of
     * half-transparent black, drawn down the whole screen.
     */
    public static void dimScreen(Graphics g) {
        // The strip is built once, at the screenWidth of the first call, and reused afterwards.
        if (shade == null) {
            int[] pixels = new int[screenWidth * 16];
            for (int i = 0; i < pixels.length; i++) {
                // 0x80000000 is black with alpha 0x80. Passing true to createRGBImage keeps that
                // alpha, so whatever is below shows through at about half strength.
                pixels[i] = 0x80000000;
            }
            shade = Image.createRGBImage(pixels, screenWidth, 16, true);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The strips are stacked every 16 rows. The last one is cut by the full-screen clip.
        for (int y = 0; y < screenHeight; y += 16) {
            g.drawImage(shade, 0, y, 0);
        }
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
