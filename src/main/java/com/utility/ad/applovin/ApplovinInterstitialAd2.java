/*
 * Wraps a MaxInterstitialAd with its own retry logic. load stores the caller's listener and makes
 * one first request, or marks it pending until both MaxMediationAdParser flags are set, so
 * reloadIfPending can send it later. A failed load schedules a retry on a Handler, with a delay
 * that doubles up to 64 seconds. isLoaded and onNetworkBecomeAvailable can cancel that retry and
 * reload at once. Closing or failing to display an ad starts the next load straight away. The
 * flags loading, pendingReload and retryHandler together decide whether a new request may be sent.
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
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.common.AdRevenuePredictor;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.interstitial.InterstitialAdListener;

import java.util.concurrent.TimeUnit;

public class ApplovinInterstitialAd2 extends InterstitialAd implements ApplovinAdLoadable {
    /**
     * Stays null until load is called, so every callback checks it before use.
     */
    protected InterstitialAdListener adListener;
    private int orientation;
    /**
     * Counts consecutive load failures and sets the backoff delay. It is reset by a successful
     * load or by a network change that cancels a scheduled retry.
     */
    private int failureCount;
    private MaxInterstitialAd maxAd;
    private boolean pendingReload = false;
    /**
     * Ensures repeated load calls send only one initial request; later requests come from the
     * callbacks and isLoaded.
     */
    private boolean loadRequested = false;
    /**
     * True from reloadInterstitial until the load succeeds or fails.
     */
    private boolean loading = false;
    /**
     * Non-null while a backoff retry is scheduled. isLoaded and onNetworkBecomeAvailable read it
     * to decide whether to cancel that retry and reload early.
     */
    private Handler retryHandler = null;
    private Runnable retryTask = null;
    /**
     * Time of the last load callback, success or failure. It measures how long a loaded ad waited
     * before display and how long ago the last attempt ended.
     */
    private long lastLoadTime = 0;
    private String adUnitId;
    private double revenue;

    private MaxAdListener maxListener;

    public ApplovinInterstitialAd2(Activity activity, String unitID) {
        this.adUnitId = unitID;
        maxAd = new MaxInterstitialAd(adUnitId);
        maxListener = new MaxAdListener() {
            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (adListener != null) {
                    adListener.onClick(ApplovinInterstitialAd2.this);
                }
                CULogUtil.LogInterAdClick(getID(), level, AdManager.interPlace);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (adListener != null) {
                    adListener.onShow(ApplovinInterstitialAd2.this, "max", getID());
                }
                CULogUtil.d(String.format("Interad %d show", ApplovinInterstitialAd2.this.hashCode()));
                CULogUtil.LogInterAdImpressions(getID(), level, AdManager.interPlace);

                long time_elapse = (System.currentTimeMillis() - lastLoadTime);
                CULogUtil.LogFullScreenAdShowTimeElapse(getID(), level, null, time_elapse);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // Starts the next load as soon as the ad closes, so a fresh ad can be ready for
                // the next show.
                reloadInterstitial();
                if (adListener != null) {
                    adListener.onDismiss(ApplovinInterstitialAd2.this);
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // Scaled by 1000 like the banner; reloadInterstitial resets it to 0 until the next
                // load succeeds.
                revenue = maxAd.getRevenue() * 1000;
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                failureCount = 0;
                if (adListener != null) {
                    adListener.onSuccess(ApplovinInterstitialAd2.this);
                }
                CULogUtil.LogInterAdSuccess(getID(), level);
            }

            @Override
            public void onAdLoadFailed(String unitId, MaxError error) {
                CULogUtil.LogInterAdFailed(getID(), level);

                failureCount += 1;
                // The delay is 2^min(6, failures) seconds: 2s after the first failure, 4s after
                // the second, and capped at 64s from the sixth on.
                long milliseconds = TimeUnit.SECONDS.toMillis(
                        (long) Math.pow(2, Math.min(6, failureCount)));
                // A new Handler binds to the calling thread's looper, so the retry runs on the
                // thread that delivered this callback.
                retryHandler = new Handler();
                retryTask = new Runnable() {
                    @Override
                    public void run() {
                        // retryTask is cleared before reloading and the handler after it, so a
                        // scheduled retry that has already fired is no longer treated as pending.
                        retryTask = null;
                        reloadInterstitial();
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryTask, milliseconds);
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                if (adListener != null) {
                    adListener.onFailure(ApplovinInterstitialAd2.this);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // A failed display triggers a reload and is reported to the listener as a dismiss,
                // so callers treat the slot as closed.
                reloadInterstitial();
                CULogUtil.LogInterAdImpFailed(getID(), level, AdManager.interPlace);
                if (adListener != null) {
                    adListener.onDismiss(ApplovinInterstitialAd2.this);
                }
            }
        };
        maxAd.setListener(maxListener);
        maxAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                if (AdManager.isAdjustEnabled())
                {
                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                    adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adjustAdRevenue);
                }

                AdRevReporter firebase = AdManager.getFirebaseReporter();
                if (firebase != null)
                {
                    firebase.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD" );
                }

                AdRevReporter fb = AdManager.getFBReporter();
                if (fb != null)
                {
                    fb.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD" );
                }

                CULogUtil.LogRevenuePaid(ad.getFormat().getLabel(), "Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getRevenue());
                AdRevenuePredictor.reportAdRevenue(getID(), (long) (ad.getRevenue() * 1E06));
            }
        });

        orientation = activity.getResources().getConfiguration().orientation;
    }

    private void reloadInterstitial() {
        // Marks a request in flight and drops the old revenue value before asking MAX for a new
        // ad.
        loading = true;
        revenue = 0;
        maxAd.loadAd();
        CULogUtil.LogInterAdRequest(getID(), level);
        CULogUtil.d(String.format("reload inter ad, decs: %s", getDescription()));
    }

    @Override
    public void setExtraParameter(String k, Object v) {
        maxAd.setLocalExtraParameter(k, v);
    }

    @Override
    public void reloadIfPending() {
        if (pendingReload) {
            pendingReload = false;
            // Sets loadRequested so that a later call to load does not send a second initial
            // request.
            loadRequested = true;
            reloadInterstitial();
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
        // Has side effects when no ad is ready. If nothing is loading, scheduled or deferred, it
        // starts a request. Otherwise, if a backoff retry is waiting and the last callback is more
        // than 120 whole seconds old (for example, 130s by integer division), it cancels the retry
        // and reloads now.
        boolean loaded = maxAd.isReady();

        if (!loaded) {
            if (!loading && retryHandler == null && !pendingReload) {
                reloadInterstitial();
                CULogUtil.LogManuallyRetry(getID(), level, "isLoaded"); //手动retry
            } else if (lastLoadTime > 0) {
                long delta = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded", delta);

                if (delta / 1000 > 120) //两分钟还没有回调，则强制retry
                {
                    if (retryHandler != null && retryTask != null) {
                        retryHandler.removeCallbacks(retryTask);
                        retryHandler = null;
                        retryTask = null;
                        reloadInterstitial();
                        CULogUtil.LogManuallyRetry(getID(), level, "LoadTimeout");
                    }
                }
            }
        }

        return loaded;
    }

    @Override
    public void load(InterstitialAdListener listener) {
        adListener = listener;
        // The request is deferred until the SDK and the interstitial's APS flag are both ready.
        if (!MaxMediationAdParser.ApplovinFinishInited || !MaxMediationAdParser.APSInterFinishLoad) {
            pendingReload = true;
        } else {
            if (!loadRequested) {
                loadRequested = true;
                reloadInterstitial();
            }
        }
    }

    @Override
    public void onNetworkBecomeAvailable() {
        // Acts only when no ad is ready and a backoff retry is waiting. It resets failureCount so
        // any later backoff starts again at 2s.
        if (maxAd.isReady()) return;

        if (retryHandler != null && retryTask != null) {
            retryHandler.removeCallbacks(retryTask);
            retryHandler = null;
            retryTask = null;
            failureCount = 0;
            reloadInterstitial();
            CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
        }
    }

    @Override
    public boolean show() {
        // Goes through isLoaded, so a failed show may itself start a new load.
        if (isLoaded()) {
            maxAd.showAd();
            return true;
        }

        return false;
    }
}
