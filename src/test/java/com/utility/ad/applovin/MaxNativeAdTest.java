/*
 * Checks MAX native ads on the test SDK. A loaded ad fills the native layout through its populate
 * helper, and a click on the call-to-action button reaches the listener. An expiry from the SDK
 * clears the ad and reloads it. A max-native interstitial opens a screen activity holding the ad
 * and a delayed close button. Closing that screen sends the dismiss and starts a reload.
 */
package com.utility.ad.applovin;

import static com.utility.ad.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.utility.ad.AdManager;
import com.utility.ad.AdTestSupport;
import com.utility.ad.AdTestSupport.Recorder;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.interstitial.NativeInterstitialAdActivity;
import com.utility.ad.nativead.NativeAdPopulateHelper;
import com.utility.ad.nativead.UniNativeAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MaxNativeAdTest {
    private final Recorder events = new Recorder();

    @Test
    public void loadedAdPopulatesItsViewAndReportsClicks() throws Exception {
        Activity game = AdTestSupport.start(AdTestSupport.MAX_CONFIG);
        UniNativeAd ad = AdManager.parseNativeAd(new JSONObject("{\"type\":\"max\",\"id\":\"native-1\"}"));
        ad.load(events);
        idle(0);
        NativeAdPopulateHelper helper = ad.createPopulateHelper();
        FrameLayout parent = new FrameLayout(game);
        // Without a root area the helper has no size to lay out in and returns null.
        assertNull("no area given", helper.populate(game, parent));

        // A 300 by 200 px area for the ad.
        helper.setRootView(new Rect(0, 0, 300, 200));
        View view = helper.populate(game, parent);
        assertEquals(ad.getAdHeadline(), ((TextView) view.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(ad.getAdBodyText(), ((TextView) view.findViewById(R.id.body_text_view)).getText().toString());
        // The button text comes from the test SDK's call-to-action.
        assertEquals("Install", ((TextView) view.findViewById(R.id.cta_button)).getText().toString());
        view.findViewById(R.id.cta_button).performClick();
        // The click is reported through the same listener that got the success.
        assertEquals(Arrays.asList("success", "click"), events.events);
    }

    @Test
    public void expiredAdIsDroppedUntilTheNextLoad() throws Exception {
        AdTestSupport.start(AdTestSupport.MAX_CONFIG);
        UniNativeAd ad = AdManager.parseNativeAd(new JSONObject("{\"type\":\"max\",\"id\":\"native-2\"}"));
        ad.load(events);
        idle(0);
        // The SDK listener is private; reflection lets the test call the SDK's expiry callback
        // directly.
        Field sdkListener = MaxNativeAd.class.getDeclaredField("nativeAdListener");
        sdkListener.setAccessible(true);
        ((MaxNativeAdListener) sdkListener.get(ad)).onNativeAdExpired((MaxAd) ad.getNativeAdData());
        // Expiry drops the ad data at once, so the headline reads as empty.
        assertFalse(ad.isLoaded());
        assertEquals("", ad.getAdHeadline());
        idle(0);
        // The reload is posted, so the ad is loaded again only after the looper runs.
        assertTrue(ad.isLoaded());
    }

    @Test
    public void nativeInterstitialScreenShowsClosesAndReloads() throws Exception {
        AdTestSupport.start(AdTestSupport.MAX_CONFIG);
        InterstitialAd screenAd = AdManager.parseInterstitialAd(new JSONObject("{\"type\":\"max-native\",\"id\":\"screen-1\"}"));
        screenAd.load(events);
        idle(0);
        assertTrue(screenAd.show());
        // While the first screen has not closed, a second show is refused.
        assertFalse("one launch pending at a time", screenAd.show());

        // Builds the screen from the intent the first show started, as the system would.
        ActivityController<NativeInterstitialAdActivity> screen = Robolectric.buildActivity(
                NativeInterstitialAdActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ViewGroup adRoot = screen.get().findViewById(com.utility.configutility.R.id.ad_root);
        View adView = adRoot.getChildAt(0);
        assertEquals("Sponsored by AppLovin", ((TextView) adView.findViewById(R.id.title_text_view)).getText().toString());
        // The ad view gets a fixed 280 by 180 px size.
        assertEquals(280, adView.getLayoutParams().width);
        assertEquals(180, adView.getLayoutParams().height);
        View close = screen.get().findViewById(com.utility.configutility.R.id.activity_iv_close);
        // The close button stays hidden at first and appears once 3 s have passed.
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(3000);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertTrue(screen.get().isFinishing());
        // Stopping and destroying the finished screen sends the dismiss, and the reload it starts
        // lets show succeed again.
        screen.pause().stop().destroy();
        idle(0);
        assertEquals(Arrays.asList("success", "show", "dismiss", "success"), events.events);
        assertTrue(screenAd.show());
    }
}
