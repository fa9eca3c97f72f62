/*
 * Shows one of three contents at a time (an options list, a text, or an image with its caption),
 * since each show method clears the other two before it repaints. refresh makes this canvas
 * current, and on the first call after a hide it remembers what the display showed so that hide
 * can put it back. Soft-key presses and taps pass through pressSoftKey, which drops them unless
 * the screen is shown and that side is enabled. paint records listTop, which pointerPressed then
 * uses to turn a tap's y into an option row, so tap hits follow the last paint.
 */
package com.jalrorel.sdk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The SDK's own full-screen screen: the options list, a text, or an image with its caption, over two soft keys.
 * Keys and taps go to Launcher.handleKey: the left soft key sends -2, the right one -1, choosing option k sends k.
 * On the options screen the right soft key chooses the marked option, so -1 is never sent there.
 */
class Device extends Canvas {
    private static final int MARGIN = 8;
    private String[] options;
    private String text;
    private Image image;
    private String caption;
    private int selected;
    /** Index 0 is the left soft key (side -2), index 1 the right one (side -1). */
    private final String[] softLabels = new String[2];
    private final boolean[] softEnabled = new boolean[2];
    private Displayable previous;
    private boolean shown;
    /** Where the options list starts, below the title, as last painted. */
    private int listTop;

    Device(String title) {
        setTitle(title);
        setFullScreenMode(true);
    }

    void showOptions(String[] options) {
        this.options = options;
        text = null;
        image = null;
        selected = 0;
        repaint();
    }

    void setText(String text) {
        options = null;
        image = null;
        this.text = text;
        repaint();
    }

    void showImage(Image image, String caption) {
        options = null;
        text = null;
        this.image = image;
        this.caption = caption;
        repaint();
    }

    void setSoftLabel(int side, String label) {
        // Only -2 and -1 are valid sides: side + 2 maps them to index 0 or 1.
        softLabels[side + 2] = label;
        repaint();
    }

    void setSoftEnabled(int side, boolean enabled) {
        softEnabled[side + 2] = enabled;
        repaint();
    }

    void update() {
        repaint();
    }

    /** Remembers what the game shows and makes this screen current. */
    void refresh() {
        Display display = Display.getDisplay((MIDlet) Launcher.midlet);
        // Only the first refresh while shown records the previous screen, so repeated refreshes
        // still let hide return to the game's screen.
        if (!shown) {
            Displayable current = display.getCurrent();
            // Without this check, hide could restore this canvas itself and the game's screen
            // would never come back.
            if (current != this) {
                previous = current;
            }
            shown = true;
        }
        display.setCurrent(this);
        repaint();
    }

    /** Gives the display back to what it showed before refresh; does nothing when not shown. */
    void hide() {
        if (!shown) {
            return;
        }
        // Clearing shown first makes the next refresh record the previous screen again.
        shown = false;
        Display.getDisplay((MIDlet) Launcher.midlet).setCurrent(previous);
    }

    private void pressSoftKey(int side) {
        // A press on a hidden screen, or on a side that is disabled, is dropped here.
        if (!shown || !softEnabled[side + 2]) {
            return;
        }
        if (options == null) {
            Launcher.handleKey(side);
        } else if (side == -2) {
            Launcher.handleKey(-2);
        } else {
            // The right soft key on the list chooses the highlighted row: with row 2 marked it
            // sends 2.
            Launcher.handleKey(selected);
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            pressSoftKey(-2);
        } else if (keyCode == -7) {
            pressSoftKey(-1);
        } else if (options != null && shown) {
            int action = getGameAction(keyCode);
            if (action == UP) {
                // Adding length - 1 before the modulo steps up with wrap-around: from row 0 of 4,
                // (0 + 3) % 4 = 3, the last row.
                selected = (selected + options.length - 1) % options.length;
            } else if (action == DOWN) {
                selected = (selected + 1) % options.length;
            } else if (action == FIRE) {
                Launcher.handleKey(selected);
            }
            repaint();
        }
    }

