/*
 * Interstitial base class holding an exclusive revenue range, (0, Double.MAX_VALUE) by default,
 * which isMatchRange tests; for example, after setRange(1, 5) a value of 3 matches while 1 and 5
 * do not.
 */
package com.utility.ad.interstitial;

public abstract class PamInterstitialAd extends InterstitialAd {
    private double minRange;
    private double maxRange;

    public PamInterstitialAd() {
        this.maxRange = Double.MAX_VALUE;
    }

    public double getMinRange() {
        return this.minRange;
    }

    public void setRange(double min, double max) {
        this.minRange = min;
        this.maxRange = max;
    }

    public boolean isMatchRange(double revenue) {
        return revenue > this.minRange && revenue < this.maxRange;
    }

    public abstract void setParent(PamInterstitialAdImpl parent);
}
