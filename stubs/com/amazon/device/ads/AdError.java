// Stand-in for Amazon APS's bid error (an ad service, not served).
package com.amazon.device.ads;

public class AdError {
}
