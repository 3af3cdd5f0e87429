/*
 * Wraps AdMob ads behind a singleton that is created lazily. It holds one shared rewarded video
 * object, and each interstitial request makes a new one. loadRewardAd has to run before
 * showRewardAd, which returns without doing anything while the object is null. showRewardAd keeps
 * an index and a listener, onRewardedVideoAdClosed hands that index back, and then the next ad is
 * requested. loadInterstitialAd shows its ad as soon as it loads and finishes the host activity
 * when the ad closes.
 */
package com.prinetec.phototouchpass_hi.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.prinetec.phototouchpass_hi.R;

public class AdManager implements RewardedVideoAdListener{

	private static AdManager instance;

	private RewardedVideoAd mRewardedVideoAd = null;
	private IRewardAdListener listener = null;

	/**
	 * -1 means no show has been requested yet, and onRewardedVideoAdClosed skips the callback
	 * while it holds.
	 */
	private int index = -1;
	private String rewardId = null;

	public static AdManager getInstance() {
		if(instance == null) {
			instance = new AdManager();
		}

		return instance;
	}
	@Override
	public void onRewardedVideoAdLoaded() {
		Log.d("ADMOB", "onRewardedVideoAdLoaded");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Log.d("ADMOB", "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted() {
		Log.d("ADMOB", "onRewardedVideoStarted");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.d("ADMOB", "onRewardedVideoAdClosed");

		// The listener and index are those of the latest showRewardAd call.
		if(listener != null && index != -1) {
			listener.adClose(index);
		}

		// Reloading on close keeps an ad ready for the next show; it reuses the unit id saved by
		// loadRewardAd.
		mRewardedVideoAd.loadAd(rewardId, new AdRequest.Builder().build());
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		Log.d("ADMOB", "onRewarded");
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.d("ADMOB", "onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		Log.d("ADMOB", "onRewardedVideoAdFailedToLoad : "+i);
	}

	@Override
	public void onRewardedVideoCompleted() {
		Log.d("ADMOB", "onRewardedVideoCompleted");
	}

	public void loadRewardAd(Context context) {
		try {
			// The ad object and its listener are bound once; later calls only request a new ad.
			if(mRewardedVideoAd == null) {
				mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
				mRewardedVideoAd.setRewardedVideoAdListener(this);
			}

			rewardId = context.getResources().getString(R.string.ad_reward_id);
			// An empty unit id skips the request, so isLoaded stays false and showRewardAd shows
			// nothing.
			if(!TextUtils.isEmpty(rewardId)) {
				mRewardedVideoAd.loadAd(rewardId, new AdRequest.Builder().build());
			}
		} catch (Exception e) {
			Log.e("ADMOB", "setRewardAd error", e);
		}
	}

	public void showRewardAd(int index, IRewardAdListener listener) {
		try {
			if(mRewardedVideoAd == null) {
				return;
			}

			// These are stored even when no ad is loaded, so a later close reports this index.
			this.listener = listener;
			this.index = index;

			// If no ad is loaded, nothing is shown and this call brings no close callback.
			if(mRewardedVideoAd.isLoaded()) {
				mRewardedVideoAd.show();
			}
		} catch (Exception e) {
			Log.e("ADMOB", "showReward error", e);
		}
	}


	public void loadInterstitialAd(final Activity activity) {
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(activity.getString(R.string.ad_inter_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("ADMOB", "Interstitial onAdLoaded");

				if(interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int i) {
				Log.d("ADMOB", "Interstitial onAdFailedToLoad");
			}

			@Override
			public void onAdOpened() {
				Log.d("ADMOB", "Interstitial onAdOpened");
			}

			@Override
			public void onAdClosed() {
				// The host activity ends once the ad closes; if loading fails it stays open, since
				// onAdFailedToLoad only logs.
				activity.finish();
				Log.d("ADMOB", "Interstitial onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("ADMOB", "Interstitial onAdLeftApplication");
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}


	/**
	 * Gives showRewardAd callers back the index they passed, once the rewarded ad closes.
	 */
	public interface IRewardAdListener {
		void adClose(int index);
	}
}
