// Stand-in for a MAX native ad's assets (an ad service, not rebuilt): texts made from the ad's
// unit id; no icon image.
package com.applovin.mediation.nativeAds;

import android.net.Uri;

import com.applovin.mediation.MaxAd;

public class MaxNativeAd {
    private final MaxAd ad;

    public MaxNativeAd(MaxAd ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return "Sponsored by " + ad.getNetworkName();
    }

    public String getBody() {
        return "An ad of unit " + ad.getAdUnitId();
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getAdvertiser() {
        return ad.getNetworkName();
    }

    public MaxNativeAdImage getIcon() {
        return null;
    }

    public static class MaxNativeAdImage {
        private final Uri uri;

        public MaxNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
