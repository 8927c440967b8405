package com.utility;

/**
 * The game's settings that the plug-ins share; AdManager fills it from the ad config.
 */
public class ConfigUtility {
    /**
     * One shared instance. debug stays false until AdManager.init sets it.
     */
    private static final ConfigUtility instance = new ConfigUtility();
    private boolean debug;

    public static ConfigUtility getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
