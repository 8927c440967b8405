package com.utility.ad.view;

import org.json.JSONObject;

/**
 * A banner whose network refreshes it on its own while it is shown.
 */
public abstract class AutoRefreshAdView extends AdView {
    /** The banner entry's "valid" value, which tracks where the banner came from. */
    protected final int trackcode;
    /**
     * The banner's own setup entry, kept so subclasses can read it after construction.
     */
    protected final JSONObject config;

    protected AutoRefreshAdView(int trackcode, JSONObject config) {
        this.trackcode = trackcode;
        this.config = config;
    }
}
