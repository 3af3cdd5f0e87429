/*
 * Shows a LockScreenView as the whole content and overrides its onPass, so the four touches are
 * stored as the pass instead of being compared with it.
 */
package com.prinetec.phototouchpass_hi.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.other.LockScreenView;

/**
 * Sets the touch pass: four touches on the chosen picture are stored as the pass and turn the
 * lock on. Back leaves everything as it was and answers RESULT_CANCELED.
 */
public class LockSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LockScreenView(this) {
            @Override
            protected void onPass(String pass) {
                LockDataManager.getInstance(LockSettingActivity.this).putPassCode(pass);
                // The pass is written before the lock is turned on, and the caller sees RESULT_OK
                // only after both are written.
                LockDataManager.getInstance(LockSettingActivity.this).putLockEnable(true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
