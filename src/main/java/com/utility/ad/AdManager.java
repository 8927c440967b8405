/*
 * Static entry point between the game and its ads, with all state held in static fields. init must
 * run first: it stores the activity and config, starts the reporters the config asks for, keeps
 * the ad parsers that report themselves satisfied, and registers a lifecycle callback. The parse
 * methods hand an entry to the kept parsers in order and return the first ad produced. They also
 * keep that ad so the callback can pass the game activity's pause, resume and destroy to it. The
 * getters read the stored config, returning defaults before init.
 */
package com.utility.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdkUtils;
import com.utility.CULogUtil;
import com.utility.ConfigUtility;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.openad.OpenAd;
import com.utility.ad.parser.AdParser;
import com.utility.ad.parser.PamAdParser;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;
import com.utility.firebase.report.FirebaseReporter;
import com.utility.ly.report.LyEventsReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's entry to the ads: it takes the game activity and the ad config, starts the event and
 * revenue reporters that the config asks for, starts the ad parsers with the activity and stops
 * them when it is destroyed, and parses the game's ad entries through them.
 */
public class AdManager {
    /**
     * Held here until the mediation code reads it through getMaxInitializeListener.
     */
    public interface MaxInitializeListener {
        void onMediationInitialized();
    }

    /** Test device advertising ids from the config, used in debug mode. */
    public static List<String> testdevices = new ArrayList<>();
    /** Where the game shows its next interstitial or rewarded ad, for the event logs. */
    public static String interPlace = "";
    /** Where the game shows its next open ad, for the event logs. */
    public static String openPlace = "";

    /**
     * The activity passed to the latest init. The lifecycle callback ignores every other activity.
     */
    private static Activity currentActivity;
    private static Context context;
    /**
     * Starts as an empty object, so the config getters return false, 0 or null before init.
     */
    private static JSONObject config = new JSONObject();
    /**
     * Only the parsers that reported isSatisfied during init, in the order they were tried.
     */
    private static final List<AdParser> parsers = new ArrayList<>();
    /**
     * Every ad a parse method returned, so the lifecycle callback can reach them.
     */
    private static final List<AbstractAd> ads = new ArrayList<>();
    private static MaxInitializeListener maxInitializeListener;
    private static FirebaseReporter firebaseReporter;

