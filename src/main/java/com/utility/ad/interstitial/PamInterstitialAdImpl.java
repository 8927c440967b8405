/*
 * Wraps a list of interstitial ads and loads and shows one of them at a time, picking which by the
 * running average of recent paid impression revenue. Each paid revenue event shifts a fixed-size
 * history array, recomputes the average and re-picks the ad. The history is saved as a
 * semicolon-separated string in shared preferences. The event is also forwarded to Adjust and the
 * configured reporters. Load results from the chosen ad come back through the listener methods
 * here, which drive an exponential-backoff retry on a Handler, and isLoaded and network changes
 * can force an earlier retry. The caller's listener gets each event after that bookkeeping.
 */
package com.utility.ad.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PamInterstitialAdImpl extends InterstitialAd implements InterstitialAdListener{
    /**
     * Candidates in priority order: chooseAd takes the first one whose range matches the average.
     */
    List<PamInterstitialAd> ads;
    PamInterstitialAd currentAd;
    int maxSamples;
    /**
     * Newest revenue sits at index 0; the length is maxSamples, and unused slots hold 0.
     */
    double[] revHistory;
    double lastAvgRev = 0;
    /**
     * Count of nonzero entries in revHistory, capped at maxSamples; it is the divisor for
     * lastAvgRev.
     */
    int sampleCount;

    private InterstitialAdListener listener;

    private boolean loadRequested = false;

    public PamInterstitialAdImpl(List<PamInterstitialAd> ads, int maxSamples){
        this.ads = ads;
        for (PamInterstitialAd ad : ads){
            ad.setParent(this);
        }
        // Capped at 50, so the history array and the saved string never hold more entries than
        // that.
        this.maxSamples = Math.min(maxSamples,50);
        revHistory = null;
        // Runs after the cap so the array is sized by it; the loaded average is what the first
        // chooseAd sees.
        loadRevHistory();
    }

    /**
     * A changed pick is not loaded here; the new ad only loads on the next _reloadAd.
     */
    private void chooseAd(){
        synchronized (this){
            PamInterstitialAd plainAd = null;
            for (int i=0; i<ads.size(); i++){
                if (ads.get(i).isMatchRange(lastAvgRev)){
                    currentAd = ads.get(i);
                    CULogUtil.d(String.format("PAM inter ad: choose %s, last REV %.6f",currentAd.getID(),lastAvgRev));
                    return;
                }
                // A minimum within 1e-8 of zero counts as zero; when several qualify, the later
                // one in the list overwrites the earlier as fallback.
                if (Math.abs(ads.get(i).getMinRange()) < 1e-8){
                    plainAd = ads.get(i);
                }
            }
            // The fallback is used only when nothing was picked before; otherwise the previous
            // pick stays. If no ad has a zero minimum, currentAd stays null and nothing loads.
            if (currentAd == null){
                currentAd = plainAd;
                CULogUtil.d(String.format("PAM inter ad: choose %s, last REV %.6f",getID(),lastAvgRev));
            }
        }
    }

    /**
     * Acts only while revHistory is null, so storage is read once per instance.
     */
    private void loadRevHistory(){
        if (revHistory==null) {
            revHistory = new double[maxSamples];
            Context context = AdManager.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("cc_logs", Context.MODE_PRIVATE);

            String revHistoryData = sharedPreferences.getString("pam_last_rev", "");

            // With no saved value the split gives one empty entry; it parses as 0, and the
            // average starts at 0.
            String[] sdata = revHistoryData.split(";");
            // Saved entries beyond maxSamples are dropped; since index 0 is newest, the newest
            // ones are kept.
            int savedCount = Math.min(sdata.length, maxSamples);

            double total = 0;
            sampleCount = 0;
            for (int i = 0; i < savedCount; i++) {
                try {
                    revHistory[i] = Double.parseDouble(sdata[i]);
                } catch (NumberFormatException e) {
                    // An unparsable entry becomes 0, so it adds nothing and is not counted.
                    revHistory[i] = 0;
                }
                total += revHistory[i];
                // Unfilled slots are saved as zeros; only paid revenue counts as a sample.
                if (revHistory[i] > 1e-8) sampleCount++;
            }

            // Example: saved "0.002;0;0.004" with maxSamples 3 gives total 0.006 and two samples,
            // so an average of 0.003; max(1, ...) keeps an all-zero history at 0 instead of
            // dividing by zero.
            lastAvgRev = total / Math.max(1, sampleCount);
        }
    }

    private void saveRevHistory(){
        Context context = AdManager.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("cc_logs", Context.MODE_PRIVATE);

        StringBuilder sb = new StringBuilder();
        for (int i=0; i<revHistory.length; i++){
            // Locale.ENGLISH forces a dot decimal separator, which Double.parseDouble in
            // loadRevHistory expects; every slot is written, zeros included.
            sb.append( String.format(Locale.ENGLISH,"%.10f;", revHistory[i]));
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length()-1);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pam_last_rev", sb.toString());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Marks loading before asking the current ad to load with this object as its listener; with no
     * current ad it does nothing and leaves loading unchanged.
     */
    protected void _reloadAd(){
        if (currentAd == null) return;
        loading = true;
        currentAd.load(this);
    }

    @Override
    public String getDescription() {
        return currentAd==null? "":currentAd.getDescription();
    }

    @Override
    public String getID() {
        return currentAd==null?"":currentAd.getID();
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return currentAd == null? AbstractAd.ADProvider.ADP_INNER:currentAd.getProvider();
    }

    @Override
    public boolean isLoaded() {
        if (currentAd == null) return false;
        boolean loaded = currentAd.isLoaded();
        if (!loaded){
            // No load in flight and no retry queued, so a load starts now.
            if (!loading && retryHandler==null) {
                _reloadAd();
                CULogUtil.LogManuallyRetry(getID(), level, "isLoaded");
            }else if (lastFailTime>0) {
                long elapsedMillis = System.currentTimeMillis() - lastFailTime;
                CULogUtil.LogFullScreenAdLastTryTime(getID(),level,"isLoaded",elapsedMillis);
                if (elapsedMillis / 1000 > 120) {
                    if ((retryHandler != null) && (retryRunnable != null)) {
                        retryHandler.removeCallbacks(retryRunnable);
                        retryHandler = null;
                        retryRunnable = null;
                        _reloadAd();
                        CULogUtil.LogManuallyRetry(getID(), level, "LoadTimeout");
                    }
                }
            }
        }
        return loaded;
    }

    @Override
    public boolean isLoaded(AbstractAd.ADProvider provider) {
        throw new UnsupportedOperationException();
    }

    private Handler retryHandler = null;
    private Runnable retryRunnable = null;
    private int failCount;
    private boolean loading = false;
    private long lastFailTime = 0;
    @Override
    public void load(InterstitialAdListener listener) {
        this.listener = listener;
        // Only the first call chooses an ad and loads; later calls just replace the listener,
        // because reloads are driven by the dismiss and failure callbacks.
        if (!loadRequested){
            loadRequested = true;
            chooseAd();
            _reloadAd();
        }
    }

    public void onAdRevenuePaid(AbstractAd ad,double revenue,String platform,String adNetwork,String adUnit, String placement,String format) {
        // Zero or negative revenue leaves the history, the average and all reporting untouched.
        if (revenue <= 1e-8) return;

        sampleCount++;
        if( sampleCount > maxSamples) sampleCount = maxSamples;

        double sumRev = 0;
        // shift history one slot back, newest value goes to index 0
        for (int i=revHistory.length -2; i>=0; i--) {
            revHistory[i + 1] = revHistory[i];
            sumRev += revHistory[i];
        }
        revHistory[0] = revenue;
        sumRev += revenue;
        lastAvgRev = sumRev / sampleCount;
        CULogUtil.d(String.format("average rev in last %d imp is %.10f",sampleCount,lastAvgRev));
        saveRevHistory();
        // A re-pick takes effect on the next _reloadAd, for example after a dismiss.
        chooseAd();

        if (AdManager.isAdjustEnabled()) {
            AdjustAdRevenue adjustAdRevenue;
            // The Adjust source is chosen from the platform, not from adNetwork.
            if (platform.equals("Admob")) {
                adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
            } else {
                adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
            }
            adjustAdRevenue.setRevenue(revenue, "USD");

            adjustAdRevenue.setAdRevenueNetwork(adNetwork);
            adjustAdRevenue.setAdRevenueUnit(adUnit);
            adjustAdRevenue.setAdRevenuePlacement(placement);
            Adjust.trackAdRevenue(adjustAdRevenue);
        }

        // Each reporter gets the same event when it is configured; a null reporter is skipped.
        AdRevReporter reporter = AdManager.getFirebaseReporter();
        if (reporter != null) {
            reporter.onAdRevPaid(platform, adNetwork, adUnit, format, revenue, "USD");
        }

        reporter = AdManager.getFBReporter();
        if (reporter != null) {
            reporter.onAdRevPaid(platform, adNetwork, adUnit, format, revenue, "USD");
        }
        CULogUtil.LogRevenuePaid(format,platform,adNetwork,adUnit,revenue);
    }

    @Override
    public void onClick(InterstitialAd ad) {
        if (listener!=null) listener.onClick(ad);
    }

    @Override
    public void onDismiss(InterstitialAd ad) {
        // Reloading before forwarding starts the next load, using any ad re-picked by revenue.
        _reloadAd();
        if (listener!=null) listener.onDismiss(ad);
    }

    @Override
    public void onFailure(InterstitialAd ad) {
        failCount++;
        // The delay doubles per consecutive failure and caps at 2^6: failures 1, 2 and 3 wait 2, 4
        // and 8 seconds, and the sixth and later wait 64.
        long delay = (long)Math.pow(2, Math.min(6,failCount));
        delay = TimeUnit.SECONDS.toMillis(delay);
        // new Handler() posts to the calling thread's Looper.
        retryHandler = new Handler();
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing both fields marks that no retry is queued, which isLoaded and
                // onNetworkBecomeAvailable check.
                retryRunnable = null;
                _reloadAd();
                retryHandler = null;
            }
        };
        retryHandler.postDelayed(retryRunnable,delay);

        loading = false;
        // Starts the 120-second window that isLoaded measures.
        lastFailTime = System.currentTimeMillis();
        if (listener!=null) listener.onFailure(ad);
    }

    @Override
    public void onNetworkBecomeAvailable() {
        if (currentAd == null) return;
        if ( currentAd.isLoaded()) return;
        // Acts only while a backoff retry waits; failCount resets so the next failure waits 2
        // seconds again.
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
            failCount = 0;
            _reloadAd();
            CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
        }
    }

    @Override
    public void onShow(InterstitialAd ad,String adType, String placement) {
        if (listener!=null) listener.onShow(ad, adType, placement);
    }

    @Override
    public void onSuccess(InterstitialAd ad) {
        // A success ends the backoff sequence.
        failCount = 0;
        loading = false;
        if (listener!=null) listener.onSuccess(ad);
    }

    @Override
    public boolean show() {
        return currentAd==null?false:currentAd.show();
    }

    @Override
    public boolean show(AbstractAd.ADProvider provider) {
        throw new UnsupportedOperationException();
    }
}
