/*
 * Checks the "pam" interstitial, which holds several MAX interstitials with revenue ranges. It
 * picks the one whose range holds the average of the last window_lth paid revenues. That history
 * is saved in the cc_logs preferences under pam_last_rev, with one ten-decimal value per slot
 * joined by semicolons, and read back when a pam entry is parsed. The tests move the pick by
 * paying revenue, and also check the saved history, the window cap, a missing zero-minimum ad and
 * Firebase reporting.
 */
package com.utility.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utility.ad.AdManager;
import com.utility.ad.AdTestSupport;
import com.utility.ad.AdTestSupport.Recorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PamInterstitialAdImplTest {
    /**
     * Low and high share the 0.01 boundary; no-range and bad, whose range is reversed, are never
     * picked in these tests.
     */
    private static final String LOW_AND_HIGH = "[{\"type\":\"max\",\"id\":\"low\",\"range\":[0,0.01]},"
            + "{\"type\":\"max\",\"id\":\"high\",\"range\":[0.01,1]},"
            + "{\"type\":\"max\",\"id\":\"no-range\"},{\"type\":\"max\",\"id\":\"bad\",\"range\":[0.5,0.1]}]";

    @Before
    public void startAds() throws Exception {
        AdTestSupport.start(AdTestSupport.MAX_CONFIG);
    }

    /**
     * Parses a pam entry over the four ads with the given window and starts its load.
     */
    private PamInterstitialAdImpl pam(int window) throws Exception {
        PamInterstitialAdImpl pam = (PamInterstitialAdImpl) AdManager.parseInterstitialAd(
                new JSONObject("{\"type\":\"pam\",\"window_lth\":" + window + ",\"ad\":" + LOW_AND_HIGH + "}"));
        pam.load(new Recorder());
        return pam;
    }

    private static void pay(PamInterstitialAdImpl pam, double revenue) {
        // The pam itself is passed as the paid ad, as its child ads would report it.
        pam.onAdRevenuePaid(pam, revenue, "MAX", "AppLovin", "unit", null, "INTER");
    }

    private String savedHistory() {
        return AdManager.getContext().getSharedPreferences("cc_logs", Context.MODE_PRIVATE).getString("pam_last_rev", "");
    }

    @Test
    public void picksTheAdWhoseRangeHoldsTheAverageRevenue() throws Exception {
        PamInterstitialAdImpl pam = pam(2);
        // With no history the average is 0, which only the low range holds.
        assertEquals("no history: the zero-minimum ad", "low", pam.getID());
        pay(pam, 0.05);
        assertEquals("average 0.05", "high", pam.getID());
        pay(pam, 0.001);
        // (0.05 + 0.001) / 2 = 0.0255.
        assertEquals("average 0.0255", "high", pam.getID());
        pay(pam, 0.001);
        // The window now holds 0.001 and 0.001, an average of 0.001.
        assertEquals("0.05 left the window of 2", "low", pam.getID());
    }

    @Test
    public void historyIsSavedAndReadBack() throws Exception {
        pay(pam(3), 0.05);
        // The one payment fills the first slot; the other two are saved as zero.
        assertEquals("0.0500000000;0.0000000000;0.0000000000", savedHistory());

        AdManager.getContext().getSharedPreferences("cc_logs", Context.MODE_PRIVATE).edit()
                .putString("pam_last_rev", "0.02;0.04").commit();
        // (0.02 + 0.04) / 2 = 0.03, so the history read back picks high.
        assertEquals("average 0.03 read back", "high", pam(3).getID());
    }

    @Test
    public void unfilledSlotsAreNotSamples() throws Exception {
        PamInterstitialAdImpl pam = pam(3);
        pay(pam, 0.015);
        // If the two empty slots counted as zeros the average would be 0.005 and pick low.
        assertEquals("first sample: average 0.015", "high", pam.getID());
        // The new pam reads the saved history and still skips its zero slots.
        assertEquals("read back after a restart", "high", pam(3).getID());
    }

    @Test
    public void withNoZeroMinimumAdNothingLoads() throws Exception {
        PamInterstitialAdImpl pam = (PamInterstitialAdImpl) AdManager.parseInterstitialAd(new JSONObject(
                "{\"type\":\"pam\",\"ad\":[{\"type\":\"max\",\"id\":\"high\",\"range\":[0.01,1]}]}"));
        pam.load(new Recorder());
        // With no ad whose range starts at 0 there is no first pick: the id is empty and nothing
        // loads.
        assertEquals("", pam.getID());
        assertFalse(pam.isLoaded());
    }

    @Test
    public void aPickNotLoadedLoadsWithoutADismiss() throws Exception {
        PamInterstitialAdImpl pam = pam(2);
        AdTestSupport.idle(0);
        assertTrue(pam.isLoaded());
        pay(pam, 0.05);
        // The new pick was never loaded, so isLoaded drops until its load, started without waiting
        // for a dismiss, completes.
        assertFalse("the pick moved to high", pam.isLoaded());
        AdTestSupport.idle(0);
        assertTrue(pam.isLoaded());
    }

    @Test
    public void windowIsCappedAt50() throws Exception {
        pay(pam(80), 0.02);
        // A window of 80 is saved as 50 slots.
        assertEquals(50, savedHistory().split(";").length);
    }

    @Test
    public void reportsTheRevenuePaidToFirebase() throws Exception {
        AdTestSupport.start("{\"maxmediation\": true, \"firebase\": true}");
        pay(pam(5), 0.05);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(AdManager.getContext()).getLoggedEvents();
        // The second logged event is ad_impression, whose value is the revenue paid.
        assertEquals("ad_impression", events.get(1).first);
        assertEquals(0.05, events.get(1).second.getDouble("value"), 1e-9);
    }
}
