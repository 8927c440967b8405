package com.utility.ad.common;

import android.app.Activity;

/**
 * Base of every ad: its unit id, provider and load state, and the activity lifecycle that
 * AdManager hands on.
 */
public abstract class AbstractAd {
    /**
     * Lets isLoaded(provider) and show(provider) skip the ads of one source; MaxNativeAd reports
     * ADP_MAX.
     */
    public enum ADProvider {
        ADP_MAX,
        ADP_INNER
    }

    /** The ad's level in the game's ad setup; every ad event log carries it. */
    public int level = 0;

    public abstract String getID();

    public abstract String getDescription();

    public abstract ADProvider getProvider();

    /**
     * This may have side effects: MaxNativeAd starts a load here when nothing is ready.
     */
    public abstract boolean isLoaded();

    /** Revenue of the loaded ad; 0 for ads that do not know it. */
    public double getRevenue() {
        return 0;
    }

    /**
     * The lifecycle hooks do nothing unless a subclass overrides them.
     */
    public void onDestroy(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onNetworkBecomeAvailable() {
    }
}
