/*
 * Callbacks an interstitial ad calls when it loads, fails, shows, is dismissed or clicked.
 */
package com.utility.ad.interstitial;

public interface InterstitialAdListener {
    void onSuccess(InterstitialAd ad);

    void onFailure(InterstitialAd ad);

    void onShow(InterstitialAd ad, String adType, String placement);

    void onDismiss(InterstitialAd ad);

    void onClick(InterstitialAd ad);
}
