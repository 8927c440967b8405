/*
 * Drives interstitial and rewarded ads through the test MAX SDK once it has started. They load,
 * show, close and reload on their own after a dismiss. A failed load retries with a doubling
 * delay, and a returning network cuts the delay short. A rewarded ad refuses its own provider in
 * the provider-filtered calls.
 */
package com.utility.ad.applovin;

import static com.utility.ad.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.utility.ad.AdManager;
import com.utility.ad.AdTestSupport;
import com.utility.ad.AdTestSupport.Recorder;
import com.utility.ad.common.AbstractAd.ADProvider;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.rewarded.RewardedAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdsTest {
    private final Recorder events = new Recorder();

    @Before
    public void startAds() throws Exception {
        AdTestSupport.start(AdTestSupport.MAX_CONFIG);
        // Lets the SDK start finish before any ad is parsed.
        idle(0);
    }

    @Test
    public void interstitialShowsThenReloadsAfterDismiss() throws Exception {
        InterstitialAd inter = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max\",\"id\":\"inter-show\"}"));
        inter.load(events);
        idle(0);
        assertTrue(inter.show());
        idle(0);
        // The test SDK closes the ad right away, and the dismiss starts a reload that also
        // succeeds.
        assertEquals(Arrays.asList("success", "show", "dismiss", "success"), events.events);
        assertTrue(inter.isLoaded());
    }

    @Test
    public void failedLoadRetriesWithBackoffThatNetworkReturnCutsShort() throws Exception {
        // An empty unit id makes the test SDK fail every load.
        InterstitialAd inter = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max\",\"id\":\"\"}"));
        inter.load(events);
        idle(0);
        assertEquals(Arrays.asList("failure"), events.events);
        // show reports false because nothing is ready.
        assertFalse(inter.show());
        idle(1900);
        assertEquals("no retry before 2 s", 1, events.events.size());
        idle(100);
        assertEquals("retried after 2 s", 2, events.events.size());

        inter.onNetworkBecomeAvailable();
        idle(0);
        // First retry after 2 s, second planned 4 s later; the network callback runs it at once.
        assertEquals("the 4 s wait is cut short", 3, events.events.size());
        idle(1900);
        // After that early retry the delay is 2 s again, not 8 s.
        assertEquals("backoff restarts at 2 s", 3, events.events.size());
        idle(100);
        assertEquals(4, events.events.size());
    }

    @Test
    public void rewardReachesTheListenerAndOwnProviderIsRefused() throws Exception {
        RewardedAd rewarded = AdManager.parseRewardedAd(new JSONObject("{\"type\":\"max\",\"id\":\"reward-show\"}"));
        rewarded.load(events);
        idle(0);
        // ADP_MAX is this ad's own provider, so both provider calls refuse it.
        assertFalse(rewarded.isLoaded(ADProvider.ADP_MAX));
        assertFalse(rewarded.show(ADProvider.ADP_MAX));
        assertTrue(rewarded.isLoaded(ADProvider.ADP_INNER));
        assertTrue(rewarded.show(ADProvider.ADP_INNER));
        idle(0);
        // The reward comes before the dismiss, and the dismiss starts a reload.
        assertEquals(Arrays.asList("success", "show", "reward", "dismiss", "success"), events.events);
    }
}
