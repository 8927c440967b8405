/*
 * Callbacks a rewarded ad sends as it loads, shows, is clicked, grants its reward and closes.
 */
package com.utility.ad.rewarded;

public interface RewardedAdListener {
    void onSuccess(RewardedAd ad);

    void onFailure(RewardedAd ad);

    void onShow(RewardedAd ad, String adType, String placement);

    void onDismiss(RewardedAd ad);

    void onClick(RewardedAd ad);

    void onFinishWithReward(RewardedAd ad);
}
