import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It hands itself to the bundled SDK first, then starts the game: settings and profiles, the texts, the
 * canvas and its loop, and the first page (the language list until one is chosen, then the sound question).
 */
public final class Enter extends MIDlet {
    public static Enter instance;
    public static volatile boolean running = false;
    /** The chosen language, -1 until the player picks one. */
    public static int language = -1;
    public static String[] languageNames = {"English"};
    public static int languageCount = languageNames.length;
    GameCanvas canvas;

    protected void startApp() {
        if (instance != null) {
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
        instance = this;
        com.jalrorel.sdk.Launcher.launch(this);
        GameState.loadSettings();
        TextUtil.load();
        Audio.continueAvailable = getAppProperty("Games-Url") != null;
        Audio.updateAvailable = getAppProperty("Update-Url") != null;
        SaveSlots.initialize(GameState.class);
        if (SaveSlots.slotCount() == 0) SaveSlots.addSlot(TextUtil.get(25));
        canvas = new GameCanvas();
        Achievements.switchTo(2, language == -1 ? 16 : 17);
        Display.getDisplay(this).setCurrent(canvas);
        running = true;
        new Thread(canvas).start();
    }

    protected void pauseApp() {
        if (GameCanvas.screen != null) GameCanvas.screen.onActivate();
    }

    /** Stops the loop, saves the current profile, stops the music and leaves through the SDK, which ends the MIDlet. */
    public void destroyApp(boolean unconditional) {
        running = false;
        SaveSlots.releaseCurrent();
        Audio.stop();
        com.jalrorel.sdk.ExitEvent.send();
    }
}
