/*
 * Shows its layout and then asks AdManager for an interstitial, which appears once it loads and
 * finishes this activity when it closes.
 */
package com.prinetec.phototouchpass_hi.update;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.prinetec.phototouchpass_hi.R;

public class LockScreenActivity extends Activity{

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ADMOB", "onCreate lock screen activity");
		setContentView(R.layout.lock_screen_activity);

		AdManager.getInstance().loadInterstitialAd(this);
	}


}
