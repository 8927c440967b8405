/*
 * Checks how FirebaseReporter turns paid ad revenue into analytics events, using the events
 * Firebase records under the test. Each paid revenue logs two events. Small amounts add up into
 * one total event once the sum reaches a cent. A daily total stored in the fa_logs preferences
 * fires each threshold event once, and a new UTC day clears it. Debug mode stops all logging, and
 * the attribution event is written to the event cache only when the stored attribution state
 * changes.
 */
package com.utility.firebase.report;

import static com.utility.ad.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utility.ad.AdManager;
import com.utility.ad.AdTestSupport;
import com.utility.ad.AdTestSupport.Recorder;
import com.utility.ad.interstitial.InterstitialAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseReporterTest {
    private static final String CONFIG = "{\"maxmediation\": true, \"firebase\": true}";
    /**
     * Firebase events are read back from the application context, so the helpers see whatever the
     * reporter logs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private FirebaseReporter start(String config) throws Exception {
        AdTestSupport.start(config);
        idle(0);
        // The reporter that AdManager built from the config.
        return AdManager.getFirebaseReporter();
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            names.add(event.first);
        }
        return names;
    }

    private Bundle lastEvent() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        return events.get(events.size() - 1).second;
    }

    private static void pay(FirebaseReporter reporter, double revenue) {
        // The reporter only logs; the unit, network and currency here shape the event fields.
        reporter.onAdRevPaid("Max", "AppLovin", "unit", "INTER", revenue, "USD");
    }

    @Test
    public void maxRevenueReachesFirebaseThroughAdManager() throws Exception {
        start(CONFIG);
        InterstitialAd inter = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max\",\"id\":\"inter-rev\"}"));
        inter.load(new Recorder());
        idle(0);
        inter.show();
        idle(0);
        // One paid impression gives the two per-impression events and, being at least a cent, the
        // batch total as well.
        assertEquals(Arrays.asList("ad_impression_revenue", "ad_impression", "Total_Ads_Revenue_001"), eventNames());
        Bundle impression = FirebaseAnalytics.getInstance(app).getLoggedEvents().get(1).second;
        // The test SDK pays 0.012 for this show, and the unit id and network are copied into the
        // impression.
        assertEquals(0.012, impression.getDouble("value"), 1e-9);
        assertEquals("inter-rev", impression.getString("ad_unit_name"));
        assertEquals("AppLovin", impression.getString("ad_source"));
    }

    @Test
    public void smallRevenuesAreBatchedUntilACentAndZeroIsDropped() throws Exception {
        FirebaseReporter reporter = start(CONFIG);
        pay(reporter, 0);
        // A zero revenue logs nothing at all.
        assertTrue(eventNames().isEmpty());
        pay(reporter, 0.004);
        // 0.004 logs its two per-impression events; the batch stays below a cent.
        assertEquals(2, eventNames().size());
        pay(reporter, 0.007);
        // 0.004 + 0.007 = 0.011 crosses a cent, so the total follows the second pair of events.
        assertEquals("Total_Ads_Revenue_001", eventNames().get(4));
        assertEquals(0.011, lastEvent().getDouble("value"), 1e-6);
        pay(reporter, 0.004);
        // The batch was emptied, so 0.004 alone does not log another total.
        assertEquals("the batch starts again", 1, Collections.frequency(eventNames(), "Total_Ads_Revenue_001"));
    }

    @Test
    public void dailyTotalCrossingThresholdsLogsEachOnce() throws Exception {
        FirebaseReporter reporter = start(CONFIG);
        pay(reporter, 0.15);
        pay(reporter, 0.01);
        // The daily sum reaches 0.16 and logs the Top50 event; further payments do not repeat it.
        assertEquals(1, Collections.frequency(eventNames(), "AdLTV_OneDay_Top50Percent"));
        pay(reporter, 0.2);
        assertEquals(1, Collections.frequency(eventNames(), "AdLTV_OneDay_Top50Percent"));
        // At 0.36 the next two thresholds fire, but Top20 does not yet.
        assertTrue(eventNames().containsAll(Arrays.asList("AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top30Percent")));
        assertEquals(0, Collections.frequency(eventNames(), "AdLTV_OneDay_Top20Percent"));
    }

    @Test
    public void aNewUtcDayResetsTheDailyTotal() throws Exception {
        // A cached daily total of 0.45 saved under a past date.
        app.getSharedPreferences("fa_logs", Context.MODE_PRIVATE).edit()
                .putString("TaichitCPAOnedayAdRevenueDate", "2000-01-01")
                .putFloat("TaichitCPAOnedayAdRevenueCache", 0.45f).commit();
        pay(start(CONFIG), 0.15);
        // Only today's 0.15 counts, so Top50 fires but not Top20.
        assertTrue(eventNames().contains("AdLTV_OneDay_Top50Percent"));
        assertEquals(0, Collections.frequency(eventNames(), "AdLTV_OneDay_Top20Percent"));
    }

    @Test
    public void debugModeLogsInsteadOfSending() throws Exception {
        FirebaseReporter reporter = start("{\"debug\": true, \"firebase\": true}");
        pay(reporter, 0.5);
        // With debug on, not even the per-impression events reach Firebase.
        assertTrue(eventNames().isEmpty());
    }

    @Test
    public void attributionEventOnlyWhenTheStateChanges() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("fa_logs", Context.MODE_PRIVATE);
        // A stored state of 1 before start; the start records the current state, which the test
        // expects to be 0.
        prefs.edit().putInt("GoogleAdsAttributionCache", 1).commit();
        FirebaseReporter reporter = start("{\"firebase\": true, \"_event_server\": {\"ips\": [\"127.0.0.1\"]}}");
        assertEquals(0, prefs.getInt("GoogleAdsAttributionCache", -1));
        // Attribution events go to the cache files under eventcache rather than to Firebase.
        reporter.sendAttribution();

        int attributions = 0;
        for (File file : new File(app.getCacheDir(), "eventcache").listFiles()) {
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.contains("GoogleAdsAttribute")) {
                    attributions++;
                    assertTrue(line.contains("\"adtype\":\"none\""));
                }
            }
        }
        // The change of state writes exactly one attribution line, and it names no ad type.
        assertEquals(1, attributions);
    }
}
