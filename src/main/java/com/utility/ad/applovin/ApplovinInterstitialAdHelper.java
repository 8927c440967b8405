package com.utility.ad.applovin;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

/**
 * Lays out a MAX native ad for the native interstitial screen: the ad view takes the root rect's
 * size, centred in its parent.
 */
public class ApplovinInterstitialAdHelper extends ApplovinNativeAdHelper {
    ApplovinInterstitialAdHelper(MaxNativeAd ad, MaxNativeAdLoader loader) {
        super(ad, loader);
    }

    @Override
    protected MaxNativeAdView createAdView(Context context) {
        MaxNativeAdView view = super.createAdView(context);
        // setRootView must be called before the view is created, or root is null here and this
        // line throws.
        Rect root = getRootView();
        // The ad view takes the root rect's size in pixels, e.g. a 0,0 to 720,1280 rect gives 720
        // x 1280.
        view.setLayoutParams(new FrameLayout.LayoutParams(root.width(), root.height(), Gravity.CENTER));
        return view;
    }
}
