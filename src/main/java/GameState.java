import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The current profile: progress, items and settings of one player, and the online score table and purchase calls made
 * in its name. SaveSlots creates one per slot; the active one is current (also reached as state and instance).
 */
public final class GameState extends SaveSlot {
    public static GameState current, state, instance;
    public static int pageIndex = 0;

    /** Tip i already shown. */
    public boolean[] unlocked = new boolean[64];
    /** Tips on or off (options item -4). */
    public boolean unlockEnabled = true;
    public boolean locked = false;
    /** Per story: 1 seen to the end, 2 skipped. */
    public int[] storyState = new int[65];
    /** -1 before the intro is played, then the chapter of the world map to resume. */
    public int currentLevel = -1;
    public int score = 0;
    public boolean submitted = false;
    public int submittedScore = -1;
    public boolean bonusUnlocked = false;
    /** Skip tokens. */
    public int credits = 0;
    /** Item counts: 0-13 goods, 14 hints, 15-20 boosters. */
    public int[] stock = new int[32];
    public int[] counters = stock, inventory = stock, itemCounts = stock, items = stock;
    public int[] upgradeLevels = {0, -1, -1, -1, -1, -1, -1, -1, -1};
    public int[] buildingLevels = upgradeLevels;
    /** Board levels (LevelScreen): most coins won in one level, levels finished (by LevelScreen.levelNames). */
    public int bestCount;
    public boolean[] levelDone = new boolean[28];
    /** Board level: the player has idled long enough for the hint tip. Not saved. */
    public boolean hintReady;
    /** A finished board level asks for its progress to be saved. Not saved. */
    public boolean saveRequested;
    /** Map item counts (WorldMapScreen): the same stock. */
    public int[] points = stock;
    /** Chapter progress (WorldMapScreen, Dialog): per intro and story stage 0 new, -10 intro running, 1 done; 18 is 2 once the game is finished. */
    public int[] flags = new int[19];
    /** The chapter whose tasks pageFlags holds, and per task of it: shown done (Resources). */
    public int activePage = -1;
    public boolean[] pageFlags = new boolean[0];
    /** The town market's stock per item (BuildingScreen), and the restock rows BuildingScreen.addMarketStock adds. */
    public int[] marketStock = new int[32];
    public static int[][] stockSupply = {{20, 20, 15, 15, 10, 10, 10, 0, 8, 8, 6, 6, 4, 2, 5, 3, 2, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0}};

    /** Mode seen: [0] hidden objects (HiddenObjectScreen), [1] weight balance, [2] jigsaw, [3] word scramble; hints used in all. */
    public boolean[] seenFlags = new boolean[4];
    public int hintsUsed;
    /** Conditions met in a level (HiddenObjectScreen sets these). */
    public boolean fastFinder, fewMisses, noHintsUsed;
    /** Achievements earned; checkAchievements earns each whose condition now holds and returns the newly earned. */
    public boolean[] achieved = new boolean[43];

    /** Last solve time of each jigsaw (PuzzleScreen), in ms. */
    public int[] puzzleTimes = new int[3];

    public boolean[] checkAchievements() {
        boolean[] met = {fastFinder, fewMisses, noHintsUsed};
        boolean[] earned = new boolean[43];
        for (int i = 0; i < met.length; i++) {
            if (met[i] && !achieved[i]) achieved[i] = earned[i] = true;
        }
        return earned;
    }

    private String table;
    private volatile boolean busy;
    /** Rows {rank, name, score, flag} of the score table as last loaded. */
    public String[][] scoreRows;

    public void activate() {
        state = instance = current = this;
    }

    public void deactivate() {
    }

    public String toString() {
        return getName();
    }

    protected void save(DataWriter out) throws IOException {
        writeFlags(out, unlocked);
        out.writeBoolean(unlockEnabled);
        writeInts(out, storyState);
        out.writeInt(currentLevel);
        out.writeInt(score);
        out.writeBoolean(submitted);
        out.writeInt(submittedScore);
        out.writeBoolean(bonusUnlocked);
        out.writeInt(credits);
        writeInts(out, stock);
        writeInts(out, upgradeLevels);
        writeInts(out, flags);
        out.writeInt(activePage);
        writeFlags(out, pageFlags);
        out.writeInt(bestCount);
        writeFlags(out, levelDone);
        writeFlags(out, seenFlags);
        out.writeInt(hintsUsed);
        writeFlags(out, achieved);
        writeInts(out, marketStock);
        writeInts(out, puzzleTimes);
    }

