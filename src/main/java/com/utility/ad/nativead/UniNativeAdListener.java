/*
 * Callbacks a native ad sends through load, media download, display, click and failure.
 */
package com.utility.ad.nativead;

public interface UniNativeAdListener {
    void onMediaDownloaded(UniNativeAd ad);

    void onSuccess(UniNativeAd ad);

    void onShow(UniNativeAd ad);

    void onFailure(UniNativeAd ad, String error);

    void onClick(UniNativeAd ad);
}
