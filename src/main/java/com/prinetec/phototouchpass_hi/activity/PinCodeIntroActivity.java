/*
 * Reuses the intro layout with its text and button label replaced, and answers RESULT_OK to the
 * activity that started it for a result.
 */
package com.prinetec.phototouchpass_hi.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinetec.phototouchpass_hi.R;

/**
 * Tells how the lock opens; its one button answers OK.
 */
public class PinCodeIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout IntroActivity uses; the lines after it swap in the pin-code text
        // and an OK label.
        setContentView(R.layout.activity_intro);
        ((TextView) findViewById(R.id.introText)).setText(R.string.pin_code_intro);

        Button button = findViewById(R.id.introButton);
        button.setText(R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back answers RESULT_CANCELED instead, which is Activity's default result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
