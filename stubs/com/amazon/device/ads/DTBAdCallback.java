// Stand-in for Amazon APS's bid callback (an ad service, not served).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
