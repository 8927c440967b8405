// Stand-in for MAX's native ad loader (an ad service, not rebuilt): loads as the other MAX
// stand-ins do; render fills the view from the ad, pays its revenue and reports a tap on the
// call to action as a click.
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = MaxAd.serve(adUnitId, MaxAdFormat.NATIVE);
            if (listener == null) {
                return; // destroyed meanwhile
            } else if (ad == null) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            } else {
                listener.onNativeAdLoaded(null, ad);
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        MaxNativeAd assets = ad.getNativeAd();
        view.titleTextView.setText(assets.getTitle());
        view.bodyTextView.setText(assets.getBody());
        view.advertiserTextView.setText(assets.getAdvertiser());
        view.callToActionButton.setText(assets.getCallToAction());
        view.callToActionButton.setOnClickListener(v -> listener.onNativeAdClicked(ad));
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        return true;
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
