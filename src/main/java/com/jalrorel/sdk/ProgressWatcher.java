package com.jalrorel.sdk;

/**
 * Something Launcher.showStatus waits on while it is busy, then shows in place of an image.
 */
interface ProgressWatcher {
    boolean isBusy();
}
