/*
 * Sets up the plain AppLovin SDK when Max mediation is off, and builds AppLovin interstitial and
 * rewarded ads from config entries whose type is "applovin". Each ad it parses is kept in a list.
 * When the SDK's init callback fires, it sets the shared static ready flag and then asks each kept
 * ad to start any load that was put off while the SDK was starting. Under Max, onCreate only sets
 * the flag, and onDestroy empties the lists so earlier ads no longer get the callback.
 */
package com.utility.ad.applovin;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.utility.CULogUtil;
import com.utility.ConfigUtility;
import com.utility.ad.AdManager;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.parser.AdParser;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinAdParser extends AdParser {
    /**
     * Static, set once the SDK is ready (at once under Max), so later onCreate calls skip the
     * start. ApplovinInterstitialAd reads it to decide whether a load must wait.
     */
    public static boolean ApplovinInited = false;
    /**
     * Ads parsed so far, kept so the init callback can restart loads that were put off; onDestroy
     * empties both lists.
     */
    private ArrayList<ApplovinInterstitialAd> interstitialAds = new ArrayList<>();
    private ArrayList<ApplovinRewardedAd> rewardedAds = new ArrayList<>();

    /**
     * isSatisfied is checked first, so AppLovinSdk.VERSION is read only when the SDK class can be
     * found.
     */
    public String getStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("PARSER: applovin. VERSION: 1.2.66");
        if (isSatisfied()) {
            sb.append(". NETWORK VERSION: ");
            sb.append(AppLovinSdk.VERSION);
        } else {
            sb.append(". NETWORK not found");
        }
        return sb.toString();
    }

    @Override
    public boolean isSatisfied() {
        // Looks up the SDK class by reflection and returns false instead of throwing when it is
        // absent.
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Activity act) {
        // The flag is set only in the init callback or in the Max branch below, so it stays false
        // while a plain init is still running.
        if (ApplovinInited)
            return;
        if (AdManager.isUseMaxMediation()) {
            // Set here, so ads parsed while Max is in use go on loading at once instead of
            // waiting for a callback that never fires here.
            ApplovinInited = true;
            // if use max mediation. skip initiate again.
            CULogUtil.d("skip applovin initialize when use Max Mediation");
            return;
        }

        // optString gives an empty string when "sdkkey" is absent, and an empty key is then
        // replaced by the fixed literal below.
        JSONObject cfg = AdManager.getNetworkConfig("max");
        String key = "";
        if (cfg != null)
            key = cfg.optString("sdkkey");

        if (key.equals(""))
            key = "YOUR_APPLOVIN_SDK_KEY";

        AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(key);
        if (ConfigUtility.getInstance().isDebug()) {
            builder.setTestDeviceAdvertisingIds(AdManager.testdevices);
            CULogUtil.d("Set Applovin Test Mode");
        }

        AppLovinSdk.getInstance(AdManager.getContext()).initialize(builder.build(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                CULogUtil.d("applovin initialized");
                // The flag is set before the loops, so any load restarted from them already finds
                // the SDK marked ready.
                ApplovinInited = true;
                for (ApplovinInterstitialAd ad : interstitialAds) {
                    ad.retryPendingLoad();
                }

                for (ApplovinRewardedAd ad : rewardedAds) {
                    ad.reloadIfPending();
                }

            }
        });
    }

    @Override
    public void onDestroy(Activity act) {
        super.onDestroy(act);
        this.interstitialAds.clear();
        this.rewardedAds.clear();
    }


    /**
     * This parser makes no banners; every config gives null.
     */
    public AdView parseAdView(JSONObject config) {
        return null;
    }

    public InterstitialAd parseInterstitialAd(JSONObject config) {
        try {
            // getString throws when "type" is missing, which lands in the catch and returns null;
            // a missing "zone" becomes an empty string.
            String type = config.getString("type");
            if (!"applovin".equals(type))
                return null;

            String zoneid = config.optString("zone");
            ApplovinInterstitialAd ad = new ApplovinInterstitialAd(AdManager.getContext(), zoneid);
            this.interstitialAds.add(ad);
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }


    @Override
    public RewardedAd parseRewardedAd(JSONObject config) {
        try {
            String type = config.getString("type");
            if (!"applovin".equals(type))
                return null;

            String zoneid = config.optString("zone");
            ApplovinRewardedAd ad = new ApplovinRewardedAd(AdManager.getContext(), zoneid);
            this.rewardedAds.add(ad);
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }


}
