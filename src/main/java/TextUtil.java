import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Texts of the current language (/lang<N>.txt, "id=text" lines, "^" a line break), fonts, wrapping and drawing.
 * Wrapped lines are short[] start offsets into lastText, the text last wrapped. An anchor's bits 0-1 place x (0 left,
 * 1 centre, 2 right) and the bits above place y (0 top, 1 middle, 2 bottom).
 */
public final class TextUtil {
    /** The font and colour of what is drawn next: 0 body text, 1 bar labels, 2 menu rows, 3 headings. */
    public static int textStyle = 0;
    public static final int menuFont = 2, headerStyle = 3;
    private static final Font[] fonts = {Font.getFont(0, 0, 0), Font.getFont(0, 1, 0), Font.getFont(0, 1, 16), Font.getFont(0, 1, 0)};
    private static final int[] colors = {0x202020, 0xffffff, 0x3a1a00, 0x620100};
    public static String lastText = "";
    private static Hashtable texts;

    /** Loads the texts of Enter.language (the first language while none is chosen). */
    public static void load() {
        Hashtable table = new Hashtable();
        try {
            Reader in = new InputStreamReader(TextUtil.class.getResourceAsStream("/lang" + Math.max(0, Enter.language) + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); ; c = in.read()) {
                if (c == '\n' || c == -1) {
                    int eq = line.toString().indexOf('=');
                    if (eq > 0) table.put(Integer.valueOf(line.toString().substring(0, eq).trim()), line.toString().substring(eq + 1));
                    line.setLength(0);
                    if (c == -1) break;
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Enter.instance != null) table.put(new Integer(1), "" + Enter.instance.getAppProperty("MIDlet-Version"));
        texts = table;
    }

    /** Text by id; the negative ids are labels that show a setting's state ("on|off" parts, or the profile name). */
    public static String get(int id) {
        if (texts == null) load();
        String s = (String) texts.get(new Integer(id));
        if (s == null) return "";
        switch (id) {
            case -2:
                return part(s, Audio.soundEnabled);
            case -4:
                return part(s, GameState.current.unlockEnabled);
            case -5:
                return s + GameState.current.getName();
        }
        return s;
    }

    private static String part(String s, boolean first) {
        int bar = s.indexOf('|');
        return bar == -1 ? s : first ? s.substring(0, bar) : s.substring(bar + 1);
    }

    public static String getText(int id) { return get(id); }
    public static String getString(int id) { return get(id); }

    public static short[] wrap(int id, int width) {
        return wrap(get(id), width);
    }

    public static short[] wrapId(int id, int width) { return wrap(id, width); }
    public static short[] wrapString(int id, int width) { return wrap(id, width); }
    public static short[] wrapText(int id, int width) { return wrap(id, width); }
    public static short[] wrapText(String text, int width) { return wrap(text, width); }

    /** Breaks text at spaces (or inside a word too long for a line) and at "^"; returns where each line starts. */
    public static short[] wrap(String text, int width) {
        lastText = text;
        Font f = fonts[textStyle];
        Vector starts = new Vector();
        int lineStart = 0, lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '^') {
                starts.addElement(new Integer(lineStart));
                lineStart = i + 1;
                lastSpace = -1;
            } else if (c == ' ') {
                lastSpace = i;
            } else if (i > lineStart && f.substringWidth(text, lineStart, i + 1 - lineStart) > width) {
                starts.addElement(new Integer(lineStart));
                lineStart = lastSpace > lineStart ? lastSpace + 1 : i;
                lastSpace = -1;
            }
        }
        starts.addElement(new Integer(lineStart));
        short[] lines = new short[starts.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = (short) ((Integer) starts.elementAt(i)).intValue();
        return lines;
    }

    /** Line i of the wrapped text, without its break. */
    public static String line(String text, short[] lines, int i) {
        int end = i + 1 < lines.length ? lines[i + 1] : text.length();
        while (end > lines[i] && (text.charAt(end - 1) == '^' || text.charAt(end - 1) == ' ')) end--;
        return text.substring(lines[i], end);
    }

    public static int lineHeight() {
        return fonts[textStyle].getHeight();
    }

    public static int width(int id) {
        return fonts[textStyle].stringWidth(get(id));
    }


    public static int width(String s, int off, int len) {
        return fonts[textStyle].substringWidth(s, off, len);
    }

    public static int stringWidth(String s, int off, int len) { return width(s, off, len); }

    public static int alignOffset(int mode, int size) {
        return mode == 1 ? -size / 2 : mode == 2 ? -size : 0;
    }

    public static void draw(Graphics g, String s, int x, int y, int anchor) {
        Font f = fonts[textStyle];
        g.setFont(f);
        g.setColor(colors[textStyle]);
        g.drawString(s, x + alignOffset(anchor & 3, f.stringWidth(s)), y + alignOffset(anchor >> 2, f.getHeight()), Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) { draw(g, s, x, y, anchor); }
    public static void drawLabel(Graphics g, String s, int x, int y, int anchor) { draw(g, s, x, y, anchor); }
    public static void drawString(Graphics g, String s, int x, int y, int anchor) { draw(g, s, x, y, anchor); }

    public static void draw(Graphics g, int id, int x, int y, int anchor) {
        draw(g, get(id), x, y, anchor);
    }

    public static void drawTextId(Graphics g, int id, int x, int y, int anchor) { draw(g, id, x, y, anchor); }
    public static void drawNumber(Graphics g, int id, int x, int y, int anchor) { draw(g, id, x, y, anchor); }

    public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
        draw(g, String.valueOf(c), x, y, anchor);
    }

    /** Draws lastText's lines from first on, as many as fit in rect {left, top, right, bottom}. */
    public static void drawWrapped(Graphics g, short[] lines, int first, int[] rect, int anchor) {
        drawTextList(g, lastText, lines, first, rect, anchor);
    }

    public static void drawTextList(Graphics g, String text, short[] lines, int first, int[] rect, int anchor) {
        int h = lineHeight();
        int n = Math.max(0, Math.min(lines.length - first, (rect[3] - rect[1]) / h));
        int x = (anchor & 3) == 0 ? rect[0] : (anchor & 3) == 1 ? (rect[0] + rect[2]) / 2 : rect[2];
        int y = rect[1] + ((anchor >> 2) == 1 ? (rect[3] - rect[1] - n * h) / 2 : (anchor >> 2) == 2 ? rect[3] - rect[1] - n * h : 0);
        for (int i = 0; i < n; i++) draw(g, line(text, lines, first + i), x, y + i * h, anchor & 3);
    }

    /** drawPagedText for text instead of lastText. */
    public static int drawText(Graphics g, String text, short[] lines, int scroll, int[] rect, int anchor) { lastText = text; return drawPagedText(g, lines, scroll, rect, anchor); }

    /** Draws the lines that fit from scroll on; up and down scroll one line. Returns the new scroll. */
    public static int drawPagedText(Graphics g, short[] lines, int scroll, int[] rect, int anchor) {
        int most = Math.max(0, lines.length - (rect[3] - rect[1]) / lineHeight());
        if (InputState.keys[0]) {
            InputState.keys[0] = false;
            scroll--;
        } else if (InputState.keys[1]) {
            InputState.keys[1] = false;
            scroll++;
        }
        scroll = Math.max(0, Math.min(scroll, most));
        drawWrapped(g, lines, scroll, rect, anchor);
        return scroll;
    }
}
