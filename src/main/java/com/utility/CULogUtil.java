/*
 * Writes debug lines and ad event logs to logcat under one tag. Each Log* method turns its
 * arguments into a name-value map through logAdEvent or logEvent. logEvent prints the map and,
 * only while lyEventsReporterEnable is set, also passes it to LyEventsReporter. Ad events always
 * carry the unit id and level first; revenue events format the amount to six decimals.
 */
package com.utility;

import android.util.Log;

import com.utility.ly.report.LyEventsReporter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Debug logging and the ad event logs: each event log writes one line to logcat, and goes to
 * LyEventsReporter while it is started.
 */
public class CULogUtil {
    /**
     * Every line from this class goes out under this single tag, so filtering logcat on it shows
     * all of them.
     */
    private static final String TAG = "CULog";

    /**
     * Set while LyEventsReporter is started; the event logs and FirebaseReporter send their
     * events there only then.
     */
    public static boolean lyEventsReporterEnable = false;

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Logs the stack trace at error level, then records a "Crash" event whose error value is the
     * exception's toString text.
     */
    public static void LogCrash(String where, Exception e) {
        Log.e(TAG, "crash in " + where, e);
        logEvent("Crash", "where", where, "error", e);
    }

    /** An event about one ad: its unit id and level, then name-value pairs. */
    private static void logAdEvent(String event, String id, int level, Object... extra) {
        // Four extra slots hold the fixed id and level pairs. For example, LogInterAdClick("u1",
        // 2, "menu") builds [id, u1, level, 2, place, menu], which logEvent turns into {id=u1,
        // level=2, place=menu}.
        Object[] pairs = new Object[extra.length + 4];
        pairs[0] = "id";
        pairs[1] = id;
        pairs[2] = "level";
        pairs[3] = level;
        // Copies the caller's pairs after the four fixed slots, keeping their order.
        System.arraycopy(extra, 0, pairs, 4, extra.length);
        logEvent(event, pairs);
    }

    /** An event with its name-value pairs. */
    private static void logEvent(String event, Object... pairs) {
        // A HashMap, so the printed order of names is not fixed, and a name given twice keeps its
        // last value.
        Map<String, String> params = new HashMap<>();
        // Stops at the last complete pair, so an odd trailing name is dropped. With five items,
        // items 0-1 and 2-3 are used and item 4 is ignored. Each name must be a String or the cast
        // throws, and a null value becomes "null".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        Log.d(TAG, event + " " + params);
        // The map is printed to logcat in every case; it reaches LyEventsReporter only while
        // AdManager.init has set this flag.
        if (lyEventsReporterEnable) {
            LyEventsReporter.getInstance().logEvent(event, params);
        }
    }

    public static void LogInterAdRequest(String id, int level) {
        logAdEvent("InterAdRequest", id, level);
    }

    public static void LogInterAdSuccess(String id, int level) {
        logAdEvent("InterAdSuccess", id, level);
    }

    public static void LogInterAdFailed(String id, int level) {
        logAdEvent("InterAdFailed", id, level);
    }

    public static void LogInterAdClick(String id, int level, String place) {
        logAdEvent("InterAdClick", id, level, "place", place);
    }

    public static void LogInterAdImpressions(String id, int level, String place) {
        logAdEvent("InterAdImpressions", id, level, "place", place);
    }

    public static void LogInterAdImpFailed(String id, int level, String place) {
        logAdEvent("InterAdImpFailed", id, level, "place", place);
    }

    public static void LogRewardAdRequest(String id, int level) {
        logAdEvent("RewardAdRequest", id, level);
    }

    public static void LogRewardAdSuccess(String id, int level) {
        logAdEvent("RewardAdSuccess", id, level);
    }

    /**
     * The failure code and message go in as two more pairs after id and level.
     */
    public static void LogRewardAdFailed(String id, int level, int code, String msg) {
        logAdEvent("RewardAdFailed", id, level, "code", code, "msg", msg);
    }

    public static void LogRewardAdClick(String id, int level, String place) {
        logAdEvent("RewardAdClick", id, level, "place", place);
    }

    public static void LogRewardAdImpressions(String id, int level, String place) {
        logAdEvent("RewardAdImpressions", id, level, "place", place);
    }

    public static void LogRewardAdImpFailed(String id, int level, String place) {
        logAdEvent("RewardAdImpFailed", id, level, "place", place);
    }

    public static void LogOpenAdRequest(String id, int level) {
        logAdEvent("OpenAdRequest", id, level);
    }

    public static void LogOpenAdSuccess(String id, int level) {
        logAdEvent("OpenAdSuccess", id, level);
    }

    public static void LogOpenAdFailed(String id, int level) {
        logAdEvent("OpenAdFailed", id, level);
    }

    public static void LogOpenAdClick(String id, int level, String place) {
        logAdEvent("OpenAdClick", id, level, "place", place);
    }

    public static void LogOpenAdImpressions(String id, int level, String place) {
        logAdEvent("OpenAdImpressions", id, level, "place", place);
    }

    public static void LogOpenAdImpFailed(String id, int level, String place) {
        logAdEvent("OpenAdImpFailed", id, level, "place", place);
    }

    public static void LogNativeAdRequest(String id, int level) {
        logAdEvent("NativeAdRequest", id, level);
    }

    public static void LogNativeAdSuccess(String id, int level) {
        logAdEvent("NativeAdSuccess", id, level);
    }

    public static void LogNativeAdFailed(String id, int level) {
        logAdEvent("NativeAdFailed", id, level);
    }

    public static void LogNativeAdClick(String id, int level, String place) {
        logAdEvent("NativeAdClick", id, level, "place", place);
    }

    public static void LogBannerAdRequest(String id, int level) {
        logAdEvent("BannerAdRequest", id, level);
    }

    public static void LogManuallyRetry(String id, int level, String reason) {
        logAdEvent("ManuallyRetry", id, level, "reason", reason);
    }

    /**
     * ms travels as its decimal string, like every other value.
     */
    public static void LogFullScreenAdLastTryTime(String id, int level, String reason, long ms) {
        logAdEvent("FullScreenAdLastTryTime", id, level, "reason", reason, "ms", ms);
    }

    public static void LogFullScreenAdShowTimeElapse(String id, int level, String reason, long ms) {
        logAdEvent("FullScreenAdShowTimeElapse", id, level, "reason", reason, "ms", ms);
    }

    /**
     * Locale.US keeps a decimal point whatever the device's locale, and %.6f pads to six places,
     * so 1.25 logs as "1.250000".
     */
    public static void LogRevenuePaid(String format, String platform, String network, String unit, double revenue) {
        logEvent("RevenuePaid", "format", format, "platform", platform, "network", network, "unit", unit,
                "revenue", String.format(Locale.US, "%.6f", revenue));
    }

    public static void LogMaxRevenue(String network, String placement, double revenue) {
        logEvent("MaxRevenue", "network", network, "placement", placement,
                "revenue", String.format(Locale.US, "%.6f", revenue));
    }
}
