/*
 * Loads native ads from one MAX ad unit through a MaxNativeAdLoader and exposes the current
 * MaxAd's texts and icon to UniNativeAd callers. Only one loaded ad is held; the previous one is
 * destroyed when a new ad arrives or when it expires. A load failure schedules one retry on a
 * Handler with exponential backoff. isLoaded() also acts as a watchdog: when nothing is loaded, it
 * starts a request if idle, or replaces a retry whose last attempt is more than 120 s old. Paid
 * revenue goes to Adjust when enabled, to the reporters AdManager returns, to the log and to
 * AdRevenuePredictor. Until MaxMediationAdParser.ApplovinFinishInited is true, load() only marks
 * the request pending.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.common.AdRevenuePredictor;
import com.utility.ad.nativead.NativeAdPopulateHelper;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.nativead.UniNativeAdListener;

import java.util.concurrent.TimeUnit;

public class MaxNativeAd extends UniNativeAd implements ApplovinAdLoadable {
    private String adUnitId = null;
    private MaxNativeAdLoader nativeAdLoader = null;
    private MaxNativeAdListener nativeAdListener = null;
    /**
     * The single current ad; null means not loaded. Content getters return "" while it is null.
     */
    private MaxAd loadedAd = null;
    private boolean loadPending = false;
    /**
     * Makes load() issue at most one request over the object's life. reloadIfPending() sets it
     * too, while reload() ignores it.
     */
    private boolean loadRequested = false;
    private boolean loggingEnabled = false;

    /**
     * True from requestAd() until a load or failure callback clears it. isLoaded() uses it to
     * avoid stacking requests.
     */
    private boolean loading = false;
    /**
     * Consecutive failures, used as the backoff exponent. It is reset by a successful load and by
     * cancelRetry().
     */
    private int failureCount = 0;
    /**
     * Revenue of the current ad times 1000. requestAd() resets it to 0, so an old value never
     * outlives its ad.
     */
    private double revenue = 0;

    /**
     * A non-null value means a backoff retry is scheduled. isLoaded() and the failure callback use
     * this as the flag.
     */
    private Handler retryHandler = null;
    private Runnable retryRunnable = null;
    /**
     * Epoch milliseconds of the last load success or failure. isLoaded() measures the 120 s
     * timeout from it.
     */
    private long lastLoadTime = 0;

    protected UniNativeAdListener adListener;

    public MaxNativeAd(Activity activity, String adUnitId, boolean loggingEnabled) {
        super();
        this.adUnitId = adUnitId;
        this.loggingEnabled = loggingEnabled;
        nativeAdLoader = new MaxNativeAdLoader(this.adUnitId);

        nativeAdListener = new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd maxAd) {
                // The previous ad is released through the loader before its reference is replaced.
                if (loadedAd != null) {
                    nativeAdLoader.destroy(loadedAd);
                }
                loadedAd = maxAd;
                // Example: an ad revenue of 0.002 is stored as 2.0.
                revenue = maxAd.getRevenue() * 1000;
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                failureCount = 0;
                if (adListener != null) {
                    adListener.onSuccess(MaxNativeAd.this);
                }
                if (loggingEnabled) {
                    CULogUtil.LogNativeAdSuccess(getID(), level);
                }
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                // The expired ad is released and dropped, so nothing uses it until the new load.
                if (loadedAd != null) {
                    nativeAdLoader.destroy(loadedAd);
                    loadedAd = null;
                }
                // The replacement is requested at once, with no backoff and regardless of any
                // retry state.
                requestAd();
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, MaxError error) {
                if (loggingEnabled) {
                    CULogUtil.LogNativeAdFailed(getID(), level);
                }

                // Only one retry is scheduled at a time. A failure while a retry is pending does
                // not raise failureCount or post another retry, but the listener is still told.
                if (retryHandler == null) {
                    failureCount++;
                    // Exponential backoff, capped at 64 seconds
                    long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, failureCount)));
                    // The no-argument Handler binds to the calling thread's Looper, so this
                    // callback must run on a thread that has one.
                    retryHandler = new Handler();
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Nulling retryHandler after the request marks that no retry is
                            // pending. This lets a later failure schedule the next backoff step.
                            retryRunnable = null;
                            requestAd();
                            retryHandler = null;
                        }
                    };
                    retryHandler.postDelayed(retryRunnable, retryDelay);
                    // Setting the failure time restarts the 120 s timeout window that isLoaded()
                    // checks.
                    loading = false;
                    lastLoadTime = System.currentTimeMillis();
                }
                if (adListener != null) {
                    adListener.onFailure(MaxNativeAd.this, error.getMessage());
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                if (adListener != null) {
                    adListener.onClick(MaxNativeAd.this);
                }
                if(loggingEnabled) {
                    CULogUtil.LogNativeAdClick(getID(), level, AdManager.interPlace);
                }
            }
        };
        nativeAdLoader.setNativeAdListener(nativeAdListener);

        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                // Adjust receives the revenue in USD only when AdManager reports it enabled. The
                // other reporters are used whenever they are non-null.
                if (AdManager.isAdjustEnabled()) {
                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                    adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                }
                AdRevReporter firebaseAdRevReporter = AdManager.getFirebaseReporter();
                if (firebaseAdRevReporter != null) {
                    firebaseAdRevReporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }

                AdRevReporter fbAdRevReporter = AdManager.getFBReporter();
                if (fbAdRevReporter != null) {
                    fbAdRevReporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
                CULogUtil.LogRevenuePaid(ad.getFormat().getLabel(), "Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getRevenue());
                // Reported in millionths, so a revenue of 0.0025 is sent as 2500.
                AdRevenuePredictor.reportAdRevenue(getID(), (long)(ad.getRevenue() * 1000000));
            }
        });
    }

    private void requestAd() {
        loading = true;
        revenue = 0;
        nativeAdLoader.loadAd();
        CULogUtil.LogNativeAdRequest(getID(), level);
        CULogUtil.d(String.format("reload max native ad, decs: %s", this.getDescription()));
    }

    @Override
    public void setExtraParameter(String key, Object o) {
        // do nothing
    }

    /**
     * Removes every callback posted to the retry Handler, not just the retry runnable, and
     * restarts backoff from zero.
     */
    protected void cancelRetry() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
            retryRunnable = null;
        }
        failureCount = 0;
    }

    @Override
    public NativeAdPopulateHelper createBannerPopulateHelper() {
        // Every helper shares this object's loader. Banner, MREC and the default use
        // ApplovinNativeAdHelper; the interstitial form uses ApplovinInterstitialAdHelper.
        return new ApplovinNativeAdHelper(this, nativeAdLoader);
    }

    @Override
    public NativeAdPopulateHelper createInterstitialPopulateHelper() {
        return new ApplovinInterstitialAdHelper(this, nativeAdLoader);
    }

    @Override
    public NativeAdPopulateHelper createMRECPopulateHelper() {
        return new ApplovinNativeAdHelper(this, nativeAdLoader);
    }

    @Override
    public NativeAdPopulateHelper createPopulateHelper() {
        return new ApplovinNativeAdHelper(this, nativeAdLoader);
    }

    @Override
    public void reloadIfPending() {
        if (loadPending) {
            loadPending = false;
            // Marking the load as requested keeps a later load() call from sending a second
            // request.
            loadRequested = true;
            requestAd();
        }
    }

    @Override
    public void destroy() {
        // The retry is cancelled first, so no scheduled retry runs against the loader after it has
        // been destroyed.
        cancelRetry();
        if (loadedAd != null) {
            nativeAdLoader.destroy(loadedAd);
            loadedAd = null;
        }
        nativeAdLoader.destroy();
    }

    @Override
    public String getAdBodyText() {
        // The text getters read the current MaxAd's native content and return "" when no ad is
        // held.
        return loadedAd == null ? "" : loadedAd.getNativeAd().getBody();
    }

    @Override
    public String getAdCallToAction() {
        return loadedAd == null ? "" : loadedAd.getNativeAd().getCallToAction();
    }

    @Override
    public String getAdChoicesImageUrl() {
        return "";
    }

    @Override
    public String getAdChoicesLinkUrl() {
        return "";
    }

    @Override
    public String getAdChoicesText() {
        return "";
    }

    @Override
    public String getAdHeadline() {
        return loadedAd == null ? "" : loadedAd.getNativeAd().getTitle();
    }

    @Override
    public String getAdLinkDescription() {
        return "";
    }

    @Override
    public String getAdSocialContext() {
        return "";
    }

    @Override
    public String getAdTranslation() {
        return "";
    }

    @Override
    public String getAdvertiserName() {
        return loadedAd == null ? "" : loadedAd.getNativeAd().getAdvertiser();
    }

    @Override
    public String getDescription() {
        return "max";
    }

    @Override
    public UniNativeAd getFirstValidAd() {
        return this;
    }

    @Override
    public String getID() {
        return adUnitId;
    }

    @Override
    public String getIconUrl() {
        if (  loadedAd == null ) {
            return "";
        }
        // The icon may be absent, and then "" is returned.
        return loadedAd.getNativeAd().getIcon() == null ? "" : loadedAd.getNativeAd().getIcon().getUri().toString();
    }

    @Override
    public Object getNativeAdData() {
        return loadedAd;
    }

    @Override
    public String getPromotedTranslation() {
        return "";
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_MAX;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getSponsoredTranslation() {
        return "";
    }

    @Override
    public boolean hasIcon() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        // Besides answering, this method may start or restart a load when no ad is held.
        boolean ready = loadedAd != null;
        if (!ready) {
            // Idle means no request in flight, no retry scheduled and no wait for initialization.
            // Only then is a fresh request issued.
            if (!loading && (retryHandler == null) && !loadPending) {
                requestAd();
                CULogUtil.LogManuallyRetry(this.getID(), level, "isLoaded");
            } else if (retryHandler != null) {
                if (lastLoadTime > 0) {
                    long lastAttempt = System.currentTimeMillis() - lastLoadTime;
                    CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded", lastAttempt);
                    // Integer seconds: 120999 ms gives 120, which does not trigger, while 130000
                    // ms gives 130, which cancels the scheduled retry and requests now.
                    if (lastAttempt / 1000 > 120) {
                        retryHandler.removeCallbacksAndMessages(null);
                        retryHandler = null;
                        retryRunnable = null;
                        requestAd();
                        CULogUtil.LogManuallyRetry(this.getID(), level, "LoadTimeout");
                    }
                }
            }
        }
        return ready;
    }

    @Override
    public void load(UniNativeAdListener listener) {
        // The listener is replaced on every call, even when no new request is made.
        adListener = listener;
        if (!MaxMediationAdParser.ApplovinFinishInited) {
            loadPending = true;
        } else if (!loadRequested) {
            loadRequested = true;
            requestAd();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        this.destroy();
    }

    @Override
    public void reload() {
        // Clears the current ad so isLoaded() reports false, drops any backoff and requests at
        // once. This skips the initialization check and loadRequested.
        loadedAd = null;
        cancelRetry();
        requestAd();
    }
}
