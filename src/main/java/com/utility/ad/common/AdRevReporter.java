package com.utility.ad.common;

/**
 * Receives each paid ad impression's revenue.
 */
public interface AdRevReporter {
    /**
     * revenue is in whole currency units, not micros; MAX passes it in USD.
     */
    void onAdRevPaid(String adPlatform, String adSource, String adUnitName, String adFormat, double revenue, String currency);
}
