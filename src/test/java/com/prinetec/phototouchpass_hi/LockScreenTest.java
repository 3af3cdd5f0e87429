/*
 * Drives the overlay lock screen under Robolectric. Each test stores a character, the pass 0482
 * and the lock switch in the shared LockDataManager. It then shows the view through
 * Utils.startLockScreen, drains the main looper and taps cells. Finally it checks Utils' static
 * view and window-manager fields, the fail count, the drawable, the sound and the next started
 * activity. LockDataManager is a singleton and Utils keeps the view in static fields, so setUp
 * must rewrite the data and tearDown must stop the lock screen, or one test's view and settings
 * carry into the next.
 */
package com.prinetec.phototouchpass_hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prinetec.phototouchpass_hi.data.CharacterData;
import com.prinetec.phototouchpass_hi.data.CharacterFailData;
import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.other.LockScreenView;
import com.prinetec.phototouchpass_hi.other.Utils;
import com.prinetec.phototouchpass_hi.update.LockScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LockDataManager data = LockDataManager.getInstance(app);

    /** Touches the middle of each cell of the pass on a laid-out view. */
    static void touchPass(View view, String pass) {
        for (char cell : pass.toCharArray()) {
            // Digit c sits in column c % 3 and row c / 3, so on a 300 by 600 view '5' is tapped at
            // x = 2.5 * 100 = 250 and y = 1.5 * 200 = 300. Only digits 0 to 8 land inside the
            // grid, and on a view that is not laid out every tap falls at 0, 0.
            int c = cell - '0';
            float x = (c % 3 + 0.5f) * view.getWidth() / 3;
            float y = (c / 3 + 0.5f) * view.getHeight() / 3;
            long now = SystemClock.uptimeMillis();
            // Down and up share one point and time, so each digit is a plain tap with no move
            // between.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Before
    public void setUp() {
        data.putCharacterData(new CharacterData(R.drawable.myphotobox_item2, 22,
                new CharacterFailData(R.drawable.ls_sticker1f, 22, R.raw.xylophone, "char2f"), "char2", "Sample 2"));
        data.putPassCode("0482");
        data.putLockEnable(true);
    }

    @After
    public void tearDown() {
        Utils.stopLockScreen();
    }

    private LockScreenView show() {
        Utils.startLockScreen(app);
        // Idling runs whatever was posted to the main looper, so Utils.view is set, or left null,
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Utils.view;
    }

    @Test
    public void wrongPassCountsAFailureAndRightPassUnlocksIntoTheInterstitial() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every sound gets a 250 ms duration and no preparation delay, so the fail sound can reach
        // STARTED within the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        // Shadows are collected in creation order, so sounds.get(0) is the first player made in
        // this test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        LockScreenView view = show();
        assertEquals(R.drawable.myphotobox_item2, shadowOf(view.getDrawable()).getCreatedFromResId());
        // Only the last digit is wrong, so the view stays up, the failure is counted and the fail
        // sticker and sound take over.
        touchPass(view, "0481");
        assertSame(view, Utils.view);
        assertEquals(1, data.getFailCount());
        assertEquals(R.drawable.ls_sticker1f, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

        // The right pass takes the overlay down, clears the fail count and starts
        // LockScreenActivity, which is then built from that same intent.
        touchPass(view, "0482");
        assertNull(Utils.view);
        assertNull(Utils.mWindowManager);
        assertEquals(0, data.getFailCount());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());

        LockScreenActivity ad = Robolectric.buildActivity(LockScreenActivity.class, next).setup().get();
        // The stub ads post their callbacks to the main looper, so idling runs them before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void touchFallsInTheCellOfAThreeByThreeGrid() {
        // Arguments are x, y, width and height: (150, 300) on 300 by 600 is column 1, row 1, cell
        // 4, and the far corner (300, 600) still gives 8, so a touch on the border stays in the
        // grid.
        assertEquals(0, LockScreenView.cellOf(0, 0, 300, 600));
        assertEquals(4, LockScreenView.cellOf(150, 300, 300, 600));
        assertEquals(5, LockScreenView.cellOf(299, 201, 300, 600));
        assertEquals(8, LockScreenView.cellOf(300, 600, 300, 600));
    }

    @Test
    public void lockOffShowsNothingAndOnlyOneLockScreenIsShown() {
        // With the lock off, nothing is shown. Once it is on, repeated starts return the same
        // view, so no second overlay is added.
        data.putLockEnable(false);
        assertNull(show());
        data.putLockEnable(true);
        LockScreenView first = show();
        assertNotNull(first);
        assertSame(first, show());
    }

    @Test
    public void adBlockingUnlocksWithoutTheInterstitial() {
        // With ad blocking on, the right pass unlocks and no activity is started at all.
        data.putAdBlocking(true);
        touchPass(show(), "0482");
        assertNull(Utils.view);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
