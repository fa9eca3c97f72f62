import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet once per test run the way the start command does (MicroEmulator's device at 360x640, the suite's
 * settings from the test .jad, profiles in memory), then stops the loop thread so that each test drives frames itself.
 */
public abstract class GameTestBase {
    private static Image frame;

    static synchronized void startGame() throws Exception {
        if (Enter.instance == null) {
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--propertiesjad", "src/test/resources/test.jad",
                "--appclassloader", "system", "--resizableDevice", "360", "640", "Enter"});
            for (int i = 0; i < 200 && GameCanvas.screen == null; i++) Thread.sleep(50);
            Enter.running = false;
            Thread.sleep(200);
        }
    }

    private static Process stub;

    /** The stand-in services of stubs/ on the test .jad's port, 8766. */
    static synchronized void startStub() throws Exception {
        if (stub == null) {
            stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "8766").redirectErrorStream(true).start();
            new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        }
    }

    static synchronized void stopStub() throws Exception {
        if (stub != null) stub.destroy();
        if (stub != null) stub.waitFor();
        stub = null;
    }

    /** Opens a page of the main menu, then chooses the entry id of its list by fire. */
    static void choose(int page, int id) {
        Achievements.switchTo(2, page);
        choose(id);
    }

    /** Chooses the entry id of the list shown by fire. */
    static void choose(int id) {
        ListMenu s = screen();
        for (int i = 0; i < s.items.length; i++) if (s.items[i] == id) s.cursor = i;
        press(4);
    }

    /** Opens the menu of the screen shown by the right soft key, then chooses the entry id by fire. */
    static void menu(int id) {
        press(6);
        choose(id);
    }

    /** Switches to a page of a screen type with tips off, then runs one frame. */
    static ListMenu start(int type, int page) throws Exception {
        startGame();
        GameState.current.unlockEnabled = false;
        Achievements.switchTo(type, page);
        step();
        return screen();
    }

    /** A board level started as the map starts it. */
    static Level start(String name, int kind) throws Exception {
        WorldMapScreen.pendingLevelName = name;
        start(4, kind);
        return LevelScreen.game.level;
    }

    /** A field of the screen shown, private ones too. */
    static Object get(String name) throws Exception {
        Field f = screen().getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen());
    }

    /** Sets a static field of class c, private ones too. */
    static void set(Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static ListMenu screen() {
        return GameCanvas.screen;
    }

    /** One frame: the screen's logic, then its painting. */
    static void step() {
        Enter.instance.canvas.step();
        if (frame == null) frame = Image.createImage(360, 640);
        Enter.instance.canvas.paint(frame.getGraphics());
    }

    static void press(int slot) {
        InputState.keys[slot] = true;
        step();
    }

    static void tap(int x, int y) {
        Enter.instance.canvas.pointerPressed(x, y);
        Enter.instance.canvas.pointerReleased(x, y);
        step();
    }

    /** What the MIDlet's display shows: the game's canvas or a form over it. */
    static Displayable shown() {
        return Display.getDisplay(Enter.instance).getCurrent();
    }

    /** Waits up to 4 s for the display to show something other than from; returns what it shows. */
    static Displayable waitForChange(Displayable from) throws InterruptedException {
        for (int i = 0; i < 200 && shown() == from; i++) {
            Thread.sleep(20);
        }
        return shown();
    }

    /** Picks the command of that type on the screen shown, as the emulator's soft key does. */
    static void command(int type) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(Enter.instance).getDisplayAccess();
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == type) {
                access.commandAction(c, access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }
}
