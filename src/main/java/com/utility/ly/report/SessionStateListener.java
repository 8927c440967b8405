package com.utility.ly.report;

/**
 * Callbacks fired when the app moves between foreground and background.
 */
public interface SessionStateListener {
    // App enters Foreground -OR- App enters background
    public void onEnterBackground();
    public void onEnterForeground();
}
