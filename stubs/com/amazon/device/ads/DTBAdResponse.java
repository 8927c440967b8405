// Stand-in for Amazon APS's bid response (an ad service, not served): the slots it bid on.
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    @Override
    public String toString() {
        return "bid on " + sizes;
    }
}
