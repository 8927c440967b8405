/*
 * Drives a MaxAppOpenAd for one ad unit and forwards its callbacks to an InterstitialAdListener,
 * keeping an ad ready between shows. Each hide or display failure requests the next ad
 * immediately. Each load failure schedules a backoff retry on a Handler. isLoaded() checks
 * readiness through the SDK; when not ready, it starts a request if idle or replaces a scheduled
 * retry older than 120 s, and onNetworkBecomeAvailable() also cuts a scheduled retry short.
 * Revenue reporting follows the same fan-out as the native ad. load() waits for
 * MaxMediationAdParser.ApplovinFinishInited, and reloadIfPending() sends the deferred request.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.common.AdRevenuePredictor;
import com.utility.ad.interstitial.InterstitialAdListener;
import com.utility.ad.openad.OpenAd;

import java.util.concurrent.TimeUnit;

public class MaxOpenAd extends OpenAd implements ApplovinAdLoadable {


    private String adUnitId = null;
    private MaxAppOpenAd appOpenAd = null;
    private MaxAdListener adListener = null;
    private boolean loadPending = false;
    /**
     * Lets load() request only once. reloadIfPending() sets it when it sends the deferred request.
     */
    private boolean loadRequested = false;

    /**
     * True while a request is in flight. isLoaded() checks it before starting another.
     */
    private boolean loading = false;
    private int failureCount = 0;
    /**
     * Revenue of the loaded ad times 1000, reset to 0 at each request.
     */
    private double revenue = 0;

    protected InterstitialAdListener interstitialListener;

    /**
     * A non-null value together with retryRunnable marks a scheduled retry. isLoaded() and
     * onNetworkBecomeAvailable() cancel it through these references.
     */
    private Handler retryHandler = null;
    private Runnable retryRunnable = null;
    private long lastLoadTime = 0;
    /**
     * Read from the activity once at construction and not updated afterwards.
     */
    private int orientation;

    public MaxOpenAd(Activity activity, String adUnitId) {
        super();
        this.adUnitId = adUnitId;
        appOpenAd = new MaxAppOpenAd(this.adUnitId);

        adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // Example: a revenue of 0.003 is stored as 3.0.
                revenue = ad.getRevenue() * 1000;
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                failureCount = 0;
                if (interstitialListener != null) {
                    interstitialListener.onSuccess(MaxOpenAd.this);
                }
                CULogUtil.LogOpenAdSuccess( getID(), level );
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                if (interstitialListener != null) {
                    interstitialListener.onShow(MaxOpenAd.this, "max", MaxOpenAd.this.getID());
                }
                CULogUtil.d( String.format("Interad %d show", MaxOpenAd.this.hashCode()));
                CULogUtil.LogOpenAdImpressions(getID(), level, AdManager.openPlace);
                long lastAttempt = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdShowTimeElapse(getID(), level, null,  lastAttempt );
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // The next ad is requested before the listener hears of the dismissal.
                requestAd();
                if (interstitialListener != null) {
                    interstitialListener.onDismiss(MaxOpenAd.this);
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, MaxError error) {
                CULogUtil.LogOpenAdFailed( getID(), level);

                // Every failure schedules a retry and raises the count, with no check for a retry
                // already pending.
                failureCount += 1;
                // Exponential backoff, capped at 64 seconds
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, failureCount)));
                // Binds to the calling thread's Looper, so this callback needs a thread that has
                // one.
                retryHandler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        retryRunnable = null;
                        requestAd();
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryRunnable, retryDelay);
                loading = false;
                // Records the failure time that isLoaded() uses for its 120 s timeout.
                lastLoadTime = System.currentTimeMillis();

                if (interstitialListener != null) {
                    interstitialListener.onFailure(MaxOpenAd.this);
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // As on hide, a failed display immediately requests a fresh ad and is reported as
                // a dismissal.
                requestAd();
                CULogUtil.LogOpenAdImpFailed( getID(), level, AdManager.openPlace);
                if (interstitialListener != null) {
                    interstitialListener.onDismiss(MaxOpenAd.this);
                }
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (interstitialListener != null) {
                    interstitialListener.onClick(MaxOpenAd.this);
                }
                CULogUtil.LogOpenAdClick(getID(), level, AdManager.openPlace );
            }
        };
        appOpenAd.setListener(adListener);

        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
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
                // Revenue is sent to AdRevenuePredictor in millionths, so 0.0025 is sent as 2500.
                AdRevenuePredictor.reportAdRevenue(getID(), (long) (ad.getRevenue() * 1000000));
            }
        });
        orientation = activity.getResources().getConfiguration().orientation;
    }

    private void requestAd() {
        loading = true;
        revenue = 0;
        appOpenAd.loadAd();
        CULogUtil.LogOpenAdRequest( getID(), level );
        CULogUtil.d(String.format("reload open ad, decs: %s", this.getDescription()));
    }

    @Override
    public void setExtraParameter(String key, Object o) {
        // do nothing
    }

    @Override
    public void reloadIfPending() {
        if (loadPending) {
            loadPending = false;
            loadRequested = true;
            requestAd();
        }
    }

    @Override
    public String getDescription() {
        return "max";
    }

    @Override
    public String getID() {
        return adUnitId;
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
    public boolean isLoaded() {
        // Readiness comes from the SDK, not from a stored flag.
        boolean ready = appOpenAd.isReady();
        if ( !ready ) {
            // Starts a request only when nothing is in flight, no retry is scheduled and
            // initialization is not pending.
            if (!loading && (retryHandler == null) && !loadPending) {
                requestAd();
                CULogUtil.LogManuallyRetry(this.getID(), level, "isLoaded");
            } else {
                // This branch covers a request in flight or a scheduled retry. Both are timed from
                // the last success or failure.
                if ( lastLoadTime > 0 ) {
                    long lastAttempt = System.currentTimeMillis() - lastLoadTime;
                    CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded",
                            lastAttempt);
                    // Past 120 whole seconds, only a scheduled retry is replaced by an immediate
                    // request. A request still in flight is only logged.
                    if ( lastAttempt /1000 > 120 ) {
                        if ( retryHandler != null && retryRunnable != null) {
                            retryHandler.removeCallbacks(retryRunnable);
                            retryHandler = null;
                            retryRunnable = null;
                            requestAd();
                            CULogUtil.LogManuallyRetry(this.getID(), level, "LoadTimeout");
                        }
                    }
                }
            }
        }
        return ready;
    }

    @Override
    public void load( InterstitialAdListener listener ) {
        interstitialListener = listener;
        if ( !MaxMediationAdParser.ApplovinFinishInited) {
            loadPending = true;
        } else if (!loadRequested) {
            loadRequested = true;
            requestAd();
        }
    }

    @Override
    public void onNetworkBecomeAvailable() {
        // A ready ad needs nothing new.
        if ( appOpenAd.isReady() ) {
            return;
        }
        // Only a scheduled backoff is cut short. Resetting failureCount makes the next failure
        // wait 2 s again.
        if ( retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
            failureCount = 0;
            requestAd();
            CULogUtil.LogManuallyRetry(this.getID(), level, "NetworkChange");
        }
    }

    @Override
    public boolean show() {
        // isLoaded() may start a load as a side effect, but show() returns false unless the ad was
        // already ready.
        if (this.isLoaded()) {
            appOpenAd.showAd();
            return true;
        }
        return false;
    }
}
