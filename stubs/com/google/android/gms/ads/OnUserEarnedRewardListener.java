/* Stand-in for the mobile-ads SDK (no network, no ads): see README.md. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told when a reward is earned. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
