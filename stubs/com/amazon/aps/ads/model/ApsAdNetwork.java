// Stand-in for Amazon APS's mediation networks (an ad service, not served).
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX,
    OTHER
}