    protected void load(DataReader in) throws IOException {
        readFlags(in, unlocked);
        unlockEnabled = in.readBoolean();
        readInts(in, storyState);
        currentLevel = in.readInt();
        score = in.readInt();
        submitted = in.readBoolean();
        submittedScore = in.readInt();
        bonusUnlocked = in.readBoolean();
        credits = in.readInt();
        readInts(in, stock);
        readInts(in, upgradeLevels);
        readInts(in, flags);
        activePage = in.readInt();
        pageFlags = new boolean[activePage < 0 ? 0 : Resources.pageItems[activePage].length];
        readFlags(in, pageFlags);
        bestCount = in.readInt();
        readFlags(in, levelDone);
        readFlags(in, seenFlags);
        hintsUsed = in.readInt();
        readFlags(in, achieved);
        readInts(in, marketStock);
        readInts(in, puzzleTimes);
    }

    static void writeInts(DataWriter out, int[] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) out.writeInt(a[i]);
    }

    static void readInts(DataReader in, int[] a) throws IOException {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int v = in.readInt();
            if (i < a.length) a[i] = v;
        }
    }

    static void writeFlags(DataWriter out, boolean[] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) out.writeBoolean(a[i]);
    }

    static void readFlags(DataReader in, boolean[] a) throws IOException {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            boolean v = in.readBoolean();
            if (i < a.length) a[i] = v;
        }
    }

    public void save() { saveProfile(); }

    public void saveProfile() {
        commit();
    }

    /** The map's progress: the chapter to resume, then the profile. */
    public void saveProgress() {
        currentLevel = WorldMapScreen.chapter;
        saveProfile();
    }

    /** The settings of the whole game (language, sound), kept apart from the profiles. */
    public void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataWriter out = new DataWriter(bytes);
            out.writeInt(Enter.language);
            out.writeBoolean(Audio.soundEnabled);
            Links.writeTrailer(out);
            Links.writeBytes(Platform.storageRoot() + "set", bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    static void loadSettings() {
        try {
            DataReader in = Links.openReader(Platform.storageRoot() + "set");
            Enter.language = in.readInt();
            Audio.soundEnabled = in.readBoolean();
            Links.closeReader(in);
        } catch (Exception e) {
        }
    }

    // ===== Online score table (server address: the suite's Score-Url setting) =====

    public void openTable(String table, int score) {
        this.table = table;
        if (score != submittedScore) submitted = false;
    }

    public boolean isSubmitted(String table) {
        return submitted && submittedScore == score;
    }

    public void submit(String table) throws GameException {
        request("Score-Url", "/submit?table=" + table + "&name=" + urlName() + "&score=" + score);
        submittedScore = score;
    }

    public String[][] fetchTable(String table, int from, int top, int above, int below) throws GameException {
        Vector rows = new Vector();
        String body = request("Score-Url", "/table?table=" + table + "&name=" + urlName() + "&top=" + top + "&above=" + above + "&below=" + below);
        int start = 0;
        while (start < body.length()) {
            int end = body.indexOf('\n', start);
            if (end == -1) end = body.length();
            String line = body.substring(start, end);
            if (line.length() > 0) {
                String[] row = new String[4];
                int p = 0;
                for (int c = 0; c < 3; c++) {
                    int q = line.indexOf(',', p);
                    row[c] = line.substring(p, q);
                    p = q + 1;
                }
                row[3] = line.substring(p);
                rows.addElement(row);
            }
            start = end + 1;
        }
        String[][] result = new String[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    public String getTableUrl(String table, int from, int top, int above, int below) {
        return Enter.instance.getAppProperty("Score-Url") + "/table?table=" + table + "&name=" + urlName() + "&top=" + top + "&above=" + above + "&below=" + below;
    }

    /** Reloads the score table that the high scores page shows. */
    public void refresh() throws GameException {
        scoreRows = fetchTable(table == null ? "scores" : table, 0, 10, 0, 0);
    }

    public boolean isBusy() {
        return busy;
    }

    private String urlName() {
        StringBuffer sb = new StringBuffer();
        String name = getName();
        for (int i = 0; i < name.length(); i++) sb.append(name.charAt(i) == ' ' ? '+' : name.charAt(i));
        return sb.toString();
    }

    private String request(String setting, String query) throws GameException {
        busy = true;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(Enter.instance.getAppProperty(setting) + query);
            if (c.getResponseCode() != 200) throw new GameException("HTTP " + c.getResponseCode());
            InputStream in = c.openInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1; ) b.write(ch);
            in.close();
            return new String(b.toByteArray(), "UTF-8");
        } catch (GameException e) {
            throw e;
        } catch (Exception e) {
            throw new GameException(e.toString());
        } finally {
            busy = false;
            try {
                if (c != null) c.close();
            } catch (IOException e) {
            }
        }
    }

    // ===== Purchases (billing service address: the suite's Billing-Url setting) =====

    /** Blocking purchase of product; true only when the billing service answers that it is paid. */
    public boolean purchase(int product) {
        try {
            return request("Billing-Url", "/buy?product=" + product).startsWith("paid");
        } catch (GameException e) {
            return false;
        }
    }

    public String getGamesUrl() {
        return Enter.instance.getAppProperty("Games-Url");
    }

    public String getSupportUrl() {
        return Enter.instance.getAppProperty("Support-Url");
    }
}
