package com.utility.ad.parser;

import android.app.Activity;

import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.openad.OpenAd;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;

import org.json.JSONObject;

/**
 * Turns the ad entries of one network into ads; each parse method returns null for an entry that
 * belongs to another parser.
 */
public abstract class AdParser {
    public abstract String getStatus();

    /** Whether the network's SDK is present, so that this parser can be used. */
    public abstract boolean isSatisfied();

    /**
     * Activity lifecycle hooks for the parser. Both do nothing by default.
     */
    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * config is one ad entry of the setup. The result is null when the entry belongs to another
     * network.
     */
    public abstract AdView parseAdView(JSONObject config);

    public abstract InterstitialAd parseInterstitialAd(JSONObject config);

    public abstract RewardedAd parseRewardedAd(JSONObject config);

    /**
     * Native and open ads are optional; a parser that supports neither keeps these defaults, which
     * always return null.
     */
    public UniNativeAd parseNativeAd(JSONObject config) {
        return null;
    }

    public OpenAd parseOpenAd(JSONObject config) {
        return null;
    }
}
