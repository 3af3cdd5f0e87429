/*
 * Sets up its notification channel and registers a ScreenReceiver for screen on and off in
 * onCreate, then unregisters it in onDestroy. The receiver therefore lives exactly as long as the
 * service.
 */
package com.prinetec.phototouchpass_hi.system;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prinetec.phototouchpass_hi.update.NotificationUtil;

/**
 * Keeps the app running in the foreground and receives screen on and off, which reach only a
 * receiver registered at run time.
 */
public class ScreenService extends Service {

    private ScreenReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationUtil.getInstance().setNotificationChannel(this);

        mReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; binding is refused with null.
        return null;
    }
}
