/*
 * Checks how system events reach the lock screen. ScreenReceiver and PhoneReceiver are called
 * directly with built intents, and ScreenService runs through its Robolectric controller.
 * AlarmCheckManager is run against the shadow alarm clock. They meet in shared state: PhoneState's
 * idle flag, LockDataManager's pass and lock switch, and Utils' static view. setUp marks the phone
 * idle and stores a character with pass 0482. tearDown stops the view and restores idle, because a
 * phone left busy keeps later screen-off events from showing anything.
 */
package com.prinetec.phototouchpass_hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.prinetec.phototouchpass_hi.data.CharacterData;
import com.prinetec.phototouchpass_hi.data.CharacterFailData;
import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.data.PhoneState;
import com.prinetec.phototouchpass_hi.other.AlarmCheckManager;
import com.prinetec.phototouchpass_hi.other.LockScreenView;
import com.prinetec.phototouchpass_hi.other.Utils;
import com.prinetec.phototouchpass_hi.system.PhoneReceiver;
import com.prinetec.phototouchpass_hi.system.ScreenReceiver;
import com.prinetec.phototouchpass_hi.system.ScreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LockDataManager data = LockDataManager.getInstance(app);

    @Before
    public void setUp() {
        PhoneState.getInstance().setIdle(true);
        data.putCharacterData(new CharacterData(R.drawable.ls_pug3, 22,
                new CharacterFailData(R.drawable.ls_sticker1f, 22, R.raw.xylophone, "char1f"), "char1", "Sample 1"));
        data.putPassCode("0482");
        data.putLockEnable(true);
    }

    @After
    public void tearDown() {
        Utils.stopLockScreen();
        PhoneState.getInstance().setIdle(true);
    }

    private void screen(String action) {
        // Called directly rather than broadcast, so it runs at once, needs no idling and needs no
        // registration.
        new ScreenReceiver().onReceive(app, new Intent(action));
    }

    private void phone(String state) {
        // Only the state extra differs between calls; the action just matches the system's
        // phone-state intent.
        new PhoneReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void screenOffLocksScreenOnResetsOrStepsAsideAndAnUpdateResetsThePass() {
        screen(Intent.ACTION_SCREEN_OFF);
        LockScreenView view = Utils.view;
        assertNotNull(view);
        // 1111 is wrong for 0482, so the fail sticker shows.
        LockScreenTest.touchPass(view, "1111");
        assertEquals(R.drawable.ls_sticker1f, shadowOf(view.getDrawable()).getCreatedFromResId());

        // Screen on then resets the same view to the character rather than replacing it.
        screen(Intent.ACTION_SCREEN_ON);
        assertSame(view, Utils.view);
        assertEquals(R.drawable.ls_pug3, shadowOf(view.getDrawable()).getCreatedFromResId());

        // While the phone is busy, screen on takes the view down and screen off no longer shows
        // one.
        PhoneState.getInstance().setIdle(false);
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(Utils.view);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(Utils.view);

        // A package update clears the pass, turns the lock off and starts ScreenService.
        screen(Intent.ACTION_PACKAGE_REPLACED);
        assertNull(data.getPassCode());
        assertFalse(data.getLockEnable());
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ringingTakesTheLockScreenDownAndIdlePutsItBackOnce() {
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        Utils.startLockScreen(app);
        // Ringing takes the view down and clears PhoneState's idle flag; the return to idle shows
        // it again.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(Utils.view);
        assertFalse(PhoneState.getInstance().isIdle());

        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNotNull(Utils.view);
        assertTrue(PhoneState.getInstance().isIdle());

        // After a stop by hand, a later call ending in idle does not bring the view back.
        Utils.stopLockScreen();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(Utils.view);
    }

    @Test
    public void serviceGoesForegroundAndItsReceiverGetsTheScreenBroadcasts() {
        // create() alone, with no start command, already puts the service in the foreground and
        // makes it receive screen-off broadcasts.
        ServiceController<ScreenService> controller = Robolectric.buildService(ScreenService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // sendBroadcast delivers through the main looper, so it is idled before the view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Utils.view);

        // After destroy the same broadcast shows nothing; stopping the view first makes that null
        // come from the broadcast alone.
        controller.destroy();
        Utils.stopLockScreen();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Utils.view);
    }

    @Test
    public void alarmDueWithinAMinuteTakesTheLockScreenDown() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Android 12 and later require a mutability flag on a PendingIntent; one intent serves
        // both as the alarm's show intent and its operation.
        PendingIntent show = PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE);
        Utils.startLockScreen(app);

        // 10 * 60 * 1000 = 600000 ms ahead is beyond a minute, so process() keeps the view.
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 10 * 60 * 1000, show), show);
        AlarmCheckManager.getInstance(app).process();
        assertNotNull(Utils.view);

        // 30 * 1000 = 30000 ms ahead is within 60000 ms, so process() takes the view down.
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 30 * 1000, show), show);
        AlarmCheckManager.getInstance(app).process();
        assertNull(Utils.view);
    }
}
