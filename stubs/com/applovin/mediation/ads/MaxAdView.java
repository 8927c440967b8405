// Stand-in for MAX's banner view (an ad service, not rebuilt): loads as the full-screen
// stand-ins do, pays each loaded banner's revenue, and keeps its auto-refresh state.
package com.applovin.mediation.ads;

import android.app.AppGlobals;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /**
     * The flag is only stored and never read by loadAd, so nothing reloads the banner, unlike MAX,
     * which refreshes a shown banner on its own while auto-refresh is on.
     */
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(AppGlobals.getInitialApplication());
        this.adUnitId = adUnitId;
        format = AppLovinSdkUtils.isTablet(getContext()) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /** The stand-in serves its banners without bids, so their parameters are only taken. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getAdFormat() {
        return format;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefreshEnabled() {
        return autoRefresh;
    }

    public void loadAd() {
        FullscreenAdStandIn.post(() -> {
            MaxAd ad = MaxAd.serve(adUnitId, format);
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }
}
