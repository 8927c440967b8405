/*
 * Checks the MAX parser's startup and routing. Loads made before the SDK has started are held and
 * run once it finishes, and the initialize listener is called. With an APS rewarded unit
 * configured, a rewarded load also waits for its bid, which is then attached to the SDK ad.
 * Entries of another type, or with no type, are left to other parsers.
 */
package com.utility.ad.applovin;

import static com.utility.ad.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.utility.ad.AdManager;
import com.utility.ad.AdTestSupport;
import com.utility.ad.AdTestSupport.Recorder;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.openad.OpenAd;
import com.utility.ad.rewarded.RewardedAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MaxMediationAdParserTest {

    @Test
    public void loadsWaitForTheSdkStartThenRun() throws Exception {
        boolean[] initialised = {false};
        // Registered before start so that the callback of this start is caught.
        AdManager.setMaxInitializeListener(() -> initialised[0] = true);
        AdTestSupport.start(AdTestSupport.MAX_CONFIG);
        InterstitialAd inter = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max\",\"id\":\"inter-1\"}"));
        OpenAd open = AdManager.parseOpenAd(new JSONObject("{\"type\":\"max\",\"id\":\"open-1\"}"));
        Recorder interEvents = new Recorder();
        Recorder openEvents = new Recorder();
        inter.load(interEvents);
        open.load(openEvents);
        // Both loads are queued; the SDK start only completes when the looper runs.
        assertFalse(MaxMediationAdParser.ApplovinFinishInited);

        idle(0);
        assertTrue(MaxMediationAdParser.ApplovinFinishInited);
        assertTrue(initialised[0]);
        // Each queued load gives exactly one success once the start finishes.
        assertEquals(Arrays.asList("success"), interEvents.events);
        assertEquals(Arrays.asList("success"), openEvents.events);
        assertTrue(inter.isLoaded());
        assertTrue(open.isLoaded());
    }

    @Test
    public void apsBidsReachTheParsedAdsAndReleaseTheirLoads() throws Exception {
        // The max_aps block adds an APS app id and a rewarded slot, so rewarded loads wait for a
        // bid.
        AdTestSupport.start("{\"maxmediation\": true, \"networks\": {\"max\": {\"sdkkey\": \"key\"},"
                + " \"max_aps\": {\"appid\": \"aps-app\", \"rewardad\": \"aps-reward\"}}}");
        RewardedAd rewarded = AdManager.parseRewardedAd(new JSONObject("{\"type\":\"max\",\"id\":\"reward-aps\"}"));
        Recorder events = new Recorder();
        rewarded.load(events);

        idle(0);
        assertTrue(MaxMediationAdParser.ApplovinFinishInited);
        // The SDK is up, but the rewarded load is still waiting for the APS bid and has sent no
        // callback.
        assertFalse("waits for the APS bid", MaxMediationAdParser.APSRewardFinishLoad);
        assertTrue(events.events.isEmpty());
        idle(200);
        // The bid reaches the SDK's rewarded ad as the "amazon_ad_response" local extra parameter
        // before the load runs.
        assertTrue(MaxRewardedAd.getInstance("reward-aps").getLocalExtraParameter("amazon_ad_response") instanceof DTBAdResponse);
        assertEquals(Arrays.asList("success"), events.events);
    }

    @Test
    public void parsersTakeOnlyTheirOwnEntries() throws Exception {
        AdTestSupport.start(AdTestSupport.MAX_CONFIG);
        // Another network's type gives null.
        assertNull(AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"admob\",\"id\":\"x\"}")));
        // An entry with no type is not taken either.
        assertNull(AdManager.parseRewardedAd(new JSONObject("{\"id\":\"x\"}")));
        // A range key does not stop a max entry from giving a plain MAX interstitial.
        assertTrue(AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max\",\"id\":\"x\",\"range\":[0,1]}"))
                instanceof MaxInterstitialAdWrapper);
    }
}
