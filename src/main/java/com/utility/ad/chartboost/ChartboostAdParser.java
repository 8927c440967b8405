/*
 * Turns JSON ad configs of type "chartboost" into one shared interstitial and one shared rewarded
 * ad, both tied to a single app id and secret pair set by the first successful parse. Activity
 * lifecycle calls reach the Chartboost SDK only while at least one ad exists. onCreate starts the
 * SDK and wires the delegate once per start, and onDestroy drops both ads, so lifecycle calls do
 * nothing until parsing creates ads again.
 */
package com.utility.ad.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.parser.AdParser;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostAdParser extends AdParser {

    /**
     * Kept after onDestroy, so every later config must carry these same credentials.
     */
    String appId, appSecret;
    /**
     * Keeps SDK start-up and delegate wiring to one run until onDestroy resets it.
     */
    private boolean started;
    ChartboostInterstitialAd interstitialAd = null;
    ChartboostRewardedAd rewardedAd = null;

    private boolean hasAds() {
        return interstitialAd != null || rewardedAd != null;
    }

    @Override
    public boolean onBackPressed() {
        if (!hasAds()) return false;
        // With no ads this returns false, leaving the back press to the caller.
        return Chartboost.onBackPressed();
    }

    @Override
    public void onCreate(Activity activity) {
        if (!hasAds()) return;
        if (!started) {
            Chartboost.startWithAppId(activity, appId, appSecret);
            // Reuse an already installed adapter by pointing it at this parser
            ChartboostDelegate delegate = Chartboost.getDelegate();
            // An adapter that is already installed is pointed at this parser so SDK callbacks
            // reach it, instead of a second adapter being created.
            if (delegate != null && delegate instanceof ChartboostDelegateAdapter) {
                ((ChartboostDelegateAdapter) delegate).parser = this;
            } else {
                Chartboost.setDelegate(new ChartboostDelegateAdapter(this));
            }
            started = true;
        }
        // Forwarded on every call, whether or not the SDK was just started.
        Chartboost.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (!hasAds()) return;
        Chartboost.onDestroy(activity);
        // The next onCreate after new ads are parsed starts the SDK and rewires the delegate
        // again.
        started = false;
        interstitialAd = null;
        rewardedAd = null;
    }

    @Override
    public void onPause(Activity activity) {
        if (!hasAds()) return;
        Chartboost.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (!hasAds()) return;
        Chartboost.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (!hasAds()) return;
        Chartboost.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (!hasAds()) return;
        Chartboost.onStop(activity);
    }


    @Override
    public AdView parseAdView(JSONObject adObject) {
        return null;
    }

    @Override
    public InterstitialAd parseInterstitialAd(JSONObject adObject) {
        try {
            if (!"chartboost".equals(adObject.getString("type"))) return null;

            String appId = adObject.getString("appid");
            String appSecret = adObject.getString("secret");
            // Example: a first config sets the credentials, a later one with another secret gets
            // null, and one with the same pair gets the cached interstitial.
            if(this.appId != null && this.appSecret != null) {
                if(!appId.equals(this.appId) || !appSecret.equals(this.appSecret))
                    return null;
                else if(interstitialAd != null)
                    return interstitialAd;
            }
            this.appId = appId;
            this.appSecret = appSecret;
            interstitialAd = new ChartboostInterstitialAd(appId, appSecret);
            return interstitialAd;
        } catch (JSONException ignored) {
        }
        // Reached when a required field is missing and getString throws.
        return null;
    }

    @Override
    public RewardedAd parseRewardedAd(JSONObject adObject) {
        try {
            if (!"chartboost".equals(adObject.getString("type"))) return null;

            String appId = adObject.getString("appid");
            String appSecret = adObject.getString("secret");
            // Same credential check as for interstitials, but the cache is rewardedAd, so both ad
            // kinds share one pair.
            if(this.appId != null && this.appSecret != null) {
                if(!appId.equals(this.appId) || !appSecret.equals(this.appSecret))
                    return null;
                else if(rewardedAd != null)
                    return rewardedAd;
            }
            this.appId = appId;
            this.appSecret = appSecret;
            rewardedAd = new ChartboostRewardedAd(appId, appSecret);
            return rewardedAd;
        } catch (JSONException ignored) {
        }
        return null;
    }
}
