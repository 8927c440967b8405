/*
 * Helpers for the ad tests. start resets the MAX parser's static SDK-start and APS flags, builds a
 * fresh game activity under Robolectric and hands it to AdManager with a JSON config, so every
 * test begins from an unstarted SDK. idle moves the paused main looper forward by simulated time,
 * which runs posted loads, callbacks and delayed retries. Recorder implements all four ad listener
 * types and logs each callback as a short word, so tests can compare the exact order of events as
 * a list.
 */
package com.utility.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.interstitial.InterstitialAdListener;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.nativead.UniNativeAdListener;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;
import com.utility.ad.view.AdView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game's ads as the game does, and records the callbacks the game gets. */
public class AdTestSupport {
    /**
     * The smallest config that turns on MAX mediation with an SDK key, used by most fullscreen and
     * native tests.
     */
    public static final String MAX_CONFIG = "{\"maxmediation\": true, \"networks\": {\"max\": {\"sdkkey\": \"key\"}}}";

    /** A new game activity handed to AdManager with the config; the MAX SDK start is new too. */
    public static Activity start(String config) throws JSONException {
        // These flags are static and would otherwise carry across tests; cleared here, each test
        // sees the SDK start again and waits for new APS bids.
        MaxMediationAdParser.ApplovinInited = false;
        MaxMediationAdParser.ApplovinFinishInited = false;
        MaxMediationAdParser.APSBannerFinishLoad = false;
        MaxMediationAdParser.APSInterFinishLoad = false;
        MaxMediationAdParser.APSRewardFinishLoad = false;
        MaxMediationAdParser.APS_APP_ID = "";
        // setup runs the activity through create, start and resume, so AdManager gets a live,
        // visible activity.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdManager.init(game, new JSONObject(config));
        return game;
    }

    /**
     * Runs every main-looper task due within the given simulated milliseconds; idle(0) runs only
     * the tasks that are already due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The same word stands for matching callbacks of each ad type, so one recorder can be handed
     * to any of them.
     */
    public static class Recorder implements InterstitialAdListener, RewardedAdListener, UniNativeAdListener, AdView.AdViewListener {
        public final List<String> events = new ArrayList<>();

        public void onSuccess(InterstitialAd ad) { events.add("success"); }
        public void onFailure(InterstitialAd ad) { events.add("failure"); }
        public void onShow(InterstitialAd ad, String adType, String placement) { events.add("show"); }
        public void onDismiss(InterstitialAd ad) { events.add("dismiss"); }
        public void onClick(InterstitialAd ad) { events.add("click"); }
        public void onSuccess(RewardedAd ad) { events.add("success"); }
        public void onFailure(RewardedAd ad) { events.add("failure"); }
        public void onShow(RewardedAd ad, String adType, String placement) { events.add("show"); }
        public void onDismiss(RewardedAd ad) { events.add("dismiss"); }
        public void onClick(RewardedAd ad) { events.add("click"); }
        public void onFinishWithReward(RewardedAd ad) { events.add("reward"); }
        public void onMediaDownloaded(UniNativeAd ad) { events.add("media"); }
        public void onSuccess(UniNativeAd ad) { events.add("success"); }
        public void onShow(UniNativeAd ad) { events.add("show"); }
        public void onFailure(UniNativeAd ad, String error) { events.add("failure"); }
        public void onClick(UniNativeAd ad) { events.add("click"); }
        public void onSuccess(AdView ad) { events.add("success"); }
        public void onFailure(AdView ad) { events.add("failure"); }
        public void onClick(AdView ad) { events.add("click"); }
    }
}
