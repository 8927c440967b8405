// Part of the MAX stand-in (an ad service, not rebuilt), not a MAX class: what the stand-ins of
// MaxInterstitialAd, MaxRewardedAd and MaxAppOpenAd share. Every callback comes through the main
// looper, as MAX's do.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAdStandIn {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd readyAd;

    FullscreenAdStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void loadAd() {
        post(() -> {
            MaxAd ad = MaxAd.serve(adUnitId, format);
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            } else {
                readyAd = ad;
                listener.onAdLoaded(ad);
            }
        });
    }

    /** Displayed, revenue paid, the reward for rewarded ads, then hidden. */
    public void showAd() {
        MaxAd ad = readyAd;
        readyAd = null;
        // In this stub the ad is hidden in the same main-looper task right after it is displayed,
        // unlike MAX, where onAdHidden waits until the user closes the full-screen ad.
        post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError(-1, "No ad ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    void onShown(MaxAd ad) {
    }
}
