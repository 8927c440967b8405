/*
 * Checks how a MAX banner sizes itself for the configured bannersize on an xhdpi screen. show
 * starts the ads with that size, places a banner in a fresh container and, if asked, loads it. The
 * tests then read the layout params, auto-refresh state and suggested height. Expected sizes are
 * pixels: a 50 dp height reads as 100.
 */
package com.utility.ad.applovin;

import static com.utility.ad.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.utility.ad.AdManager;
import com.utility.ad.AdTestSupport;
import com.utility.ad.AdTestSupport.Recorder;
import com.utility.ad.view.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** On an xhdpi phone: 1 dp is 2 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ApplovinBannerAdTest {

    /**
     * Replaced by each show call, so the assertions always refer to the most recent banner.
     */
    private AdView banner;
    private final Recorder events = new Recorder();

    /** Starts the ads with the preferred banner size and shows a banner in the container. */
    private MaxAdView show(int bannerSize, ViewGroup container, boolean load) throws Exception {
        // Each call restarts AdManager, so several sizes can be tried in one test.
        Activity game = AdTestSupport.start("{\"maxmediation\": true, \"bannersize\": " + bannerSize + "}");
        game.setContentView(container);
        // The "valid" value becomes the banner's trackcode.
        banner = AdManager.parseAdView(new JSONObject("{\"type\":\"max\",\"id\":\"banner\",\"valid\":2}"));
        banner.addInViewGroup(container);
        if (load) {
            banner.load(events);
            idle(0);
        }
        // addInViewGroup is expected to leave the SDK view as the container's only child.
        return (MaxAdView) container.getChildAt(0);
    }

    @Test
    public void loadedBannerGetsLayoutParamsForThePreferredSize() throws Exception {
        // This start only supplies a context for the containers; show starts the ads again with
        // its own config.
        Activity context = AdTestSupport.start("{}");
        ViewGroup.LayoutParams params = show(0, new FrameLayout(context), true).getLayoutParams();
        assertEquals(Arrays.asList("success"), events.events);
        assertTrue(params instanceof FrameLayout.LayoutParams);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        // Size 0 fills the width and is 50 dp high.
        assertEquals(100, params.height);

        params = show(5, new FrameLayout(context), true).getLayoutParams();
        // 768 by 90 dp at 2 px per dp.
        assertEquals(1536, params.width);
        assertEquals(180, params.height);

        // In a LinearLayout the banner gets a fixed 320 by 50 dp size and weight 1.
        params = show(4, new LinearLayout(context), true).getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(100, params.height);
        assertEquals(1f, ((LinearLayout.LayoutParams) params).weight, 0);
    }

    @Test
    public void visibilityStopsAndRestartsRefresh() throws Exception {
        MaxAdView view = show(0, new FrameLayout(AdTestSupport.start("{}")), true);
        assertTrue(view.isAutoRefreshEnabled());
        banner.setVisibility(View.GONE);
        // Hiding the banner also pauses the SDK's own refresh, and showing it turns refresh back
        // on.
        assertFalse(view.isAutoRefreshEnabled());
        assertEquals(View.GONE, view.getVisibility());
        banner.setVisibility(View.VISIBLE);
        assertTrue(view.isAutoRefreshEnabled());
    }

    @Test
    public void suggestedHeightIsCappedByTheBannerFormatOnceLaidOut() throws Exception {
        FrameLayout container = new FrameLayout(AdTestSupport.start("{}"));
        show(5, container, false);
        // Before loading, the hint follows the configured size: 90 dp, or 180 px.
        assertEquals("leaderboard height before layout", 180, banner.getSuggestHeight());
        banner.load(events);
        idle(0);
        // Once loaded, the hint is capped at the height of the banner format the SDK uses.
        assertEquals("capped by the 50 dp phone banner", 100, banner.getSuggestHeight());

        show(6, new FrameLayout(container.getContext()), false);
        // For size 6 the banner only passes on AdManager's suggestion, which the test expects to
        // be 100 px.
        assertEquals(AdManager.getSuggestBannerAdHeight(), banner.getSuggestHeight());
        assertEquals(100, AdManager.getSuggestBannerAdHeight());
    }
}
