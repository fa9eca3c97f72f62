package com.jalrorel.sdk;

/**
 * The MIDlet's way out through the SDK.
 */
public final class ExitEvent {
    private ExitEvent() {
    }

    /**
     * Sends Launcher its exit event. Licensed, the MIDlet is destroyed at once. Otherwise the waiting SDK thread shows
     * the options once more and destroys the MIDlet when they are left.
     */
    public static void send() {
        Launcher.handleEvent(Launcher.decode("hoLnn/aC"));
    }
}
