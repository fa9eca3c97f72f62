import java.io.InputStream;

/**
 * Tile tables: a tile type indexes tileWidths, tileHeights, imageIndices (which sheet /i<N>.png) and its origin in that
 * sheet. They are read from /tiles.txt, one line "type image width height" per tile; the tiles of one sheet are stacked
 * top to bottom in file order.
 */
public class Layout {
    public static final short[] tileWidths = new short[256];
    public static final short[] tileHeights = new short[256];
    public static final short[] spacing = tileHeights, sizes = tileHeights, heights = tileHeights;
    public static final short[] widths = tileWidths;
    public static final short[] imageHeights = tileHeights, imageWidths = tileWidths;
    public static final int[] imageIndices = new int[256];
    public static final int[] originX = new int[256];
    public static final int[] originY = new int[256];
    public static final RandomUtil frameSeed = new RandomUtil();
    /**
     * Town (BuildingScreen): per building, per level, the (item, amount) pairs that building or upgrading to that level
     * costs; index 0 is the first construction. One level per row of BuildingScreen.recipes; the bonus shop (MenuScreen)
     * reads the same table as upgradeTables.
     */
    public static final int[][][] buildCosts = {
        {{7, 0}, {7, 50, 0, 20}, {7, 150, 8, 10}, {7, 400, 13, 5}},
        {{7, 30, 0, 10}},
        {{7, 20, 0, 10}, {7, 80, 8, 10}},
        {{7, 30, 1, 10}, {7, 100, 9, 10}},
        {{7, 40, 2, 10, 3, 10}, {7, 120, 10, 10}},
        {{7, 80, 8, 10, 10, 5}, {7, 250, 13, 5}},
        {{7, 50, 4, 10}, {7, 150, 11, 10}},
        {{7, 60, 11, 5}, {7, 200, 12, 5}},
        {{7, 100, 9, 10}, {7, 200, 10, 10}, {7, 300, 11, 10}, {7, 400, 12, 10}, {7, 500, 13, 10}, {7, 700, 13, 20}, {7, 1000, 13, 30}}
    };
    public static final int[][][] upgradeTables = buildCosts;

    static {
        try {
            int[] sheetHeights = new int[16];
            InputStream in = Layout.class.getResourceAsStream("/tiles.txt");
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); ; c = in.read()) {
                if (c == '\n' || c == -1) {
                    String s = line.toString().trim();
                    line.setLength(0);
                    if (s.length() > 0 && s.charAt(0) != '#') {
                        int[] v = new int[4];
                        for (int i = 0, p = 0; i < 4; i++) {
                            int q = s.indexOf(' ', p);
                            v[i] = Integer.parseInt(q == -1 ? s.substring(p) : s.substring(p, q));
                            p = q + 1;
                        }
                        imageIndices[v[0]] = v[1];
                        tileWidths[v[0]] = (short) v[2];
                        tileHeights[v[0]] = (short) v[3];
                        originY[v[0]] = sheetHeights[v[1]];
                        sheetHeights[v[1]] += v[3];
                    }
                    if (c == -1) break;
                } else {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** Hidden-object levels (HiddenObjectScreen): y offset of the objects on picture set 0..3. */
    public static final int[] backgroundOffsets = {0, 0, 0, 0};
}
