// Stand-in for Amazon APS's bid request (an ad service, not served): every request is answered
// with a bid on its slots, through the main looper after a 100 ms round trip.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdResponse response = new DTBAdResponse(sizes);
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onSuccess(response), 100);
    }
}
