/*
 * Reacts to screen and package broadcasts. It reads the shared PhoneState idle flag, which the
 * call-state receiver keeps, and treats a non-null Utils.mWindowManager as the sign that the lock
 * view is attached. Waking the screen while idle resets the lock UI and runs the alarm check, but
 * during a call it takes the lock view down instead. Turning the screen off while idle raises the
 * lock screen. A package replace clears stored lock data and then restarts ScreenService.
 */
package com.prinetec.phototouchpass_hi.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.data.PhoneState;
import com.prinetec.phototouchpass_hi.other.AlarmCheckManager;
import com.prinetec.phototouchpass_hi.other.Utils;

public class ScreenReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            //screen on시.

            PhoneState.getInstance().setScreenOn(true);

            // Utils.view is only touched on this branch, where the window manager is set.
            if(Utils.mWindowManager!=null){//잠금화면이 떠 있는 상태


                if(PhoneState.getInstance().isIdle())
                {
                    //UI 기본상태로 초기화
                    Utils.view.settingInitUI();
                    AlarmCheckManager.getInstance(context).process();
                }else {//통화 중이라는 뜻 !

                    // The call-state receiver clears the idle flag on ringing or off-hook, so
                    // waking the screen mid-call removes the lock view instead of resetting it.
                    Utils.stopLockScreen();
                }
            }else{
                if(PhoneState.getInstance().isIdle())
                {   //통화 중이 아니면 잠금화면을 띄움.
                    Utils.startLockScreen(context);
                }

            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            //screen off시.
            PhoneState.getInstance().setScreenOn(false);
            // Screen-off during a call does not raise the lock screen, so it can't cover the call
            // UI.
            if(PhoneState.getInstance().isIdle())
            {   //통화 중이 아니면 잠금화면을 띄움.
                Utils.startLockScreen(context);
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // The reset only runs when a character image name is stored; the service start below
            // follows every replace either way.
            if (LockDataManager.getInstance(context).getCharacterData().getImageName() != null) {
                LockDataManager.getInstance(context).putPassCode(null); //패스 데이터 삭제
                LockDataManager.getInstance(context).putPattern(null); //패턴 삭제
                LockDataManager.getInstance(context).putLockEnable(false); //ON OFF
                // Fail time and fail count are reset in the same step as disabling the lock.
                LockDataManager.getInstance(context).putFailTime(-1L);
                LockDataManager.getInstance(context).putFailCount(0);
            }
            // ScreenService is restarted after each package replace, whatever data was stored.
            Intent pushIntent = new Intent(context, ScreenService.class);
            context.startService(pushIntent);
        }

    }


}
