/*
 * Wraps one AppLovin MAX interstitial ad unit for a parent PamInterstitialAdImpl and forwards
 * every SDK callback to that parent, with logging. The MaxInterstitialAd is created on the first
 * load(), which requires setParent() to have been called. An extra parameter set before that is
 * stored and applied when the ad is created. If MaxMediationAdParser has not flagged both MAX
 * initialization and the APS interstitial step as finished, load() only marks the request pending,
 * and reloadIfPending() sends it later. Load failures go to the parent and schedule no retry here.
 */
package com.utility.ad.applovin;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.interstitial.InterstitialAdListener;
import com.utility.ad.interstitial.PamInterstitialAd;
import com.utility.ad.interstitial.PamInterstitialAdImpl;

public class MaxInterstitialAdWrapper extends PamInterstitialAd implements MaxAdRevenueListener, ApplovinAdLoadable {


    private String adUnitId = null;
    private MaxAdListener adListener = null;
    /**
     * Set by load() when the SDK flags are not ready yet. It is cleared and acted on by
     * reloadIfPending().
     */
    private boolean loadPending = false;
    private MaxInterstitialAd interstitialAd = null;
    private PamInterstitialAdImpl parentAd;
    /**
     * Time of the last successful load in epoch milliseconds. onAdDisplayed uses it to log how
     * long the ad waited before being shown.
     */
    private long lastLoadTime = 0;
    private String extraParameterKey = null;
    private Object extraParameterValue;

    /**
     * The listener is built once here, but it is only attached to the SDK ad when load() creates
     * that ad.
     */
    MaxInterstitialAdWrapper(String adUnitId) {
        super();
        this.adUnitId = adUnitId;
        adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // parentAd is non-null here because load() throws without a parent, and callbacks
                // only follow a load.
                parentAd.onSuccess(MaxInterstitialAdWrapper.this);
                CULogUtil.LogInterAdSuccess( MaxInterstitialAdWrapper.this.getID(), level );
                lastLoadTime = System.currentTimeMillis();
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                parentAd.onShow(MaxInterstitialAdWrapper.this, "max", MaxInterstitialAdWrapper.this.getID());
                CULogUtil.d( String.format("Interad %d show", MaxInterstitialAdWrapper.this.hashCode()));
                CULogUtil.LogInterAdImpressions(getID(), level, AdManager.interPlace);
                // Milliseconds from the last successful load to this display. For example, a load
                // at 10000 and a display at 25000 log 15000.
                long lastAttempt = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdShowTimeElapse(getID(), level, null, lastAttempt );
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                parentAd.onDismiss(MaxInterstitialAdWrapper.this);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                CULogUtil.LogInterAdImpFailed(getID(), level, AdManager.interPlace );
                // A failed display is reported to the parent as a dismissal, the same signal as a
                // normal close.
                parentAd.onDismiss(MaxInterstitialAdWrapper.this);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                CULogUtil.LogInterAdFailed( getID(), level);
                // Only the failure is reported. Any reload is left to the parent.
                parentAd.onFailure(MaxInterstitialAdWrapper.this);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                parentAd.onClick(MaxInterstitialAdWrapper.this);
                CULogUtil.LogInterAdClick( getID(), level, AdManager.interPlace );
            }

        };
    }

    /**
     * Requires interstitialAd to be non-null. Both callers, load() and reloadIfPending(), reach it
     * only after load() has created the ad.
     */
    private void requestAd() {
        interstitialAd.loadAd();
        CULogUtil.LogInterAdRequest( getID(), level );
        CULogUtil.d(String.format("reload inter ad, decs: %s", this.getDescription()));
    }

    @Override
    public void setExtraParameter(String key, Object o) {
        // The pair is kept so that load() can apply it if the SDK ad does not exist yet.
        extraParameterKey = key;
        extraParameterValue = o;
        if (interstitialAd != null) {
            interstitialAd.setLocalExtraParameter(key, o);
        }
    }

    @Override
    public void reloadIfPending() {
        // The flag is cleared before requesting, so a repeated call does not issue a second
        // request.
        if (loadPending) {
            loadPending = false;
            requestAd();
        }
    }

    @Override
    public String getDescription() {
        return "max";
    }

    @Override
    public String getID() {
        return adUnitId;
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_MAX;
    }

    @Override
    public boolean isLoaded() {
        // Before the first load() there is no SDK ad, so this reports not loaded.
        return interstitialAd == null ? false : interstitialAd.isReady();
    }

    @Override
    public void load(InterstitialAdListener listener ) {
        // Precondition: every SDK callback dereferences parentAd, so a parent must be set first.
        if ( parentAd == null ) {
            throw new RuntimeException("con't load pam ad before set pam parent");
        }

        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(adUnitId);
            interstitialAd.setListener(adListener);
            interstitialAd.setRevenueListener(this);
            if (extraParameterKey != null) {
                interstitialAd.setLocalExtraParameter(extraParameterKey, extraParameterValue);
            }
        }

        // Both initialization flags must be true to request now. Otherwise the request waits for
        // reloadIfPending().
        if (!MaxMediationAdParser.ApplovinFinishInited || !MaxMediationAdParser.APSInterFinishLoad) {
            loadPending = true;
        } else {
            requestAd();
        }
    }

    @Override
    public void onNetworkBecomeAvailable() {

    }

    @Override
    public void setParent(PamInterstitialAdImpl parent) {
        this.parentAd = parent;
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        // The wrapper itself is the revenue listener, so paid revenue goes to the parent tagged
        // "MAX", along with the ad's network, unit, placement and format label.
        parentAd.onAdRevenuePaid(MaxInterstitialAdWrapper.this, ad.getRevenue(), "MAX", ad.getNetworkName(),
                ad.getAdUnitId(), ad.getPlacement(), ad.getFormat().getLabel());
    }

    @Override
    public boolean  show() {
        // Returns false without showing when the ad is not ready, and does not start a load.
        if (this.isLoaded()) {
            interstitialAd.showAd();
            return true;
        } else {
            return false;
        }
    }
}
