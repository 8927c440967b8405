/*
 * Presents a UniNativeAd as an interstitial. load() starts the native ad's load once, and its load
 * and click events are forwarded to the InterstitialAdListener. show() opens
 * NativeInterstitialAdActivity with this object as the launch callback. The activity's create and
 * destroy then drive the show and dismiss reports, and the native ad is reloaded afterwards.
 */
package com.utility.ad.interstitial;

import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.nativead.UniNativeAdListener;

public class NativeInterstitialAd extends InterstitialAd implements NativeInterstitialAdActivity.LaunchCallback {

    private UniNativeAd nativeAd;
    private UniNativeAdListener nativeListener;
    private InterstitialAdListener listener;
    private String showSource;
    /**
     * Makes only the first load() call start loading; later calls only swap the listener.
     */
    private boolean loadStarted = false;

    public NativeInterstitialAd(UniNativeAd ad, String src) {
        this.nativeAd = ad;
        this.showSource = src;
        this.nativeListener = new UniNativeAdListener() {
            @Override
            public void onMediaDownloaded(UniNativeAd ad) {

            }


            @Override
            public void onSuccess(UniNativeAd ad) {
                if(listener != null)
                    listener.onSuccess(NativeInterstitialAd.this);
                CULogUtil.LogInterAdSuccess(getID(), level);
            }

            @Override
            public void onShow(UniNativeAd ad) {

            }

            @Override
            public void onFailure(UniNativeAd ad, String error) {
                if(listener != null)
                    listener.onFailure(NativeInterstitialAd.this);
                CULogUtil.LogInterAdFailed(getID(), level);
            }

            @Override
            public void onClick(UniNativeAd ad) {
                if(listener != null)
                    listener.onClick(NativeInterstitialAd.this);
                CULogUtil.LogInterAdClick(getID(), level, AdManager.interPlace);
            }
        };
    }


    /**
     * Returns false when the native ad is not loaded, or when the activity refuses the launch
     * because another one is still pending.
     */
    @Override
    public boolean show() {
        if(nativeAd.isLoaded()) {
            return NativeInterstitialAdActivity.launch(AdManager.getCurrentActivity(), nativeAd, this);
        }
        return false;
    }

    @Override
    public void onNetworkBecomeAvailable() {

    }

    /**
     * The show event and the impression are reported here, when the activity is created, and not
     * from the native listener's onShow; showSource is passed as the show source.
     */
    @Override
    public void onActivityCreate() {
        if(this.listener != null)
            this.listener.onShow(NativeInterstitialAd.this, showSource, nativeAd.getID());
        CULogUtil.LogInterAdImpressions(getID(), level, AdManager.interPlace);
    }

    /**
     * The native ad is reloaded after the dismiss is reported, so the next show has new content.
     */
    @Override
    public void onActivityDestroy() {
        if(this.listener != null)
            this.listener.onDismiss(this);
        nativeAd.reload();
    }

    @Override
    public void load(InterstitialAdListener listener) {
        this.listener = listener;
        if(!loadStarted) {
            loadStarted = true;
            nativeAd.load(nativeListener);
        }
    }

    @Override
    public String getDescription() {
        return nativeAd.getDescription();
    }

    @Override
    public boolean isLoaded() {
        return nativeAd .isLoaded();
    }

    @Override
    public String getID() {
        return nativeAd.getID();
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return nativeAd.getProvider();
    }

}
