/*
 * Adapts the AppLovin incentivized interstitial to RetryableRewardedAd. The constructor builds
 * five listeners once; preload uses the load listener, and show passes in the other four. Their
 * callbacks are mapped onto the base class's onSuccess, onFailure, onShow, onDismiss, onClick and
 * onFinishWithReward. A load requested before ApplovinAdParser reports the SDK ready sets
 * pendingLoad, and reloadIfPending later replays it through _reloadAdWrap.
 */
package com.utility.ad.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.rewarded.RetryableRewardedAd;

import java.util.Map;

public class ApplovinRewardedAd extends RetryableRewardedAd {
    public String adUnitId;
    /**
     * Set when _reloadAd runs before the SDK is ready; cleared by reloadIfPending.
     */
    private boolean pendingLoad = false;

    private AppLovinAdLoadListener loadListener;
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdVideoPlaybackListener videoPlaybackListener;
    private AppLovinIncentivizedInterstitial incentivizedAd;

    @Override
    protected boolean _isLoaded() {
        // Readiness is taken straight from the SDK object, with no local state.
        return incentivizedAd.isAdReadyToDisplay();
    }

    // Loads the ad that was requested before the SDK finished initializing
    public void reloadIfPending() {
        if (pendingLoad) {
            pendingLoad = false;
            _reloadAdWrap();
        }
    }

    @Override
    protected void _reloadAd() {
        // Before initialization no preload is sent and no request is logged; the load waits in
        // pendingLoad.
        if (!ApplovinAdParser.ApplovinInited) {
            pendingLoad = true;
        } else {
            incentivizedAd.preload(loadListener);
            CULogUtil.LogRewardAdRequest(getID(), level);
        }
    }

    @Override
    public String getDescription() {
        return "applovin";
    }

    @Override
    public String getID() {
        // Built from the zone id that the SDK object holds, not from adUnitId.
        return "applovin_" + incentivizedAd.getZoneId();
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_APPLOVIN;
    }

    @Override
    public boolean show() {
        // Returns false without showing when no ad is ready; otherwise it always returns true once
        // show is handed to the SDK.
        if (!isLoaded()) {
            return false;
        }
        incentivizedAd.show(
                AdManager.getContext(),
                rewardListener,
                videoPlaybackListener,
                displayListener,
                clickListener);
        return true;
    }


    ApplovinRewardedAd(Context context, String unit) {
        adUnitId = unit;
        // The SDK instance and show both use AdManager's context, not the constructor's context
        // argument.
        incentivizedAd = AppLovinIncentivizedInterstitial.create(unit, AppLovinSdk.getInstance(AdManager.getContext()));
        loadListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                onSuccess(ApplovinRewardedAd.this);
            }

            @Override
            public void failedToReceiveAd(int status) {
                // The failure is reported to the base class first, then the numeric status is
                // logged.
                onFailure(ApplovinRewardedAd.this);
                CULogUtil.d(String.format("applovin reward failed: %d", status));
            }
        };

        rewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

            }

            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
            }

            // A reward is granted only on a verified callback. Rejected and over-quota results are
            // ignored, and a failed validation request is only logged.
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                onFinishWithReward(ApplovinRewardedAd.this);
            }

            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                CULogUtil.d("Reward validation request failed with error code: " + errorCode);
            }
        };

        videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                CULogUtil.d("applovin reward ad video complete play");
            }
        };

        displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                // Reports the display with the "applovin" label and the zone-based ID.
                onShow(ApplovinRewardedAd.this, "applovin", getID());
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                onDismiss(ApplovinRewardedAd.this);
            }
        };

        clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                onClick(ApplovinRewardedAd.this);
            }
        };

    }
}
