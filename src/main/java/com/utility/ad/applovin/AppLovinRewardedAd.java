/*
 * Wraps an AppLovin MAX rewarded ad unit as a RewardedAd and relays the SDK's load, display,
 * click, reward and dismiss events to one RewardedAdListener, logging each one. Loading starts
 * only after load() is called and both readiness flags in MaxMediationAdParser are set; until then
 * the load is parked for reloadIfPending(). A failed load schedules a delayed retry on a Handler,
 * and isLoaded() or onNetworkBecomeAvailable() can cancel that wait and reload at once. A hide or
 * a display failure starts the next load. Paid revenue goes to Adjust, the Firebase and Facebook
 * reporters, the log and AdRevenuePredictor.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.common.AdRevenuePredictor;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;

import java.util.concurrent.TimeUnit;

public class AppLovinRewardedAd extends RewardedAd implements ApplovinAdLoadable {
    private MaxRewardedAd maxAd;
    private String adUnitId;
    private MaxRewardedAdListener maxListener;
    /**
     * Revenue of the loaded ad scaled by 1000; each reload sets it to 0 until the next load
     * succeeds.
     */
    private double revenue;
    /**
     * Non-null only while a backoff retry is waiting; isLoaded and onNetworkBecomeAvailable read
     * null as "no retry scheduled".
     */
    private Handler retryHandler;
    private Runnable retryRunnable;
    /**
     * Count of failed loads in a row; it sets the backoff delay and is reset on success or when
     * the network returns.
     */
    private int retryCount;
    /**
     * Set when load() arrives before mediation is ready; reloadIfPending clears it and starts the
     * load.
     */
    private boolean loadPending = false;
    /**
     * Makes only the first load() call start loading; later calls just replace the listener.
     */
    private boolean loadRequested = false;
    /**
     * True from reload() until the SDK reports a load success or failure.
     */
    private boolean loading = false;
    protected RewardedAdListener listener;
    /**
     * Time of the last load result, success or failure, and 0 before any; used for show latency
     * and the stale-retry check.
     */
    private long lastLoadTime = 0;

    public AppLovinRewardedAd(Activity activity, final String id) {
        adUnitId = id;
        maxAd = MaxRewardedAd.getInstance(adUnitId);
        maxListener = new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if(listener != null) {
                    listener.onFinishWithReward(AppLovinRewardedAd.this);
                }
            }

            // Example: a reported revenue of 0.002 is stored as 2.0. Because retryCount is reset
            // here, the next failure starts the backoff at 2 seconds again.
            @Override
            public void onAdLoaded(MaxAd ad) {
                revenue = ad.getRevenue() * 1000.0;
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                retryCount = 0;
                if(listener != null) {
                    listener.onSuccess(AppLovinRewardedAd.this);
                }
                CULogUtil.LogRewardAdSuccess(getID(), level);
            }


            // The delay is 2^min(6, retryCount) seconds: the 1st failure waits 2 s, the 3rd 8 s,
            // and the 6th and every later one 64 s. The runnable clears retryRunnable before the
            // reload and retryHandler after it, so isLoaded treats the retry as pending until it
            // has fired.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                CULogUtil.LogRewardAdFailed(getID(), level, error.getCode(), error.getMessage());
                retryCount++;
                // Exponential backoff, capped at 2^6 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

                retryHandler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        retryRunnable = null;
                        AppLovinRewardedAd.this.reload();
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryRunnable, delayMillis);
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                if(listener != null) {
                    listener.onFailure(AppLovinRewardedAd.this);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if(listener != null) {
                    listener.onShow(AppLovinRewardedAd.this, "max", getID());
                }
                CULogUtil.d(String.format("Interad %d show", AppLovinRewardedAd.this.hashCode()));
                CULogUtil.LogRewardAdImpressions(getID(), level, AdManager.interPlace);
                // Time from the last load result to display, i.e. how long the ready ad waited
                // before being shown.
                long timeElapse = System.currentTimeMillis() - lastLoadTime;
                CULogUtil.LogFullScreenAdShowTimeElapse(getID(), level, null, timeElapse);
            }

            // The next load starts before the dismiss is reported, so a listener that calls
            // isLoaded finds a load already running instead of starting another.
            @Override
            public void onAdHidden(MaxAd ad) {
                reload();
                if(listener != null) {
                    listener.onDismiss(AppLovinRewardedAd.this);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if(listener != null) {
                    listener.onClick(AppLovinRewardedAd.this);
                }
                CULogUtil.LogRewardAdClick(getID(), level, AdManager.interPlace);
            }

            // A failed display is reported to the listener as a dismiss, after a new load has been
            // started.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                reload();
                CULogUtil.LogRewardAdImpFailed(getID(), level, AdManager.interPlace);
                if(listener != null) {
                    listener.onDismiss(AppLovinRewardedAd.this);
                }
            }
        };
        maxAd.setListener(maxListener);

        // Adjust, when enabled, and each non-null reporter receive the raw USD amount;
        // AdRevenuePredictor receives it in millionths truncated to a long, so 0.002 becomes 2000.
        maxAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if(AdManager.isAdjustEnabled()) {
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adRevenue.setRevenue(ad.getRevenue(), "USD");
                    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adRevenue);
                }

                AdRevReporter reporter = AdManager.getFirebaseReporter();
                if(reporter != null) {
                    reporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }

                reporter = AdManager.getFBReporter();
                if(reporter != null) {
                    reporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }

                CULogUtil.LogRevenuePaid(ad.getFormat().getLabel(), "Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getRevenue());
                AdRevenuePredictor.reportAdRevenue(getID(), (long)(ad.getRevenue() * 1000000.0));
            }
        });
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
        return this.revenue;
    }

    @Override
    public String getDescription() {
        return "max";
    }

    /**
     * Also acts as a watchdog. If the ad is not ready and nothing is in flight (no load running,
     * no retry waiting, no parked load), it reloads. Otherwise, once more than 120 whole seconds
     * (121 s or more) have passed since the last load result and a backoff retry is still waiting,
     * it cancels that retry and reloads now. The returned value is the readiness read before any
     * of this.
     */
    @Override
    public boolean isLoaded() {
        boolean loaded = this.maxAd.isReady();
        if(!loaded) {
            if(!this.loading && this.retryHandler == null && !this.loadPending) {
                reload();
                CULogUtil.LogManuallyRetry(getID(), level, "isLoaded");
            }
            else {
                if(this.lastLoadTime != 0) {
                    long waitTime = System.currentTimeMillis() - this.lastLoadTime;
                    CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded", waitTime);
                    if (waitTime / 1000 > 2 * 60) {
                        if (this.retryHandler != null && this.retryRunnable != null) {
                            this.retryHandler.removeCallbacks(this.retryRunnable);
                            this.retryHandler = null;
                            this.retryRunnable = null;
                            this.reload();
                            CULogUtil.LogManuallyRetry(getID(), level, "LoadTimeout");
                        }
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Returns false when asked about this ad's own provider and otherwise defers to isLoaded();
     * show(provider) uses the same test.
     */
    @Override
    public boolean isLoaded(AbstractAd.ADProvider provider) {
        if(provider == this.getProvider())
            return false;
        return this.isLoaded();
    }

    /**
     * The listener is replaced on every call, even when loading has already started.
     */
    public void load(RewardedAdListener listener) {
        this.listener = listener;
        if (!MaxMediationAdParser.ApplovinFinishInited || !MaxMediationAdParser.APSRewardFinishLoad) {
            this.loadPending = true;
            return;
        }
        if (!this.loadRequested) {
            this.loadRequested = true;
            this.reload();
        }
    }

    /**
     * Acts only while a backoff retry is waiting: it cancels the retry, resets the backoff count
     * and loads at once. It does nothing if an ad is ready or a load is running.
     */
    public void onNetworkBecomeAvailable() {
        if(maxAd.isReady())
            return;
        if(retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
            retryCount = 0;
            reload();
            CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
        }
    }

    public boolean show() {
        if(maxAd.isReady()) {
            maxAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean show(AbstractAd.ADProvider provider) {
        if(provider == this.getProvider())
            return false;
        return this.show();
    }


    /**
     * Zeroing revenue makes getRevenue() report 0 until onAdLoaded stores the new value.
     */
    private void reload() {
        loading = true;
        revenue = 0.0;
        maxAd.loadAd();
        CULogUtil.LogRewardAdRequest(getID(), level);
        CULogUtil.d(String.format("reload reward ad, decs: %s", getDescription()));
    }

    /**
     * Starts a load that load() parked and marks it requested, so a later load() call does not
     * start a second one.
     */
    @Override
    public void reloadIfPending() {
        if (loadPending) {
            loadPending = false;
            loadRequested = true;
            reload();
        }
    }

    @Override
    public void setExtraParameter(String key, Object value) {
        maxAd.setLocalExtraParameter(key, value);
    }
}
