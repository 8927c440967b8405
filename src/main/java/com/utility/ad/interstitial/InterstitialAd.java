package com.utility.ad.interstitial;

import com.utility.ad.common.AbstractAd;

public abstract class InterstitialAd extends AbstractAd {
    public abstract void load(InterstitialAdListener listener);

    /** Returns false when no ad was ready to show. */
    public abstract boolean show();

    /** Whether an ad is ready from a provider other than the one given. */
    public boolean isLoaded(ADProvider provider) {
        // Short-circuits: for the excluded provider isLoaded is never called, so it cannot start a
        // load.
        return provider != getProvider() && isLoaded();
    }

    /** Shows an ad from a provider other than the one given. */
    public boolean show(ADProvider provider) {
        // show is never called for an ad of the excluded provider.
        return provider != getProvider() && show();
    }
}
