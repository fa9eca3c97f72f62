import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music (/m<track>.mid) and the switches that the start-up and the purchase calls leave for the menu.
 */
public final class Audio {
    public static boolean soundEnabled = false;
    public static boolean musicStarted = false;
    /** Low-memory handsets: fewer story backgrounds. */
    public static boolean compact = false;
    public static boolean continueAvailable = false;
    public static boolean updateAvailable = false;
    public static volatile boolean purchaseSucceeded = false;
    public static volatile boolean enabled = false;
    private static Player player;

    /** Plays track (loops -1 = for ever) as the music; nothing while sound is off. */
    public static void play(int track, int loops) {
        if (!soundEnabled) return;
        stop();
        musicStarted = true;
        player = start(track, loops);
    }

    /** Sound effect: plays track once beside the music; nothing while sound is off. */
    public static void play(int sound) {
        if (soundEnabled) start(sound, 1);
    }

    private static Player start(int track, int loops) {
        try {
            Player p = Manager.createPlayer(Audio.class.getResourceAsStream("/m" + track + ".mid"), "audio/midi");
            p.setLoopCount(loops);
            p.start();
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    public static void stop() {
        musicStarted = false;
        try {
            if (player != null) player.close();
        } catch (Exception e) {
        }
        player = null;
    }

    public static void toggleSound() {
        soundEnabled = !soundEnabled;
        if (soundEnabled) play(0, -1);
        else stop();
        GameState.current.saveSettings();
    }

    public static void setEnabled(boolean on) {
        soundEnabled = on;
    }

    /** After a language change: the texts of the new language, kept for the next start. */
    public static void reload() {
        TextUtil.load();
        GameState.current.saveSettings();
    }

    /** The "more" marker of the stories, blinking twice a second. */
    public static String loadIcon(String label) {
        return System.currentTimeMillis() / 500 % 2 == 0 ? label : "";
    }
    /** Held direction keys move by a growing repeatStep instead of by hold time (HiddenObjectScreen). */
    public static boolean acceleratedScroll = false;
}
