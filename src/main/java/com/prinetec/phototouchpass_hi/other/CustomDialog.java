/*
 * Builds a title-less dialog from custom_dialog; its button does nothing but dismiss it.
 */
package com.prinetec.phototouchpass_hi.other;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.prinetec.phototouchpass_hi.R;

/**
 * The update notice: a message and one button that dismisses it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        findViewById(R.id.dialogButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
