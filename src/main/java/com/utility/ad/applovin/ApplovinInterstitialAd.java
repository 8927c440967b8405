/*
 * Wraps one AppLovin interstitial dialog. It loads an ad by zone, keeps the received ad, shows it
 * through the dialog, and forwards show, hide and click events to the base class callbacks. A load
 * asked for before ApplovinAdParser's static ready flag is set is only recorded; the parser's init
 * callback later calls retryPendingLoad to start it. Hiding the ad drops the loaded ad, so a new
 * load is needed before the next show.
 */
package com.utility.ad.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.interstitial.RetryableInterstitialAd;

public class ApplovinInterstitialAd extends RetryableInterstitialAd {
    AppLovinInterstitialAdDialog dialog;
    AppLovinAd loadedAd;
    String zoneId;


    /**
     * True while a load waits for the SDK to be ready; retryPendingLoad clears it.
     */
    private boolean pendingReload = false;

    ApplovinInterstitialAd(Context ctx, String zoneId) {
        this.zoneId = zoneId;
        // One dialog per ad object is reused for every show, and the listeners set here stay for
        // its whole life.
        dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                ApplovinInterstitialAd.this.onShow(ApplovinInterstitialAd.this, "applovin", getID());
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Cleared on hide so that _isLoaded turns false once the ad has been seen.
                loadedAd = null;
                ApplovinInterstitialAd.this.onDismiss(ApplovinInterstitialAd.this);
            }
        });

        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                ApplovinInterstitialAd.this.onClick(ApplovinInterstitialAd.this);
            }
        });
    }

    @Override
    protected boolean _isLoaded() {
        return this.loadedAd != null;
    }

    @Override
    protected void _reloadAd() {

        if (!ApplovinAdParser.ApplovinInited) {
            this.pendingReload = true;
            return;
        }

        // Dropped before the request, so the ad reads as not loaded until adReceived stores the
        // new one.
        this.loadedAd = null;


        AppLovinAdLoadListener loadlistener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                loadedAd = appLovinAd;
                ApplovinInterstitialAd.this.onSuccess(ApplovinInterstitialAd.this);
            }

            @Override
            public void failedToReceiveAd(int status) {
                loadedAd = null;
                ApplovinInterstitialAd.this.onFailure(ApplovinInterstitialAd.this);
                CULogUtil.d(String.format("applovin inter failed: %d", status));
            }
        };

        // A null zone asks for any interstitial; otherwise the zone id picks the ad. For example,
        // zone "abc" loads for "abc" and getID gives "applovin_abc".
        if (zoneId == null) {
            AppLovinSdk.getInstance(AdManager.getContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loadlistener);
        } else {
            AppLovinSdk.getInstance(AdManager.getContext()).getAdService().loadNextAdForZoneId(zoneId, loadlistener);
        }
        CULogUtil.LogInterAdRequest(getID(), level);
        CULogUtil.d(String.format("reload inter ad, decs: %s", getDescription()));
    }

    public void retryPendingLoad() {

        // The flag is cleared before the reload, so a second call does nothing unless another load
        // was put off in between.
        if (this.pendingReload) {
            this.pendingReload = false;
            this._reloadAdWrap();
        }
    }

    @Override
    public String getDescription() {
        return "applovin";
    }


    @Override
    public String getID() {
        if (zoneId == null)
            return "applovin_inter";
        return "applovin_" + zoneId;
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_APPLOVIN;
    }


    @Override
    public boolean show() {
        // Returns false without touching the dialog when no ad is held.
        if (!this.isLoaded())
            return false;


        dialog.showAndRender(this.loadedAd);
        return true;
    }

}
