package com.utility.ad.openad;

import com.utility.ad.interstitial.InterstitialAd;

/**
 * An app-open ad: shown as an interstitial when the game comes to the front.
 */
public abstract class OpenAd extends InterstitialAd {
}
