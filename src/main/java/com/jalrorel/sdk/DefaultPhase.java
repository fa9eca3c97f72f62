package com.jalrorel.sdk;

/**
 * The phase that Launcher.createPhase runs when option 0 is chosen. Launcher's own defaults do it: onEnter and onLeave
 * do nothing, keys are ignored, and the phase is done on the first poll.
 */
class DefaultPhase extends Launcher {
}
