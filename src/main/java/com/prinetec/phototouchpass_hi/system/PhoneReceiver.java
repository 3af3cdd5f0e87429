package com.prinetec.phototouchpass_hi.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.prinetec.phototouchpass_hi.data.PhoneState;
import com.prinetec.phototouchpass_hi.other.Utils;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Static so it outlives each receiver instance; set only when ringing hides a shown lock
     * screen, so going idle restores the lock screen once and clears the flag.
     */
    private static boolean isLocked; // 전화 수신으로 잠금화면이 내려갔는지 여부

    private static String mLastState = "";

    public PhoneReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (stateStr.equals(mLastState)) {
            //같은 상태가 다시 들어오면 중복 처리하지 않음.
            return;
        } else {
            mLastState = stateStr;
        }
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
            //전화 끊겼을때 -> 기본상태로 전환
            //전화 수신으로 잠금화면을 내렸었다면 다시 띄움.
            if (isLocked==true)
            {
                Utils.startLockScreen(context);
                isLocked = false;
            }
            PhoneState.getInstance().setIdle(true);
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            // Only hide when a lock screen window exists, so going idle never brings up a lock
            // screen that was not showing before the call.
            if(Utils.mWindowManager!=null) {
                // 인바운드 수신 전화 벨소리 -> 잠금화면을 내림
                Utils.stopLockScreen();
                isLocked = true;
            }
            PhoneState.getInstance().setIdle(false);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            // 전화 수신 및 걸었을때
            PhoneState.getInstance().setIdle(false);
        }
    }
}
