package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): loading with a
 * unit id succeeds, and show() plays the ad through, opened, rewarded, then closed. Callbacks are
 * posted to the main looper.
 */
public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and nothing is fetched; a set unit id always loads.
     */
    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * No ad screen appears, unlike the library. onRewardedVideoStarted and
     * onRewardedVideoCompleted never fire; only opened, rewarded with an empty item, then closed.
     */
    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
