// Stand-in for MAX's revenue listener (an ad service, not rebuilt).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
