/*
 * Builds one composite interstitial ad from a JSON config whose type is "pam". Each entry of its
 * "ad" array goes through AdManager. Only results that are PamInterstitialAd and carry a valid
 * two-number "range" are kept. They are then wrapped together with the "window_lth" history size.
 * Banner and rewarded configs are not handled and always yield null.
 */
package com.utility.ad.parser;

import com.utility.ad.AdManager;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.interstitial.PamInterstitialAd;
import com.utility.ad.interstitial.PamInterstitialAdImpl;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PamAdParser extends AdParser {
    @Override
    public String getStatus() {
        return "PARSER: pam. VERSION: 1.2.66";
    }

    @Override
    public boolean isSatisfied() {
        return true;
    }

    @Override
    public InterstitialAd parseInterstitialAd(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            // Configs of any other type get null, so this parser takes no part in them.
            if (!"pam".equals(type)) {
                return null;
            }
            JSONArray ads = jsonObject.getJSONArray("ad");
            List<PamInterstitialAd> parsedAdList = new ArrayList<>(ads.length());
            for (int i = 0; i < ads.length(); ++i) {
                JSONObject adConfig = ads.getJSONObject(i);
                InterstitialAd ad = AdManager.parseInterstitialAd(adConfig);
                if (ad instanceof PamInterstitialAd) {
                    PamInterstitialAd pamAd = (PamInterstitialAd) ad;
                    JSONArray range = adConfig.optJSONArray("range");
                    // An entry whose range array does not have exactly two items is dropped. An
                    // entry with a negative bound, or with an upper bound below the lower one
                    // (e.g. [0.5, 0.2]), is also skipped.
                    if (range != null && range.length() == 2) {
                        double lower = range.optDouble(0);
                        double upper = range.optDouble(1);
                        if (lower < 0 || upper < 0 || upper < lower) {
                            continue;
                        }
                        pamAd.setRange(lower, upper);
                        parsedAdList.add(pamAd);
                    }
                }
            }
            // Falls back to 1 when "window_lth" is absent.
            int adHistory = jsonObject.optInt("window_lth", 1);
            return new PamInterstitialAdImpl(parsedAdList, adHistory);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public AdView parseAdView(JSONObject jsonObject) {
        return null;
    }

    @Override
    public RewardedAd parseRewardedAd(JSONObject jsonObject) {
        return null;
    }
}
