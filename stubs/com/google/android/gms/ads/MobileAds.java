package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt).
 */
public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad object on every call, unlike the library, which hands out one shared instance.
        return new RewardedVideoAd();
    }
}
