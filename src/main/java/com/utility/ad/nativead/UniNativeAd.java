package com.utility.ad.nativead;

import com.utility.ad.common.AbstractAd;

/**
 * A native ad: its assets, and the helpers that lay them out as a banner, an interstitial screen
 * or a medium rectangle.
 */
public abstract class UniNativeAd extends AbstractAd {
    /**
     * The listener hears of each load result and click. A later call may replace it.
     */
    public abstract void load(UniNativeAdListener listener);

    /** Drops the loaded ad and loads a new one. */
    public abstract void reload();

    /**
     * Releases the loaded ad and its loader. MaxNativeAd also cancels a waiting retry.
     */
    public abstract void destroy();

    /**
     * Each create method returns a new helper for one layout: default, banner, interstitial screen
     * or medium rectangle.
     */
    public abstract NativeAdPopulateHelper createPopulateHelper();

    public abstract NativeAdPopulateHelper createBannerPopulateHelper();

    public abstract NativeAdPopulateHelper createInterstitialPopulateHelper();

    public abstract NativeAdPopulateHelper createMRECPopulateHelper();

    public abstract String getAdBodyText();

    public abstract String getAdCallToAction();

    public abstract String getAdChoicesImageUrl();

    public abstract String getAdChoicesLinkUrl();

    public abstract String getAdChoicesText();

    public abstract String getAdHeadline();

    public abstract String getAdLinkDescription();

    public abstract String getAdSocialContext();

    public abstract String getAdTranslation();

    public abstract String getAdvertiserName();

    /**
     * Returns the ad to show. An ad that wraps a single unit returns itself.
     */
    public abstract UniNativeAd getFirstValidAd();

    public abstract String getIconUrl();

    public abstract Object getNativeAdData();

    public abstract String getPromotedTranslation();

    public abstract String getSponsoredTranslation();

    public abstract boolean hasIcon();
}
