import javax.microedition.lcdui.Image;

/**
 * The screen switcher: builds the screen of a type, loads the tile sheets it names, opens its page and makes it the
 * current screen of the game canvas.
 */
public final class Achievements {
    /** 2 menu, 3 world map, 4 board level, 5 story, 6 weight balance, 7 hidden objects, 8 jigsaw, 9 word scramble, 10 town. */
    static ListMenu create(int type, int page) {
        switch (type) {
            case 3:
                return new WorldMapScreen();
            case 4:
                LevelScreen.loadLevel(WorldMapScreen.pendingLevelName);
                return new LevelScreen();
            case 5:
                return new StoryScreen(page);
            case 6:
                return new WeightBalanceScreen();
            case 7:
                return new HiddenObjectScreen(page);
            case 8:
                return new PuzzleScreen(page);
            case 9:
                return new WordScrambleScreen();
            case 10:
                return new BuildingScreen();
            default:
                return new MenuScreen();
        }
    }

    public static void switchTo(int type, int page) {
        ListMenu screen = create(type, page);
        int[] sheets = screen.getOptions();
        for (int k = 0; k < HudRenderer.tileImages.length; k++) {
            if (k != 3 && k != 10 && k != 11) HudRenderer.tileImages[k] = null;
        }
        for (int i = 0; sheets != null && i < sheets.length; i++) {
            try {
                HudRenderer.tileImages[sheets[i]] = Image.createImage("/i" + sheets[i] + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        screen.setPage(page);
        InputState.clear();
        GameCanvas.screen = screen;
    }

    public static void unlock(int type, int page) { switchTo(type, page); }
    public static void enter(int type, int page) { switchTo(type, page); }
    public static void open(int type, int page) { switchTo(type, page); }
    public static void grant(int type, int page) { switchTo(type, page); }
}
