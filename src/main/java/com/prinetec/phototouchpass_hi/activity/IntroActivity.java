/*
 * Runs the first screen of a new install. A click on its button stores the intro flag, starts the
 * gallery and finishes this activity.
 */
package com.prinetec.phototouchpass_hi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.prinetec.phototouchpass_hi.R;
import com.prinetec.phototouchpass_hi.data.LockDataManager;

/**
 * Shown on a fresh install: its button marks the intro seen and opens the gallery.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.introButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the gallery starts. The first test shows that a
                // gallery started without it finishes at once and sends the user back here.
                LockDataManager.getInstance(IntroActivity.this).putIntro(true);
                startActivity(new Intent(IntroActivity.this, GalleryActivity.class));
                // finish takes the intro off the back stack, so Back from the gallery does not
                // return to it.
                finish();
            }
        });
    }
}
