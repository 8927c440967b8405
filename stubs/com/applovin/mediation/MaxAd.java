// Stand-in for a MAX ad (an ad service, not rebuilt). serve() is the stand-in's ad server: it
// fills a request once the SDK has initialised and the unit id is set.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    private MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** The ad for a request, or null when it goes unfilled. */
    public static MaxAd serve(String adUnitId, MaxAdFormat format) {
        if (!AppLovinSdk.getInstance(null).isInitialized() || adUnitId == null || adUnitId.isEmpty()) {
            return null;
        }
        return new MaxAd(adUnitId, format);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return format.revenue;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getPlacement() {
        return null;
    }

    public String getAdValue(String key, String defaultValue) {
        return defaultValue;
    }

    public MaxNativeAd getNativeAd() {
        return format == MaxAdFormat.NATIVE ? new MaxNativeAd(this) : null;
    }
}
