// Stand-in for MAX's ad formats (an ad service, not rebuilt). Each format carries the revenue
// that the stand-in pays per impression.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public enum MaxAdFormat {
    BANNER("BANNER", 320, 50, 0.0004),
    LEADER("LEADER", 728, 90, 0.0006),
    INTERSTITIAL("INTER", 0, 0, 0.012),
    REWARDED("REWARDED", 0, 0, 0.02),
    APP_OPEN("APPOPEN", 0, 0, 0.008),
    NATIVE("NATIVE", 0, 0, 0.003);

    private final String label;
    private final AppLovinSdkUtils.Size size;
    final double revenue;

    MaxAdFormat(String label, int width, int height, double revenue) {
        this.label = label;
        this.size = new AppLovinSdkUtils.Size(width, height);
        this.revenue = revenue;
    }

    public String getLabel() {
        return label;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }
}
