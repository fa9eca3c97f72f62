import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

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
        ListMenu s = screen();
        for (int i = 0; i < s.items.length; i++) if (s.items[i] == id) s.cursor = i;
        press(4);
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
}