    protected void pointerPressed(int x, int y) {
        Font font = Font.getDefaultFont();
        // A tap in the bottom bar counts as the soft key on whichever half of the width it hits.
        if (y >= getHeight() - barHeight(font)) {
            pressSoftKey(x < getWidth() / 2 ? -2 : -1);
        } else if (options != null && shown) {
            // Integer division rounds toward zero, so a tap just above the list (listTop 40, y 35)
            // would give row 0 without the y >= listTop check below.
            int row = (y - listTop) / rowHeight(font);
            if (y >= listTop && row < options.length) {
                selected = row;
                Launcher.handleKey(row);
            }
        }
    }

    protected void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        int w = getWidth();
        int h = getHeight();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        int y = MARGIN;
        if (getTitle() != null) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            y = drawWrapped(g, getTitle(), y);
            g.setFont(font);
        }
        // The content starts MARGIN below the title, and that y is kept as listTop for tap
        // hit-testing.
        y += MARGIN;
        listTop = y;
        if (options != null) {
            for (int i = 0; i < options.length; ++i) {
                // The selected row is filled blue with white text; the colour goes back to black
                // after each row.
                if (i == selected) {
                    g.setColor(0x3060C0);
                    g.fillRect(0, y, w, rowHeight(font));
                    g.setColor(0xFFFFFF);
                }
                g.drawString(options[i] == null ? "" : options[i], MARGIN, y + MARGIN,
                             Graphics.LEFT | Graphics.TOP);
                g.setColor(0x000000);
                y += rowHeight(font);
            }
        } else if (image != null) {
            g.drawImage(image, w / 2, y, Graphics.HCENTER | Graphics.TOP);
            if (caption != null) {
                drawWrapped(g, caption, y + image.getHeight() + MARGIN);
            }
        } else if (text != null) {
            drawWrapped(g, text, y);
        }
        // The soft-key bar is painted last, so it covers any content that runs into the bottom.
        int barTop = h - barHeight(font);
        g.setColor(0xE0E0E0);
        g.fillRect(0, barTop, w, barHeight(font));
        for (int i = 0; i < 2; ++i) {
            if (softLabels[i] != null) {
                // A disabled label is drawn grey, and pressSoftKey ignores it.
                g.setColor(softEnabled[i] ? 0x000000 : 0x909090);
                g.drawString(softLabels[i], i == 0 ? MARGIN : w - MARGIN, barTop + MARGIN / 2,
                             (i == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.TOP);
            }
        }
    }

    /** Draws text word-wrapped to the screen width from y down, "\n" breaking lines; returns the y below it. */
    private int drawWrapped(Graphics g, String s, int y) {
        Font font = g.getFont();
        int width = getWidth() - 2 * MARGIN;
        int start = 0;
        while (start < s.length()) {
            int end = start;
            int cut = -1;
            // Grows the line while the next character still fits and is not a newline; cut keeps
            // the last space seen.
            while (end < s.length() && s.charAt(end) != '\n'
                    && font.substringWidth(s, start, end + 1 - start) <= width) {
                if (s.charAt(end) == ' ') {
                    cut = end;
                }
                ++end;
            }
            // When a character did not fit, the line breaks at the last space after start. If not
            // even one character fits, the line takes one anyway so that the loop moves on.
            if (end < s.length() && s.charAt(end) != '\n' && s.charAt(end) != ' ') {
                if (cut > start) {
                    end = cut;
                } else if (end == start) {
                    ++end;
                }
            }
            g.drawSubstring(s, start, end - start, MARGIN, y, Graphics.LEFT | Graphics.TOP);
            y += font.getHeight();
            // Skips the space or newline the line ended on. With "ab cd" and room for "ab c", the
            // line is "ab" (cut 2) and the next one starts at 3.
            start = end < s.length() && (s.charAt(end) == ' ' || s.charAt(end) == '\n') ? end + 1 : end;
        }
        return y;
    }

    /**
     * Rows pad the font by MARGIN above and below; paint and pointerPressed must use the same
     * height to agree on rows.
     */
    private static int rowHeight(Font font) {
        return font.getHeight() + 2 * MARGIN;
    }

    private static int barHeight(Font font) {
        return font.getHeight() + MARGIN;
    }
}
