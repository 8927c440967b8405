/*
 * Base for open ads that reload themselves: subclasses supply the load and the loaded check, and
 * this class tracks load state, retries failures and forwards each listener event after logging. A
 * failure queues one retry 30 seconds out on a Handler. While paused, the retry re-queues itself
 * every 30 seconds; otherwise it reloads, and after three retries a further failure marks retries
 * exhausted. isLoaded, load and network changes restart the sequence from zero. isLoaded also
 * forces a reload when a queued retry is still waiting more than 120 seconds after the last load
 * result.
 */
package com.utility.ad.openad;

import android.app.Activity;
import android.os.Handler;

import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.interstitial.InterstitialAdListener;

public abstract class RetryableOpenAd extends OpenAd implements InterstitialAdListener {
    private int maxRetries = 3;
    private int retryCount = 0;
    /**
     * Set when the retry limit is hit; queued retries then stop until something resets it.
     */
    private boolean retriesExhausted;
    /**
     * Starts true, so retries wait until the first onResume.
     */
    private boolean paused = true;
    protected InterstitialAdListener listener;
    private Handler retryHandler;
    private Runnable retryRunnable;
    /**
     * True from _reloadAdWrap until a success or failure callback.
     */
    private boolean loading = false;
    /**
     * Set on success as well as on failure, so it marks the time of the last load result.
     */
    private long lastFailTime = 0;

    private void resetRetryState(){
        retriesExhausted = false;
        retryCount = 0;
    }

    protected abstract void _reloadAd();

    protected abstract boolean _isLoaded();

    /**
     * Every load here goes through this wrapper so the loading flag stays in step with _reloadAd.
     */
    public final void _reloadAdWrap(){
        loading = true;
        _reloadAd();
    }

    @Override
    public final boolean isLoaded() {
        boolean loaded = _isLoaded();
        if(loaded) return loaded;
        // After exhaustion, asking for the ad restarts the whole sequence with a fresh count.
        if (retriesExhausted){
            resetRetryState();
            _reloadAdWrap();
        }else if(!loading && retryHandler==null){
            resetRetryState();
            _reloadAdWrap();
            CULogUtil.LogManuallyRetry(getID(), level, "isLoaded");
        }else if (lastFailTime>0){
            long elapsedMillis = System.currentTimeMillis() - lastFailTime;
            CULogUtil.LogFullScreenAdLastTryTime(getID(),level,"isLoaded",elapsedMillis);
            // Whole seconds, so the forced reload needs at least 121 s since the last result.
            if (elapsedMillis / 1000 > 120) {
                if ((retryHandler != null) && (retryRunnable != null)) {
                    retryHandler.removeCallbacks(retryRunnable);
                    retryHandler = null;
                    retryRunnable = null;
                    _reloadAdWrap();
                    CULogUtil.LogManuallyRetry(getID(), level, "LoadTimeout");
                }
            }
        }
        return false;
    }

    @Override
    public final void load(InterstitialAdListener listener) {
        this.listener = listener;
        resetRetryState();
        // A retry queued by an earlier failure is dropped, so it does not load over this one.
        if (retryHandler != null) retryHandler.removeCallbacks(retryRunnable);
        retryHandler = null;
        retryRunnable = null;
        _reloadAdWrap();
    }

    @Override
    public void onClick(InterstitialAd ad) {
        if (listener != null) {
            listener.onClick(ad);
        }
        CULogUtil.LogOpenAdClick(getID(), level, AdManager.openPlace);
    }

    @Override
    public void onDismiss(InterstitialAd inter) {
        // Starts the next load before the listener hears of the dismiss.
        _reloadAdWrap();
    
        if (listener != null) {
            listener.onDismiss(inter);
        }
    }

    @Override
    public void onFailure(InterstitialAd ad) {
        CULogUtil.LogOpenAdFailed(getID(), level);
        try{
            // Only one retry is queued at a time; a failure while one waits adds nothing.
            if (retryHandler == null) {
                retryHandler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first; the paused branch puts it back so the retry can still be
                        // cancelled.
                        retryRunnable = null;
                        if (retriesExhausted) {
                            retryHandler = null;
                            return;
                        }
                        if (paused) {
                            retryRunnable = this;
                            retryHandler.postDelayed(this, 30000);
                            CULogUtil.d(String.format("OpensAD paused and don't retry load %d", RetryableOpenAd.this.hashCode()));
                            return;
                        }
                        String msg;
                        // Example with maxRetries 3: retries 1 to 3 each reload, and each failure
                        // queues the next run; the run after the third failed retry sets exhausted
                        // and resets the count.
                        if (RetryableOpenAd.this.retryCount < maxRetries) {
                            RetryableOpenAd.this.retryCount++;
                            RetryableOpenAd.this._reloadAdWrap();
                            msg = String.format("InterAD retry load %d times, desc %s", RetryableOpenAd.this.retryCount, RetryableOpenAd.this.getDescription());
                        } else {
                            RetryableOpenAd.this.retryCount = 0;
                            RetryableOpenAd.this.retriesExhausted = true;
                            msg = String.format("InterAD retry load final, desc %s", RetryableOpenAd.this.getDescription());
                        }
                        CULogUtil.d(msg);
                        // No retry is queued now, so the next onFailure can queue one.
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryRunnable, 30000);
            }
        }catch( Exception e){
            CULogUtil.LogCrash("InterAdRetry",e);
        }
        loading = false;
        lastFailTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onFailure(ad);
        }
    }

    @Override
    public void onNetworkBecomeAvailable() {
        if (_isLoaded()) return;
        // Exhausted or idle: restart at once with a fresh count.
        if (retriesExhausted || (!loading && retryHandler == null)) {
            resetRetryState();
            _reloadAdWrap();
            CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
            return;
        }

        // Loading with nothing queued: the load in flight is left alone.
        if (retryHandler == null) return;
        if (retryRunnable == null) return;
        // A queued retry is replaced by an immediate load with a fresh count.
        retryHandler.removeCallbacks(retryRunnable);
        retryHandler = null;
        retryRunnable = null;
        resetRetryState();
        _reloadAdWrap();
        CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        paused = true;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        paused = false;
    }

    @Override
    public void onShow(InterstitialAd inter, String adType, String placement) {
        if (listener != null) {
            listener.onShow(inter, adType, placement);
        }
        CULogUtil.d(String.format("Interad %d show", inter.hashCode()));
        CULogUtil.LogOpenAdImpressions(getID(), level, AdManager.openPlace);
    
        // Time from the last load result to this show.
        long elapsedMillis = System.currentTimeMillis() - lastFailTime;
        CULogUtil.LogFullScreenAdShowTimeElapse(getID(),level,null,elapsedMillis);
    }

    @Override
    public void onSuccess(InterstitialAd inter) {
        loading = false;
        lastFailTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onSuccess(inter);
        }
        resetRetryState();
        CULogUtil.LogOpenAdSuccess(getID(), level);
    }
}
