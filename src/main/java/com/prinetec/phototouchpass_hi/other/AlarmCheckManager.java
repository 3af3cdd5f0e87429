/*
 * Reads the next alarm clock from AlarmManager on each process call and removes the lock overlay
 * through Utils.stopLockScreen when that alarm is near.
 */
package com.prinetec.phototouchpass_hi.other;

import android.app.AlarmManager;
import android.content.Context;

/**
 * Lets an alarm clock be answered: when the system's next alarm is due within a minute of now, the
 * lock screen is taken down.
 */
public class AlarmCheckManager {

    private static final long DUE_WINDOW_MILLIS = 60 * 1000;

    private final Context context;

    private AlarmCheckManager(Context context) {
        this.context = context;
    }

    public static AlarmCheckManager getInstance(Context context) {
        return new AlarmCheckManager(context);
    }

    public void process() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo next = alarmManager.getNextAlarmClock();
        // abs makes the window two-sided: a trigger 30 s ago or 45 s ahead passes, and one 90 s
        // ahead does not. A null next alarm means none is set.
        if (next != null && Math.abs(next.getTriggerTime() - System.currentTimeMillis()) <= DUE_WINDOW_MILLIS) {
            Utils.stopLockScreen();
        }
    }
}
