package com.utility.ad.rewarded;

import com.utility.ad.common.AbstractAd;

public abstract class RewardedAd extends AbstractAd {
    public abstract void load(RewardedAdListener listener);

    /** Returns false when no ad was ready to show. */
    public abstract boolean show();

    /** Whether an ad is ready from a provider other than the one given. */
    public abstract boolean isLoaded(ADProvider provider);

    /** Shows an ad from a provider other than the one given. */
    public abstract boolean show(ADProvider provider);
}
