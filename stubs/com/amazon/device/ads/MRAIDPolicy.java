// Stand-in for Amazon APS's MRAID policy (an ad service, not served).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    AUTO_DETECT,
    CUSTOM,
    NONE
}
