/*
 * Declares the two calls every AppLovin ad wrapper here shares: a deferred reload and a local
 * extra parameter.
 */
package com.utility.ad.applovin;

public interface ApplovinAdLoadable {
    public void reloadIfPending();

    public void setExtraParameter(String k, Object v);
}
