/*
 * Loads the stored character once at construction and collects finger lifts until four cells are
 * gathered, then hands them to onPass. The base onPass checks them against the stored pass. A
 * match resets the fail count and removes the overlay; a miss shows the fail picture, plays its
 * sound and records the failure. LockSettingActivity overrides onPass to store the touches
 * instead.
 */
package com.prinetec.phototouchpass_hi.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.prinetec.phototouchpass_hi.data.CharacterData;
import com.prinetec.phototouchpass_hi.data.CharacterFailData;
import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.update.LockScreenActivity;

/**
 * The chosen picture over the whole screen, split into a 3 x 3 grid. A touch pass is the cells of
 * four touches in order, as a string of cell numbers (0 to 8, row by row).
 */
public class LockScreenView extends ImageView {

    private static final int PASS_LENGTH = 4;

    /**
     * Read only once, so a character chosen later shows only in a new view.
     */
    private final CharacterData character;
    private String touches = "";

    public LockScreenView(Context context) {
        super(context);
        character = LockDataManager.getInstance(context).getCharacterData();
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.BLACK);
        settingInitUI();
    }

    /** Back to the base state: the picture, no touches. */
    public void settingInitUI() {
        touches = "";
        Utils.showPicture(this, character.getPath(), character.getImage());
    }

    /** The cell of a touch at x, y on a width x height picture. */
    public static int cellOf(float x, float y, int width, int height) {
        // On a 1080 x 1920 view, a touch at 540, 1900 gives column 1 and row 2, which is cell 7.
        // An x equal to the width gives 3 and is clamped to 2.
        int column = Math.max(0, Math.min(2, (int) (x * 3 / width)));
        int row = Math.max(0, Math.min(2, (int) (y * 3 / height)));
        return row * 3 + column;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger lifts count, so a drag counts once, at the cell where it ends.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touches += cellOf(event.getX(), event.getY(), getWidth(), getHeight());
            // touches is cleared before onPass, so the next pass always starts empty, whatever
            // onPass does.
            if (touches.length() == PASS_LENGTH) {
                String pass = touches;
                touches = "";
                onPass(pass);
            }
        }
        // Returns true for every event, DOWN included, because a view that refuses DOWN does not
        // get the UP that follows.
        return true;
    }

    /** Four touches are made: compares them with the stored pass. */
    protected void onPass(String pass) {
        LockDataManager lockData = LockDataManager.getInstance(getContext());
        // With no stored pass, getPassCode is null and every pass fails.
        if (pass.equals(lockData.getPassCode())) {
            lockData.putFailCount(0);
            Utils.stopLockScreen();
            if (!lockData.getAdBlocking()) {
                // NEW_TASK is needed because the context may not be an activity, as when Utils
                // builds this view for the overlay.
                getContext().startActivity(new Intent(getContext(), LockScreenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            CharacterFailData fail = character.getFailData();
            if (fail != null) {
                // The fail picture stays until something sets another one, such as settingInitUI.
                setImageResource(fail.getImage());
                MediaPlayer player = MediaPlayer.create(getContext(), fail.getSound());
                if (player != null) {
                    // Each player releases itself when it finishes, so the local reference can be
                    // dropped.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                }
            }
            // Counted on every miss, including an own photo that has no fail data.
            lockData.putFailCount(lockData.getFailCount() + 1);
            lockData.putFailTime(System.currentTimeMillis());
        }
    }
}
