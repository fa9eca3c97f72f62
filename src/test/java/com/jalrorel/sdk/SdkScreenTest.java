package com.jalrorel.sdk;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

/**
 * The SDK's screen over the running game: its waiting thread, woken, shows the options over the game's canvas; the
 * right soft key chooses option 0, which runs the phase and shows the options again; the left soft key (-2) leaves,
 * and the SDK gives the display back to the game, which the licence check (unlicensed) leaves running.
 */
class SdkScreenTest {
    @Test
    void optionsOverTheGameGoBackToTheGameOnLeftSoftKey() throws Exception {
        // The image fetch goes to a closed port here, so its failure path runs.
        ServerSocket socket = new ServerSocket(0);
        String port = String.valueOf(socket.getLocalPort());
        socket.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // GameTestBase is in the default package, which a package cannot import.
        Method start = Class.forName("GameTestBase").getDeclaredMethod("startGame");
        start.setAccessible(true);
        start.invoke(null);

        Display display = Display.getDisplay((MIDlet) Launcher.midlet);
        Object game = display.getCurrent();
        Device device = (Device) Launcher.display;
        assertNotSame(device, game);

        // Launcher's own event that wakes its waiting thread without shutting down.
        Launcher.handleEvent(Launcher.decode("ho7+i/ma8pPghQ"));
        waitFor(display, device);
        assertSame(device, display.getCurrent());

        device.keyPressed(-7);
        Thread.sleep(1500);
        assertSame(device, display.getCurrent());

        device.keyPressed(-6);
        waitFor(display, game);
        assertSame(game, display.getCurrent());
    }

    private static void waitFor(Display display, Object current) throws InterruptedException {
        for (int i = 0; i < 200 && display.getCurrent() != current; i++) {
            Thread.sleep(50);
        }
    }
}
