/*
 * Reports ad revenue to Firebase Analytics and keeps running totals in the "fa_logs" preferences.
 * Each paid impression passed to onAdRevPaid is logged and added to a UTC-day total, which fires
 * one-off events as it crosses remote-config thresholds. The same impression also feeds a
 * small-amount accumulator that is flushed once it reaches 0.01. Thresholds and attribution flags
 * come from Firebase Remote Config, read at construction and reread after each fetch.
 * sendAttribution turns the two flags into a stored state and reports only changes, and in debug
 * mode events go to the log instead of Firebase.
 */
package com.utility.firebase.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.CULogUtil;
import com.utility.ConfigUtility;
import com.utility.ad.AdManager;
import com.utility.ad.common.AdRevReporter;
import com.utility.ly.report.LyEventsReporter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class FirebaseReporter implements AdRevReporter {

    private SharedPreferences prefs;
    FirebaseAnalytics analytics;
    /**
     * Gates logAdLtvTopEvents; it and the thresholds below are filled by loadRemoteConfig.
     */
    private boolean logTopEvent;
    private double top50Threshold;
    private double top40Threshold;
    private double top30Threshold;
    private double top20Threshold;
    private double top10Threshold;
    private boolean fromIapAd;
    private boolean fromIaaAd;
    FirebaseRemoteConfig remoteConfig;

    public FirebaseReporter() {
        prefs = AdManager.getContext().getSharedPreferences("fa_logs", Context.MODE_PRIVATE);

        analytics = FirebaseAnalytics.getInstance(AdManager.getContext());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values are refetched at most once per 3600 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600L)
            .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Reading before the fetch completes makes the fields start from the defaults or the last
        // activated values, not Java's zero and false.
        loadRemoteConfig();
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            CULogUtil.d("Config params updated: " + updated);
                            loadRemoteConfig();
                        } else {
                            CULogUtil.d("Config params fetch failed");
                        }
                        // Runs whether or not the fetch succeeded, so attribution uses whatever
                        // values are active.
                        sendAttribution();
                    }
                });
    }

    /**
     * The amount arrives already accumulated from onAdRevPaid and is always tagged USD.
     */
    private void logTotalAdsRevenue(float revenue) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        if (ConfigUtility.getInstance().isDebug()) {
            CULogUtil.d(String.format(Locale.US, "Firebase Log: Total_Ads_Revenue_001 %.4f", revenue));
        } else {
            analytics.logEvent("Total_Ads_Revenue_001", bundle);
        }
    }

    private void logAdLtvTopEvents(float prevRevenue, float curRevenue) {
        if (!logTopEvent) {
            return;
        }

        double[] thresholds = new double[]{top50Threshold, top40Threshold, top30Threshold, top20Threshold, top10Threshold};
        for (int i = 0; i < 5; i++) {
            double threshold = thresholds[i];
            // Fires only on the call where the day total rises past the threshold. For example,
            // with top50 at 0.5 and top40 at 1.0, going from prev 0.4 to cur 1.1 fires both the
            // Top50 and the Top40 events in one call.
            if (prevRevenue < threshold && curRevenue >= threshold) {
                Bundle bundle = new Bundle();
                // The event value is the threshold itself, not the day's revenue.
                bundle.putDouble("value", thresholds[i]);
                bundle.putString("currency", "USD");
                String logKey;
                switch (i) {
                    case 0:
                        logKey = "AdLTV_OneDay_Top50Percent";
                        break;
                    case 1:
                        logKey = "AdLTV_OneDay_Top40Percent";
                        break;
                    case 2:
                        logKey = "AdLTV_OneDay_Top30Percent";
                        break;
                    case 3:
                        logKey = "AdLTV_OneDay_Top20Percent";
                        break;
                    default:
                        logKey = "AdLTV_OneDay_Top10Percent";
                        break;
                }
                if (ConfigUtility.getInstance().isDebug()) {
                    CULogUtil.d(String.format(Locale.US, "Firebase Log: %s", logKey));
                } else {
                    analytics.logEvent(logKey, bundle);
                }
            }
        }
    }

    /**
     * Compares the stored date with today's UTC date. On a new day it writes the date and a zero
     * total and commits at once, so the caller's following read of the total returns 0.
     */
    private void resetDailyRevenueIfExpired(SharedPreferences.Editor editor) {
        String lastCalc = prefs.getString("TaichitCPAOnedayAdRevenueDate", "");
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = format.format(new Date());
        if (!today.equals(lastCalc)) {
            CULogUtil.d("CPAOnedayAdRevenue expired and reset");
            editor.putString("TaichitCPAOnedayAdRevenueDate", today);
            editor.putFloat("TaichitCPAOnedayAdRevenueCache", 0);
            editor.commit();
        }
    }

    private boolean isFromIapAd() {
        return fromIapAd;
    }

    private void loadRemoteConfig() {
        logTopEvent = remoteConfig.getBoolean("log_top_event");
        top50Threshold = remoteConfig.getDouble("top_50_threshold");
        top40Threshold = remoteConfig.getDouble("top_40_threshold");
        top30Threshold = remoteConfig.getDouble("top_30_threshold");
        top20Threshold = remoteConfig.getDouble("top_20_threshold");
        top10Threshold = remoteConfig.getDouble("top_10_threshold");
        // When both flags are true, fromIAPAD takes precedence over fromIAAAD in sendAttribution.
        fromIapAd = remoteConfig.getBoolean("fromIAPAD");
        fromIaaAd = remoteConfig.getBoolean("fromIAAAD");
    }

    @Override
    public void onAdRevPaid(String adPlatform, String adSource, String adUnitName, String adFormat, double revenue, String currency) {
        // Zero or negative revenue is logged as an error, and nothing is sent or accumulated.
        if (revenue <= 0) {
            CULogUtil.d("error occur on Rev Report: " + adPlatform);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("currency", currency);
        bundle.putString("ad_source", adSource);
        bundle.putString("ad_format", adFormat);
        bundle.putString("ad_unit_name", adUnitName);
        bundle.putString("ad_platform", adPlatform);
        if (ConfigUtility.getInstance().isDebug()) {
            CULogUtil.d(String.format(Locale.US, "Firebase Log Impression: %s %s %s %s%.4f", adPlatform, adSource, adFormat, currency, revenue));
        } else {
            analytics.logEvent("ad_impression_revenue", bundle);

            // The same bundle is sent under two event names.
            analytics.logEvent("ad_impression", bundle);
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Must run before the total is read, so the previous day's total is not carried into
        // today.
        resetDailyRevenueIfExpired(editor);

        // TaichitSaveCPAOnedayAdRevenue
        float prevRevenue = prefs.getFloat("TaichitCPAOnedayAdRevenueCache", 0);
        // For example, a stored 0.30 plus revenue 0.25 stores 0.55, and both values go to the
        // threshold check.
        float curRevenue = (float) (prevRevenue + revenue);
        editor.putFloat("TaichitCPAOnedayAdRevenueCache", curRevenue);
        editor.commit();

        logAdLtvTopEvents(prevRevenue, curRevenue);

        // TaichitSaveTroas
        // 还需要计算上报 Total_Ads_Revenue_001
        float cache = prefs.getFloat("TaichiTroasCache", 0);
        float cur = (float) (cache + revenue);
        // Amounts under one cent are carried into later impressions. For example, 0.004 then 0.007
        // gives 0.011, which is logged, and the cache is reset to 0.
        if (cur >= 0.01) {
            logTotalAdsRevenue(cur);
            editor.putFloat("TaichiTroasCache", 0);
        } else {
            editor.putFloat("TaichiTroasCache", cur);
        }

        // Persists the accumulator value written in either branch.
        editor.commit();
    }

    public void sendAttribution() {
        // 0 means neither flag is set, 1 means the IAP flag, 2 means the IAA flag; the IAP flag is
        // checked first.
        int newState = 0;
        if (isFromIapAd()) {
            newState = 1;
        } else if (fromIaaAd) {
            newState = 2;
        }

        int oldState = prefs.getInt("GoogleAdsAttributionCache", 0);
        // Only a state that differs from the stored one is saved and reported, so repeated fetches
        // with unchanged flags send nothing.
        if (newState != oldState) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("GoogleAdsAttributionCache", newState);
            editor.commit();

            // The new state is already stored even when this reporter is disabled and no event is
            // sent.
            if (CULogUtil.lyEventsReporterEnable) {
                HashMap<String, String> event = new HashMap<>();
                event.put("adtype", newState == 1 ? "iapad" : newState == 2 ? "iaaad" : "none");
                LyEventsReporter.getInstance().logEvent("GoogleAdsAttribute", event);
            }
        }
    }
}