    /**
     * Each call replaces the activity, config, test devices, reporter choice, parsers and kept
     * ads, and registers another lifecycle callback.
     */
    public static void init(Activity activity, JSONObject adConfig) {
        currentActivity = activity;
        context = activity.getApplicationContext();
        config = adConfig;
        // optBoolean gives false when "debug" is missing or not a boolean.
        ConfigUtility.getInstance().setDebug(config.optBoolean("debug"));
        testdevices = new ArrayList<>();
        JSONArray devices = config.optJSONArray("testdevices");
        // A missing "testdevices" array leaves the list empty. optString turns a non-string item
        // into its string form.
        for (int i = 0; devices != null && i < devices.length(); i++) {
            testdevices.add(devices.optString(i));
        }
        // The event reporter is started only when this key holds a JSON object, and the flag on
        // the next line follows the same test.
        JSONObject eventServer = config.optJSONObject(LyEventsReporter.SERVERIP_KEY);
        if (eventServer != null) {
            LyEventsReporter.getInstance().initialize(context, eventServer);
        }
        CULogUtil.lyEventsReporterEnable = eventServer != null;
        // Null unless "firebase" is true, so callers of getFirebaseReporter must handle null.
        firebaseReporter = config.optBoolean("firebase") ? new FirebaseReporter() : null;

        // Cleared before refilling, so a second init drops the earlier parsers and ads instead of
        // keeping both.
        parsers.clear();
        ads.clear();
        // The MAX parser is tried before the pam parser. Because parse methods take the first
        // non-null result, it gets the first chance at every entry.
        for (AdParser parser : new AdParser[]{new MaxMediationAdParser(), new PamAdParser()}) {
            if (parser.isSatisfied()) {
                CULogUtil.d(parser.getStatus());
                parsers.add(parser);
            }
        }
        // onCreate runs only after filtering, so only kept parsers get it.
        for (AdParser parser : parsers) {
            parser.onCreate(activity);
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity act, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity act) {
            }

            @Override
            public void onActivityResumed(Activity act) {
                if (act != currentActivity) return;
                // Iterates a copy, so an ad added to or removed from the list during these calls
                // cannot cause a ConcurrentModificationException.
                for (AbstractAd ad : new ArrayList<>(ads)) ad.onResume(act);
            }

            @Override
            public void onActivityPaused(Activity act) {
                if (act != currentActivity) return;
                for (AbstractAd ad : new ArrayList<>(ads)) ad.onPause(act);
            }

            @Override
            public void onActivityStopped(Activity act) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity act, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity act) {
                if (act != currentActivity) return;
                // Unregisters itself first, so the ads and parsers get onDestroy once for this
                // activity and no later events.
                act.getApplication().unregisterActivityLifecycleCallbacks(this);
                for (AbstractAd ad : new ArrayList<>(ads)) ad.onDestroy(act);
                for (AdParser parser : parsers) parser.onDestroy(act);
            }
        });
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * False when "maxmediation" is missing, as it is before init.
     */
    public static boolean isUseMaxMediation() {
        return config.optBoolean("maxmediation");
    }

    public static boolean isAdjustEnabled() {
        return config.optBoolean("adjust");
    }

    /** The entry of one network under the config's "networks", or null. */
    public static JSONObject getNetworkConfig(String name) {
        JSONObject networks = config.optJSONObject("networks");
        // Null when either "networks" or the named entry is missing or is not an object.
        return networks == null ? null : networks.optJSONObject(name);
    }

    /** The config's "bannersize": 1 by screen, 3 and 5 leaderboard height, 4 and 5 fixed width, 6 adaptive. */
    public static int getPreferedBannerSize() {
        return config.optInt("bannersize");
    }

    /** The adaptive banner's height in pixels: 90 dp on tablets, else 50 dp. */
    public static int getSuggestBannerAdHeight() {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates. A phone at density 2.625 gets (int) 131.25 = 131 px; a tablet at
        // density 2.0 gets 180 px.
        return (int) ((AppLovinSdkUtils.isTablet(context) ? 90 : 50) * density);
    }

    public static void setMaxInitializeListener(MaxInitializeListener listener) {
        maxInitializeListener = listener;
    }

    public static MaxInitializeListener getMaxInitializeListener() {
        return maxInitializeListener;
    }

    public static FirebaseReporter getFirebaseReporter() {
        return firebaseReporter;
    }

    /** No Facebook revenue reporter is part of these plug-ins. */
    public static AdRevReporter getFBReporter() {
        // Always null, so callers must handle a missing reporter.
        return null;
    }

    /**
     * A null ad is not added, and the same object is returned, so parse methods can return keep's
     * result directly.
     */
    private static <T extends AbstractAd> T keep(T ad) {
        if (ad != null) ads.add(ad);
        return ad;
    }

    /**
     * Returns the first non-null AdView from the kept parsers. It returns null when none matches
     * or when init has not run, and later parsers are not asked once one matches.
     */
    public static AdView parseAdView(JSONObject entry) {
        for (AdParser parser : parsers) {
            AdView ad = parser.parseAdView(entry);
            if (ad != null) return keep(ad);
        }
        return null;
    }

    public static InterstitialAd parseInterstitialAd(JSONObject entry) {
        for (AdParser parser : parsers) {
            InterstitialAd ad = parser.parseInterstitialAd(entry);
            if (ad != null) return keep(ad);
        }
        return null;
    }

    public static RewardedAd parseRewardedAd(JSONObject entry) {
        for (AdParser parser : parsers) {
            RewardedAd ad = parser.parseRewardedAd(entry);
            if (ad != null) return keep(ad);
        }
        return null;
    }

    public static UniNativeAd parseNativeAd(JSONObject entry) {
        for (AdParser parser : parsers) {
            UniNativeAd ad = parser.parseNativeAd(entry);
            if (ad != null) return keep(ad);
        }
        return null;
    }

    public static OpenAd parseOpenAd(JSONObject entry) {
        for (AdParser parser : parsers) {
            OpenAd ad = parser.parseOpenAd(entry);
            if (ad != null) return keep(ad);
        }
        return null;
    }
}
